/*
 * Produces a LogSenderModel by forwarding a HomeModel, an Android Context and an AppInfo to
 * ProductionModelModule.provideLogSenderModel; unlike most factories shown here, it takes no
 * AsyncSchedulers. Construction only stores the providers. get() resolves them in parameter order,
 * calls the module and turns a null result into a NullPointerException. The static
 * provideLogSenderModel performs the module call and the check on values already resolved.
 */
package savant.savantmvp.model;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.savantmvp.model.sdk.HomeModel;
import savant.savantmvp.model.sdk.analytics.AppInfo;
import savant.savantmvp.model.sdk.analytics.LogSenderModel;

public final class ProductionModelModule_ProvideLogSenderModelFactory implements Factory<LogSenderModel> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> homeModelProvider;

  /**
   * Whichever Context this provider yields, application or otherwise, is decided by what supplies
   * the provider; the factory passes it through as received.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AppInfo> appInfoProvider;

  public ProductionModelModule_ProvideLogSenderModelFactory(ProductionModelModule module,
      Provider<HomeModel> homeModelProvider, Provider<Context> contextProvider,
      Provider<AppInfo> appInfoProvider) {
    this.module = module;
    this.homeModelProvider = homeModelProvider;
    this.contextProvider = contextProvider;
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public LogSenderModel get() {
    return Preconditions.checkNotNull(
        module.provideLogSenderModel(homeModelProvider.get(), contextProvider.get(), appInfoProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProductionModelModule_ProvideLogSenderModelFactory create(ProductionModelModule module,
      Provider<HomeModel> homeModelProvider, Provider<Context> contextProvider,
      Provider<AppInfo> appInfoProvider) {
    return new ProductionModelModule_ProvideLogSenderModelFactory(module, homeModelProvider, contextProvider, appInfoProvider);
  }

  /** Proxies {@link ProductionModelModule#provideLogSenderModel(HomeModel, Context, AppInfo)}. */
  public static LogSenderModel provideLogSenderModel(ProductionModelModule instance,
      HomeModel homeModel, Context context, AppInfo appInfo) {
    // Skips all three providers, so the caller is responsible for obtaining the values before
    // calling.
    return Preconditions.checkNotNull(
        instance.provideLogSenderModel(homeModel, context, appInfo), "Cannot return null from a non-@Nullable @Provides method");
  }
}
