/*
 * Produces the ClimateModel. It resolves a HomeModel and an AsyncSchedulers from providers, passes
 * both to DemoModelModule.provideClimateModel, and throws a NullPointerException with the given
 * message when that returns null. What the model does with the schedulers is decided by the
 * module, not here.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.climate.ClimateModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class DemoModelModule_ProvideClimateModelFactory implements Factory<ClimateModel> {
  private final DemoModelModule module;

  /**
   * Provides the HomeModel. Both providers are stored unresolved until get() is called.
   */
  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public DemoModelModule_ProvideClimateModelFactory(DemoModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public ClimateModel get() {
    // The home model is resolved before the schedulers, and both are requested on every call. Any
    // caching must come from the providers or the module.
    return provideClimateModel(module, modelProvider.get(), schedulersProvider.get());
  }

  public static DemoModelModule_ProvideClimateModelFactory create(DemoModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    return new DemoModelModule_ProvideClimateModelFactory(module, modelProvider, schedulersProvider);
  }

  /**
   * Static form for callers that already hold both inputs. Neither argument is null-checked; only
   * the returned model is.
   */
  public static ClimateModel provideClimateModel(DemoModelModule instance, HomeModel model,
      AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(instance.provideClimateModel(model, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
