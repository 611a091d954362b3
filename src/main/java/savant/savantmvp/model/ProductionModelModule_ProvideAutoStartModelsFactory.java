/*
 * Builds the Set of AutoStartModel by fetching six dependencies from their providers and passing
 * them all to ProductionModelModule.provideAutoStartModels. Those six are a HomeModel, a
 * TrueImageModel, a ClimateModel, a LogSenderModel, a ServiceSyncModel and an EntryModel. What
 * goes into the set is decided by the module; this class only gathers the inputs and rejects a
 * null set. Each get() repeats every lookup and the module call.
 */
package savant.savantmvp.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

import savant.savantmvp.model.environmental.climate.ClimateModel;
import savant.savantmvp.model.environmental.entry.EntryModel;
import savant.savantmvp.model.environmental.lighting.TrueImageModel;
import savant.savantmvp.model.sdk.HomeModel;
import savant.savantmvp.model.sdk.analytics.LogSenderModel;
import savant.savantmvp.model.servicesync.ServiceSyncModel;

public final class ProductionModelModule_ProvideAutoStartModelsFactory
    implements Factory<Set<AutoStartModel>> {
  private final ProductionModelModule module;

  private final Provider<HomeModel> homeModelProvider;

  private final Provider<TrueImageModel> trueImageModelProvider;

  private final Provider<ClimateModel> climateModelProvider;

  /**
   * Named logsSenderModelProvider, while the matching parameter of provideAutoStartModels is
   * logSenderModel; both refer to the same LogSenderModel dependency.
   */
  private final Provider<LogSenderModel> logsSenderModelProvider;

  private final Provider<ServiceSyncModel> serviceSyncModelProvider;

  private final Provider<EntryModel> entryModelProvider;

  /**
   * All six parameter types differ, so the compiler rejects providers passed in the wrong
   * positions.
   */
  public ProductionModelModule_ProvideAutoStartModelsFactory(
      ProductionModelModule module,
      Provider<HomeModel> homeModelProvider,
      Provider<TrueImageModel> trueImageModelProvider,
      Provider<ClimateModel> climateModelProvider,
      Provider<LogSenderModel> logsSenderModelProvider,
      Provider<ServiceSyncModel> serviceSyncModelProvider,
      Provider<EntryModel> entryModelProvider) {
    this.module = module;
    this.homeModelProvider = homeModelProvider;
    this.trueImageModelProvider = trueImageModelProvider;
    this.climateModelProvider = climateModelProvider;
    this.logsSenderModelProvider = logsSenderModelProvider;
    this.serviceSyncModelProvider = serviceSyncModelProvider;
    this.entryModelProvider = entryModelProvider;
  }

  @Override
  public Set<AutoStartModel> get() {
    // All six dependencies are obtained before the module method runs, so asking for the set also
    // obtains every model, in the order HomeModel, TrueImageModel, ClimateModel, LogSenderModel,
    // ServiceSyncModel, EntryModel. If any provider throws, the remaining ones are skipped and no
    // set is returned.
    return provideAutoStartModels(
        module,
        homeModelProvider.get(),
        trueImageModelProvider.get(),
        climateModelProvider.get(),
        logsSenderModelProvider.get(),
        serviceSyncModelProvider.get(),
        entryModelProvider.get());
  }

  public static ProductionModelModule_ProvideAutoStartModelsFactory create(
      ProductionModelModule module,
      Provider<HomeModel> homeModelProvider,
      Provider<TrueImageModel> trueImageModelProvider,
      Provider<ClimateModel> climateModelProvider,
      Provider<LogSenderModel> logsSenderModelProvider,
      Provider<ServiceSyncModel> serviceSyncModelProvider,
      Provider<EntryModel> entryModelProvider) {
    return new ProductionModelModule_ProvideAutoStartModelsFactory(
        module,
        homeModelProvider,
        trueImageModelProvider,
        climateModelProvider,
        logsSenderModelProvider,
        serviceSyncModelProvider,
        entryModelProvider);
  }

  public static Set<AutoStartModel> provideAutoStartModels(
      ProductionModelModule instance,
      HomeModel homeModel,
      TrueImageModel trueImageModel,
      ClimateModel climateModel,
      LogSenderModel logSenderModel,
      ServiceSyncModel serviceSyncModel,
      EntryModel entryModel) {
    // The null check covers the set itself, not its elements. A set containing null passes, but a
    // null set throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideAutoStartModels(
            homeModel,
            trueImageModel,
            climateModel,
            logSenderModel,
            serviceSyncModel,
            entryModel),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
