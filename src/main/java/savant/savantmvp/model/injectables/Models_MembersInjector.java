/*
 * Fills every public field of a Models instance from a matching Provider. The providers are fixed
 * at construction. On each call, injectMembers calls every provider's get once and stores the
 * result through a static setter, and each setter can also be called on its own to set a single
 * field. Whether a provider returns a new instance or a shared one depends on how it is bound, not
 * on this class.
 */
package savant.savantmvp.model.injectables;

import dagger.MembersInjector;

import javax.inject.Provider;

import savant.savantmvp.model.av.lmq.LMQModel;
import savant.savantmvp.model.customscreens.CustomScreenDataModel;
import savant.savantmvp.model.environmental.Shade.ShadeModel;
import savant.savantmvp.model.environmental.climate.ClimateModel;
import savant.savantmvp.model.environmental.doorlock.DoorLockModel;
import savant.savantmvp.model.environmental.entry.EntryModel;
import savant.savantmvp.model.environmental.fan.FanModel;
import savant.savantmvp.model.environmental.garage.GarageModel;
import savant.savantmvp.model.environmental.lighting.LightingModel;
import savant.savantmvp.model.keypad.HomeKeyPadModel;
import savant.savantmvp.model.sdk.HomeModel;
import savant.savantmvp.model.sdk.analytics.AnalyticsModel;
import savant.savantmvp.model.servicesync.ServiceSyncModel;

public final class Models_MembersInjector implements MembersInjector<Models> {
  /**
   * There is one provider for each Models field, thirteen in all, and each is read only in
   * injectMembers.
   */
  private final Provider<LightingModel> lightingModelProvider;
  private final Provider<ClimateModel> climateModelProvider;
  private final Provider<FanModel> fanModelProvider;
  private final Provider<DoorLockModel> doorLockModelProvider;
  private final Provider<GarageModel> garageModelProvider;
  private final Provider<EntryModel> entryModelProvider;
  private final Provider<HomeKeyPadModel> homeKeyPadModelProvider;
  private final Provider<CustomScreenDataModel> customScreensModelProvider;
  private final Provider<HomeModel> homeModelProvider;
  private final Provider<ShadeModel> shadeModelProvider;
  private final Provider<LMQModel> lmqModelProvider;
  private final Provider<AnalyticsModel> analyticsModelProvider;
  /**
   * The provider feeds the field named syncModel, so names here follow the field names in Models
   * rather than the type names.
   */
  private final Provider<ServiceSyncModel> syncModelProvider;

  /**
   * Arguments are positional. Each has a distinct Provider type, so passing them in the wrong
   * order fails to compile rather than swapping models.
   */
  public Models_MembersInjector(Provider<LightingModel> lightingModelProvider,
      Provider<ClimateModel> climateModelProvider,
      Provider<FanModel> fanModelProvider,
      Provider<DoorLockModel> doorLockModelProvider,
      Provider<GarageModel> garageModelProvider,
      Provider<EntryModel> entryModelProvider,
      Provider<HomeKeyPadModel> homeKeyPadModelProvider,
      Provider<CustomScreenDataModel> customScreensModelProvider,
      Provider<HomeModel> homeModelProvider,
      Provider<ShadeModel> shadeModelProvider,
      Provider<LMQModel> lmqModelProvider,
      Provider<AnalyticsModel> analyticsModelProvider,
      Provider<ServiceSyncModel> syncModelProvider) {
    this.lightingModelProvider = lightingModelProvider;
    this.climateModelProvider = climateModelProvider;
    this.fanModelProvider = fanModelProvider;
    this.doorLockModelProvider = doorLockModelProvider;
    this.garageModelProvider = garageModelProvider;
    this.entryModelProvider = entryModelProvider;
    this.homeKeyPadModelProvider = homeKeyPadModelProvider;
    this.customScreensModelProvider = customScreensModelProvider;
    this.homeModelProvider = homeModelProvider;
    this.shadeModelProvider = shadeModelProvider;
    this.lmqModelProvider = lmqModelProvider;
    this.analyticsModelProvider = analyticsModelProvider;
    this.syncModelProvider = syncModelProvider;
  }

  @Override
  public void injectMembers(Models instance) {
    // Fields are set one at a time in this fixed order. If a provider's get throws, the fields
    // already set keep their new values and the rest keep what they held before, so the instance
    // can be left partly injected.
    injectLightingModel(instance, lightingModelProvider.get());
    injectClimateModel(instance, climateModelProvider.get());
    injectFanModel(instance, fanModelProvider.get());
    injectDoorLockModel(instance, doorLockModelProvider.get());
    injectGarageModel(instance, garageModelProvider.get());
    injectEntryModel(instance, entryModelProvider.get());
    injectHomeKeyPadModel(instance, homeKeyPadModelProvider.get());
    injectCustomScreensModel(instance, customScreensModelProvider.get());
    // homeModel is assigned after eight other models, so on a fresh instance that field is still
    // null while the earlier providers run.
    injectHomeModel(instance, homeModelProvider.get());
    injectShadeModel(instance, shadeModelProvider.get());
    injectLmqModel(instance, lmqModelProvider.get());
    injectAnalyticsModel(instance, analyticsModelProvider.get());
    // Calling injectMembers again fetches from every provider again and overwrites all thirteen
    // fields.
    injectSyncModel(instance, syncModelProvider.get());
  }

  /**
   * Each static setter writes one field directly with no null check, so passing null clears that
   * field. Because the setters are public, one model can be set without a full injectMembers pass.
   */
  public static void injectLightingModel(Models instance, LightingModel lightingModel) {
    instance.lightingModel = lightingModel;
  }

  public static void injectClimateModel(Models instance, ClimateModel climateModel) {
    instance.climateModel = climateModel;
  }

  public static void injectFanModel(Models instance, FanModel fanModel) {
    instance.fanModel = fanModel;
  }

  public static void injectDoorLockModel(Models instance, DoorLockModel doorLockModel) {
    instance.doorLockModel = doorLockModel;
  }

  public static void injectGarageModel(Models instance, GarageModel garageModel) {
    instance.garageModel = garageModel;
  }

  public static void injectEntryModel(Models instance, EntryModel entryModel) {
    instance.entryModel = entryModel;
  }

  public static void injectHomeKeyPadModel(Models instance, HomeKeyPadModel homeKeyPadModel) {
    instance.homeKeyPadModel = homeKeyPadModel;
  }

  public static void injectCustomScreensModel(Models instance,
      CustomScreenDataModel customScreensModel) {
    instance.customScreensModel = customScreensModel;
  }

  public static void injectHomeModel(Models instance, HomeModel homeModel) {
    instance.homeModel = homeModel;
  }

  public static void injectShadeModel(Models instance, ShadeModel shadeModel) {
    instance.shadeModel = shadeModel;
  }

  public static void injectLmqModel(Models instance, LMQModel lmqModel) {
    instance.lmqModel = lmqModel;
  }

  public static void injectAnalyticsModel(Models instance, AnalyticsModel analyticsModel) {
    instance.analyticsModel = analyticsModel;
  }

  public static void injectSyncModel(Models instance, ServiceSyncModel syncModel) {
    instance.syncModel = syncModel;
  }
}
