/*
 * Supplies a LogSenderModel by taking a HomeModel, an Android Context and an AppInfo from their
 * providers and passing them to DemoModelModule.provideLogSenderModel. The factory stores only the
 * module and the three providers and does not cache results, so each get() runs the module method
 * again.
 */
package savant.savantmvp.model;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.savantmvp.model.sdk.HomeModel;
import savant.savantmvp.model.sdk.analytics.AppInfo;
import savant.savantmvp.model.sdk.analytics.LogSenderModel;

public final class DemoModelModule_ProvideLogSenderModelFactory implements Factory<LogSenderModel> {
  private final DemoModelModule module;

  private final Provider<HomeModel> homeModelProvider;

  /**
   * The Context is obtained lazily at each get(), not when the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AppInfo> appInfoProvider;

  public DemoModelModule_ProvideLogSenderModelFactory(
      DemoModelModule module,
      Provider<HomeModel> homeModelProvider,
      Provider<Context> contextProvider,
      Provider<AppInfo> appInfoProvider) {
    this.module = module;
    this.homeModelProvider = homeModelProvider;
    this.contextProvider = contextProvider;
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public LogSenderModel get() {
    // Lookups happen left to right: HomeModel, then Context, then AppInfo. A failure in any one
    // means the module method is not reached.
    return provideLogSenderModel(
        module, homeModelProvider.get(), contextProvider.get(), appInfoProvider.get());
  }

  public static DemoModelModule_ProvideLogSenderModelFactory create(
      DemoModelModule module,
      Provider<HomeModel> homeModelProvider,
      Provider<Context> contextProvider,
      Provider<AppInfo> appInfoProvider) {
    return new DemoModelModule_ProvideLogSenderModelFactory(
        module, homeModelProvider, contextProvider, appInfoProvider);
  }

  public static LogSenderModel provideLogSenderModel(
      DemoModelModule instance, HomeModel homeModel, Context context, AppInfo appInfo) {
    // A null from the module becomes a NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(
        instance.provideLogSenderModel(homeModel, context, appInfo),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
