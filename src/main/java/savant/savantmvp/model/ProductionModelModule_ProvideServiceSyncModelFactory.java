/*
 * Supplies a ServiceSyncModel built by ProductionModelModule.provideServiceSyncModel from an
 * Android Context, an AppInfo, a HomeModel and AsyncSchedulers. The four providers are fixed in
 * the constructor and read only inside get(). get() resolves them, calls the module and enforces a
 * non-null result. The static provideServiceSyncModel offers the same module call and check
 * without the providers.
 */
package savant.savantmvp.model;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.sdk.HomeModel;
import savant.savantmvp.model.sdk.analytics.AppInfo;
import savant.savantmvp.model.servicesync.ServiceSyncModel;

public final class ProductionModelModule_ProvideServiceSyncModelFactory implements Factory<ServiceSyncModel> {
  private final ProductionModelModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AppInfo> appInfoProvider;

  private final Provider<HomeModel> homeModelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  /**
   * The parameter order here (Context, AppInfo, HomeModel, schedulers) differs from the
   * HomeModel-first order of most sibling factories and matches the module method's signature.
   */
  public ProductionModelModule_ProvideServiceSyncModelFactory(ProductionModelModule module,
      Provider<Context> contextProvider, Provider<AppInfo> appInfoProvider,
      Provider<HomeModel> homeModelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.appInfoProvider = appInfoProvider;
    this.homeModelProvider = homeModelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public ServiceSyncModel get() {
    // Providers are read in that same order, and a null ServiceSyncModel from the module ends in a
    // NullPointerException rather than being returned.
    return Preconditions.checkNotNull(
        module.provideServiceSyncModel(contextProvider.get(), appInfoProvider.get(), homeModelProvider.get(), schedulersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProductionModelModule_ProvideServiceSyncModelFactory create(ProductionModelModule module,
      Provider<Context> contextProvider, Provider<AppInfo> appInfoProvider,
      Provider<HomeModel> homeModelProvider, Provider<AsyncSchedulers> schedulersProvider) {
    return new ProductionModelModule_ProvideServiceSyncModelFactory(module, contextProvider, appInfoProvider, homeModelProvider, schedulersProvider);
  }

  /** Proxies {@link ProductionModelModule#provideServiceSyncModel(Context, AppInfo, HomeModel, AsyncSchedulers)}. */
  public static ServiceSyncModel provideServiceSyncModel(ProductionModelModule instance,
      Context context, AppInfo appInfo, HomeModel homeModel, AsyncSchedulers schedulers) {
    return Preconditions.checkNotNull(
        instance.provideServiceSyncModel(context, appInfo, homeModel, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
