/*
 * Produces an EntryModel from three dependencies, a HomeModel, AsyncSchedulers and an AppInfo, by
 * forwarding them to ProductionModelModule.provideEntryModel. The four fields are set once in the
 * constructor and never change, and the three providers are read only when get() is called. get()
 * and the static provideEntryModel end in the same null check. The first resolves the providers
 * itself, and the second takes values the caller has already obtained.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.entry.EntryModel;
import savant.savantmvp.model.sdk.HomeModel;
import savant.savantmvp.model.sdk.analytics.AppInfo;

public final class ProductionModelModule_ProvideEntryModelFactory implements Factory<EntryModel> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  private final Provider<AppInfo> appInfoProvider;

  public ProductionModelModule_ProvideEntryModelFactory(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider,
      Provider<AppInfo> appInfoProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public EntryModel get() {
    // Arguments are evaluated left to right, so HomeModel is requested first and AppInfo last; a
    // provider that throws stops the call before the module method runs.
    return Preconditions.checkNotNull(
        module.provideEntryModel(modelProvider.get(), schedulersProvider.get(), appInfoProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProductionModelModule_ProvideEntryModelFactory create(ProductionModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider,
      Provider<AppInfo> appInfoProvider) {
    return new ProductionModelModule_ProvideEntryModelFactory(module, modelProvider, schedulersProvider, appInfoProvider);
  }

  /** Proxies {@link ProductionModelModule#provideEntryModel(HomeModel, AsyncSchedulers, AppInfo)}. */
  public static EntryModel provideEntryModel(ProductionModelModule instance, HomeModel model,
      AsyncSchedulers schedulers, AppInfo appInfo) {
    return Preconditions.checkNotNull(
        instance.provideEntryModel(model, schedulers, appInfo), "Cannot return null from a non-@Nullable @Provides method");
  }
}
