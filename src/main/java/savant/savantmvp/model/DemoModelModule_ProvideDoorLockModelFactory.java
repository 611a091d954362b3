/*
 * Produces the DoorLockModel. It resolves a HomeModel and AsyncSchedulers from their providers,
 * passes them to DemoModelModule.provideDoorLockModel, and rejects a null result with a
 * NullPointerException carrying the given message. Each get() repeats the whole lookup, so
 * instance sharing depends on the providers and the module.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.doorlock.DoorLockModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class DemoModelModule_ProvideDoorLockModelFactory implements Factory<DoorLockModel> {
  private final DemoModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  /**
   * Stores both providers unresolved and checks none of the arguments. A null provider fails only
   * when get() first calls it.
   */
  public DemoModelModule_ProvideDoorLockModelFactory(DemoModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public DoorLockModel get() {
    // The home model is requested first and the schedulers second. They are passed in that order
    // to match the module method's parameters.
    return provideDoorLockModel(module, modelProvider.get(), schedulersProvider.get());
  }

  public static DemoModelModule_ProvideDoorLockModelFactory create(DemoModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    return new DemoModelModule_ProvideDoorLockModelFactory(module, modelProvider, schedulersProvider);
  }

  /**
   * Static form for callers holding the inputs already. Only the result is null-checked.
   */
  public static DoorLockModel provideDoorLockModel(DemoModelModule instance, HomeModel model,
      AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(instance.provideDoorLockModel(model, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
