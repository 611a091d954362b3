/*
 * Supplies the BaseColorFavoriteModel by passing a HomeModel from its provider to
 * DemoModelModule.provideColorFavoriteModel. A null result is rejected with a
 * NullPointerException. Unlike the climate, custom screen, door lock, entry and fan factories
 * here, it takes no schedulers, only the home model.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.savantmvp.model.environmental.lighting.BaseColorFavoriteModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class DemoModelModule_ProvideColorFavoriteModelFactory implements Factory<BaseColorFavoriteModel> {
  private final DemoModelModule module;

  private final Provider<HomeModel> modelProvider;

  public DemoModelModule_ProvideColorFavoriteModelFactory(DemoModelModule module,
      Provider<HomeModel> modelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
  }

  @Override
  public BaseColorFavoriteModel get() {
    // The HomeModel is looked up on every call. Whether the same favorite model comes back each
    // time is up to the module.
    return provideColorFavoriteModel(module, modelProvider.get());
  }

  public static DemoModelModule_ProvideColorFavoriteModelFactory create(DemoModelModule module,
      Provider<HomeModel> modelProvider) {
    return new DemoModelModule_ProvideColorFavoriteModelFactory(module, modelProvider);
  }

  /**
   * Static form for callers that already hold a HomeModel. A null model is passed on unchecked,
   * and only the result is tested.
   */
  public static BaseColorFavoriteModel provideColorFavoriteModel(DemoModelModule instance,
      HomeModel model) {
    return Preconditions.checkNotNull(instance.provideColorFavoriteModel(model), "Cannot return null from a non-@Nullable @Provides method");
  }
}
