/*
 * Tracks the current room, device and users, and rebuilds app-side state whenever the connected
 * home is set up. setupSystem compares the stored system and user with what control reports and
 * stores them in settings. It then picks a room and resets states, images, caches and scenes,
 * posting bus events as it goes. Rooms are resolved by name through getCompleteRoom, whose cache
 * setupSystem drops on each run. Cloud login lives in both the credential store and control's
 * cloud object, and the methods here update both.
 */
package com.selrono;

import android.content.Context;
import android.text.TextUtils;

import com.selrono.config.components.EDMComponent;
import com.selrono.control.credentialstorage.CredentialStorage;
import com.selrono.control.events.SavantBus;
import com.selrono.control.events.devices.SavantDeviceUpdateEvent;
import com.selrono.control.events.rooms.RoomUpdateEvent;
import com.selrono.control.events.systemstatus.CacheClearEvent;
import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.control.utility.JSONLoader;
import com.selrono.core.cloud.resource.user.UserRequest;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;
import com.selrono.core.settings.SavantBitmapCache;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.json.JSONArray;

public class SavantContext extends BaseSavantComponent {

    private CredentialStorage mCredentialStore;
    private Context mContext;
    private Room mRoom;
    private SavantDevice mSavantDevice;
    /**
     * Rooms from control's data keyed by name; null or empty means it is rebuilt on the next
     * lookup.
     */
    private HashMap<String, Room> mRoomMap;

