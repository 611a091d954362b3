package com.selrono.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selrono.config.components.EDMComponent;
import com.selrono.control.utility.JSONLoader;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.components.ComponentAction;
import com.selrono.core.data.components.RoomComponent;
import com.selrono.core.data.components.ServiceComponent;
import com.selrono.core.data.components.ZoneConfigComponent;
import com.selrono.core.data.customscreens.SavantCustomScreenData;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.room.RoomGroup;
import com.selrono.core.data.room.RoomServiceGroup;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.simulation.SavantDemoData;
import com.selrono.core.data.simulation.SavantStateSimulator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 *
 * This abstract base encompasses the rich featureset of the SQL-based SavantData implementation,
 * but really describes a data interface for accessing the system.
 *
 */
public abstract class SavantData {
    /**
     * Type strings accepted by getSavantData; the match is case sensitive.
     */
    public final static String DEFAULT = "DEFAULT";
    public static final String DEMO = "DEMO";

    protected SavantStateSimulator mSavantStateSimulator;

    protected JSONObject mResourceMap;
    protected UIManifest mUIManifest;
    protected SavantPermissions mPermissions;

    protected SavantCustomScreenData mCustomScreenData;

    /**
     * Cache keyed by String; resetCachedQueryData empties it.
     */
    protected HashMap<String, List<Room>> cachedRoomsFromZoneData = new HashMap<>();

    /**
     * Static, so every SavantData instance shares one alias table. It stays null until
     * getSavantData gets a non-null context.
     */
    private static JSONObject commandAliases;

    public SavantData() {
        super();
    }

    /**
     *
     * This method is a simple factory to return an appropriate SavantData from a string
     *
     * @param type the type of SavantData to construct ("DEFAULT" loads the SQL-based SavantData, "DEMO" loads the demo data; anything else returns null)
     * @param context for accessing resources
     * @return the Savant Data implementation initialized and ready to use.
     *
     *
     */
    public static SavantData getSavantData(String type, Context context, String dbName, SQLiteDatabase db) {
        // A null type returns before any aliases are loaded.
        if(type == null) return null;

        // Loads at most once per process. If loading leaves it null, the next call with a context
        // tries again. It runs even when the type is unknown.
        if (context != null && commandAliases == null) {
            commandAliases = JSONLoader.AssetToJSONObject(context.getAssets(), "command_aliases.json");
        }

        // Any type other than DEFAULT or DEMO returns null, though aliases may already be loaded.
        if(type.equals(DEFAULT)) return new SavantSQLData(context, dbName, db);
        else if(type.equals(DEMO)) return new SavantDemoData();
        else return null;
    }

    // Version of the source data.
    public int getVersion() { return -1; }

    public abstract List<String> getAllRoomIDs();
    public abstract List<Room> getAllRooms();
    public abstract List<SavantDevice> getAllDevices();
    public abstract List<Service> getAllServices();
    public abstract List<RoomGroup> getAllRoomGroups();
    public abstract List<Room> getRoomsInGroup(RoomGroup roomGroup);

    public abstract List<Service> getServicesByIds(List<String> ids);
    public abstract List<Service> getTilingServicesForTilingZone(String zoneName);

    public abstract List<Room> getRoomsFromZone(String zoneName, Service service);

    public abstract List<Room> getRoomsWhichHaveService(Service service);
    public abstract List<Room> getRoomsWhichHaveZones(Service service);
    public abstract List<Service> getServicesWhichHaveZones(Room room, Service service);
    public abstract List<String> getZonesInRoom(Room room, Service service);
    public abstract List<RoomServiceGroup> getServiceGroups(Service service);
    public abstract List<RoomComponent> getRoomComponents(Room room, Integer room_component_id);
    public abstract List<ServiceComponent> getServiceComponents(Service service, Integer service_component_id);

    public abstract ZoneConfigComponent getZoneConfigComponentForService(Service service, Integer zoneID);

    public abstract List<Service> getServices(Service service);
    public abstract List<String> getZonesForService(Service service);

    public abstract Remote getRemote(String remoteID);
    public abstract List<Remote> getRemotes();

    /**
     * getRequests returns all requests for the provided service, without devices appended
     */
    public List<SavantMessages.ServiceRequest> getRequests(Service service) {
        return getRequests(service, false);
    }

    /**
     * getRequests returns all requests for the provided service.
     *
     * if devices = true, kitchenLights: SVC_ENV_LIGHTING can return {TRIGGER_KEY|Ratio10 (DEV101012345)], TRIGGER_KEY!Ratio10 (DEV201212345)]}
     * if devices = false, kitchenLights: SVC_ENV_LIGHTING can return {TRIGGER_KEY, TRIGGER_KEY}
     *
     * @param service the service to check for requests from
     * @param devices whether or not to append devices to the end of the request string
     * @return a list of all service requests matching the service.
     */
    public abstract List<SavantMessages.ServiceRequest> getRequests(Service service, boolean devices);

    public abstract Set<String> getStateStrings(Service service, Set<String> requestIDs);

    /**
     *
     * getEntities returns a list of entities for the given service.
     * These entities are used to execute Actions on devices
     * devices, with their service requests bundled into the appropriate object
     *
     * @return the entities, or null if the service type has no entities
     */
    public List<SavantEntities.Entity> getEntities(Room room, String zoneID, Service service) {
        // -1 means the service has no entity type. The case values below select the matching
        // getter; any value without a case, such as 7, also returns null.
        final int serviceType = SavantEntities.typeForService(service);
        if(serviceType == -1) return null;

        // A null room passes a null room name to the getter.
        String roomName = room != null? room.name : null;

        switch(serviceType) {
            case 1:
                return getHVACEntities(roomName, zoneID, service);
            case 3:
                return getShadeEntities(roomName, zoneID, service);
            case 2:
                return getLightEntities(roomName, zoneID, service);
            case 11:
                return getEntryEntities(roomName, zoneID, service);
            case 8:
                return getFanEntities(roomName, zoneID, service);
            case 6:
                return getPoolSpaEntities(roomName, zoneID, service);
            case 10:
                return getGarageEntities(roomName, zoneID, service);
            case 5:
                return getCameraEntities(roomName, zoneID, service);
            case 9:
                return getDoorLockEntities(roomName, zoneID, service);
            case 4:
                return getSecurityEntities(roomName, zoneID, service);
        }
        return null;
    }


