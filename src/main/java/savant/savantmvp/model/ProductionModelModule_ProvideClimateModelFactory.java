/*
 * Supplies a ClimateModel by getting a HomeModel and AsyncSchedulers from their providers and
 * passing them to ProductionModelModule.provideClimateModel. The factory keeps only the module and
 * providers, so every get() runs the module method again. ClimateModel is also one of the inputs
 * to the auto-start set factory in this document.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.climate.ClimateModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class ProductionModelModule_ProvideClimateModelFactory
    implements Factory<ClimateModel> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public ProductionModelModule_ProvideClimateModelFactory(
      ProductionModelModule module,
      Provider<HomeModel> modelProvider,
      Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public ClimateModel get() {
    // The HomeModel provider is queried before the schedulers provider; an exception from either
    // stops the module call.
    return provideClimateModel(module, modelProvider.get(), schedulersProvider.get());
  }

  public static ProductionModelModule_ProvideClimateModelFactory create(
      ProductionModelModule module,
      Provider<HomeModel> modelProvider,
      Provider<AsyncSchedulers> schedulersProvider) {
    return new ProductionModelModule_ProvideClimateModelFactory(
        module, modelProvider, schedulersProvider);
  }

  public static ClimateModel provideClimateModel(
      ProductionModelModule instance, HomeModel model, AsyncSchedulers schedulers) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideClimateModel(model, schedulers),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
