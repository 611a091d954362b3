/*
 * Produces a TrueImageModel from a single HomeModel via
 * ProductionModelModule.provideTrueImageModel; get() reads the provider, calls the module and
 * rejects null, while the static proxy takes the HomeModel directly.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.savantmvp.model.environmental.lighting.TrueImageModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class ProductionModelModule_ProvideTrueImageModelFactory implements Factory<TrueImageModel> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> modelProvider;

  public ProductionModelModule_ProvideTrueImageModelFactory(ProductionModelModule module,
      Provider<HomeModel> modelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
  }

  @Override
  public TrueImageModel get() {
    // TrueImageModel is the type the lighting factory in this package takes as one of its four
    // inputs. Each get() here runs the module method again, so this class reuses nothing from an
    // earlier call.
    return Preconditions.checkNotNull(
        module.provideTrueImageModel(modelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProductionModelModule_ProvideTrueImageModelFactory create(ProductionModelModule module,
      Provider<HomeModel> modelProvider) {
    return new ProductionModelModule_ProvideTrueImageModelFactory(module, modelProvider);
  }

  /** Proxies {@link ProductionModelModule#provideTrueImageModel(HomeModel)}. */
  public static TrueImageModel provideTrueImageModel(ProductionModelModule instance,
      HomeModel model) {
    return Preconditions.checkNotNull(
        instance.provideTrueImageModel(model), "Cannot return null from a non-@Nullable @Provides method");
  }
}
