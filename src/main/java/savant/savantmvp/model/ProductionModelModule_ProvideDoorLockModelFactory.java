/*
 * Supplies a DoorLockModel through Dagger's Factory interface by forwarding a HomeModel and
 * AsyncSchedulers to ProductionModelModule.provideDoorLockModel. Construction and create only keep
 * references, so the providers are first queried inside get(), in argument order: HomeModel before
 * schedulers. The static proxy skips the providers, takes the values directly, and applies the
 * same non-null rule.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.doorlock.DoorLockModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class ProductionModelModule_ProvideDoorLockModelFactory implements Factory<DoorLockModel> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public ProductionModelModule_ProvideDoorLockModelFactory(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public DoorLockModel get() {
    // checkNotNull returns the module's value unchanged when it is present; a null from the module
    // becomes a NullPointerException carrying the message below, so callers never receive null.
    return Preconditions.checkNotNull(
        module.provideDoorLockModel(modelProvider.get(), schedulersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProductionModelModule_ProvideDoorLockModelFactory create(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    return new ProductionModelModule_ProvideDoorLockModelFactory(module, modelProvider, schedulersProvider);
  }

  /** Proxies {@link ProductionModelModule#provideDoorLockModel(HomeModel, AsyncSchedulers)}. */
  public static DoorLockModel provideDoorLockModel(ProductionModelModule instance,
      HomeModel model, AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(
        instance.provideDoorLockModel(model, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