    public SavantContext(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("No Context passed to SavantContext. The application context should be provided");
        }
        mContext = context.getApplicationContext();
        mCredentialStore = Savant.control.getCredentialStorage();
        setupCloud();
        // Setup runs here only when control is already ready, with no room, no forced update and
        // no home-ready event.
        if (Savant.control.isReady()) {
            setupSystem(null, false, false, false);
        }
    }

    private void setupCloud() {
        // A cloud user saved in the credential store is put into control's cloud and marked as
        // current; with none stored, the cloud user is left as it is.
        SavantUser user = mCredentialStore.getCloudUser();
        if (user != null) {
            user.isCurrentUser = true;
            Savant.control.getCloud().setUser(user);
        }
    }

    @Deprecated
    public Context getApplicationContext() {
        return mContext;
    }

    public void setUser(SavantUser user) {
        Savant.settings.setUser(user);
    }

    /**
     * Otto calls this producer when a subscriber to RoomUpdateEvent registers, so that subscriber
     * gets the current room, possibly null, at once.
     */
    @Produce
    public RoomUpdateEvent produceCurrentRoom() {
        return new RoomUpdateEvent(mRoom);
    }

    public void setRoom(Room value) {
        setRoomInternal(value, false);
    }

    /**
     * Resolves the name against control's latest data, so a room not found there becomes null. The
     * change test compares the old room with the argument as passed, nulls counting as equal. The
     * event and saved settings are written only on a change or when forced, and room states are
     * updated on every call.
     */
    private void setRoomInternal(Room value, boolean forceUpdate) {
        //get the latest copy of this room
        final String roomName = value == null ? null : value.name;
        final Room nextRoom = getCompleteRoom(roomName);

        boolean roomChanged = !new EqualsBuilder().append(mRoom, value).isEquals();
        mRoom = nextRoom;
        if (roomChanged || forceUpdate) {
            SavantBus.shared.post(new RoomUpdateEvent(mRoom));
            Savant.settings.getLocalSettings().put("room", mRoom);
            if (mRoom != null) {
                Savant.settings.getAppSettings().put("lastRoom", mRoom.name);
            }
        }

        Savant.states.updateRoomStates(mRoom);
        //NOTE: Do not set control.room to null here; it keeps the last room when the context room is null
        if (nextRoom != null) Savant.control.room = nextRoom.id;
    }

    public Room getRoom() {
        return mRoom;
    }

    public void setSavantDevice(SavantDevice device) {
        // Nothing is posted when the new device equals the old one, including null replacing null.
        if (!new EqualsBuilder().append(mSavantDevice, device).isEquals()) {
            mSavantDevice = device;
            SavantBus.shared.post(new SavantDeviceUpdateEvent(mSavantDevice));
        }
    }

    public SavantDevice getSavantDevice() {
        return mSavantDevice;
    }

    /**
     * Never returns null: without a current user from control, a placeholder with empty email and
     * id is built on each call.
     */
    public SavantUser getCurrentUser() {
        SavantUser user = Savant.control.getCurrentUser();
        if (user == null) {
            user = new SavantUser();
            user.email = "";
            user.id = "";
        }
        return user;
    }

    public SavantUser getCloudUser() {
        return Savant.control.getCloud().getUser();
    }

    public boolean isLoggedInToCloud() {
        // Demo mode counts as logged in even with no cloud user.
        return (Savant.control.getCloud().getUser() != null && Savant.control.getCloud().isLoggedIn()) || Savant.control.isDemoMode();
    }

    public void setSkipCloud(boolean value) {
        // Stored as 1 or 0; shouldSkipCloud is true only for 1.
        Savant.settings.getAppSettings().put("skip-cloud", value ? 1 : 0);
    }

    public boolean shouldSkipCloud() {
        return Savant.settings.getAppSettings().getInt("skip-cloud") == 1;
    }

    public void logout() {
        if (getCloudUser() != null) {
            new UserRequest().logout(getCloudUser(), Savant.control.getCloud().getClientID(), null);
            Savant.control.getCloud().setUser(null);
        }

        // Runs even when no cloud user was signed in.
        resetSession();
    }

    public void resetSession() {
        Savant.control.resetSystemManifest();
        mCredentialStore.removeAll(null);
        setSkipCloud(false);
    }

    public void updateCloudUser(SavantUser user) {
        mCredentialStore.putCloudUser(user);
        Savant.control.getCloud().setUser(user);
    }

    public SavantUser getCloudUserFromStorage() {
        return mCredentialStore.getCloudUser();
    }

    public void updateCloudUserProfilePicture(String url) {
        // The stored copy supplies the other fields, while permissions come from the live cloud
        // user when there is one; both stores are then updated.
        SavantUser user = mCredentialStore.getCloudUser();
        user.profilePicUrl = url;
        SavantUser currentUser = getCloudUser();
        if (currentUser != null) {
            user.permissions = currentUser.permissions;
        }
        updateCloudUser(user);
    }

    public void forgetLocalUser() {
        forgetLocalUser(null);
    }

    public void forgetLocalUser(CredentialStorage.AccountRemovalCallback completion) {
        mCredentialStore.clearSystemCredentials(completion);
    }

    @Subscribe
    public void onHomeConnectionFailureEvent(HomeConnectionFailureEvent event) {
        // Runs only while this object is registered on the bus; cached images are reset after a
        // failed home connection.
        Savant.images.reset();
    }

    public void setupSystem(Room room, boolean forceUpdate, boolean notifyHomeReady, boolean fromBackup) {

        //check whether the current home differs from the stored system
        boolean homeChanged = Savant.settings.getCurrentSystem() == null && Savant.control.getCurrentHome() != null || (Savant.settings.getCurrentSystem() != null && !Savant.settings.getCurrentSystem().equals(Savant.control.getCurrentHome()));

        forceUpdate = forceUpdate || homeChanged;

        // With a cloud connection the cloud user is used, else control's user or the placeholder;
        // userChanged is true when it differs from the user in settings, one side being null
        // included.
        SavantUser user = Savant.control.hasCloudConnection() ? getCloudUser() : getCurrentUser();
        boolean userChanged = (user == null && Savant.settings.getUser() != null) || (user != null && !user.equals(Savant.settings.getUser()));

        Savant.settings.setSystem(Savant.control.getCurrentHome());
        setUser(user);
        Savant.settings.refreshSettings();
        Savant.states.clearContentStates();
        Savant.states.clearOBBEOTAStates();
        // Dropping the room map makes getCompleteRoom rebuild it from the new home's data.
        mRoomMap = null;

        // Room choice order: the requested room, then the current room, then the name saved in
        // local settings, each looked up by name in the new data.
        Room nextRoom = room != null ? getCompleteRoom(room.name) : null;
        // Previous room is maintained across home reloads
        if (nextRoom == null && mRoom != null) nextRoom = getCompleteRoom(mRoom.name);
        // Fallback to last local room
        if (nextRoom == null) {
            String roomName = Savant.settings.getLocalSettings().getString("room");
            if (!TextUtils.isEmpty(roomName)) {
                // Use the complete room from the data when it is known, so its id is available.
                Room savedRoom = getCompleteRoom(roomName);
                nextRoom = savedRoom != null ? savedRoom : new Room(roomName);
            }
        }
        // If you are restricted there is a possibility the room you are moving to is also restricted.
        // In that case we need to set the room to null otherwise the internal room will be set on setRoomInternal
        if (nextRoom != null && user != null && user.permissions != null && user.permissions.roomIsRestricted(nextRoom.id)) {
            nextRoom = null;
        }

        setRoomInternal(nextRoom, forceUpdate);

        // Global values and cached query data are cleared only on a home change, a user change or
        // a forced update; global states are updated either way.
        if (forceUpdate || userChanged) {
            Savant.states.clearGlobalValues();
            Savant.control.resetCachedQueryData();
        }
        Savant.states.updateGlobalStates();
        // Images and the bitmap cache are reset on every setup, and demo content loads after this
        // reset and before the image loads below.
        Savant.images.reset();
        SavantBitmapCache.getInstance().clear();

        if (Savant.control.isDemoMode()) {
            setUpDemoSystem();
        }

        Savant.images.loadScenesImages();
        Savant.images.loadStockRoomImages();
        Savant.images.loadTrueImageImages();
        Savant.scenes.clearCache();
        // Posted after the scene cache is cleared, so subscribers see the cleared state.
        Savant.bus.post(new CacheClearEvent());

        if (notifyHomeReady) {
            // The event's forced flag also covers a home change, not only the caller's
            // forceUpdate.
            Savant.bus.post(new HomeReadyEvent(Savant.control.getCurrentHome(), forceUpdate, fromBackup));
        }
    }

    public Room getCompleteRoom(final String roomName) {
        // An empty map is rebuilt too, so with no data every lookup rebuilds and returns null; for
        // duplicate names the last room wins.
        if (mRoomMap == null || mRoomMap.isEmpty()) {
            mRoomMap = new HashMap<String, Room>();
            SavantData data = Savant.control.getData();
            if (data != null) {
                for (Room room : data.getAllRooms()) {
                    mRoomMap.put(room.name, room);
                }
            }
        }
        return mRoomMap.get(roomName);
    }

    private void setUpDemoSystem() {
        Savant.images.reset();
        Savant.settings.clearSettings();
        Savant.images.loadDemoHomeImages();
        Savant.images.loadDemoRoomImages();
        Savant.images.loadDemoUserImages();
        Savant.images.loadDemoAVTVImages();
        Savant.images.loadDemoLMQAlbumArts();
        Savant.settings.loadDemoSettings();
    }

    public ArrayList<SavantUser> getDemoCloudUsers() {
        ArrayList<SavantUser> demoUsers = new ArrayList<SavantUser>();
        // Each entry of the asset array becomes one user, in array order.
        JSONArray users = JSONLoader.AssetToJSONArray(mContext.getAssets(), "demo-cloud-user.json");
        for (int i = 0; i < users.length(); i++) {
            demoUsers.add(new SavantUser(users.optJSONObject(i)));
        }
        return demoUsers;
    }

    public ArrayList<EDMComponent> getDemoComponents() {
        return EDMComponent.parseComponents(JSONLoader.AssetToJSONArray(mContext.getAssets(), "demo-components.json"));
    }
}
