/*
 * Holds which screen, room and service the app should stay synced to, as a Gson-serialised value.
 * @SerializedName fixes the JSON keys so stored settings keep reading back, and @Keep keeps the
 * class from being removed or renamed by code shrinking. Static factories each fill syncMode,
 * syncScreen, syncRoomId and syncService for one case and leave the rest null. ServiceSyncModel
 * stores the result in local settings and reads it back on home ready. It also reads syncMode and
 * syncRoomId directly through the package-private fields to decide which active-service updates
 * pass.
 */
package savant.savantmvp.model.servicesync;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import savant.savantmvp.model.servicesync.param.Screen;
import savant.savantmvp.model.servicesync.param.SyncMode;

@Keep
public class ScreenSyncConfig {
    /**
     * A null mode makes ServiceSyncModel drop every active-service update, the same as NO_SYNCING.
     */
    @SerializedName("syncMode") SyncMode syncMode;
    @SerializedName("syncScreen") Screen syncScreen;
    /**
     * ServiceSyncModel compares this with the event room's id only in
     * SERVICE_SYNC_WITH_SPECIFIC_ROOM mode, and the home-level factories leave it null.
     */
    @SerializedName("syncRoomId") String syncRoomId;
    @SerializedName("syncService") Service syncService;
    /**
     * Only syncRoomLightingScreen sets this, and every other factory leaves it null.
     */
    @SerializedName("initialTab") String initialTab;

    public static ScreenSyncConfig noSync(){
        ScreenSyncConfig config = new ScreenSyncConfig();
        config.syncMode = SyncMode.NO_SYNCING;
        config.syncScreen = null;
        config.syncRoomId = null;
        config.syncService = null;
        return config;
    }

    public static ScreenSyncConfig syncHomeNowPlaying(){
        ScreenSyncConfig config = new ScreenSyncConfig();
        config.syncMode = SyncMode.PIN_TO_SCREEN;
        config.syncScreen = Screen.NOW_PLAYING_SERVICE;
        config.syncRoomId = null;
        config.syncService = null;
        return config;
    }

    /**
     * ServiceSyncModel falls back to this config when local settings hold no stored config and no
     * default factory is set.
     */
    public static ScreenSyncConfig syncInactiveCurrentRoom() {
        ScreenSyncConfig config = new ScreenSyncConfig();
        config.syncMode = SyncMode.SYNC_INACTIVE_CURRENT_ROOM;
        config.syncScreen = null;
        config.syncRoomId = null;
        config.syncService = null;
        return config;
    }

    public static ScreenSyncConfig syncHomeScreen(){
        ScreenSyncConfig config = new ScreenSyncConfig();
        config.syncMode = SyncMode.PIN_TO_SCREEN;
        config.syncScreen = Screen.HOME;
        config.syncRoomId = null;
        config.syncService = null;
        return config;
    }

    public static ScreenSyncConfig syncHomeScenesList(){
        ScreenSyncConfig config = new ScreenSyncConfig();
        config.syncMode = SyncMode.PIN_TO_SCREEN;
        config.syncScreen = Screen.SCENES;
        config.syncRoomId = null;
        config.syncService = null;
        return config;
    }

    /**
     * The room-based factories take the id from room.id(), so a null room throws
     * NullPointerException before any config is returned.
     */
    public static ScreenSyncConfig syncRoomNowPlaying(Room room){
        ScreenSyncConfig config = new ScreenSyncConfig();
        config.syncMode = SyncMode.PIN_TO_SCREEN;
        config.syncScreen = Screen.NOW_PLAYING_SERVICE;
        config.syncRoomId = room.id();
        config.syncService = null;
        return config;
    }

    public static ScreenSyncConfig syncRoomScreen(Room room){
        ScreenSyncConfig config = new ScreenSyncConfig();
        config.syncMode = SyncMode.PIN_TO_SCREEN;
        config.syncScreen = Screen.ROOM;
        config.syncRoomId = room.id();
        config.syncService = null;
        return config;
    }

    public static ScreenSyncConfig syncRoomScenesList(Room room){
        ScreenSyncConfig config = new ScreenSyncConfig();
        config.syncMode = SyncMode.PIN_TO_SCREEN;
        config.syncScreen = Screen.SCENES;
        config.syncRoomId = room.id();
        config.syncService = null;
        return config;
    }

    /**
     * Builds a Service here rather than taking one: its serviceID is the fixed lighting id and its
     * zone is the room's id field, while syncRoomId still comes from room.id().
     */
    public static ScreenSyncConfig syncRoomLightingScreen(Room room, String initialTab){
        Service svc = new Service();
        svc.serviceID = "SVC_ENV_LIGHTING";
        svc.zone = room.id;
        ScreenSyncConfig config = new ScreenSyncConfig();
        config.syncMode = SyncMode.PIN_TO_SCREEN;
        config.syncScreen = Screen.SPECIFIC_SERVICE;
        config.syncRoomId = room.id();
        config.syncService = svc;
        config.initialTab = initialTab;
        return config;
    }

    public static ScreenSyncConfig syncRoomSpecificService(Room room, Service service){
        ScreenSyncConfig config = new ScreenSyncConfig();
        config.syncMode = SyncMode.PIN_TO_SCREEN;
        config.syncScreen = Screen.SPECIFIC_SERVICE;
        config.syncRoomId = room.id();
        config.syncService = service;
        return config;
    }

    public SyncMode getSyncMode() {
        return syncMode;
    }

    public Screen getSyncScreen() {
        return syncScreen;
    }

    public String getSyncRoomId() {
        return syncRoomId;
    }

    public Service getSyncService() {
        return syncService;
    }

    public String getInitialTab() {
        return initialTab;
    }
}
