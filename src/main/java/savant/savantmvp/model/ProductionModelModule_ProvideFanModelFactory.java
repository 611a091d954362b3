/*
 * Creates a FanModel by passing a HomeModel and AsyncSchedulers to
 * ProductionModelModule.provideFanModel, wrapped in Dagger's Factory so it can be requested on
 * demand. create and the constructor are interchangeable and only store references. get() resolves
 * both providers and then calls the module; the static provideFanModel makes the same call for
 * values already in hand.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.fan.FanModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class ProductionModelModule_ProvideFanModelFactory implements Factory<FanModel> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public ProductionModelModule_ProvideFanModelFactory(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public FanModel get() {
    // No result is cached here, so two get() calls yield whatever two module calls return; a null
    // result throws NullPointerException instead of being returned.
    return Preconditions.checkNotNull(
        module.provideFanModel(modelProvider.get(), schedulersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProductionModelModule_ProvideFanModelFactory create(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    return new ProductionModelModule_ProvideFanModelFactory(module, modelProvider, schedulersProvider);
  }

  /** Proxies {@link ProductionModelModule#provideFanModel(HomeModel, AsyncSchedulers)}. */
  public static FanModel provideFanModel(ProductionModelModule instance, HomeModel model,
      AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(
        instance.provideFanModel(model, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
