/*
 * Builds a CustomScreenDataModel for Dagger by handing a HomeModel and AsyncSchedulers to
 * ProductionModelModule.provideCustomScreenModel. The constructor and create only store the module
 * and the two providers, so nothing is resolved until get() runs. get() pulls one value from each
 * provider, calls the module, and rejects a null result with a NullPointerException. The static
 * provideCustomScreenModel does the same for callers that already hold both values.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.customscreens.CustomScreenDataModel;
import savant.savantmvp.model.sdk.HomeModel;

public final class ProductionModelModule_ProvideCustomScreenModelFactory implements Factory<CustomScreenDataModel> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  public ProductionModelModule_ProvideCustomScreenModelFactory(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public CustomScreenDataModel get() {
    // Each call asks both providers again and runs the module method anew; this class keeps no
    // copy of an earlier result.
    return Preconditions.checkNotNull(
        module.provideCustomScreenModel(modelProvider.get(), schedulersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProductionModelModule_ProvideCustomScreenModelFactory create(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    return new ProductionModelModule_ProvideCustomScreenModelFactory(module, modelProvider, schedulersProvider);
  }

  /** Proxies {@link ProductionModelModule#provideCustomScreenModel(HomeModel, AsyncSchedulers)}. */
  public static CustomScreenDataModel provideCustomScreenModel(ProductionModelModule instance,
      HomeModel model, AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(
        instance.provideCustomScreenModel(model, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
