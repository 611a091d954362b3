/*
 * Supplies a GarageModel on request: get() asks one provider for a HomeModel and another for
 * AsyncSchedulers, then hands both to DemoModelModule.provideGarageModel. The factory keeps no
 * result, so every get() call runs the module method again and returns whatever that call
 * produces.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.garage.GarageModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class DemoModelModule_ProvideGarageModelFactory implements Factory<GarageModel> {
  private final DemoModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public DemoModelModule_ProvideGarageModelFactory(
      DemoModelModule module,
      Provider<HomeModel> modelProvider,
      Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public GarageModel get() {
    // Java evaluates arguments left to right, so the HomeModel provider is queried before the
    // schedulers provider. An exception from either provider means the module method is never
    // called.
    return provideGarageModel(module, modelProvider.get(), schedulersProvider.get());
  }

  public static DemoModelModule_ProvideGarageModelFactory create(
      DemoModelModule module,
      Provider<HomeModel> modelProvider,
      Provider<AsyncSchedulers> schedulersProvider) {
    return new DemoModelModule_ProvideGarageModelFactory(
        module, modelProvider, schedulersProvider);
  }

  public static GarageModel provideGarageModel(
      DemoModelModule instance, HomeModel model, AsyncSchedulers schedulers) {
    // If the module returns null, this throws a NullPointerException with the message below rather
    // than handing null to the caller.
    return Preconditions.checkNotNull(
        instance.provideGarageModel(model, schedulers),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
