/*
 * Supplies a HomeKeyPadModel on request by pulling a HomeModel and AsyncSchedulers from their
 * providers and passing both to DemoModelModule.provideHomeKeyPadModel. Nothing is cached here, so
 * every get() call repeats the module call.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.keypad.HomeKeyPadModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class DemoModelModule_ProvideHomeKeyPadModelFactory implements Factory<HomeKeyPadModel> {
  private final DemoModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public DemoModelModule_ProvideHomeKeyPadModelFactory(
      DemoModelModule module,
      Provider<HomeModel> modelProvider,
      Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public HomeKeyPadModel get() {
    // Dependencies are fetched at call time, HomeModel first, then schedulers. Building this
    // factory therefore builds neither of them.
    return provideHomeKeyPadModel(module, modelProvider.get(), schedulersProvider.get());
  }

  public static DemoModelModule_ProvideHomeKeyPadModelFactory create(
      DemoModelModule module,
      Provider<HomeModel> modelProvider,
      Provider<AsyncSchedulers> schedulersProvider) {
    return new DemoModelModule_ProvideHomeKeyPadModelFactory(
        module, modelProvider, schedulersProvider);
  }

  /**
   * Callers that already hold the module and both dependencies can use this static entry directly
   * without going through any Provider. A null result from the module becomes a
   * NullPointerException.
   */
  public static HomeKeyPadModel provideHomeKeyPadModel(
      DemoModelModule instance, HomeModel model, AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(
        instance.provideHomeKeyPadModel(model, schedulers),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
