/*
 * Supplies a ServiceSyncModel by pulling four dependencies from their providers and passing them
 * to DemoModelModule.provideServiceSyncModel. Those four are an Android Context, an AppInfo, a
 * HomeModel and AsyncSchedulers. Nothing is cached, so each get() repeats all four lookups and the
 * module call.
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

public final class DemoModelModule_ProvideServiceSyncModelFactory implements Factory<ServiceSyncModel> {
  private final DemoModelModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AppInfo> appInfoProvider;

  private final Provider<HomeModel> homeModelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  /**
   * Parameter order here puts Context first, which differs from the log-sender factory's order.
   * Because each type is distinct, a mismatch is a compile error rather than a wrong binding.
   */
  public DemoModelModule_ProvideServiceSyncModelFactory(
      DemoModelModule module,
      Provider<Context> contextProvider,
      Provider<AppInfo> appInfoProvider,
      Provider<HomeModel> homeModelProvider,
      Provider<AsyncSchedulers> schedulersProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.appInfoProvider = appInfoProvider;
    this.homeModelProvider = homeModelProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public ServiceSyncModel get() {
    // Lookups run in argument order: Context, AppInfo, HomeModel, then schedulers. If any provider
    // throws, the later ones are not queried and the module method is not called.
    return provideServiceSyncModel(
        module,
        contextProvider.get(),
        appInfoProvider.get(),
        homeModelProvider.get(),
        schedulersProvider.get());
  }

  public static DemoModelModule_ProvideServiceSyncModelFactory create(
      DemoModelModule module,
      Provider<Context> contextProvider,
      Provider<AppInfo> appInfoProvider,
      Provider<HomeModel> homeModelProvider,
      Provider<AsyncSchedulers> schedulersProvider) {
    return new DemoModelModule_ProvideServiceSyncModelFactory(
        module, contextProvider, appInfoProvider, homeModelProvider, schedulersProvider);
  }

  public static ServiceSyncModel provideServiceSyncModel(
      DemoModelModule instance,
      Context context,
      AppInfo appInfo,
      HomeModel homeModel,
      AsyncSchedulers schedulers) {
    // Only the returned model is checked for null; a null becomes a NullPointerException carrying
    // the message below.
    return Preconditions.checkNotNull(
        instance.provideServiceSyncModel(context, appInfo, homeModel, schedulers),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
