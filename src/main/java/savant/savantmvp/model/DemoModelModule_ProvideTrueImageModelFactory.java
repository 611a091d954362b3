/*
 * Supplies a TrueImageModel from a single dependency: get() takes a HomeModel from its provider
 * and passes it to DemoModelModule.provideTrueImageModel. No result is kept, so each call asks the
 * module again.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.savantmvp.model.environmental.lighting.TrueImageModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class DemoModelModule_ProvideTrueImageModelFactory implements Factory<TrueImageModel> {
  private final DemoModelModule module;

  private final Provider<HomeModel> modelProvider;

  public DemoModelModule_ProvideTrueImageModelFactory(
      DemoModelModule module, Provider<HomeModel> modelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
  }

  @Override
  public TrueImageModel get() {
    return provideTrueImageModel(module, modelProvider.get());
  }

  public static DemoModelModule_ProvideTrueImageModelFactory create(
      DemoModelModule module, Provider<HomeModel> modelProvider) {
    return new DemoModelModule_ProvideTrueImageModelFactory(module, modelProvider);
  }

  /**
   * This static form lets a caller holding a HomeModel skip the Provider. A null result from the
   * module becomes a NullPointerException.
   */
  public static TrueImageModel provideTrueImageModel(DemoModelModule instance, HomeModel model) {
    return Preconditions.checkNotNull(
        instance.provideTrueImageModel(model),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
