/*
 * Supplies a GarageModel by forwarding a HomeModel and AsyncSchedulers to
 * ProductionModelModule.provideGarageModel. The factory holds the module plus one provider per
 * argument, all fixed at construction, and nothing is looked up until get(). Both get() and the
 * static provideGarageModel end in the same checkNotNull. The module method must therefore return
 * a non-null GarageModel, or the caller receives a NullPointerException.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.garage.GarageModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class ProductionModelModule_ProvideGarageModelFactory implements Factory<GarageModel> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public ProductionModelModule_ProvideGarageModelFactory(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public GarageModel get() {
    return Preconditions.checkNotNull(
        module.provideGarageModel(modelProvider.get(), schedulersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor that does not validate its arguments, so a null provider
   * surfaces only later, when get() dereferences it.
   */
  public static ProductionModelModule_ProvideGarageModelFactory create(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    return new ProductionModelModule_ProvideGarageModelFactory(module, modelProvider, schedulersProvider);
  }

  /** Proxies {@link ProductionModelModule#provideGarageModel(HomeModel, AsyncSchedulers)}. */
  public static GarageModel provideGarageModel(ProductionModelModule instance, HomeModel model,
      AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(
        instance.provideGarageModel(model, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