    protected abstract List<SavantEntities.Entity> getHVACEntities(String roomName, String zoneID, Service service);
    protected abstract List<SavantEntities.Entity> getShadeEntities(String roomName, String zoneID, Service service);
    protected abstract List<SavantEntities.Entity> getLightEntities(String roomName, String zoneID, Service service);
    protected abstract List<SavantEntities.Entity> getDoorLockEntities(String roomName, String zoneID, Service service);
    protected abstract List<SavantEntities.Entity> getEntryEntities(String roomName, String zoneID, Service service);
    protected abstract List<SavantEntities.Entity> getFanEntities(String roomName, String zoneID, Service service);
    protected abstract List<SavantEntities.Entity> getPoolSpaEntities(String roomName, String zoneID, Service service);
    protected abstract List<SavantEntities.Entity> getGarageEntities(String roomName, String zoneID, Service service);
    protected abstract List<SavantEntities.Entity> getCameraEntities(String roomName, String zoneID, Service service);
    protected abstract List<SavantEntities.Entity> getSecurityEntities(String roomName, String zoneID, Service service);

    public abstract boolean hasGarageEntities();
    public abstract boolean hasDoorLockEntities();

    public abstract List<Service> stereoServicesForRoom(String roomName);
    public abstract List<String> zonesWhichHaveServicesWithStereoSettings();

    public abstract List<EDMComponent> getEDMComponents();

    /**
     * Does nothing here; subclasses that hold resources override it.
     */
    public void close() {
        // Dummy for subclasses that need it
    }

    public List<SavantEntities.CameraEntity> getAllCameras() {
        // The only field set is serviceID, so getCameraEntities must work from the service id
        // alone.
        Service service = new Service();
        service.serviceID = "SVC_ENV_SECURITYCAMERA";

        // Wow, lots of casting going on here. :/
        List<SavantEntities.Entity> allEntities = getCameraEntities(null, null, service);
        List<SavantEntities.CameraEntity> cameras = new ArrayList<>();
        // The list is iterated without a null check, so getCameraEntities must return a non-null
        // list here. Entries that are not CameraEntity are dropped.
        for(SavantEntities.Entity entity : allEntities) {
            if(entity instanceof SavantEntities.CameraEntity) {
                cameras.add((SavantEntities.CameraEntity) entity);
            }
        }
        return cameras;
    }

    public List<SavantEntities.SecurityEntity> getAllSecurityEntities() {
        Service service = null;

        // We need to find all of them, so don't filter by service (room and zoneID could be null for the same reason)
        List<SavantEntities.Entity> allEntities = getSecurityEntities(null, null, service);
        List<SavantEntities.SecurityEntity> security = new ArrayList<>();
        for(SavantEntities.Entity entity : allEntities) {
            if(entity instanceof SavantEntities.SecurityEntity) {
                security.add((SavantEntities.SecurityEntity) entity);
            }
        }
        return security;
    }

    public void setServiceToResourceMap(JSONObject resourceMap) {
        mResourceMap = resourceMap;
    }

    public void setUIManifest(UIManifest UIManifest) {
        mUIManifest = UIManifest;
    }

    public UIManifest getUIManifest() {
        return mUIManifest;
    }

    public UIManifest.Settings getUIManifestSettings() {
        // Null when no manifest has been set.
        return mUIManifest != null ? mUIManifest.settings : null;
    }

    public void setCustomScreenData(SavantCustomScreenData savantCustomScreenData) {
        mCustomScreenData = savantCustomScreenData;
    }

    public SavantCustomScreenData getCustomScreens() {
        return mCustomScreenData;
    }

    public SavantStateSimulator getStateSimulator() {
        return mSavantStateSimulator;
    }

    public void setStateSimulator(SavantStateSimulator stateSimulator) {
        mSavantStateSimulator = stateSimulator;
    }

    public void setPermissions(SavantPermissions permissions) {
        mPermissions = permissions;
    }

    protected void populateRequestAlias (SavantMessages.ServiceRequest request) {
        if (SavantData.commandAliases != null && request.request != null) {
            // No table entry sets alias to null, replacing any earlier alias. With no table
            // loaded, or a null request, alias is left untouched.
            request.alias = SavantData.commandAliases.optString(request.request, null);
        }
    }

    protected void populateActionAlias (ComponentAction action) {
        if (SavantData.commandAliases != null && action.action != null) {
            // Same rule as populateRequestAlias: a missing entry sets alias to null; no table, or
            // a null action, leaves alias untouched.
            action.alias = SavantData.commandAliases.optString(action.action, null);
        }
    }

    /**
     * Returns the key unchanged; subclasses can override to translate it.
     */
    protected String getLocalizedString(String localizedStringKey) {
        // Returns the key unchanged
        return localizedStringKey;
    }

    /**
     * The field is protected and not final, so it may have been nulled; it is recreated instead of
     * cleared.
     */
    public void resetCachedQueryData() {
        if(cachedRoomsFromZoneData != null) {
            cachedRoomsFromZoneData.clear();
        } else {
            cachedRoomsFromZoneData = new HashMap<>();
        }
    }
}
