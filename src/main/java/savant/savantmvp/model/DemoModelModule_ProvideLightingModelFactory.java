/*
 * Supplies a LightingModel by gathering four dependencies from their providers and passing them to
 * DemoModelModule.provideLightingModel. Those four are a HomeModel, AsyncSchedulers, a
 * TrueImageModel and a BaseColorFavoriteModel. Each get() fetches all four again and calls the
 * module again; the factory stores only the module and the providers.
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

public final class DemoModelModule_ProvideLightingModelFactory implements Factory<LightingModel> {
  private final DemoModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  /**
   * TrueImageModel is the type built by DemoModelModule_ProvideTrueImageModelFactory in this
   * document, which itself needs a HomeModel.
   */
  private final Provider<TrueImageModel> trueImageModelProvider;

  /**
   * BaseColorFavoriteModel is the type built by
   * ProductionModelModule_ProvideColorFavoriteModelFactory in this document.
   */
  private final Provider<BaseColorFavoriteModel> colorFavoriteModelProvider;

  /**
   * Every parameter has a distinct type, so passing the providers in the wrong order fails to
   * compile rather than silently miswiring.
   */
  public DemoModelModule_ProvideLightingModelFactory(
      DemoModelModule module,
      Provider<HomeModel> modelProvider,
      Provider<AsyncSchedulers> schedulersProvider,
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
    // Providers are queried in argument order: HomeModel, schedulers, TrueImageModel, then
    // BaseColorFavoriteModel. An exception from any one stops the remaining lookups and the module
    // call.
    return provideLightingModel(
        module,
        modelProvider.get(),
        schedulersProvider.get(),
        trueImageModelProvider.get(),
        colorFavoriteModelProvider.get());
  }

  public static DemoModelModule_ProvideLightingModelFactory create(
      DemoModelModule module,
      Provider<HomeModel> modelProvider,
      Provider<AsyncSchedulers> schedulersProvider,
      Provider<TrueImageModel> trueImageModelProvider,
      Provider<BaseColorFavoriteModel> colorFavoriteModelProvider) {
    return new DemoModelModule_ProvideLightingModelFactory(
        module, modelProvider, schedulersProvider, trueImageModelProvider, colorFavoriteModelProvider);
  }

  public static LightingModel provideLightingModel(
      DemoModelModule instance,
      HomeModel model,
      AsyncSchedulers schedulers,
      TrueImageModel trueImageModel,
      BaseColorFavoriteModel colorFavoriteModel) {
    // Only the returned LightingModel is checked. A null result throws NullPointerException with
    // the message below.
    return Preconditions.checkNotNull(
        instance.provideLightingModel(model, schedulers, trueImageModel, colorFavoriteModel),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
