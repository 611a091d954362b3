/*
 * Assembles the set of AutoStartModel values from the demo module. It resolves six dependencies
 * from their providers: home, TrueImage lighting, climate, log sender, service sync and entry. It
 * passes them all to DemoModelModule.provideAutoStartModels. Each get() resolves all six again and
 * calls the module again, so whether calls share a set or its models depends on the providers and
 * the module, not on this class. A null set is rejected with a NullPointerException carrying the
 * given message.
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

public final class DemoModelModule_ProvideAutoStartModelsFactory implements Factory<Set<AutoStartModel>> {
  private final DemoModelModule module;

  /**
   * All six dependencies are held as providers, so none of them is built until get() runs.
   * Building this factory therefore creates no models.
   */
  private final Provider<HomeModel> homeModelProvider;

  private final Provider<TrueImageModel> trueImageModelProvider;

  private final Provider<ClimateModel> climateModelProvider;

  /**
   * The field is named logsSenderModelProvider, while the static method's parameter is
   * logSenderModel. Both carry the same LogSenderModel.
   */
  private final Provider<LogSenderModel> logsSenderModelProvider;

  private final Provider<ServiceSyncModel> serviceSyncModelProvider;

  private final Provider<EntryModel> entryModelProvider;

  public DemoModelModule_ProvideAutoStartModelsFactory(DemoModelModule module,
      Provider<HomeModel> homeModelProvider, Provider<TrueImageModel> trueImageModelProvider,
      Provider<ClimateModel> climateModelProvider, Provider<LogSenderModel> logsSenderModelProvider,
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
    // Providers are called in argument order, home first and entry last. If one throws, the later
    // ones are never asked and no set is returned.
    return provideAutoStartModels(module, homeModelProvider.get(), trueImageModelProvider.get(), climateModelProvider.get(), logsSenderModelProvider.get(), serviceSyncModelProvider.get(), entryModelProvider.get());
  }

  public static DemoModelModule_ProvideAutoStartModelsFactory create(DemoModelModule module,
      Provider<HomeModel> homeModelProvider, Provider<TrueImageModel> trueImageModelProvider,
      Provider<ClimateModel> climateModelProvider, Provider<LogSenderModel> logsSenderModelProvider,
      Provider<ServiceSyncModel> serviceSyncModelProvider,
      Provider<EntryModel> entryModelProvider) {
    return new DemoModelModule_ProvideAutoStartModelsFactory(module, homeModelProvider, trueImageModelProvider, climateModelProvider, logsSenderModelProvider, serviceSyncModelProvider, entryModelProvider);
  }

  /**
   * Only the returned set is null-checked. The six model arguments pass through unchecked, so a
   * null model reaches the module method as it is.
   */
  public static Set<AutoStartModel> provideAutoStartModels(DemoModelModule instance,
      HomeModel homeModel, TrueImageModel trueImageModel, ClimateModel ClimateModel,
      LogSenderModel logSenderModel, ServiceSyncModel serviceSyncModel, EntryModel entryModel) {
    return Preconditions.checkNotNull(instance.provideAutoStartModels(homeModel, trueImageModel, ClimateModel, logSenderModel, serviceSyncModel, entryModel), "Cannot return null from a non-@Nullable @Provides method");
  }
}
