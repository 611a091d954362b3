/*
 * Assembles a LightingModel from four inputs, a HomeModel, AsyncSchedulers, a TrueImageModel and a
 * BaseColorFavoriteModel, passed to ProductionModelModule.provideLightingModel. The TrueImageModel
 * input is the type produced by the TrueImageModel factory in this package, which itself takes a
 * HomeModel. All four providers are stored at construction and read only in get(). The static
 * provideLightingModel takes the four values directly and applies the same non-null rule.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.lighting.BaseColorFavoriteModel;
import savant.savantmvp.model.environmental.lighting.LightingModel;
import savant.savantmvp.model.environmental.lighting.TrueImageModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class ProductionModelModule_ProvideLightingModelFactory implements Factory<LightingModel> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  private final Provider<TrueImageModel> trueImageModelProvider;

  private final Provider<BaseColorFavoriteModel> colorFavoriteModelProvider;

  public ProductionModelModule_ProvideLightingModelFactory(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider,
      Provider<TrueImageModel> trueImageModelProvider,
      Provider<BaseColorFavoriteModel> colorFavoriteModelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
    this.trueImageModelProvider = trueImageModelProvider;
    this.colorFavoriteModelProvider = colorFavoriteModelProvider;
  }

  @Override
  public LightingModel get() {
    // The providers are read left to right, so HomeModel, schedulers, TrueImageModel and
    // BaseColorFavoriteModel are obtained in that order before the module runs. If any provider
    // throws, the later ones are not asked and no LightingModel is built.
    return Preconditions.checkNotNull(
        module.provideLightingModel(modelProvider.get(), schedulersProvider.get(), trueImageModelProvider.get(), colorFavoriteModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProductionModelModule_ProvideLightingModelFactory create(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider,
      Provider<TrueImageModel> trueImageModelProvider,
      Provider<BaseColorFavoriteModel> colorFavoriteModelProvider) {
    // Arguments go to the constructor in the same order; every provider has a distinct type, so a
    // swapped pair fails to compile rather than miswiring.
    return new ProductionModelModule_ProvideLightingModelFactory(module, modelProvider, schedulersProvider, trueImageModelProvider, colorFavoriteModelProvider);
  }

  /** Proxies {@link ProductionModelModule#provideLightingModel(HomeModel, AsyncSchedulers, TrueImageModel, BaseColorFavoriteModel)}. */
  public static LightingModel provideLightingModel(ProductionModelModule instance,
      HomeModel model, AsyncSchedulers schedulers, TrueImageModel trueImageModel,
      BaseColorFavoriteModel colorFavoriteModel) {
    // Applies the same null rule as get(), for callers that already hold all four values.
    return Preconditions.checkNotNull(
        instance.provideLightingModel(model, schedulers, trueImageModel, colorFavoriteModel), "Cannot return null from a non-@Nullable @Provides method");
  }
}
