/*
 * Produces the EntryModel, the one demo factory here that also needs the app's AppInfo. On each
 * get() it resolves a HomeModel, then AsyncSchedulers, then AppInfo from three providers, passes
 * all three to DemoModelModule.provideEntryModel, and throws a NullPointerException with the given
 * message when the module returns null.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.environmental.entry.EntryModel;
import savant.savantmvp.model.sdk.HomeModel;
import savant.savantmvp.model.sdk.analytics.AppInfo;

public final class DemoModelModule_ProvideEntryModelFactory implements Factory<EntryModel> {
  private final DemoModelModule module;

  private final Provider<HomeModel> modelProvider;

  private final Provider<AsyncSchedulers> schedulersProvider;

  /**
   * AppInfo is resolved through a provider like the other inputs. The graph, not this class,
   * decides which AppInfo instance the entry model sees.
   */
  private final Provider<AppInfo> appInfoProvider;

  public DemoModelModule_ProvideEntryModelFactory(DemoModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider,
      Provider<AppInfo> appInfoProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.schedulersProvider = schedulersProvider;
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public EntryModel get() {
    // The three providers are called in parameter order: home, schedulers, app info. A failure in
    // an earlier one stops the later lookups and the module call.
    return provideEntryModel(module, modelProvider.get(), schedulersProvider.get(), appInfoProvider.get());
  }

  public static DemoModelModule_ProvideEntryModelFactory create(DemoModelModule module,
      Provider<HomeModel> modelProvider, Provider<AsyncSchedulers> schedulersProvider,
      Provider<AppInfo> appInfoProvider) {
    return new DemoModelModule_ProvideEntryModelFactory(module, modelProvider, schedulersProvider, appInfoProvider);
  }

  /**
   * None of the three arguments is null-checked. A null AppInfo, for example, is passed to the
   * module unchanged, and only a null EntryModel coming back is rejected here.
   */
  public static EntryModel provideEntryModel(DemoModelModule instance, HomeModel model,
      AsyncSchedulers schedulers, AppInfo appInfo) {
    return Preconditions.checkNotNull(instance.provideEntryModel(model, schedulers, appInfo), "Cannot return null from a non-@Nullable @Provides method");
  }
}
