/*
 * Builds the HomeModel from an Otto Bus and AsyncSchedulers via
 * ProductionModelModule.provideHomeModel. The other factories shown here take a
 * Provider<HomeModel>, but this one produces that type, so its inputs are a Bus and schedulers.
 * get() queries both providers, calls the module and refuses null. The static proxy does the same
 * with values the caller has already obtained.
 */
package savant.savantmvp.model;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.sdk.HomeModel;

public final class ProductionModelModule_ProvideHomeModelFactory implements Factory<HomeModel> {
  private final ProductionModelModule module;

  private final Provider<Bus> busProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public ProductionModelModule_ProvideHomeModelFactory(ProductionModelModule module,
      Provider<Bus> busProvider, Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.busProvider = busProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public HomeModel get() {
    // Each get() may create a new HomeModel because this factory caches nothing; whether one
    // instance is shared depends on how the factory is used.
    return Preconditions.checkNotNull(
        module.provideHomeModel(busProvider.get(), schedulersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProductionModelModule_ProvideHomeModelFactory create(ProductionModelModule module,
      Provider<Bus> busProvider, Provider<AsyncSchedulers> schedulersProvider) {
    return new ProductionModelModule_ProvideHomeModelFactory(module, busProvider, schedulersProvider);
  }

  /** Proxies {@link ProductionModelModule#provideHomeModel(Bus, AsyncSchedulers)}. */
  public static HomeModel provideHomeModel(ProductionModelModule instance, Bus bus,
      AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(
        instance.provideHomeModel(bus, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
