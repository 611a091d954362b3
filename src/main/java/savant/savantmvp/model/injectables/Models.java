/*
 * Holds one reference to each top-level model in public fields that Models_MembersInjector fills
 * in. Every field is null until injectMembers has run on the instance.
 */
package savant.savantmvp.model.injectables;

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

/**
 * This class is used as an injectable for models.  This must be kept up to date with all top-level models that are
 * injectable.
 */
public class Models {
    /**
     * A new model needs a field here and, in Models_MembersInjector, a matching provider,
     * constructor argument, inject method and injectMembers call. Without them the new field stays
     * null.
     */
    public HomeModel homeModel;
    public LightingModel lightingModel;
    public FanModel fanModel;
    public ClimateModel climateModel;
    public DoorLockModel doorLockModel;
    public GarageModel garageModel;
    public EntryModel entryModel;
    public CustomScreenDataModel customScreensModel;
    public HomeKeyPadModel homeKeyPadModel;
    public ShadeModel shadeModel;
    public LMQModel lmqModel;
    public AnalyticsModel analyticsModel;
    public ServiceSyncModel syncModel;
}
