/*
 * Supplies a BaseColorFavoriteModel by taking a HomeModel from its provider and passing it to
 * ProductionModelModule.provideColorFavoriteModel. The result type is one of the inputs of the
 * lighting factory in this document. No result is cached.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.savantmvp.model.environmental.lighting.BaseColorFavoriteModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class ProductionModelModule_ProvideColorFavoriteModelFactory implements Factory<BaseColorFavoriteModel> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> modelProvider;

  public ProductionModelModule_ProvideColorFavoriteModelFactory(ProductionModelModule module,
      Provider<HomeModel> modelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
  }

  @Override
  public BaseColorFavoriteModel get() {
    // The HomeModel is fetched at each call, not when the factory is constructed.
    return provideColorFavoriteModel(module, modelProvider.get());
  }

  public static ProductionModelModule_ProvideColorFavoriteModelFactory create(
      ProductionModelModule module, Provider<HomeModel> modelProvider) {
    return new ProductionModelModule_ProvideColorFavoriteModelFactory(module, modelProvider);
  }

  public static BaseColorFavoriteModel provideColorFavoriteModel(ProductionModelModule instance,
      HomeModel model) {
    // A null from the module throws NullPointerException with this message rather than being
    // returned to the caller.
    return Preconditions.checkNotNull(instance.provideColorFavoriteModel(model), "Cannot return null from a non-@Nullable @Provides method");
  }
}
