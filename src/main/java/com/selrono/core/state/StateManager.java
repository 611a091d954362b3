/*
 * Keeps a client-side cache of named controller states: it decides which state names to register
 * with SavantControl, receives updates through onStateUpdate, stores each value in one of the
 * inner value holders and posts a matching event on SavantBus. Registration happens in two passes:
 * updateGlobalStates handles whole-home and per-room keys, and updateRoomStates handles keys tied
 * to the selected room. Content states come from ContentStateProvider objects and are added,
 * dropped and lazily cleaned up by updateContentStates and a delayed runnable. The category sets
 * of state names are shared by StateRouter and getStateValue, so a name is routed and readable
 * only while it sits in the right set. Service strings are parsed on a private HandlerThread and
 * their results are written back and announced on the main looper, while most other updates are
 * applied directly on the thread that delivers them.
 */
package com.selrono.core.state;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.BaseSavantComponent;
import com.selrono.Savant;
import com.selrono.control.SavantControl;
import com.selrono.control.entry.CloudVideoStorage;
import com.selrono.control.events.SavantBus;
import com.selrono.control.events.debug.WakeSignalEvent;
import com.selrono.control.events.favorites.FavoriteHistoryStateEvent;
import com.selrono.control.events.favorites.FavoriteListUpdateEvent;
import com.selrono.control.events.scenes.SceneCountdownUpdateEvent;
import com.selrono.control.events.scenes.SceneHistoryStateEvent;
import com.selrono.control.events.scenes.SceneSecurityStatusEvent;
import com.selrono.control.events.scenes.SceneTagsUpdateEvent;
import com.selrono.control.events.scenes.ScenesInternalUpdateEvent;
import com.selrono.control.events.settings.GlobalImageEvent;
import com.selrono.control.events.settings.GlobalSettingsEvent;
import com.selrono.control.events.settings.UserImageEvent;
import com.selrono.control.events.settings.UserSettingsEvent;
import com.selrono.control.events.states.climate.RoomClimateZonesReadyEvent;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.control.events.states.env.EnergyStateEvent;
import com.selrono.control.events.states.env.RoomBrightnessEvent;
import com.selrono.control.events.states.env.RoomDoorlockOpenEvent;
import com.selrono.control.events.states.env.RoomFanLevelEvent;
import com.selrono.control.events.states.env.RoomFanStateEvent;
import com.selrono.control.events.states.env.RoomFansOnCountEvent;
import com.selrono.control.events.states.env.RoomGarageOpenEvent;
import com.selrono.control.events.states.env.RoomLightStatusEvent;
import com.selrono.control.events.states.env.RoomLightsOnCountEvent;
import com.selrono.control.events.states.env.RoomShadeCountOnEvent;
import com.selrono.control.events.states.env.RoomShadeLevelEvent;
import com.selrono.control.events.states.env.RoomShadeStatusEvent;
import com.selrono.control.events.states.env.RoomShadeSummaryEvent;
import com.selrono.control.events.states.env.RoomTemperatureStateEvent;
import com.selrono.control.events.states.env.RoomValidShadeLevelEvent;
import com.selrono.control.events.states.env.SecurityStateEvent;
import com.selrono.control.events.states.env.SleepTimerIsActiveEvent;
import com.selrono.control.events.states.env.SleepTimerRemainingTimeEvent;
import com.selrono.control.events.states.env.ZoneTemperatureStateEvent;
import com.selrono.control.events.states.global.CloudVideoStorageStatusEvent;
import com.selrono.control.events.states.global.GlobalBrightnessEvent;
import com.selrono.control.events.states.global.GlobalDoorlockOpenEvent;
import com.selrono.control.events.states.global.GlobalFanStatusEvent;
import com.selrono.control.events.states.global.GlobalGarageOpenEvent;
import com.selrono.control.events.states.global.GlobalHostStatusEvent;
import com.selrono.control.events.states.global.GlobalLightStatusEvent;
import com.selrono.control.events.states.global.GlobalShadeStatusEvent;
import com.selrono.control.events.states.global.GlobalTemperatureEvent;
import com.selrono.control.events.states.global.HomeRestoreUpdateEvent;
import com.selrono.control.events.states.global.InstallWindowEvent;
import com.selrono.control.events.states.global.KeyPadRoomUpdateEvent;
import com.selrono.control.events.states.global.LastConfiguredDeviceUpdateEvent;
import com.selrono.control.events.states.global.LastUnConfiguredDeviceUpdateEvent;
import com.selrono.control.events.states.global.NeedsOOBEUpdateEvent;
import com.selrono.control.events.states.global.OAuthAuthorizedEvent;
import com.selrono.control.events.states.global.OTAComponentStatusEvent;
import com.selrono.control.events.states.global.OTAHostDownloadProgressEvent;
import com.selrono.control.events.states.global.OTAHostStatusEvent;
import com.selrono.control.events.states.global.OTAScheduleUpdateEvent;
import com.selrono.control.events.states.global.SonosGroupUpdateEvent;
import com.selrono.control.events.states.global.UserListUpdateEvent;
import com.selrono.control.events.states.osd.OSDReachableStateEvent;
import com.selrono.control.events.states.service.ActiveServiceListStateEvent;
import com.selrono.control.events.states.service.ActiveServiceStateEvent;
import com.selrono.control.events.states.service.ServiceActiveInBlacklistedZoneEvent;
import com.selrono.control.events.states.service.ServiceHistoryStateEvent;
import com.selrono.control.events.states.trueimage.TrueImageDefinitionsUpdateEvent;
import com.selrono.control.events.states.volume.DiscreteAvailableStateEvent;
import com.selrono.control.events.states.volume.GroupVolumeValueStateEvent;
import com.selrono.control.events.states.volume.MuteStateEvent;
import com.selrono.control.events.states.volume.VolumeValueStateEvent;
import com.selrono.control.keypad.KeyPadRoomDefinition;
import com.selrono.control.media.SonosGroup;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.trueimage.ColorFavorite;
import com.selrono.control.trueimage.TrueImageDefinition;
import com.selrono.core.connection.SavantConnection;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.OAuthVendor;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantFavoriteChannel;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.squareup.otto.Produce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SavantConnection.StateListener so the control layer hands every state update to
 * onStateUpdate, which forwards it to the inner StateRouter. The sets of registered names below
 * are the routing table: a name that is not in any set is silently ignored by both routing and
 * getStateValue.
 */
public class StateManager extends BaseSavantComponent implements SavantConnection.StateListener {

    private static final String TAG = "StateManager";

    /* external dependencies */
    private SavantControl mSavantControl;
    /**
     * Bound to the main looper; service results produced on the async thread are posted back
     * through it, and it also carries the delayed content cleanup runnable.
     */
    private Handler mMainHandler;
    /**
     * Backed by the dedicated HandlerThread created in the constructor. Work is posted with
     * postRunnableWithTag: tag 0 marks service parsing jobs, which ServiceValues.reset cancels,
     * and tag 1 marks the HVAC zone fetch, which updateGlobalStates cancels before posting a new
     * one.
     */
    private Handler mAsyncHandler;

    /* history state policy: 0 = all rooms, 1 = current room only */
    private int mHistoryPolicy = 0;

    /* internal team */
    private Set<ContentStateProvider> mContentSet;
    /**
     * Value holders are package visible and created once in the constructor; they are never
     * replaced, so references handed out by the getters below stay valid across resets.
     */
    ServiceValues mServiceValues;
    EnvironmentalValues mEnvironmentalValues;
    VolumeValues mVolumeValues;
    OSDValues mOSDValues;
    /**
     * Raw values of content states keyed by the full state name. An entry is written by the
     * router, removed when an update carries a null value, and dropped whenever the state is
     * unregistered, so notifyContentObservers never replays a value for a state no longer
     * registered.
     */
    Map<String, Object> mContentStateMap;
    UserSettingValues mUserSettingValues;
    FavoriteChannelValues mFavoriteChannelValues;
    GlobalValues mGlobalValues;
    GlobalSettingValues mGlobalSettingValues;
    NowPlayingValues mNowPlayingValues;

    /**
     * Holds the parsed definitions from the global.TrueImageDefinitions state plus a color
     * favorites list that only outside callers fill.
     */
    TrueImageValues trueImageValues;
    /**
     * Single router instance; all updates pass through its route method in arrival order.
     */
    StateRouter mStateRouter;

    /* states */
    private Set<String> mServiceStates;
    /**
     * Each set holds exact state names registered for one category. StateRouter and getStateValue
     * look a name up by membership, testing the sets in a fixed order, so adding a new key means
     * adding it to the right set as well as to the registration list.
     */
    private Set<String> mServiceListStates;
    private Set<String> mLastServiceStates;
    /**
     * Keys of the form component.logicalComponent.variantID.serviceID.ZonesActiveIn, one per
     * distinct AV service, present only when the user's permissions carry a non-empty room
     * blacklist.
     */
    private Set<String> mAVServiceActiveZonesStates;
    private Set<String> mVolumeStates;
    private Set<String> mGroupVolumeStates;
    private Set<String> mLightStates;
    private Set<String> mShadeStates;
    private Set<String> mTemperatureStates;
    private Set<String> mGarageStates;
    private Set<String> mDoorlockStates;
    private Set<String> mSecurityStates;
    private Set<String> mEnergyStates;
    private Set<String> mMuteStates;
    private Set<String> mVolumeCapabilityStates;
    private Set<String> mOSDStates;
    private Set<String> mServiceHistoryStates;
    private Set<String> mFavoritesHistoryStates;
    /**
     * Union of the states currently requested by the content providers; rebuilt from scratch on
     * every updateContentStates call that finds at least one state.
     */
    private Set<String> mActiveContentStates;
    private Set<String> mUserSettingStates;
    private Set<String> mScenesStates;
    private Set<String> mChannelFavoriteStates;
    private Set<String> mGlobalStates;
    private Set<String> mGlobalSettingStates;
    /**
     * Every content state still registered with the controller, whether active or only waiting for
     * the deferred cleanup; after a non-empty updateContentStates it is always a superset of
     * mActiveContentStates.
     */
    private Set<String> mAllContentStates;
    private Set<String> mDebugStates;
    /**
     * Holds both SleepTimerActive and SleepTimerRemainingTime keys of every room; the router tells
     * them apart by substring.
     */
    private Set<String> mSleepTimer;
    /**
     * Holds the single key built from the home name plus .IPAddress; its value goes to
     * GlobalValues.
     */
    private Set<String> hostIPAddressStates;

    /**
     * Room chosen by the last updateRoomStates call; read by the HVAC fetch to find the room's
     * zones and by the router to file room favorite history.
     */
    private Room mRoom;
    /**
     * Name of the current room, or null when none is selected; used to build the OSD, room history
     * and room favorites keys and to filter OSD updates.
     */
    private String mRoomID;
    /**
     * Room IDs from the last updateGlobalStates call that reached the registration branch; the
     * next call uses this list to unregister the old per-room keys before it is replaced.
     */
    private List<String> mRoomList;
    /**
     * Every HVAC zone found by the last async fetch; assigned on the main thread and read by the
     * next updateGlobalStates to unregister the zone temperature keys.
     */
    private List<String> mClimateZoneList;
    /**
     * Room IDs for which climate states were registered; cleared in the unregister pass and
     * refilled while registering.
     */
    private List<String> currentRoomClimateList = new ArrayList<>();
    /**
     * Zones of the current room from the last HVAC fetch; replaced only when the home has at least
     * one climate zone.
     */
    private List<String> mCurrentRoomClimateZoneList = new ArrayList<>();


    /* Blacklist of service IDs that should remain hidden */
    private Set<String> mBlacklistServices;
    /* List of supported OAuth vendors */
    private List<OAuthVendor> mSupportedOAuthVendors;

    /**
     * Deferred cleanup posted by updateContentStates ten minutes after its last call, and run at
     * once by clearContentStates. It removes every content state that is registered but no longer
     * active, so a screen that comes back within the delay finds its states still registered and
     * its cached values intact.
     */
    private Runnable mContentUnregister = new Runnable() {
        @Override
        public void run() {
            // Example: all = {a, b, c}, active = {a} gives diff = {b, c}, which are the states
            // nobody requests any more.
            Set<String> diff = new HashSet<String>(mAllContentStates);
            diff.removeAll(mActiveContentStates);

            List<String> toRemove = new ArrayList<String>(diff);
            // A single batch call unregisters all stale states; an empty list is passed through
            // unchanged when nothing is stale.
            mSavantControl.unregisterStates(toRemove);

            Iterator<String> iter = diff.iterator();
            while (iter.hasNext()) {
                // Cached values of the dropped states are forgotten, so a later request cannot
                // replay an outdated value from before the state was unregistered.
                mContentStateMap.remove(iter.next());
            }

            // Removing them from the all set means a future provider asking for them again gets
            // them registered anew in updateContentStates.
            mAllContentStates.removeAll(diff);
        }
    };

    /**
     * Supplies the content state names a consumer needs. getStates is called on every
     * updateContentStates, so a provider may change its set between calls; a null return is
     * treated like an empty set.
     */
    public interface ContentStateProvider {
        Set<String> getStates();
    }

    /**
     * Requires a non-null SavantControl and throws IllegalArgumentException otherwise. Sets up
     * both handlers, all value holders and all empty category sets; nothing is registered with the
     * controller until updateGlobalStates or updateRoomStates is called.
     */
    public StateManager(SavantControl savantControl) throws IllegalArgumentException {
        super();
        if (savantControl == null) {
            throw new IllegalArgumentException("SavantControl object must be provided");
        }

        mSavantControl = savantControl;
        // Registers this object so the controller delivers state updates to onStateUpdate.
        mSavantControl.addStateListener(this);

        mMainHandler = new Handler(Looper.getMainLooper());

        // The thread must be started before getLooper, which waits until the thread has prepared
        // its looper; the thread is kept for the life of this object.
        HandlerThread handlerThread = new HandlerThread("StateManager-AsyncThread");
        handlerThread.start();
        mAsyncHandler = new Handler(handlerThread.getLooper());

        mContentSet = new HashSet<ContentStateProvider>();

        mServiceValues = new ServiceValues();
        mEnvironmentalValues = new EnvironmentalValues();
        mVolumeValues = new VolumeValues();
        mOSDValues = new OSDValues();
        mContentStateMap = new HashMap<String, Object>();
        mUserSettingValues = new UserSettingValues();
        mFavoriteChannelValues = new FavoriteChannelValues();
        mGlobalValues = new GlobalValues();
        mGlobalSettingValues = new GlobalSettingValues();
        mNowPlayingValues = new NowPlayingValues();
        trueImageValues = new TrueImageValues();

        mStateRouter = new StateRouter();

        mServiceStates = new HashSet<String>();
        mServiceListStates = new HashSet<String>();
        mLastServiceStates = new HashSet<String>();
        mAVServiceActiveZonesStates = new HashSet<String>();
        mVolumeStates = new HashSet<String>();
        mGroupVolumeStates = new HashSet<String>();
        mLightStates = new HashSet<String>();
        mShadeStates = new HashSet<String>();
        mTemperatureStates = new HashSet<String>();
        mGarageStates = new HashSet<String>();
        mDoorlockStates = new HashSet<String>();
        mSecurityStates = new HashSet<String>();
        mEnergyStates = new HashSet<String>();
        mMuteStates = new HashSet<String>();
        mVolumeCapabilityStates = new HashSet<String>();
        mOSDStates = new HashSet<String>();
        mServiceHistoryStates = new HashSet<String>();
        mFavoritesHistoryStates = new HashSet<String>();
        mActiveContentStates = new HashSet<String>();
        mUserSettingStates = new HashSet<String>();
        mScenesStates = new HashSet<String>();
        mChannelFavoriteStates = new HashSet<String>();
        mGlobalStates = new HashSet<String>();
        mGlobalSettingStates = new HashSet<String>();
        mAllContentStates = new HashSet<String>();
        mDebugStates = new HashSet<String>();
        mSleepTimer = new HashSet<String>();
        hostIPAddressStates = new HashSet<>();

        // Starts empty, so no service is hidden until setBlacklistServices supplies IDs.
        mBlacklistServices = new HashSet<String>();
        // Starts empty, so no OAuth keys are registered until setSupportedOAuthVendors is called.
        mSupportedOAuthVendors = new ArrayList<OAuthVendor>();
    }

    @Override
    public void registerBus() {
        if (mGlobalValues != null)
            SavantBus.shared.register(mGlobalValues);
    }

    /**
     * Counterpart of registerBus; after this the global producers no longer answer new
     * subscribers.
     */
    @Override
    public void unregisterBus() {
        if (mGlobalValues != null)
            SavantBus.shared.unregister(mGlobalValues);
    }

    /**
     * Sets the recent services state update policy. With policy 0 the recent services
     * states of all rooms and the global one are registered in {@link #updateGlobalStates()},
     * with policy 1 only the current room's state is registered in {@link #updateRoomStates(Room)}.
     *
     * @param policy the recent services state update policy, 0 or 1
     * @throws IllegalArgumentException for any other policy value
     */
    public void setRecentServicesStatePolicy(int policy) {
        // Only 0 and 1 are accepted; the value is read by updateGlobalStates and updateRoomStates,
        // so set it before those calls for it to affect registration.
        switch (policy) {
            case 0:
                mHistoryPolicy = 0;
                break;

            case 1:
                mHistoryPolicy = 1;
                break;

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Sets supported OAuth vendors
     *
     * @param supportedOAuthVendors
     */
    public void setSupportedOAuthVendors(List<OAuthVendor> supportedOAuthVendors) {
        // Stored by reference and read by updateGlobalStates in both its unregister and register
        // passes, so set it before that call.
        mSupportedOAuthVendors = supportedOAuthVendors;
    }


    /**
     * If you are registering global states with the {@link #updateGlobalStates()} call
     * all previous global state registrations are reset. Only states specified in this
     * most recent call remain registered and all current state data are effectively reset.
     * Global service states are reset as well, but other content states set via
     * {@link #addContentStates(ContentStateProvider)} are not reset.
     */
    public void updateGlobalStates() {

        // Category sets are cleared first so the router stops matching names from the previous
        // pass. mOSDStates, mFavoritesHistoryStates and the content sets are left alone because
        // updateRoomStates and updateContentStates manage them.
        mServiceStates.clear();
        mServiceListStates.clear();
        mLastServiceStates.clear();
        mVolumeStates.clear();
        mGroupVolumeStates.clear();
        mLightStates.clear();
        mShadeStates.clear();
        mTemperatureStates.clear();
        mGarageStates.clear();
        mDoorlockStates.clear();
        mSecurityStates.clear();
        mEnergyStates.clear();
        mMuteStates.clear();
        mVolumeCapabilityStates.clear();
        mGlobalStates.clear();
        mGlobalSettingStates.clear();
        mUserSettingStates.clear();
        mScenesStates.clear();
        mChannelFavoriteStates.clear();
        mDebugStates.clear();
        mSleepTimer.clear();
        hostIPAddressStates.clear();

        // Under policy 0 the per-room history keys belong to this global pass; under policy 1 they
        // were registered by updateRoomStates and are kept.
        if (mHistoryPolicy == 0) {
            mServiceHistoryStates.clear();
        }

        // unregister anything relating to client specific states
        if (mRoomList != null && mRoomList.size() > 0) {
            List<String> unregisterStates = new ArrayList<>();
            // This list mirrors the per-room keys registered below, so the controller stops
            // sending updates for rooms that may have disappeared from the configuration.
            for (String roomID : mRoomList) {
                unregisterStates.add(roomID + ".ActiveService");
                unregisterStates.add(roomID + ".ActiveServices");
                unregisterStates.add(roomID + ".LastActiveService");
                unregisterStates.add(roomID + ".RoomLightsAreOn");
                unregisterStates.add(roomID + ".ShadeLevelIsValid");
                unregisterStates.add(roomID + ".ShadeLevel");
                unregisterStates.add(roomID + ".ShadeSummary");
                unregisterStates.add(roomID + ".RoomShadesAreOpen");
                unregisterStates.add(roomID + ".RoomNumberOfLightsOn");
                unregisterStates.add(roomID + ".BrightnessLevel");
                unregisterStates.add(roomID + ".RoomFansAreOn");
                unregisterStates.add(roomID + ".FanLevel");
                unregisterStates.add(roomID + ".RoomGarageDoorsAreOpen");
                unregisterStates.add(roomID + ".RoomDoorLocksAreOpen");
                unregisterStates.add(roomID + ".RoomCurrentTemperature");
                unregisterStates.add(roomID + ".SecurityStatus");
                unregisterStates.add(roomID + ".CurrentEnergy");
                unregisterStates.add(roomID + ".CurrentVolume");
                unregisterStates.add(roomID + ".IsMuted");
                unregisterStates.add(roomID + ".RelativeVolumeOnly");
                unregisterStates.add(roomID + ".RoomNumberOfShadesOpen");
                unregisterStates.add(roomID + ".RoomNumberOfFansOn");
                unregisterStates.add(roomID + ".isArmed");
                // The per-room history key is removed only under policy 0, the policy under which
                // this method registered it.
                if (mHistoryPolicy == 0) {
                    unregisterStates.add("dis.dashboard." + roomID + ".RecentServices");
                }
            }

            // The AV zone keys are added before the set is cleared further down, so each one
            // registered last time is unregistered here.
            unregisterStates.addAll(mAVServiceActiveZonesStates);
            unregisterStates.add("global.BrightnessLevel");
            unregisterStates.add("global.TimeZone");
            unregisterStates.add("global.Sunrise");
            unregisterStates.add("global.Sunset");
            unregisterStates.add("global.CurrentTemperature");
            unregisterStates.add("global.LightsAreOn");
            unregisterStates.add("global.FansAreOn");
            unregisterStates.add("global.ShadesAreOpen");
            unregisterStates.add("global.GarageDoorsAreOpen");
            unregisterStates.add("global.DoorLocksAreOpen");
            unregisterStates.add("global.UpdateNeedsScheduling");
            unregisterStates.add("global.lastUnconfiguredDeviceUpdate");
            unregisterStates.add("global.lastConfiguredDeviceUpdate");
            unregisterStates.add("ota.UpdateActive");
            unregisterStates.add("ota.UpdateNeedsScheduling");
            // Built from the remote component ID at the moment of the call, matching the key
            // registered in the register pass.
            unregisterStates.add("ota." + mSavantControl.getRemoteComponentId() + ".NeedsOOBEUpdate");
            unregisterStates.add("global.OOBEHostOTAStatus");
            unregisterStates.add("global.OOBEDownloadProgress");
            unregisterStates.add("global.SonosGroups");
            unregisterStates.add("global.restoreInProgress");
            unregisterStates.add("global.SystemStatusLight");
            unregisterStates.add("dis.hvacSchedule.SchedulerSettings");
            unregisterStates.add("global.TrueImageDefinitions");
            unregisterStates.add("dis.dashboard.FetchSceneButtons");

            // Two keys per vendor, mirroring the register pass; vendors come from the current
            // mSupportedOAuthVendors list.
            for (OAuthVendor vendor : mSupportedOAuthVendors) {
                unregisterStates.add("authorized." + vendor.vendor);
                unregisterStates.add("global.oauth." + vendor.vendor);
            }

            if (mHistoryPolicy == 0) {
                unregisterStates.add("dis.dashboard.RecentServices");
            }

            // Zone temperature keys come from the last completed HVAC fetch; they are null before
            // any fetch has finished.
            if (mClimateZoneList != null) {
                for (String zoneID : mClimateZoneList) {
                    unregisterStates.add(zoneID + ".CurrentTemperature");
                }
            }

            unregisterStates.add("dis.userData.global.setting.update");
            unregisterStates.add("dis.userData.global.image.update");
            unregisterStates.add("dis.userData.user.setting.update");
            unregisterStates.add("dis.userData.user.image.update");

            unregisterStates.add("dis.dashboard." + "scenes");
            unregisterStates.add("dis.dashboard." + "tags");
            unregisterStates.add("dis.dashboard." + "countdowns");

            unregisterStates.add("dis.channelFavorites.favorites.SVC_AV_TV");
            unregisterStates.add("dis.channelFavorites.favorites.SVC_AV_SATELLITETV");
            unregisterStates.add("dis.channelFavorites.favorites.SVC_AV_SATELLITERADIO");
            unregisterStates.add("dis.channelFavorites.favorites.SVC_AV_AMRADIO");
            unregisterStates.add("dis.channelFavorites.favorites.SVC_AV_FMRADIO");
            unregisterStates.add("dis.channelFavorites.favorites.SVC_AV_MULTIBANDRADIO");

            unregisterStates.add("dis.dashboard.RecentFavorites");
            mFavoritesHistoryStates.add("dis.dashboard.RecentFavorites");

            // debug
            unregisterStates.add("debug.remoteWakeTest");

            // IP address
            unregisterStates.add(Savant.control.getHomeName() + ".IPAddress");

            // clear climate zones list
            currentRoomClimateList.clear();

            // All collected keys are sent in one call.
            mSavantControl.unregisterStates(unregisterStates);
        }

        // clear special maps
        mAVServiceActiveZonesStates.clear();

        // Registration needs a ready controller and loaded data; if either is missing the category
        // sets stay empty, nothing is registered and mRoomList keeps its old value, so the method
        // must be called again once the controller is ready.
        if (mSavantControl.isReady()) {

            SavantData data = mSavantControl.getData();
            if (data != null) {
                // get permissions (if any)
                SavantPermissions perms = mSavantControl.getPermissions();
                // A null permissions object means no restrictions, so every category is allowed.
                boolean allowAV = perms == null || perms.allowAV;
                boolean allowLighting = perms == null || perms.allowLighting;
                boolean allowClimate = perms == null || perms.allowClimate;
                boolean allowSecurity = perms == null || perms.allowSecurity;
                boolean allowShades = perms == null || perms.allowShades;
                boolean allowGarage = perms == null || perms.allowGarageDoors;
                boolean allowDoorLocks = perms == null || perms.allowDoorLocks;
                // AV zone tracking is needed only when permissions exist and list at least one
                // blacklisted room.
                boolean checkBlackList = perms != null && perms.roomBlacklist.size() > 0;


                // register rooms
                mRoomList = data.getAllRoomIDs();
                // Capacity is a starting size only; the list grows well past one entry per room.
                List<String> registerStates = new ArrayList<>(mRoomList.size());


                // register states
                for (String roomID : mRoomList) {
                    // AV rooms get three keys: the current service, the list of active services
                    // and the last active service, each in its own set so the router can tell them
                    // apart.
                    if (allowAV) {
                        String key = roomID + ".ActiveService";
                        registerStates.add(key);
                        mServiceStates.add(key);

                        key = roomID + ".ActiveServices";
                        registerStates.add(key);
                        mServiceListStates.add(key);

                        key = roomID + ".LastActiveService";
                        registerStates.add(key);
                        mLastServiceStates.add(key);
                    }

                    // Fan keys are registered under the lighting permission and share mLightStates
                    // with the light keys; the router and getStateValue separate them by
                    // substring.
                    if (allowLighting) {
                        String key = roomID + ".RoomLightsAreOn";
                        registerStates.add(key);
                        mLightStates.add(key);

                        key = roomID + ".RoomNumberOfLightsOn";
                        registerStates.add(key);
                        mLightStates.add(key);

                        key = roomID + ".BrightnessLevel";
                        registerStates.add(key);
                        mLightStates.add(key);

                        key = roomID + ".RoomFansAreOn";
                        registerStates.add(key);
                        mLightStates.add(key);

                        key = roomID + ".FanLevel";
                        registerStates.add(key);
                        mLightStates.add(key);

                        key = roomID + ".RoomNumberOfFansOn";
                        registerStates.add(key);
                        mLightStates.add(key);
                    }

                    // Both ShadeLevel and ShadeLevelIsValid sit in mShadeStates; since the first
                    // is a substring of the second, the readers test ShadeLevelIsValid first.
                    if (allowShades) {
                        String key = roomID + ".ShadeLevel";
                        registerStates.add(key);
                        mShadeStates.add(key);

                        key = roomID + ".ShadeSummary";
                        registerStates.add(key);
                        mShadeStates.add(key);

                        key = roomID + ".RoomShadesAreOpen";
                        registerStates.add(key);
                        mShadeStates.add(key);

                        key = roomID + ".ShadeLevelIsValid";
                        registerStates.add(key);
                        mShadeStates.add(key);

                        key = roomID + ".RoomNumberOfShadesOpen";
                        registerStates.add(key);
                        mShadeStates.add(key);
                    }

                    // Besides its room temperature key, each climate room is recorded in
                    // currentRoomClimateList.
                    if (allowClimate) {
                        String key = roomID + ".RoomCurrentTemperature";
                        registerStates.add(key);
                        mTemperatureStates.add(key);

                        currentRoomClimateList.add(roomID);
                    }

                    if (allowSecurity) {
                        String key = roomID + ".SecurityStatus";
                        registerStates.add(key);
                        mSecurityStates.add(key);
                    }

                    if (allowGarage) {
                        String key = roomID + ".RoomGarageDoorsAreOpen";
                        registerStates.add(key);
                        mGarageStates.add(key);
                    }

                    if (allowDoorLocks) {
                        String key = roomID + ".RoomDoorLocksAreOpen";
                        registerStates.add(key);
                        mDoorlockStates.add(key);
                    }

                    // Under policy 1 the per-room history key is left to updateRoomStates, which
                    // registers it only for the current room.
                    if (mHistoryPolicy == 0) {
                        String key = "dis.dashboard." + roomID + ".RecentServices";
                        registerStates.add(key);
                        mServiceHistoryStates.add(key);
                    }

                    // Energy, volume, mute, volume capability and sleep timer keys are registered
                    // for every room regardless of permissions.
                    String key = roomID + ".CurrentEnergy";
                    registerStates.add(key);
                    mEnergyStates.add(key);

                    key = roomID + ".CurrentVolume";
                    registerStates.add(key);
                    mVolumeStates.add(key);

                    key = roomID + ".GroupVolume";
                    registerStates.add(key);
                    mGroupVolumeStates.add(key);

                    key = roomID + ".IsMuted";
                    registerStates.add(key);
                    mMuteStates.add(key);

                    key = roomID + ".RelativeVolumeOnly";
                    registerStates.add(key);
                    mVolumeCapabilityStates.add(key);

                    key = roomID + ".SleepTimerActive";
                    registerStates.add(key);
                    mSleepTimer.add(key);

                    key = roomID + ".SleepTimerRemainingTime";
                    registerStates.add(key);
                    mSleepTimer.add(key);
                }

                // One ZonesActiveIn key per distinct AV service. Services are de-duplicated by
                // their identifier that includes the logical component, so two entries of the same
                // service in different rooms produce a single key.
                if (allowAV && checkBlackList) {
                    List<Service> avEnabledService = data.getAllServices();
                    HashSet<String> avEnabledServiceIds = new HashSet<String>();
                    for (Service avService : avEnabledService) {
                        if (ServiceTypes.isAV(avService)) {
                            String id = avService.getIdentifier(true);
                            if (!avEnabledServiceIds.contains(id)) {
                                // Key layout is
                                // component.logicalComponent.variantID.serviceID.ZonesActiveIn;
                                // the router later rebuilds a Service from the dotted scope of
                                // this name.
                                String key = avService.component + "." + avService.logicalComponent + "."
                                        + avService.variantID + "." + avService.serviceID + ".ZonesActiveIn";
                                registerStates.add(key);
                                mAVServiceActiveZonesStates.add(key);
                                avEnabledServiceIds.add(id);
                            }
                        }
                    }
                }

                // collect all states related to global scope
                if (allowLighting) {
                    // Global aggregate keys follow the same permission gates as the per-room keys
                    // they summarize.
                    String key = "global.BrightnessLevel";
                    registerStates.add(key);
                    mGlobalStates.add(key);

                    key = "global.LightsAreOn";
                    registerStates.add(key);
                    mGlobalStates.add(key);

                    key = "global.FansAreOn";
                    registerStates.add(key);
                    mGlobalStates.add(key);
                }

                if (allowClimate) {
                    String key = "global.CurrentTemperature";
                    registerStates.add(key);
                    mGlobalStates.add(key);
                }

                if (allowShades) {
                    String key = "global.ShadesAreOpen";
                    registerStates.add(key);
                    mGlobalStates.add(key);
                }

                if (allowGarage) {
                    String key = "global.GarageDoorsAreOpen";
                    registerStates.add(key);
                    mGlobalStates.add(key);
                }

                if (allowDoorLocks) {
                    String key = "global.DoorLocksAreOpen";
                    registerStates.add(key);
                    mGlobalStates.add(key);
                }

                // From here on the keys are registered regardless of permissions.
                String key = "global.TimeZone";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "global.Sunrise";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "global.Sunset";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "global.lastUserUpdate";
                registerStates.add(key);
                mGlobalStates.add(key);

                // Host OTA scheduling; the router posts OTAScheduleUpdateEvent with 0 for this key
                // and 1 for ota.UpdateNeedsScheduling.
                key = "global.UpdateNeedsScheduling"; //global OTA schedule
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "global.lastUnconfiguredDeviceUpdate";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "global.lastConfiguredDeviceUpdate";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "ota.UpdateActive";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "ota.UpdateNeedsScheduling";
                registerStates.add(key);
                mGlobalStates.add(key);

                // Only the OOBE update key of this remote component is registered; the router and
                // getStateValue compare against the same built name in their default branches.
                key = "ota." + mSavantControl.getRemoteComponentId() + ".NeedsOOBEUpdate"; // specific to this remote component
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "global.OOBEHostOTAStatus";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "global.OOBEDownloadProgress";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "global.SonosGroups";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "global.restoreInProgress";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "global.SystemStatusLight";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "dis.hvacSchedule.SchedulerSettings";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "global.TrueImageDefinitions";
                registerStates.add(key);
                mGlobalStates.add(key);

                key = "dis.dashboard.FetchSceneButtons";
                registerStates.add(key);
                mGlobalStates.add(key);

                for (OAuthVendor vendor : mSupportedOAuthVendors) {
                    // authorized.<vendor>
                    key = "authorized." + vendor.vendor;
                    // Both keys end up in mGlobalStates; the router takes the vendor from the
                    // second segment of authorized.<vendor> and from the third segment of
                    // global.oauth.<vendor>.
                    registerStates.add(key);
                    mGlobalStates.add(key);

                    // global.oauth.<vendor>
                    key = "global.oauth." + vendor.vendor;
                    registerStates.add(key);
                    mGlobalStates.add(key);
                }

                // Under policy 0 the global history key is registered here; the router stores its
                // value as the full service history.
                if (mHistoryPolicy == 0) {
                    key = "dis.dashboard.RecentServices";
                    registerStates.add(key);
                    mGlobalStates.add(key);
                }

                // The router turns this state into an InstallWindowEvent, true for any nonzero
                // value.
                key = "global.RemoteUpdateCheck";
                registerStates.add(key);
                mGlobalStates.add(key);

                // Global states for cloud features
                key = "cloud.VideoStorage";
                // Parsed by CloudVideoStorage.parseCloudVideoStorage in the router; failures are
                // only logged.
                registerStates.add(key);
                mGlobalStates.add(key);

                // Zone lists can be slow to compute, so they are fetched on the async thread.
                // removeMessages(1) drops a fetch that is queued but not started, leaving at most
                // one pending; the zone keys are registered later on the main thread, not in this
                // batch.
                if (allowClimate) {
                    // request HVAC states async
                    mAsyncHandler.removeMessages(1);
                    postRunnableWithTag(mAsyncHandler, 1, createHVACStatesFetchingRunnable(data));
                }

                // Global and user setting keys each come as a setting.update and an image.update
                // name, and the router picks the event by that suffix.
                String globalSettingAllKey = "dis.userData.global.setting.update";
                registerStates.add(globalSettingAllKey);
                mGlobalSettingStates.add(globalSettingAllKey);

                key = "dis.userData.global.image.update";
                registerStates.add(key);
                mGlobalSettingStates.add(key);

                String userSettingAllKey = "dis.userData.user.setting.update";
                registerStates.add(userSettingAllKey);
                mUserSettingStates.add(userSettingAllKey);

                key = "dis.userData.user.image.update";
                registerStates.add(key);
                mUserSettingStates.add(key);

                // The five scene keys are routed by exact name in the router's scene switch.
                String sceneAllKey = "dis.dashboard." + "scenes";
                registerStates.add(sceneAllKey);
                mScenesStates.add(sceneAllKey);

                key = "dis.dashboard." + "tags";
                registerStates.add(key);
                mScenesStates.add(key);

                key = "dis.dashboard." + "countdowns";
                registerStates.add(key);
                mScenesStates.add(key);

                String recentScenes = "dis.dashboard.RecentScenes";
                registerStates.add(recentScenes);
                mScenesStates.add(recentScenes);

                String securityScenes = "dashboard.scenes.securityStatus";
                registerStates.add(securityScenes);
                mScenesStates.add(securityScenes);

                // The last segment of each channel favorites key is the service type under which
                // the router stores the parsed channels.
                key = "dis.channelFavorites.favorites.SVC_AV_TV";
                registerStates.add(key);
                mChannelFavoriteStates.add(key);

                key = "dis.channelFavorites.favorites.SVC_AV_SATELLITETV";
                registerStates.add(key);
                mChannelFavoriteStates.add(key);

                key = "dis.channelFavorites.favorites.SVC_AV_SATELLITERADIO";
                registerStates.add(key);
                mChannelFavoriteStates.add(key);

                key = "dis.channelFavorites.favorites.SVC_AV_AMRADIO";
                registerStates.add(key);
                mChannelFavoriteStates.add(key);

                key = "dis.channelFavorites.favorites.SVC_AV_FMRADIO";
                registerStates.add(key);
                mChannelFavoriteStates.add(key);

                key = "dis.channelFavorites.favorites.SVC_AV_MULTIBANDRADIO";
                registerStates.add(key);
                mChannelFavoriteStates.add(key);

                // Global favorites history; the per-room key of the current room is added by
                // updateRoomStates.
                key = "dis.dashboard.RecentFavorites";
                registerStates.add(key);
                mFavoritesHistoryStates.add(key);

                key = "debug.remoteWakeTest";
                registerStates.add(key);
                mDebugStates.add(key);

                // Uses the home name from the global Savant.control instance at the time of this
                // call.
                key = Savant.control.getHomeName() + ".IPAddress";
                registerStates.add(key);
                hostIPAddressStates.add(key);

                // One batch call registers every collected key.
                mSavantControl.registerStates(registerStates);
            }
        }
    }

    /**
     * Creates a runnable that collects all climate zones and those of the current room,
     * then registers the zone temperature states on the main thread.
     *
     * Should be executed asynchronously.
     *
     */
    private Runnable createHVACStatesFetchingRunnable(final SavantData data) {
        // Runs on the async thread. It gathers all zones that carry either HVAC service ID into a
        // set, so a zone with both is listed once, and reads mRoom at run time rather than when
        // the runnable was made, so the latest selected room is used.
        return () -> {
            Set<String> zoneSet = new HashSet<>();

            List<String> serviceList;
            // A bare Service with only serviceID set serves as the query key and is reused for the
            // second lookup by changing that field.
            Service service = new Service();
            service.serviceID = "SVC_ENV_HVAC";

            // The list returned for each service is merged into the set right away, so reusing the
            // query object afterwards cannot change the collected zones.
            serviceList = data.getZonesForService(service);
            zoneSet.addAll(serviceList);

            service.serviceID = "SVC_ENV_SINGLE_SETPOINT_HVAC";

            serviceList = data.getZonesForService(service);
            zoneSet.addAll(serviceList);

            // Get all climate zones for the current room
            final ArrayList<String> climateZones = getClimateZonesInRoom(data, mRoom);

            // Field writes, set changes and registration are moved to the main thread, where the
            // other registration code in this class runs.
            mMainHandler.post(() -> {
                // get all zones
                mClimateZoneList = new ArrayList<>(zoneSet);

                // prepare
                List<String> registerStates = new ArrayList<>();

                // Each zone gets a key of the form <zoneID>.CurrentTemperature, for example
                // Zone1.CurrentTemperature.
                for (String zoneID : mClimateZoneList) {
                    String key = zoneID + ".CurrentTemperature";
                    registerStates.add(key);
                }

                // Adding the keys to mTemperatureStates is what routes their updates: they do not
                // end with RoomCurrentTemperature, so the router stores them as zone temperatures.
                mTemperatureStates.addAll(registerStates);

                // register temperature zones
                mSavantControl.registerStates(registerStates);

                // The room zone event is posted only when the home has at least one climate zone;
                // otherwise mCurrentRoomClimateZoneList keeps its previous value.
                if (!mClimateZoneList.isEmpty()) {
                    mCurrentRoomClimateZoneList = climateZones;
                    SavantBus.shared.post(new RoomClimateZonesReadyEvent(climateZones));
                }
            });
        };
    }

    /**
     * Returns the union of zones in the room for both HVAC service IDs; the HashSet removes
     * duplicates, so the order of the result is not defined.
     */
    private ArrayList<String> getClimateZonesInRoom(SavantData data, Room room) {
        Set<String> zones = new HashSet<>();

        List<String> serviceList;
        Service service = new Service();
        service.serviceID = "SVC_ENV_HVAC";

        serviceList = data.getZonesInRoom(room, service);
        zones.addAll(serviceList);

        service.serviceID = "SVC_ENV_SINGLE_SETPOINT_HVAC";

        serviceList = data.getZonesInRoom(room, service);
        zones.addAll(serviceList);

        return new ArrayList<>(zones);
    }

    /**
     * Empties the cached values of the listed holders but keeps every registration, so values come
     * back as new updates arrive. mOSDValues and mContentStateMap are not touched here.
     */
    public void clearGlobalValues() {
        mServiceValues.reset();
        mEnvironmentalValues.reset();
        mVolumeValues.reset();
        mGlobalValues.reset();
        mGlobalSettingValues.reset();
        mUserSettingValues.reset();
        mFavoriteChannelValues.reset();
        mNowPlayingValues.reset();
        trueImageValues.reset();
    }

    /**
     * Switches the room-scoped registrations to the given room, or drops them when room is null.
     * The previous room's keys are unregistered using the old mRoomID before it is replaced, which
     * is why the order of the steps matters.
     */
    public void updateRoomStates(Room room) {
        // clear OSD and service history states
        mRoom = room;

        // Room-scoped sets are cleared first so the router stops accepting updates for the
        // previous room.
        mOSDStates.clear();
        if (mHistoryPolicy == 1) {
            mServiceHistoryStates.clear();
        }
        // Only the previous room's favorites key is removed; the global RecentFavorites key stays
        // in the same set.
        if (mRoomID != null) {
            mFavoritesHistoryStates.remove("dis.dashboard." + mRoomID + ".RecentFavorites");
        }
        mOSDValues.reset();

        // Uses the old mRoomID, still unchanged at this point, to build the key that was
        // registered for the previous room.
        if (mRoomID != null) {
            // unregister OSD state
            List<String> unregisterStates = new ArrayList<String>();
            unregisterStates.add("osd." + mRoomID + ".control.IsRouteReachable");
            mSavantControl.unregisterStates(unregisterStates);
        }

        // The room's name serves as its ID in every room-scoped key.
        if (room != null) {
            mRoomID = room.name;
        } else {
            mRoomID = null;
        }

        if (mRoomID != null) {
            // register OSD state
            List<String> registerStates = new ArrayList<String>();

            String key = "osd." + mRoomID + ".control.IsRouteReachable";
            registerStates.add(key);
            mOSDStates.add(key);

            // Under policy 1 only the current room's history key is registered, instead of one per
            // room in updateGlobalStates.
            if (mHistoryPolicy == 1) {
                key = "dis.dashboard." + mRoomID + ".RecentServices";
                registerStates.add(key);
                mServiceHistoryStates.add(key);
            }

            key = "dis.dashboard." + mRoomID + ".RecentFavorites";
            registerStates.add(key);
            mFavoritesHistoryStates.add(key);

            // The new OSD, optional history and favorites keys are registered in one call.
            mSavantControl.registerStates(registerStates);
        }
    }

    /**
     * Returns the stored list itself, or null when no registration pass has run yet.
     */
    public List<String> getAllRoomIds() {
        return mRoomList;
    }

    /**
     * Empties the active set first, then runs the cleanup at once on the caller's thread, so every
     * content state is unregistered and its cache dropped. The pending delayed run is cancelled
     * because it would find nothing left to do.
     */
    public void clearContentStates() {
        mActiveContentStates.clear();
        mNowPlayingValues.reset();

        // cancel the deferred clean up and clean up unused content states right away
        mMainHandler.removeCallbacks(mContentUnregister);
        mContentUnregister.run();
    }

    /**
     * Sets the host OTA status to null and the download progress to 0 without posting any event.
     */
    public void clearOBBEOTAStates() {
        mGlobalValues.setHostOTAStatus(null);
        mGlobalValues.setHostOTADownloadProgress(0);
    }

    /**
     * Providers live in a HashSet, so adding one that is already present changes nothing except
     * re-running the update; null is ignored.
     */
    public void addContentStates(ContentStateProvider contentState) {
        if (contentState != null) {
            mContentSet.add(contentState);
            updateContentStates();
        }
    }

    /**
     * With clearCache true every state the removed provider alone needed is unregistered at once
     * instead of waiting for the deferred cleanup.
     */
    public void removeContentStates(ContentStateProvider contentState, boolean clearCache) {
        if (contentState != null) {
            mContentSet.remove(contentState);
            updateContentStates(clearCache);
        }
    }

    public void removeContentStates(ContentStateProvider contentState) {
        removeContentStates(contentState, false);
    }

    public void updateContentStates() {
        updateContentStates(false);
    }

    /**
     * Rebuilds the active content set from all providers and reconciles it with the controller.
     * Example: active {a, dis.x}, providers now ask for {a, c}: dis.x is unregistered at once, c
     * is registered, a is untouched, and only c gets its cached value replayed.
     */
    public void updateContentStates(boolean clearCache) {
        Set<String> contentSet = new HashSet<String>();

        // Collects the union of the providers' states; duplicates across providers collapse in the
        // set.
        Iterator<ContentStateProvider> iter = mContentSet.iterator();
        while (iter.hasNext()) {
            ContentStateProvider item = iter.next();
            Set<String> subset = item.getStates();
            if (subset != null) {
                contentSet.addAll(subset);
            }
        }

        // An empty union means no provider needs anything; only the else branch runs and nothing
        // is unregistered immediately.
        if (contentSet.size() > 0) {
            Set<String> oldSet = new HashSet<String>(mActiveContentStates);

            Set<String> diff = new HashSet<String>(oldSet);
            diff.removeAll(contentSet);

            Set<String> toRemove = new HashSet<String>();
            Iterator<String> setIter = diff.iterator();
            while (setIter.hasNext()) {
                String state = setIter.next();
                // States whose name starts with dis, or every dropped state when clearCache is
                // set, are unregistered at once; the rest stay registered in mAllContentStates
                // until the deferred cleanup.
                if (clearCache || state.startsWith("dis")) {
                    // unregister states immediately
                    toRemove.add(state);
                }
            }

            List<String> unregisterStates = new ArrayList<String>(toRemove);
            // Unregistering goes through the controller in one batch; an empty list is passed when
            // nothing qualifies.
            mSavantControl.unregisterStates(unregisterStates);

            Iterator<String> removeIter = toRemove.iterator();
            while (removeIter.hasNext()) {
                mContentStateMap.remove(removeIter.next());
            }

            // Removing the immediately dropped states from the all set keeps it in line with what
            // is registered.
            mAllContentStates.removeAll(toRemove);

            // Only states not already registered are sent; a state kept alive from an earlier
            // request is reused without another registration call.
            diff = new HashSet<String>(contentSet);
            diff.removeAll(mAllContentStates);

            List<String> registerStates = new ArrayList<String>(diff);
            mSavantControl.registerStates(registerStates);

            // process current list for new states and notify
            // observers with cached value
            diff = new HashSet<String>(contentSet);
            // States new to the active set, compared with the set at entry, are the ones whose
            // listeners have not yet seen a value.
            diff.removeAll(oldSet);

            // The active set is replaced, not merged, so states that dropped out are no longer
            // routed as active content.
            mActiveContentStates.clear();
            mActiveContentStates.addAll(contentSet);

            // Everything requested now is counted as registered, including states registered in
            // this call.
            mAllContentStates.addAll(contentSet);

            // Replays cached values for the newly active states; a state with no cached value gets
            // no event until an update arrives.
            notifyContentObservers(diff);
        } else {
            // The active set is emptied, so updates for these states are still cached through
            // mAllContentStates but no longer raise events.
            mActiveContentStates.clear();
        }

        // do a deferred clean up of unused content states
        mMainHandler.removeCallbacks(mContentUnregister);
        // 10 * 60 * 1000 = 600000 ms, that is ten minutes. Removing the callback first restarts
        // the timer, so the cleanup runs ten minutes after the last call.
        mMainHandler.postDelayed(mContentUnregister, 10 * 60 * 1000);
    }

    /**
     * For each given state with a cached non-null value, posts a ContentStateEvent built from a
     * fresh StateUpdate, as if that value had just arrived.
     */
    private void notifyContentObservers(Set<String> states) {

        Iterator<String> iter = states.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = mContentStateMap.get(key);
            if (value != null) {
                SavantMessages.StateUpdate result = new SavantMessages.StateUpdate();
                result.state = key;
                result.value = value;
                SavantBus.shared.post(new ContentStateEvent(result));
            }
        }
    }

    /**
     * These getters return the live holders, so callers see later updates and resets without
     * fetching the holders again.
     */
    public ServiceValues getServiceValues() {
        return mServiceValues;
    }

    public EnvironmentalValues getEnvironmentalValues() {
        return mEnvironmentalValues;
    }

    public VolumeValues getVolumeValues() {
        return mVolumeValues;
    }

    public GlobalValues getGlobalValues() {
        return mGlobalValues;
    }

    public GlobalSettingValues getGlobalSettingValues() {
        return mGlobalSettingValues;
    }

    public UserSettingValues getUserSettingValues() {
        return mUserSettingValues;
    }

    public FavoriteChannelValues getFavoriteChannelValues() {
        return mFavoriteChannelValues;
    }

    public NowPlayingValues getNowPlayingValues() {
        return mNowPlayingValues;
    }

    public TrueImageValues getTrueImageValues() {
        return trueImageValues;
    }

    /**
     * Reads the content cache directly, without checking whether the state is still registered;
     * null when the name is null or no value is cached.
     */
    public Object getContentStateValue(String stateName) {
        if (stateName != null) {
            return mContentStateMap.get(stateName);
        }
        return null;
    }

    /**
     * Returns the cached raw value for a registered state. The first segment of the state
     * name is used as the scope key for room based states.
     *
     * @param stateName state name
     * @return cached value for the provided key, or null
     */
    public Object getStateValue(String stateName) {

        // An empty name returns null. Otherwise the name is split on dots and its first segment
        // taken as the room or zone ID, for example Kitchen.CurrentVolume gives Kitchen.
        if (!stateName.isEmpty()) {
            String[] states = stateName.split("\\.");
            int length = states.length;
            String roomID = length > 0 ? states[0] : "";

            // Channel favorites are checked before the category chain; their value is the channel
            // list stored under the last segment, for example SVC_AV_TV.
            if (mChannelFavoriteStates.contains(stateName)) {
                int index = stateName.lastIndexOf(".");
                String serviceType = stateName.substring(index + 1);
                return mFavoriteChannelValues.mFavoritesByServiceType.get(serviceType);
            }

            // Sets are tested in a fixed order and the first match decides the holder; a name in
            // no set falls through to null.
            if (mServiceStates.contains(stateName)) {
                return mServiceValues.mServiceByRoomID.get(roomID);

            } else if (mLastServiceStates.contains(stateName)) {
                return mServiceValues.mLastServiceByRoomID.get(roomID);

            } else if (mLightStates.contains(stateName)) {
                // Light and fan keys share one set, so the suffix is found by substring; the
                // substrings do not overlap, so the test order here does not change the result.
                if (stateName.contains("RoomLightsAreOn")) {
                    return mEnvironmentalValues.mLightsByRoom.get(roomID);
                } else if (stateName.contains("RoomNumberOfLightsOn")) {
                    return mEnvironmentalValues.mNumLightsOnByRoom.get(roomID);
                } else if (stateName.contains("BrightnessLevel")) {
                    return mEnvironmentalValues.mBrightnessByRoom.get(roomID);
                } else if (stateName.contains("RoomFansAreOn")) {
                    return mEnvironmentalValues.mFansByRoom.get(roomID);
                } else if (stateName.contains("FanLevel")) {
                    return mEnvironmentalValues.mFanLevelByRoom.get(roomID);
                } else if (stateName.contains("RoomNumberOfFansOn")) {
                    return mEnvironmentalValues.mFanCountOnByRoom.get(roomID);
                }

            } else if (mShadeStates.contains(stateName)) {
                // ShadeLevelIsValid also contains ShadeLevel, so it must be tested first; with the
                // order swapped a validity key would return the shade level.
                if (stateName.contains("RoomShadesAreOpen")) {
                    return mEnvironmentalValues.mShadesOnByRoom.get(roomID);
                } else if (stateName.contains("ShadeLevelIsValid")) {
                    return mEnvironmentalValues.mShadeLevelValidByRoom.get(roomID);
                } else if (stateName.contains("ShadeLevel")) {
                    return mEnvironmentalValues.mShadeLevelByRoom.get(roomID);
                } else if (stateName.contains("ShadeSummary")) {
                    return mEnvironmentalValues.mShadeSummaryByRoom.get(roomID);
                } else if (stateName.contains("RoomNumberOfShadesOpen")) {
                    return mEnvironmentalValues.mShadeCountOnByRoom.get(roomID);
                }

            } else if (mTemperatureStates.contains(stateName)) {
                // Room temperatures end with RoomCurrentTemperature; every other name in this set
                // is a zone temperature key added by the HVAC fetch and is looked up by zone ID.
                if (stateName.endsWith("RoomCurrentTemperature")) {
                    return mEnvironmentalValues.mTempByRoom.get(roomID);
                } else {
                    return mEnvironmentalValues.mTempByZone.get(roomID);
                }

            } else if (mGarageStates.contains(stateName)) {
                // Only the room garage key lives in this set, so the suffix test always passes for
                // registered names.
                if (stateName.endsWith("RoomGarageDoorsAreOpen")) {
                    return mEnvironmentalValues.mGaragesByRoom.get(roomID);
                }

            } else if (mDoorlockStates.contains(stateName)) {
                if (stateName.endsWith("RoomDoorLocksAreOpen")) {
                    return mEnvironmentalValues.mDoorUnlockedByRoom.get(roomID);
                }

            } else if (mSecurityStates.contains(stateName)) {
                return mEnvironmentalValues.mSecurityByRoom.get(roomID);

            } else if (mEnergyStates.contains(stateName)) {
                return mEnvironmentalValues.mEnergyByRoom.get(roomID);

            } else if (mVolumeStates.contains(stateName)) {
                return mVolumeValues.mVolumeByRoom.get(roomID);

            } else if (mGroupVolumeStates.contains(stateName)) {
                return mVolumeValues.mGroupVolumeByRoom.get(roomID);

            } else if (mVolumeCapabilityStates.contains(stateName)) {
                return mVolumeValues.mDiscreteByRoom.get(roomID);

            } else if (mMuteStates.contains(stateName)) {
                return mVolumeValues.mMuteByRoom.get(roomID);

            } else if (mOSDStates.contains(stateName)) {
                return mOSDValues.mOSDByRoom.get(roomID);

            } else if (mServiceHistoryStates.contains(stateName)) {
                return mServiceValues.mServiceHistoryByRoomID.get(roomID);

            } else if (mSleepTimer.contains(stateName)) {
                if (stateName.contains("SleepTimerActive")) {
                    return mEnvironmentalValues.mSleepTimerActiveByRoom.get(roomID);
                } else if (stateName.contains("SleepTimerRemainingTime")) {
                    return mEnvironmentalValues.mSleepTimerRemainingByRoom.get(roomID);
                }
            } else if (hostIPAddressStates.contains(stateName)) {
                // The IP address key is tested before mGlobalStates; the value comes from
                // GlobalValues, not from a room map.
                return mGlobalValues.getHostIPAddress();
            } else if (mGlobalStates.contains(stateName)) {
                // Global states are matched by exact name because their first segment is not a
                // room ID.
                switch (stateName) {
                    case "global.BrightnessLevel":
                        return mGlobalValues.getGlobalBrightnessLevel();
                    case "global.LightsAreOn":
                        return mGlobalValues.getGlobalLightStatus();
                    case "global.FansAreOn":
                        return mGlobalValues.getGlobalFanStatus();
                    case "global.CurrentTemperature":
                        return mGlobalValues.getGlobalTemperature();
                    case "global.ShadesAreOpen":
                        return mGlobalValues.getGlobalShadeStatus();
                    case "global.Sunset":
                        return mGlobalValues.getGlobalSunset();
                    case "global.Sunrise":
                        return mGlobalValues.getGlobalSunrise();
                    case "global.TimeZone":
                        return mGlobalValues.getGlobalTimeZone();
                    case "global.GarageDoorsAreOpen":
                        return mGlobalValues.getGlobalGarageOpen();
                    case "global.DoorLocksAreOpen":
                        return mGlobalValues.getGlobalDoorUnlocked();
                    case "global.UpdateNeedsScheduling":
                        return mGlobalValues.getHostOTAScheduleNeeded();
                    // These keys cause events only and cache no value, so they break out and the
                    // method returns null.
                    case "global.lastUnconfiguredDeviceUpdate":
                    case "global.lastConfiguredDeviceUpdate":
                    case "global.lastUserUpdate":
                    case "global.RemoteUpdateCheck":
                        break;
                    case "ota.UpdateActive":
                        return mGlobalValues.getComponentsOTAActive();
                    case "ota.UpdateNeedsScheduling":
                        return mGlobalValues.getOTAComponentIds();
                    case "global.OOBEHostOTAStatus":
                        return mGlobalValues.getHostOTAStatus();
                    case "global.OOBEDownloadProgress":
                        return mGlobalValues.getHostOTADownloadProgress();
                    case "global.SonosGroups":
                        return mGlobalValues.getSonosGroups();
                    case "global.restoreInProgress":
                        return mGlobalValues.isRestoreInProgress();
                    case "global.SystemStatusLight":
                        return mGlobalValues.getGlobalHostStatus();
                    case "dis.hvacSchedule.SchedulerSettings":
                        return mGlobalValues.getClimateSchedulerSettings();
                    case "global.TrueImageDefinitions":
                        return trueImageValues.getTrueImageDefinitions();
                    case "dis.dashboard.FetchSceneButtons":
                        return mGlobalValues.getKeyPadRoomDefinitions();
                    case "dis.dashboard.RecentServices":
                        return mServiceValues.getAllServiceHistory();
                    default:
	                    // Names not matched by a case: this component's NeedsOOBEUpdate key
	                    // returns its flag, authorized.<vendor> returns the vendor's stored flag,
	                    // and global.oauth.<vendor> names fall through to null.
	                    String identifier = mSavantControl.getRemoteComponentId();
	                    String stateWithIdentifier = "ota." + identifier + ".NeedsOOBEUpdate";

	                    if(TextUtils.equals(stateName, stateWithIdentifier)) {
		                    return mGlobalValues.needsOOBEUpdate();
	                    } else if (stateName.startsWith("authorized.")) {
                            // The vendor is the second segment, for example authorized.vendorA
                            // gives vendorA; the map returns null for a vendor with no update yet.
                            String[] split = stateName.split("\\.");
                            return mGlobalValues.mVendorAuthorized.get(split[1]);
                        }
                }
            } else if (mActiveContentStates.contains(stateName)) {
                // Active and inactive content states read the same map; the inactive case covers
                // states still waiting for the deferred cleanup.
                return mContentStateMap.get(stateName);

            } else if (mAllContentStates.contains(stateName)) {
                return mContentStateMap.get(stateName);

            }
        }

        // Reached for empty names, unknown names and matched names with no value.
        return null;
    }

    @Override
    public void onStateUpdate(SavantMessages.StateUpdate stateUpdate) {
        // Routing happens synchronously on the thread the controller uses for this callback.
        mStateRouter.route(stateUpdate);
    }

    /**
     * Replaces the set used by every blacklist filter in this class; history and service lists
     * already received are not filtered again until new updates arrive, but the getters apply the
     * new set on their next call.
     */
    public void setBlacklistServices(Set<String> blacklistServices) {
        mBlacklistServices = blacklistServices;
    }

    /**
     * Caches per-room active services, per-room active service lists, last services and service
     * histories. Getters filter by validity, the hidden flag and the blacklist; writers are called
     * from the router, on the main thread for services that needed parsing.
     */
    public class ServiceValues {
        /**
         * Active service per room, keyed by the state scope of the room's ActiveService update.
         */
        private Map<String, Service> mServiceByRoomID;
        /**
         * Full per-room lists, blacklisted services included; filtering happens in the getters.
         */
        private Map<String, List<Service>> mServiceListByRoomID;
        private Map<String, Service> mLastServiceByRoomID;
        private List<Service> mAllServiceHistory;
        /**
         * Per-room history lists as received, blacklisted services included.
         */
        private Map<String, List<Service>> mServiceHistoryByRoomID;
        /**
         * A set of population string identifiers for service that are active in
         * a blacklisted zone. Adds and removes should be done in the main thread.
         */
        private Set<String> mServiceIdentifiersActiveInBlacklistedZones;

        public ServiceValues() {
            mServiceByRoomID = new HashMap<String, Service>();
            mServiceListByRoomID = new HashMap<String, List<Service>>();
            mLastServiceByRoomID = new HashMap<String, Service>();
            mAllServiceHistory = new ArrayList<Service>();
            mServiceHistoryByRoomID = new HashMap<String, List<Service>>();
            mServiceIdentifiersActiveInBlacklistedZones = new HashSet<String>();
        }

        public Service getActiveService(Room room) {
            return getActiveService(room, false);
        }

        /**
         * Returns null for a null room, an unknown room, or a cached service that is invalid,
         * hidden, or blacklisted while includeBlacklisted is false.
         */
        public Service getActiveService(Room room, boolean includeBlacklisted) {
            if (room != null && room.name != null) {
                Service service = mServiceByRoomID.get(room.name);
                if (service != null && service.isValid() && !service.hidden &&
                        (includeBlacklisted || !mBlacklistServices.contains(service.serviceID))) {
                    return service;
                }
            }

            return null;
        }

        /**
         * Returns all services that are considered "active", excluding blacklisted services.
         *
         * @return A list of active services
         */
        public List<Service> getAllActiveServices() {
            return getAllActiveServices(false);
        }

        /**
         * Returns all services that are considered "active", optionally including backlisted services.
         *
         * @param includeBlacklisted Whether blacklisted services should be included in the list
         * @return A list of active services
         */
        public List<Service> getAllActiveServices(boolean includeBlacklisted) {
            // Walks every room's list, so the same service active in two rooms appears twice;
            // HashMap value order makes the room order unspecified.
            List<Service> result = new ArrayList<>();
            for (List<Service> serviceList : mServiceListByRoomID.values()) {
                for (Service service : serviceList) {
                    if (service.isValid() &&
                            (includeBlacklisted || !mBlacklistServices.contains(service.serviceID))
                            && !service.hidden) {
                        result.add(service);
                    }
                }
            }
            return result;
        }

        public Map<String, Service> getIdentifierToActiveServiceMap() {
            return getIdentifierToActiveServiceMap(false, true);
        }

        /**
         * Keys are service identifiers with or without the logical component; when two rooms hold
         * services with the same identifier, the later one in map iteration order overwrites the
         * earlier.
         */
        public Map<String, Service> getIdentifierToActiveServiceMap(boolean includeBlacklisted, boolean includeLogicalComponent) {
            HashMap<String, Service> result = new HashMap<>();
            for (List<Service> serviceList : mServiceListByRoomID.values()) {
                for (Service service : serviceList) {
                    if (service.isValid() &&
                            (includeBlacklisted || !mBlacklistServices.contains(service.serviceID))
                            && !service.hidden) {
                        result.put(service.getIdentifier(includeLogicalComponent), service);
                    }
                }
            }
            return result;
        }

        public List<Service> getActiveServiceList(Room room) {
            return getActiveServiceList(room, false);
        }

        /**
         * Returns a fresh filtered list for a known room, or an immutable empty list when the room
         * is null, unnamed or has no list yet.
         */
        public List<Service> getActiveServiceList(Room room, boolean includeBlacklisted) {
            if (room != null && room.name != null) {
                List<Service> services = mServiceListByRoomID.get(room.name);
                if (services != null) {
                    List<Service> result = new ArrayList<>();
                    for (Service service : services) {
                        if (service.isValid() &&
                                (includeBlacklisted || !mBlacklistServices.contains(service.serviceID))
                                && !service.hidden) {
                            result.add(service);
                        }
                    }
                    return result;
                }
            }

            return Collections.emptyList();
        }

        public Map<String, Service> getIdentifierToActiveServiceMap(Room room) {
            return getIdentifierToActiveServiceMap(room, false, true);
        }

        /**
         * Same filter as getActiveServiceList but keyed by identifier; unknown rooms yield an
         * immutable empty map.
         */
        public Map<String, Service> getIdentifierToActiveServiceMap(Room room, boolean includeBlacklisted, boolean includeLogicalComponent) {
            if (room != null && room.name != null) {
                List<Service> services = mServiceListByRoomID.get(room.name);
                if (services != null) {
                    Map<String, Service> sharedMap = new HashMap<>();

                    for (Service service : services) {
                        if (service.isValid() &&
                                (includeBlacklisted || !mBlacklistServices.contains(service.serviceID))
                                && !service.hidden) {
                            sharedMap.put(service.getIdentifier(includeLogicalComponent), service);
                        }
                    }
                    return sharedMap;
                }
            }

            return Collections.emptyMap();
        }

        /**
         * Returns true if the service is valid AND is an AV service
         * that is currently active in a blacklisted zone.
         * Should be called from the main thread.
         *
         * @param service Service to check
         * @return Returns true if the service is AV and is active in a blacklisted zone, false otherwise.
         */
        public boolean isServiceActiveInBlacklistedZone(Service service) {
            // Non-AV or invalid services always return false; AV services are looked up by the
            // identifier including the logical component, the same form the router adds.
            if (service.isValid() && ServiceTypes.isAV(service)) {
                return mServiceIdentifiersActiveInBlacklistedZones.contains(service.getIdentifier(true));
            } else {
                return false;
            }
        }

        /**
         * Should be called from the main thread.
         *
         * @return a new set of AV Service populations that are active in blacklisted zones.
         */
        public Set<String> getServiceIdentifiersActiveInBlacklistedZones() {
            // Returns a copy, so the caller may iterate it while the router keeps changing the
            // original on the main thread.
            return new HashSet<String>(mServiceIdentifiersActiveInBlacklistedZones);
        }

        /**
         * Returns a "complete" service history, which is essentially
         * the "dis.dashboard.RecentServices" value,
         * excluding all blacklisted services.
         *
         * @return A list of all historical services, excluding blacklisted services
         */
        public List<Service> getAllServiceHistory() {
            return getAllServiceHistory(false);
        }

        /**
         * Returns a "complete" service history, which is essentially
         * the "dis.dashboard.RecentServices" value,
         * optionally including blacklisted services.
         *
         * @param includeBlacklisted Whether blacklisted services should be included in the list
         * @return A list of all historical services, optionally excluding blacklisted services
         */
        public List<Service> getAllServiceHistory(boolean includeBlacklisted) {
            // Builds a new list in history order, dropping blacklisted services unless
            // includeBlacklisted is set.
            List<Service> result = new ArrayList<>(mAllServiceHistory.size());
            for (Service service : mAllServiceHistory) {
                if (includeBlacklisted || !mBlacklistServices.contains(service.serviceID)) {
                    result.add(service);
                }
            }
            return result;
        }

        public List<Service> getServiceHistoryForRoom(Room room) {
            return getServiceHistoryForRoom(room, false);
        }

        /**
         * Histories are looked up by room.id. With includeBlacklisted the stored list instance is
         * returned, so callers see it refilled by later updates; otherwise a filtered copy is
         * returned.
         */
        public List<Service> getServiceHistoryForRoom(Room room, boolean includeBlacklisted) {
            if (room != null) {
                List<Service> services = mServiceHistoryByRoomID.get(room.id);
                if (services != null) {
                    if (!includeBlacklisted) {
                        List<Service> result = new ArrayList<>(services.size());
                        for (Service service : services) {
                            if (!mBlacklistServices.contains(service.serviceID)) {
                                result.add(service);
                            }
                        }
                        services = result;
                    }
                    return services;
                }
            }

            return Collections.emptyList();
        }

        /**
         * A null or invalid service clears the room's entry, so an empty ActiveService update
         * leaves the room with no active service.
         */
        protected void addService(String roomID, Service service) {
            if (roomID != null) {
                if (service != null && service.isValid()) {
                    mServiceByRoomID.put(roomID, service);
                } else {
                    mServiceByRoomID.remove(roomID);
                }
            }
        }

        /**
         * A null list removes the room's entry; an empty list is stored as is.
         */
        protected void addServiceList(String roomID, List<Service> services) {
            if (roomID != null) {
                if (services != null) {
                    mServiceListByRoomID.put(roomID, services);
                } else {
                    mServiceListByRoomID.remove(roomID);
                }
            }
        }

        /**
         * Returns true only when the identifier was not already in the set, which the router uses
         * to post an event only on real changes.
         */
        boolean addActiveAVServiceInBlacklistedZone(Service service) {
            if (service.isValid() && ServiceTypes.isAV(service)) {
                return mServiceIdentifiersActiveInBlacklistedZones.add(service.getIdentifier(true));
            }
            return false;
        }

        /**
         * Returns true only when the identifier was present and removed.
         */
        boolean removeActiveAVServiceInBlacklistedZone(Service service) {
            if (service.isValid() && ServiceTypes.isAV(service)) {
                return mServiceIdentifiersActiveInBlacklistedZones.remove(service.getIdentifier(true));
            }
            return false;
        }

        /**
         * Unlike addService, no validity check is made here; the router only passes services that
         * parsed and populated.
         */
        protected void addLastService(String roomID, Service service) {
            if (roomID != null) {
                if (service != null) {
                    mLastServiceByRoomID.put(roomID, service);
                } else {
                    mLastServiceByRoomID.remove(roomID);
                }
            }
        }

        /**
         * Copies into the owned list, so later changes to the caller's list do not leak in; null
         * empties the history.
         */
        protected void setAllServiceHistory(List<Service> services) {
            mAllServiceHistory.clear();
            if (services != null) {
                mAllServiceHistory.addAll(services);
            }
        }

        /**
         * The first update for a room stores the given list itself; later updates clear and refill
         * the stored list in place, so a list returned earlier by getServiceHistoryForRoom stays
         * current.
         */
        protected void setRoomServiceHistory(String roomID, List<Service> services) {
            if (roomID == null) {
                return;
            }

            List<Service> list = mServiceHistoryByRoomID.get(roomID);
            if (list == null) {
                new ArrayList<Service>().addAll(services);
                mServiceHistoryByRoomID.put(roomID, services);
            } else {
                list.clear();
                list.addAll(services);
            }
        }

        /**
         * Cancels queued async jobs tagged 0, the service parsing jobs, so their results cannot
         * refill the maps after the reset; a job already running still posts its result.
         */
        protected void reset() {
            mAsyncHandler.removeMessages(0);
            mServiceByRoomID.clear();
            mServiceListByRoomID.clear();
            mLastServiceByRoomID.clear();
            mAllServiceHistory.clear();
            mServiceHistoryByRoomID.clear();
            mServiceIdentifiersActiveInBlacklistedZones.clear();
        }
    }


    /**
     * Per-room caches of lighting, shade, fan, door, garage, temperature, security, energy and
     * sleep timer values. The writers ignore null IDs and the getters return fixed defaults when
     * nothing is cached.
     */
    public class EnvironmentalValues {
        private Map<String, Boolean> mLightsByRoom;
        private Map<String, Integer> mShadeLevelByRoom;
        private Map<String, Integer> mShadeSummaryByRoom;
        private Map<String, Boolean> mShadeLevelValidByRoom;
        private Map<String, Boolean> mShadesOnByRoom;
        private Map<String, Integer> mNumLightsOnByRoom;
        private Map<String, Integer> mBrightnessByRoom;
        private Map<String, Boolean> mFansByRoom;
        private Map<String, Integer> mFanLevelByRoom;
        private Map<String, Boolean> mDoorUnlockedByRoom;
        private Map<String, Boolean> mGaragesByRoom;
        /**
         * Room and zone temperatures are strings, already reduced by the router to digits and
         * dots.
         */
        private Map<String, String> mTempByRoom;
        private Map<String, String> mTempByZone;
        private Map<String, Integer> mSecurityByRoom;
        private Map<String, Float> mEnergyByRoom;
        private Map<String, Integer> mShadeCountOnByRoom;
        private Map<String, Integer> mFanCountOnByRoom;
        private Map<String, Boolean> mSleepTimerActiveByRoom;
        private Map<String, String> mSleepTimerRemainingByRoom;

        public EnvironmentalValues() {
            mLightsByRoom = new HashMap<String, Boolean>();
            mShadeLevelByRoom = new HashMap<String, Integer>();
            mShadeSummaryByRoom = new HashMap<String, Integer>();
            mShadeLevelValidByRoom = new HashMap<String, Boolean>();
            mShadesOnByRoom = new HashMap<String, Boolean>();
            mNumLightsOnByRoom = new HashMap<String, Integer>();
            mBrightnessByRoom = new HashMap<String, Integer>();
            mFansByRoom = new HashMap<String, Boolean>();
            mFanLevelByRoom = new HashMap<String, Integer>();
            mGaragesByRoom = new HashMap<String, Boolean>();
            mDoorUnlockedByRoom = new HashMap<String, Boolean>();
            mTempByRoom = new HashMap<String, String>();
            mTempByZone = new HashMap<String, String>();
            mSecurityByRoom = new HashMap<String, Integer>();
            mEnergyByRoom = new HashMap<String, Float>();
            mShadeCountOnByRoom = new HashMap<String, Integer>();
            mFanCountOnByRoom = new HashMap<String, Integer>();
            mSleepTimerActiveByRoom = new HashMap<>();
            mSleepTimerRemainingByRoom = new HashMap<>();
        }

        /**
         * Returns false for a null room, an unnamed room or a room with no update yet.
         */
        public boolean getShadesOnByRoom(Room room) {
            if (room != null && room.name != null) {
                Boolean result = mShadesOnByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return false; // assumed to be off
        }

        /**
         * Returns 0 when the room is unknown or has no summary yet.
         */
        public int getRoomShadeSummary(Room room) {
            if (room != null && room.name != null) {
                Integer result = mShadeSummaryByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return 0;
        }

        public boolean getLightsOn(Room room) {
            if (room != null && room.name != null) {
                Boolean result = mLightsByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return false; // assumed to be off
        }

        public int getRoomBrightness(Room room) {
            if (room != null && room.name != null) {
                Integer result = mBrightnessByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return 0;
        }

        public boolean getFanOn(Room room) {
            if (room != null && room.name != null) {
                Boolean result = mFansByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return false; // assumed to be off
        }

        /**
         * Returns an empty string, not null, when nothing is cached, so callers can display the
         * value directly.
         */
        public String getCurrentTemperature(Room room) {
            if (room != null && room.name != null) {
                String result = mTempByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return "";
        }

        /**
         * Keyed by zone ID rather than room; an empty string when the zone is unknown.
         */
        public String getCurrentZoneTemperature(String zoneId) {
            if (zoneId != null) {
                String result = mTempByZone.get(zoneId);
                if (result != null) {
                    return result;
                }
            }
            return "";
        }

        /**
         * A missing level returns -1, so it can be told apart from a real level of 0.
         */
        public int getFanLevelByRoom(Room room) {
            if (room != null && room.name != null) {
                Integer result = mFanLevelByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return -1; // unavailable
        }

        public boolean hasGarageOpenByRoom(Room room) {
            if (room != null && room.name != null) {
                Boolean result = mGaragesByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return false; // assumed to be off
        }

        public boolean hasDoorUnlockedByRoom(Room room) {
            if (room != null && room.name != null) {
                Boolean result = mDoorUnlockedByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return false; // assumed to be off
        }

        /**
         * Unlike the other getters, the sleep timer getters take the room ID string directly.
         */
        public boolean getSleepTimerActiveByRoom(String roomID) {
            if (roomID != null) {
                Boolean result = mSleepTimerActiveByRoom.get(roomID);
                if (result != null) {
                    return result;
                }
            }
            return false;
        }

        public String getSleepTimeRemaining(String roomID) {
            if (roomID != null) {
                String result = mSleepTimerRemainingByRoom.get(roomID);
                if (result != null) {
                    return result;
                }
            }
            return "";
        }

        /**
         * Clears every map, so all getters fall back to their defaults.
         */
        protected void reset() {
            mLightsByRoom.clear();
            mShadeLevelByRoom.clear();
            mShadeSummaryByRoom.clear();
            mShadeLevelValidByRoom.clear();
            mShadesOnByRoom.clear();
            mNumLightsOnByRoom.clear();
            mBrightnessByRoom.clear();
            mFansByRoom.clear();
            mFanLevelByRoom.clear();
            mGaragesByRoom.clear();
            mDoorUnlockedByRoom.clear();
            mTempByRoom.clear();
            mTempByZone.clear();
            mSecurityByRoom.clear();
            mEnergyByRoom.clear();
            mShadeCountOnByRoom.clear();
            mFanCountOnByRoom.clear();
            mSleepTimerActiveByRoom.clear();
            mSleepTimerRemainingByRoom.clear();
        }

        /**
         * Each writer overwrites the room's previous value and ignores a null ID.
         */
        protected void addRoomBrightness(String roomID, int level) {
            if (roomID != null) {
                mBrightnessByRoom.put(roomID, level);
            }
        }

        protected void addLights(String roomID, boolean state) {
            if (roomID != null) {
                mLightsByRoom.put(roomID, state);
            }
        }

        protected void addNumLightsOn(String roomID, int count) {
            if (roomID != null) {
                mNumLightsOnByRoom.put(roomID, count);
            }
        }

        protected void addShadeLevelByRoom(String roomID, int shadeLevel) {
            if (roomID != null) {
                mShadeLevelByRoom.put(roomID, shadeLevel);
            }
        }

        protected void addShadeSummaryByRoom(String roomID, int shadeSummary) {
            if (roomID != null) {
                mShadeSummaryByRoom.put(roomID, shadeSummary);
            }
        }

        protected void addValidShadesByRoom(String roomID, boolean isValid) {
            if (roomID != null) {
                mShadeLevelValidByRoom.put(roomID, isValid);
            }
        }

        protected void addShadesOnByRoom(String roomID, boolean state) {
            if (roomID != null) {
                mShadesOnByRoom.put(roomID, state);
            }
        }

        protected void addFans(String roomID, boolean state) {
            if (roomID != null) {
                mFansByRoom.put(roomID, state);
            }
        }

        public void addGarageByRoom(String roomID, boolean state) {
            if (roomID != null) {
                mGaragesByRoom.put(roomID, state);
            }
        }

        public void addDoorlocksByRoom(String roomID, boolean state) {
            if (roomID != null) {
                mDoorUnlockedByRoom.put(roomID, state);
            }
        }

        protected void addTemperature(String roomID, String temperature) {
            if (roomID != null) {
                mTempByRoom.put(roomID, temperature);
            }
        }

        protected void addZoneTemperature(String zoneId, String temperature) {
            if (zoneId != null) {
                mTempByZone.put(zoneId, temperature);
            }
        }

        protected void addSecurity(String roomID, int value) {
            if (roomID != null) {
                mSecurityByRoom.put(roomID, value);
            }
        }

        protected void addEnergy(String roomID, float value) {
            if (roomID != null) {
                mEnergyByRoom.put(roomID, value);
            }
        }

        public void addFanLevelByRoom(String roomID, int fanLevel) {
            if (roomID != null) {
                mFanLevelByRoom.put(roomID, fanLevel);
            }
        }

        public void addShadeCountOnByRoom(String roomID, int count) {
            if (roomID != null) {
                mShadeCountOnByRoom.put(roomID, count);
            }
        }

        public void addFanCountOnByRoom(String roomID, int count) {
            if (roomID != null) {
                mFanCountOnByRoom.put(roomID, count);
            }
        }

        /**
         * The sleep timer maps are keyed by room.id() of a Room built from the state scope.
         */
        protected void addSleepTimerActiveByRoom(Room room, boolean active) {
            if (room != null) {
                mSleepTimerActiveByRoom.put(room.id(), active);
            }
        }

        protected void addSleepTimerRemainingByRoom(Room room, String remaining) {
            if (room != null) {
                mSleepTimerRemainingByRoom.put(room.id(), remaining);
            }
        }
    }

    /**
     * Per-room volume, group volume, mute and discrete capability values, filled by the router and
     * read by getters that default to 0 or false.
     */
    public class VolumeValues {
        private Map<String, Integer> mVolumeByRoom;
        private Map<String, Integer> mGroupVolumeByRoom;
        private Map<String, Boolean> mMuteByRoom;
        private Map<String, Boolean> mDiscreteByRoom;

        public VolumeValues() {
            mVolumeByRoom = new HashMap<String, Integer>();
            mGroupVolumeByRoom = new HashMap<>();
            mMuteByRoom = new HashMap<String, Boolean>();
            mDiscreteByRoom = new HashMap<String, Boolean>();
        }

        public int getVolume(Room room) {
            if (room != null && room.name != null) {
                Integer result = mVolumeByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return 0;
        }

        public int getGroupVolume(Room room) {
            if (room != null && room.name != null) {
                Integer result = mGroupVolumeByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return 0;
        }

        /**
         * Holds the inverse of the RelativeVolumeOnly state: true means absolute volume levels can
         * be set.
         */
        @Deprecated
        public boolean getDiscreteAvailable(Room room) {
            if (room != null && room.name != null) {
                Boolean result = mDiscreteByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return false;
        }

        public boolean getMuteStatus(Room room) {
            if (room != null && room.name != null) {
                Boolean result = mMuteByRoom.get(room.name);
                if (result != null) {
                    return result;
                }
            }
            return false;
        }

        protected void reset() {
            mVolumeByRoom.clear();
            mGroupVolumeByRoom.clear();
            mMuteByRoom.clear();
            mDiscreteByRoom.clear();
        }

        protected void addVolume(String roomID, int level) {
            if (roomID != null) {
                mVolumeByRoom.put(roomID, level);
            }
        }

        protected void addGroupVolume(String roomID, int level) {
            if (roomID != null) {
                mGroupVolumeByRoom.put(roomID, level);
            }
        }

        protected void addMute(String roomID, boolean state) {
            if (roomID != null) {
                mMuteByRoom.put(roomID, state);
            }
        }

        /**
         * The router passes the negated RelativeVolumeOnly value, so a room reporting
         * relative-only volume is stored as false.
         */
        protected void addDiscrete(String roomID, boolean state) {
            if (roomID != null) {
                mDiscreteByRoom.put(roomID, state);
            }
        }
    }

    /**
     * Holds at most one entry per selected room, since the router stores OSD values only for the
     * current room.
     */
    public class OSDValues {
        private Map<String, Boolean> mOSDByRoom;

        public OSDValues() {
            mOSDByRoom = new HashMap<String, Boolean>();
        }

        protected void reset() {
            mOSDByRoom.clear();
        }

        /**
         * Stores under the current mRoomID at call time and ignores the value when no room is
         * selected.
         */
        protected void addOSD(boolean state) {
            if (mRoomID != null) {
                mOSDByRoom.put(mRoomID, state);
            }
        }
    }

    /**
     * Integer settings keyed by path; -1 marks a path with no value, so -1 cannot be told apart
     * from a stored -1.
     */
    public class GlobalSettingValues {
        private Map<String, Integer> mGlobalSettingByKeyPath;

        public GlobalSettingValues() {
            mGlobalSettingByKeyPath = new HashMap<String, Integer>();
        }

        public int getGlobalSetting(String path) {
            if (path != null) {
                Integer result = mGlobalSettingByKeyPath.get(path);
                if (result != null) {
                    return result;
                }
            }
            return -1;
        }

        protected void reset() {
            mGlobalSettingByKeyPath.clear();
        }

        public void addGlobalSetting(String path, int value) {
            if (path != null) {
                mGlobalSettingByKeyPath.put(path, value);
            }
        }

        public void removeGlobalSetting(String path) {
            if (path != null) {
                mGlobalSettingByKeyPath.remove(path);
            }
        }
    }

    /**
     * Same layout as GlobalSettingValues, for per-user settings.
     */
    public class UserSettingValues {

        private Map<String, Integer> mUserSettingByKeyPath;

        public UserSettingValues() {
            mUserSettingByKeyPath = new HashMap<String, Integer>();
        }

        public int getUserSetting(String path) {
            if (path != null) {
                Integer result = mUserSettingByKeyPath.get(path);
                if (result != null) {
                    return result;
                }
            }
            return -1;
        }

        public void reset() {
            mUserSettingByKeyPath.clear();
        }

        public void addUserSetting(String path, int value) {
            if (path != null) {
                mUserSettingByKeyPath.put(path, value);
            }
        }

        public void removeUserSetting(String path) {
            if (path != null) {
                mUserSettingByKeyPath.remove(path);
            }
        }

    }

    /**
     * Both lists are owned and refilled in place by the setters, so the lists returned by the
     * getters stay the same objects.
     */
    public class TrueImageValues {

        private List<TrueImageDefinition> trueImageDefinitions = new ArrayList<>();
        ArrayList<ColorFavorite> colorFavorites = new ArrayList<>();

        /**
         * Copies the given items into the owned list; null leaves the list empty.
         */
        public void setTrueImageDefinitions(List<TrueImageDefinition> items) {
            this.trueImageDefinitions.clear();
            if (items != null) this.trueImageDefinitions.addAll(items);
        }

        public List<TrueImageDefinition> getTrueImageDefinitions() {
            return trueImageDefinitions;
        }

        public void setColorFavorites(List<ColorFavorite> items) {
            this.colorFavorites.clear();
            if (items != null) this.colorFavorites.addAll(items);
        }

        public List<ColorFavorite> getColorFavorites() {
            return colorFavorites;
        }

        public void reset() {
            colorFavorites.clear();
            trueImageDefinitions.clear();
        }
    }

    /**
     * Static, so it reaches no outer state; it stores favorite channels per service type plus
     * global and per-room ordering lists, and merges them into ordered lists.
     */
    public static class FavoriteChannelValues {
        private Map<String, List<SavantFavoriteChannel.Channel>> mFavoritesByServiceType;
        private List<SavantFavoriteChannel.Channel> mGlobalOrderedFavorites;
        private Map<Room, List<SavantFavoriteChannel.Channel>> mOrderedFavoritesbyRoom;

        public FavoriteChannelValues() {
            mFavoritesByServiceType = new HashMap<String, List<SavantFavoriteChannel.Channel>>();
            mGlobalOrderedFavorites = new ArrayList<>();
            mOrderedFavoritesbyRoom = new HashMap<Room, List<SavantFavoriteChannel.Channel>>();
        }

        /**
         * Service types starting with SVC_AV_TV or SVC_AV_SATELLITETV are folded to those base
         * names, matching setFavorites; for example SVC_AV_TV_2 reads the SVC_AV_TV list. Null
         * when nothing is stored.
         */
        public List<SavantFavoriteChannel.Channel> getFavoriteChannels(String serviceType) {
            if (serviceType.startsWith("SVC_AV_TV")) {
                serviceType = "SVC_AV_TV";
            } else if (serviceType.startsWith("SVC_AV_SATELLITETV")) {
                serviceType = "SVC_AV_SATELLITETV";
            }
            return mFavoritesByServiceType.get(serviceType);
        }

        /**
         * A null room sets the global order; otherwise the list is stored for that Room key.
         */
        public void setOrderedList(List<SavantFavoriteChannel.Channel> orderedFavorites, Room room) {
            if (room == null) {
                mGlobalOrderedFavorites = orderedFavorites;
            } else {
                mOrderedFavoritesbyRoom.put(room, orderedFavorites);
            }
        }

        /**
         * Orders the given channels by the global history. Example: history [5, 2], data [2, 7,
         * 5], all of one type: result [5, 2], followed by [7] when addDefaultChannels is set.
         */
        public List<SavantFavoriteChannel.Channel> getGlobalOrderedList(final List<SavantFavoriteChannel.Channel> data, boolean addDefaultChannels) {
            List<SavantFavoriteChannel.Channel> orderedChannels = new ArrayList<SavantFavoriteChannel.Channel>(mGlobalOrderedFavorites);
            List<SavantFavoriteChannel.Channel> currentChannels = new ArrayList<>();

            if (data != null) currentChannels = new ArrayList<>(data);

            List<SavantFavoriteChannel.Channel> mergedChannels = new ArrayList<>();

            if (!orderedChannels.isEmpty()) {
                for (int i = 0; i < orderedChannels.size(); i++) {
                    Iterator<SavantFavoriteChannel.Channel> iterator = currentChannels.iterator();
                    while (iterator.hasNext()) {
                        SavantFavoriteChannel.Channel serviceChannel = iterator.next();
                        // History entries missing a channel number or service type cannot match
                        // anything and are skipped.
                        if (orderedChannels.get(i).channelNum == null
                                || orderedChannels.get(i).svcType == null) {
                            continue;
                        }
                        // Matching needs equal channel number and equal service type; every
                        // matching channel is moved, so duplicates in data all land at this
                        // position.
                        if (orderedChannels.get(i).channelNum.equals(serviceChannel.channelNum) &&
                                orderedChannels.get(i).svcType.equals(serviceChannel.svcType)) {
                            iterator.remove();
                            mergedChannels.add(serviceChannel);
                        }
                    }
                }
            }
            // Channels not in the history are appended in their original order only when defaults
            // are requested; otherwise they are left out.
            if (addDefaultChannels) {
                mergedChannels.addAll(currentChannels);
            }

            return mergedChannels;
        }

        /**
         * Collects channels for each service in serviceList, then orders them by the room's
         * history. Each history entry moves at most one channel, the first match, because of the
         * break.
         */
        public List<SavantFavoriteChannel.Channel> getOrderedListByRoomAndService(Room room, List<String> serviceList, boolean addDefaultChannels) {
            List<SavantFavoriteChannel.Channel> orderedChannels = mOrderedFavoritesbyRoom.get(room);
            List<SavantFavoriteChannel.Channel> currentChannels = new ArrayList<>();
            List<SavantFavoriteChannel.Channel> mergedChannels = new ArrayList<>();

            for (String service : serviceList) {
                List<SavantFavoriteChannel.Channel> channelList = getFavoriteChannels(service);
                if (channelList != null) {
                    currentChannels.addAll(channelList);
                }
            }

            // With no room history or no channels, nothing is ordered and only the defaults step
            // can fill the result.
            if (orderedChannels != null && !orderedChannels.isEmpty() && !currentChannels.isEmpty()) {
                for (int i = 0; i < orderedChannels.size(); i++) {
                    for (int j = 0; j < currentChannels.size(); j++) {
                        // The type check is a prefix match: the history's service type must start
                        // with the channel's stored type.
                        if (orderedChannels.get(i).channelNum != null &&
                                orderedChannels.get(i).svcType != null && currentChannels.get(j).svcType != null &&
                                orderedChannels.get(i).channelNum.equals(currentChannels.get(j).channelNum) &&
                                orderedChannels.get(i).svcType.startsWith(currentChannels.get(j).svcType)) {
                            // Removing the channel from currentChannels both places it in order
                            // and keeps it out of the defaults appended below.
                            mergedChannels.add(currentChannels.remove(j));
                            break;
                        }
                    }
                }
            }
            if (addDefaultChannels) {
                mergedChannels.addAll(currentChannels);
            }
            return mergedChannels;
        }

        /**
         * Stores the list under the normalized type, replacing any earlier list.
         */
        public void setFavorites(String serviceType, List<SavantFavoriteChannel.Channel> listData) {
            if (serviceType.startsWith("SVC_AV_TV")) {
                serviceType = "SVC_AV_TV";

            } else if (serviceType.startsWith("SVC_AV_SATELLITETV")) {
                serviceType = "SVC_AV_SATELLITETV";
            }

            mFavoritesByServiceType.put(serviceType, listData);
        }

        /**
         * Only the per-type lists are cleared; the global and per-room ordering lists stay.
         */
        public void reset() {
            mFavoritesByServiceType.clear();
        }
    }


    public class GlobalValues {


        private boolean mGlobalShadeStatus;
        private boolean mGlobalLightStatus;
        private boolean mGlobalFanStatus;
        private int mGlobalBrightnessLevel;
        private String mGlobalTemperature;
        private boolean mGlobalGarageOpen;
        private boolean mGlobalDoorUnlocked;
        private String mGlobalTimeZone;
        private String mGlobalSunrise;
        private String mGlobalSunset;
        private boolean mHostOTAScheduleNeeded;
        private List<String> mOTAComponentIds;
        private boolean mComponentsOTAActive; // Component(s) OTA active status
        private boolean mNeedsOOBEUpdate;
        private String mHostOTAStatus;
        private int mHostOTADownloadProgress;
        private List<SonosGroup> mSonosGroups;
        private boolean mRestoreInProgress;
        private int mGlobalHostStatus;
        private CloudVideoStorage mCloudVideoStorage;
        private Map<String, Boolean> mVendorAuthorized;
        private Map<String, Object> mHVACSchedulerSettings;
        private List<KeyPadRoomDefinition> mKeyPadRoomDefinitions;
        private String hostIPAddress;

        /**
         * Only the maps and the keypad list are created here; other fields keep Java defaults
         * until reset or an update sets them.
         */
        public GlobalValues() {
            mVendorAuthorized = new HashMap<String, Boolean>();
            mHVACSchedulerSettings = new HashMap<String, Object>();
            mKeyPadRoomDefinitions = new ArrayList<>();
        }

        public void setGlobalFanStatus(boolean mGlobalFanStatus) {
            this.mGlobalFanStatus = mGlobalFanStatus;
        }

        public boolean getGlobalFanStatus() {
            return mGlobalFanStatus;
        }

        /**
         * Otto calls producers when a subscriber for the event type registers, giving it the
         * current status without waiting for the next update.
         */
        @Produce
        public GlobalFanStatusEvent produceFanStatus() {
            return new GlobalFanStatusEvent(this);
        }

        public void setGlobalShadeStatus(boolean mGlobalShadeStatus) {
            this.mGlobalShadeStatus = mGlobalShadeStatus;
        }

        public boolean getGlobalShadeStatus() {
            return mGlobalShadeStatus;
        }

        @Produce
        public GlobalShadeStatusEvent produceShadeStatus() {
            return new GlobalShadeStatusEvent(this);
        }

        public void setGlobalLightStatus(boolean mGlobalLightStatus) {
            this.mGlobalLightStatus = mGlobalLightStatus;
        }

        public boolean getGlobalLightStatus() {
            return mGlobalLightStatus;
        }

        @Produce
        public GlobalLightStatusEvent produceLightStatus() {
            return new GlobalLightStatusEvent(this);
        }

        public void setGlobalBrightnessLevel(int mGlobalBrightnessLevel) {
            this.mGlobalBrightnessLevel = mGlobalBrightnessLevel;
        }

        public int getGlobalBrightnessLevel() {
            return mGlobalBrightnessLevel;
        }

        @Produce
        public GlobalBrightnessEvent produceBrightnessLevel() {
            return new GlobalBrightnessEvent(this);
        }

        public void setGlobalGarageOpen(boolean mGlobalGarageOpen) {
            this.mGlobalGarageOpen = mGlobalGarageOpen;
        }

        public boolean getGlobalGarageOpen() {
            return mGlobalGarageOpen;
        }

        @Produce
        public GlobalGarageOpenEvent produceGlobalGarageEvent() {
            return new GlobalGarageOpenEvent(this);
        }

        public void setGlobalDoorUnlocked(boolean mGlobalDoorOpen) {
            this.mGlobalDoorUnlocked = mGlobalDoorOpen;
        }

        public boolean getGlobalDoorUnlocked() {
            return mGlobalDoorUnlocked;
        }

        @Produce
        public GlobalDoorlockOpenEvent produceGlobalDoorUnlocked() {
            return new GlobalDoorlockOpenEvent(this);
        }

        public void setGlobalTimeZone(String timeZone) {
            this.mGlobalTimeZone = timeZone;
        }

        public String getGlobalTimeZone() {
            return mGlobalTimeZone;
        }

        public void setGlobalSunset(String sunset) {
            this.mGlobalSunset = sunset;
        }

        public String getGlobalSunset() {
            return mGlobalSunset;
        }

        public void setGlobalSunrise(String sunrise) {
            this.mGlobalSunrise = sunrise;
        }

        public String getGlobalSunrise() {
            return mGlobalSunrise;
        }

        public void setGlobalTemperature(String temp) {
            this.mGlobalTemperature = temp;
        }

        public String getGlobalTemperature() {
            return mGlobalTemperature;
        }

        public int getHostOTADownloadProgress() {
            return mHostOTADownloadProgress;
        }

        public void setHostOTADownloadProgress(int progress) {
            this.mHostOTADownloadProgress = progress;
        }

        @Produce
        public OTAHostDownloadProgressEvent produceOTAHostDownloadProgressEvent() {
            return new OTAHostDownloadProgressEvent(this);
        }

        public String getHostOTAStatus() {
            return mHostOTAStatus;
        }

        @Produce
        public OTAHostStatusEvent produceOTAstatusEvent() {
            return new OTAHostStatusEvent(this);
        }

        public void setHostOTAStatus(String status) {
            this.mHostOTAStatus = status;
        }

        @Produce
        public GlobalTemperatureEvent produceTemperature() {
            return new GlobalTemperatureEvent(this);
        }

        public void setHostOTAScheduleNeeded(boolean needed) {
            this.mHostOTAScheduleNeeded = needed;
        }

        public boolean getHostOTAScheduleNeeded() {
            return mHostOTAScheduleNeeded;
        }

        public void setOTAComponentIds(List<String> componentsNeedsScheduling) { this.mOTAComponentIds = componentsNeedsScheduling;}

        public List<String> getOTAComponentIds() { return mOTAComponentIds;}

        @Produce
        public OTAScheduleUpdateEvent produceOTAScheduleUpdate() {
            // The producer reports 0 when a host schedule is needed and 1 otherwise, matching the
            // codes the router uses for host and component scheduling events.
            return new OTAScheduleUpdateEvent(this, mHostOTAScheduleNeeded ? 0 : 1);
        }

        public void setComponentsOTAActive(boolean active) {
            this.mComponentsOTAActive = active;
        }

        public boolean getComponentsOTAActive() {
            return mComponentsOTAActive;
        }

        public void setNeedsOOBEUpdate(boolean needsUpdate) {
            this.mNeedsOOBEUpdate = needsUpdate;
        }

        public boolean needsOOBEUpdate() {
            return mNeedsOOBEUpdate;
        }

        @Produce
        public OTAComponentStatusEvent produceComponentOTAStatus() {
            return new OTAComponentStatusEvent(this);
        }

        public void setGlobalHostStatus(int status) {
            this.mGlobalHostStatus = status;
        }

        public int getGlobalHostStatus() {
            return mGlobalHostStatus;
        }

        @Produce
        public GlobalHostStatusEvent produceGlobalHostStatus() {
            return new GlobalHostStatusEvent(this);
        }

        public void setSonosGroups(List<SonosGroup> sonosGroups) {
            this.mSonosGroups = sonosGroups;
        }

        public List<SonosGroup> getSonosGroups() {
            return mSonosGroups;
        }

        @Produce
        public SonosGroupUpdateEvent produceSonosGroups() {
            return new SonosGroupUpdateEvent(this);
        }

        public void setKeyPadRoomDefinitions(List<KeyPadRoomDefinition> definitions) {
            this.mKeyPadRoomDefinitions = definitions;
        }

        public List<KeyPadRoomDefinition> getKeyPadRoomDefinitions() {
            return mKeyPadRoomDefinitions;
        }

        public void setRestoreInProgress(boolean isRestoreInProgress) {
            this.mRestoreInProgress = isRestoreInProgress;
        }

        public boolean isRestoreInProgress() {
            return mRestoreInProgress;
        }

        @Produce
        public HomeRestoreUpdateEvent produceRestoreStatus() {
            return new HomeRestoreUpdateEvent(this);
        }

        /**
         * Overwrites any earlier flag for the vendor.
         */
        public void setVendorAuthorized(String vendor, boolean authorized) {
            mVendorAuthorized.put(vendor, authorized);
        }

        /**
         * Returns false for a vendor that has no stored flag.
         */
        public boolean isAuthorized(String vendor) {
            return mVendorAuthorized.containsKey(vendor) ? mVendorAuthorized.get(vendor) : false;
        }

        public Map<String, Object> getClimateSchedulerSettings() {
            return mHVACSchedulerSettings;
        }

        /**
         * Copies into the owned map, so the object returned by getClimateSchedulerSettings is
         * refilled rather than replaced.
         */
        public void setClimateSchedulerSettings(Map<String, Object> settingsMap) {
            mHVACSchedulerSettings.clear();
            mHVACSchedulerSettings.putAll(settingsMap);
        }

        public void setCloudVideoStorage(CloudVideoStorage cloudStorage) {
            mCloudVideoStorage = cloudStorage;
        }

        public CloudVideoStorage getCloudVideoStorage() {
            return mCloudVideoStorage;
        }

        public void setHostIPAddress(String hostIPAddress) {
            this.hostIPAddress = hostIPAddress;
        }

        public String getHostIPAddress() {
            return hostIPAddress;
        }

        /**
         * Sets brightness to -1 and the time strings to empty. The maps and keypad list are
         * replaced with new objects, so references returned earlier keep their old content.
         */
        public void reset() {
            mGlobalLightStatus = false;
            mGlobalFanStatus = false;
            mGlobalShadeStatus = false;
            mGlobalBrightnessLevel = -1;
            mGlobalTemperature = null;
            mHostOTAScheduleNeeded = false;
            mOTAComponentIds = null;
            mComponentsOTAActive = false;
            mNeedsOOBEUpdate = false;
            mSonosGroups = null;
            mRestoreInProgress = false;
            mGlobalSunset = "";
            mGlobalSunrise = "";
            mGlobalTimeZone = "";
            mHostOTADownloadProgress = 0;
            mHostOTAStatus = null;
            mCloudVideoStorage = null;
            mVendorAuthorized = new HashMap<String, Boolean>();
            mHVACSchedulerSettings = new HashMap<String, Object>();
            mKeyPadRoomDefinitions = new ArrayList<>();
            hostIPAddress = "";
        }
    }

    /**
     * Message.obtain with a Runnable makes the handler run it; setting what to the tag lets
     * Handler.removeMessages(tag) cancel it while queued. A null handler is ignored.
     */
    private void postRunnableWithTag(Handler handler, int tag, Runnable toPost) {

        if (handler != null) {
            Message msg = Message.obtain(handler, toPost);
            msg.what = tag;
            handler.sendMessage(msg);
        }
    }

    /**
     * Turns one raw update into cached values and bus events. Category is decided by set
     * membership, in the order of the if chain below, so the first set containing the name handles
     * it.
     */
    protected class StateRouter {


        /**
         * A null update or a null state name is ignored.
         */
        public void route(SavantMessages.StateUpdate stateUpdate) {
            if (stateUpdate == null) return;

            String state = stateUpdate.state;

            if (state != null) {
                // Expects a list of maps; any other value is ignored and the cached list is kept.
                if (mChannelFavoriteStates.contains(state)) {
                    if (stateUpdate.value != null && stateUpdate.value instanceof List) {
                        List<SavantFavoriteChannel.Channel> favoriteChannels = new ArrayList<SavantFavoriteChannel.Channel>();
                        List<Object> data = (List<Object>) stateUpdate.value;
                        int index = state.lastIndexOf(".");
                        // The service type is the last segment of the name, for example
                        // SVC_AV_FMRADIO.
                        String serviceType = state.substring(index + 1);

                        for (Object entry : data) {
                            // Entries that are not maps are skipped instead of failing the whole
                            // update.
                            if (!(entry instanceof Map)) {
                                continue;
                            }
                            Map<String, Object> item = (Map<String, Object>) entry;
                            SavantFavoriteChannel.Channel channel = new SavantFavoriteChannel.Channel();
                            channel.channelNum = (String) item.get("channelNumber");
                            channel.channelDescription = (String) item.get("channelDescription");
                            channel.id = (String) item.get("id");
                            channel.imageRef = (String) item.get("imageRef");
                            channel.showChannelInfo = SavantMessages.getBoolValue(item.get("showChannelInfo"));
                            channel.hasCustomImage = SavantMessages.getBoolValue(item.get("hasCustomImage"));
                            channel.svcType = serviceType;
                            channel.affiliateCallsign = (String) item.get("affiliateCallSign");
                            channel.callsign = (String) item.get("callsign");
                            favoriteChannels.add(channel);
                        }
                        //Saving favorites data
                        mFavoriteChannelValues.setFavorites(serviceType, favoriteChannels);
                        // The event carries the list as parsed, after it has been stored under the
                        // normalized type.
                        SavantBus.shared.post(new FavoriteListUpdateEvent(serviceType, favoriteChannels));
                    }
                    // "dis.userData.global.setting.update" and "dis.userData.global.image.update" state listener
                } else if (mGlobalSettingStates.contains(state)) {
                    if (state.endsWith("image.update")) {
                        if (stateUpdate.value != null && stateUpdate.value instanceof Map) {
                            final Map<Object, Object> imageUpdate = (Map<Object, Object>) stateUpdate.value;
                            SavantBus.shared.post(new GlobalImageEvent(imageUpdate));
                        }
                    } else if (state.endsWith("setting.update")) {
                        if (stateUpdate.value != null && stateUpdate.value instanceof Map) {
                            final Map<Object, Object> settingUpdate = (Map<Object, Object>) stateUpdate.value;
                            SavantBus.shared.post(new GlobalSettingsEvent(settingUpdate));
                        }
                    }

                } else if (mUserSettingStates.contains(state)) {
                    if (state.endsWith("image.update")) {
                        if (stateUpdate.value != null && stateUpdate.value instanceof Map) {
                            final Map<Object, Object> imageUpdate = (Map<Object, Object>) stateUpdate.value;
                            SavantBus.shared.post(new UserImageEvent(imageUpdate));
                        }
                    } else if (state.endsWith("setting.update")) {
                        if (stateUpdate.value != null && stateUpdate.value instanceof Map) {
                            final Map<Object, Object> settingUpdate = (Map<Object, Object>) stateUpdate.value;
                            SavantBus.shared.post(new UserSettingsEvent(settingUpdate));
                        }
                    }

                } else if (mScenesStates.contains(state)) {
                    // Values are cast without checks; a null value gives an empty list for scenes
                    // and tags.
                    switch (state) {
                        case "dis.dashboard.scenes":
                            List<Map<Object, Object>> dataListJson = (List<Map<Object, Object>>) stateUpdate.value;
                            List<SavantScene.SceneItem> sceneDataList = new ArrayList<SavantScene.SceneItem>();

                            if (dataListJson != null) {
                                for (Map<Object, Object> sceneDataJson : dataListJson) {
                                    sceneDataList.add(new SavantScene.SceneItem(sceneDataJson));
                                }
                            }
                            SavantBus.shared.post(new ScenesInternalUpdateEvent(sceneDataList));
                            break;
                        case "dis.dashboard.countdowns":
                            // The countdown map is passed on as is, including null.
                            SavantBus.shared.post(new SceneCountdownUpdateEvent((Map<String, String>) stateUpdate.value));
                            break;
                        case "dis.dashboard.tags":
                            List<String> tags = new ArrayList<>();
                            List<String> tagListJson = (List<String>) stateUpdate.value;
                            if (tagListJson != null) {
                                tags.addAll(tagListJson);
                            }
                            SavantBus.shared.post(new SceneTagsUpdateEvent(tags));
                            break;
                        // Each recent scene entry contributes its argument field, which may be
                        // null.
                        case "dis.dashboard.RecentScenes":
                            List<String> items = new ArrayList<>();
                            List<Map<String, Object>> jsonList = (List<Map<String, Object>>) stateUpdate.value;
                            if (jsonList != null) {
                                for (Map<String, Object> jsonItem : jsonList) {
                                    String item = (String) jsonItem.get("argument");
                                    items.add(item);
                                }
                            }

                            SavantBus.shared.post(new SceneHistoryStateEvent(items));
                            break;

                        // One event is posted per entry, keyed by the entry's debounce ID.
                        case "dashboard.scenes.securityStatus":
                            Map<String, Map<String, Object>> securityStates = (Map<String, Map<String, Object>>) stateUpdate.value;
                            if (securityStates != null) {
                                for (Map.Entry<String, Map<String, Object>> item : securityStates.entrySet()) {
                                    Map<String, Object> value = item.getValue();
                                    String debounceId = item.getKey();
                                    String securityScenesState = (String) value.get("state");
                                    int trippedCount = SavantMessages.getIntValue(value.get("trippedCount"));
                                    float progress = SavantMessages.getFloatValue(value.get("progress"));
                                    int duration = SavantMessages.getIntValue(value.get("duration"));

                                    String sceneMode = (String) value.get("mode");

                                    SavantBus.shared.post(new SceneSecurityStatusEvent(debounceId, securityScenesState, trippedCount, progress, duration, sceneMode));
                                }
                            }
                    }

                } else if (mAVServiceActiveZonesStates.contains(state)) {
                    // Data and permissions are read now, on the delivering thread, and the lookup
                    // runs on the async thread with tag 0 so ServiceValues.reset can cancel it.
                    final SavantData data = mSavantControl.getData();
                    final SavantPermissions perms = mSavantControl.getPermissions();
                    final String value = stateUpdate.getStringValue();
                    // the state scope is the dotted service population; the service parses it dash separated
                    final Service service = new Service("-" + stateUpdate.getStateScope().replace(".", "-"));
                    postRunnableWithTag(mAsyncHandler, 0, () -> {
                        if (data == null || perms == null || !service.isValid()) {
                            return;
                        }

                        // Only the first service from the system that matches the rebuilt
                        // population is used.
                        List<Service> services = data.getServices(service);
                        Service match = services.size() > 0 ? services.get(0) : null;

                        if (match == null || !match.isValid()) {
                            return;
                        }

                        boolean zonesBlacklisted = false;
                        // The value is a comma-separated zone list; for example Kitchen,Den with
                        // Den blacklisted marks the service as active in a blacklisted zone.
                        for (String zone : value.split(",")) {
                            if (perms.roomBlacklist.contains(zone)) {
                                zonesBlacklisted = true;
                                break;
                            }
                        }

                        final boolean finalZonesBlacklisted = zonesBlacklisted;
                        // The set is changed on the main thread, which its documentation requires.
                        mMainHandler.post(() -> {
                            boolean changed = finalZonesBlacklisted
                                    ? mServiceValues.addActiveAVServiceInBlacklistedZone(match)
                                    : mServiceValues.removeActiveAVServiceInBlacklistedZone(match);
                            boolean isBlacklistedInterface = mBlacklistServices.contains(match.serviceID);

                            // An event is posted only when membership changed, so repeated updates
                            // with the same answer stay silent, and never for a blacklisted
                            // service.
                            if (changed && !isBlacklistedInterface) {

                                SavantBus.shared.post(new ServiceActiveInBlacklistedZoneEvent(match.getIdentifier(true), finalZonesBlacklisted));
                            }
                        });
                    });

                } else if (mServiceStates.contains(state)) {
                    // The scope of the state name is the room ID, for example
                    // Kitchen.ActiveService gives Kitchen.
                    final String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        final String serviceStr = stateUpdate.getStringValue();
                        final Service service = new Service(serviceStr);
                        postRunnableWithTag(mAsyncHandler, 0, new Runnable() {
                            @Override
                            public void run() {

                                // A valid service that cannot be populated from the system drops
                                // the whole update; an invalid one, such as an empty value, goes
                                // on and clears the room's entry.
                                if (service.isValid()) {
                                    if (!service.populateFromSystem()) {
                                        return;
                                    }
                                }

                                // The blacklist is checked on the async thread and the result
                                // carried to the main thread.
                                final boolean isBlacklistedInterface = mBlacklistServices.contains(service.serviceID);

                                // Storing and posting run on the main thread; the service is
                                // stored even when blacklisted, and only the event is skipped.
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //always add active service
                                        mServiceValues.addService(roomID, service);
                                        // Skip events for blacklisted services
                                        if (!isBlacklistedInterface) {
                                            SavantBus.shared.post(new ActiveServiceStateEvent(new Room(roomID), service));
                                        }
                                    }
                                });
                            }
                        });
                    }

                } else if (mServiceListStates.contains(state)) {
                    // The value is a comma-separated list of service strings; the list is parsed
                    // and each service populated on the async thread.
                    final String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        final String serviceStr = stateUpdate.getStringValue();
                        postRunnableWithTag(mAsyncHandler, 0, new Runnable() {
                            @Override
                            public void run() {
                                final List<Service> services = new ArrayList<>();
                                final List<Service> filteredServices = new ArrayList<>();

                                // May be null or empty
                                if (serviceStr != null) {
                                    // Entries that are invalid or fail to populate are dropped, so
                                    // a list with only bad entries becomes empty.
                                    String[] serviceStrings = serviceStr.split(",");
                                    if (serviceStrings.length > 0) {
                                        for (String svc : serviceStrings) {
                                            Service service = new Service(svc);

                                            if (service.isValid() && service.populateFromSystem()) {
                                                services.add(service);

                                                if (!mBlacklistServices.contains(service.serviceID)) {
                                                    filteredServices.add(service);
                                                }
                                            }
                                        }
                                    }
                                }

                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // ServiceValues keeps every parsed service, while
                                        // NowPlayingValues and the event get the list without
                                        // blacklisted services.
                                        mServiceValues.addServiceList(roomID, services);
                                        mNowPlayingValues.addServiceList(roomID, filteredServices);

                                        // Falls back to a bare Room built from the ID when the
                                        // context has no complete room for it.
                                        Room room = Savant.context.getCompleteRoom(roomID);
                                        if (room == null) {
                                            room = new Room(roomID);
                                        }
                                        SavantBus.shared.post(new ActiveServiceListStateEvent(room, filteredServices));
                                    }
                                });
                            }
                        });
                    }

                } else if (mLastServiceStates.contains(state)) {
                    // Invalid services are ignored; a valid one is stored only after it populates,
                    // and no event is posted.
                    final String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        String serviceStr = stateUpdate.getStringValue();
                        final Service service = new Service(serviceStr);
                        if (service.isValid()) {
                            postRunnableWithTag(mAsyncHandler, 0, new Runnable() {
                                @Override
                                public void run() {
                                    if (service.populateFromSystem()) {
                                        mMainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mServiceValues.addLastService(roomID, service);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }

                } else if (mLightStates.contains(state)) {
                    // Each light or fan update is stored first, then announced, so listeners
                    // reading the holder see the new value.
                    String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        if (state.contains("RoomLightsAreOn")) {
                            boolean on = stateUpdate.getBoolValue();
                            mEnvironmentalValues.addLights(roomID, on);
                            SavantBus.shared.post(new RoomLightStatusEvent(new Room(roomID), on));
                        } else if (state.contains("RoomNumberOfLightsOn")) {
                            int count = stateUpdate.getIntValue();
                            mEnvironmentalValues.addNumLightsOn(roomID, count);
                            SavantBus.shared.post(new RoomLightsOnCountEvent(new Room(roomID), count));
                        } else if (state.contains("BrightnessLevel")) {
                            int brightness = stateUpdate.getIntValue();
                            mEnvironmentalValues.addRoomBrightness(roomID, brightness);
                            SavantBus.shared.post(new RoomBrightnessEvent(new Room(roomID), brightness));
                        } else if (state.contains("RoomFansAreOn")) {
                            boolean fans = stateUpdate.getBoolValue();
                            mEnvironmentalValues.addFans(roomID, fans);
                            SavantBus.shared.post(new RoomFanStateEvent(new Room(roomID), fans));
                        } else if (state.contains("FanLevel")) {
                            int fanLevel = stateUpdate.getIntValue();
                            mEnvironmentalValues.addFanLevelByRoom(roomID, fanLevel);
                            SavantBus.shared.post(new RoomFanLevelEvent(new Room(roomID), fanLevel));
                        } else if (state.contains("RoomNumberOfFansOn")) {
                            int fansCount = stateUpdate.getIntValue();
                            mEnvironmentalValues.addFanCountOnByRoom(roomID, fansCount);
                            SavantBus.shared.post(new RoomFansOnCountEvent(new Room(roomID), fansCount));
                        }
                    }

                } else if (mShadeStates.contains(state)) {
                    // Shade updates follow the same store-then-post order as lights.
                    String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        if (state.contains("RoomShadesAreOpen")) {
                            boolean open = stateUpdate.getBoolValue();
                            mEnvironmentalValues.addShadesOnByRoom(roomID, open);
                            SavantBus.shared.post(new RoomShadeStatusEvent(new Room(roomID), open));
                        } else if (state.contains("ShadeLevelIsValid")) {
                            boolean isVaid = stateUpdate.getBoolValue();
                            mEnvironmentalValues.addValidShadesByRoom(roomID, isVaid);
                            SavantBus.shared.post(new RoomValidShadeLevelEvent(new Room(roomID), isVaid));
                        } else if (state.contains("ShadeLevel")) {
                            int shadeLevel = stateUpdate.getIntValue();
                            mEnvironmentalValues.addShadeLevelByRoom(roomID, shadeLevel);
                            SavantBus.shared.post(new RoomShadeLevelEvent(new Room(roomID), shadeLevel));
                        } else if (state.contains("ShadeSummary")) {
                            int shadeSummary = stateUpdate.getIntValue();
                            mEnvironmentalValues.addShadeSummaryByRoom(roomID, shadeSummary);
                            SavantBus.shared.post(new RoomShadeSummaryEvent(new Room(roomID), shadeSummary));
                        } else if (state.contains("RoomNumberOfShadesOpen")) {
                            int shadeCount = stateUpdate.getIntValue();
                            mEnvironmentalValues.addShadeCountOnByRoom(roomID, shadeCount);
                            SavantBus.shared.post(new RoomShadeCountOnEvent(new Room(roomID), shadeCount));
                        }
                    }

                } else if (mTemperatureStates.contains(state)) {
                    // Room temperatures end with RoomCurrentTemperature; any other key here is a
                    // zone key added by the HVAC fetch.
                    String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        if (state.endsWith("RoomCurrentTemperature")) {
                            // Every character except digits and dots is removed, so 72°F becomes
                            // 72.
                            String temparature = stateUpdate.getStringValue().replaceAll("[^\\d.]", "");
                            mEnvironmentalValues.addTemperature(roomID, temparature);
                            SavantBus.shared.post(new RoomTemperatureStateEvent(new Room(roomID), temparature));
                        } else {
                            String temperature = stateUpdate.getStringValue().replaceAll("[^\\d.]", "");
                            mEnvironmentalValues.addZoneTemperature(roomID, temperature);
                            SavantBus.shared.post(new ZoneTemperatureStateEvent(roomID, mEnvironmentalValues, temperature));
                        }
                    }
                } else if (mGarageStates.contains(state)) {
                    // Garage, door lock, security and energy updates each store the value under
                    // the room scope and post a room event.
                    String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        if (state.endsWith("RoomGarageDoorsAreOpen")) {
                            boolean open = stateUpdate.getBoolValue();
                            mEnvironmentalValues.addGarageByRoom(roomID, open);
                            SavantBus.shared.post(new RoomGarageOpenEvent(new Room(roomID), open));
                        }
                    }
                } else if (mDoorlockStates.contains(state)) {
                    String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        if (state.endsWith("RoomDoorLocksAreOpen")) {
                            boolean unlocked = stateUpdate.getBoolValue();
                            mEnvironmentalValues.addDoorlocksByRoom(roomID, unlocked);
                            SavantBus.shared.post(new RoomDoorlockOpenEvent(new Room(roomID), unlocked));
                        }
                    }
                } else if (mSecurityStates.contains(state)) {
                    String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        int value = stateUpdate.getIntValue();
                        mEnvironmentalValues.addSecurity(roomID, value);
                        SavantBus.shared.post(new SecurityStateEvent(new Room(roomID), value));
                    }
                } else if (mEnergyStates.contains(state)) {
                    String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        float value = stateUpdate.getFloatValue();
                        mEnvironmentalValues.addEnergy(roomID, value);
                        SavantBus.shared.post(new EnergyStateEvent(new Room(roomID), value));
                    }
                } else if (mVolumeStates.contains(state)) {
                    // Volume events carry the VolumeValues holder along with the new level.
                    String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        int volume = stateUpdate.getIntValue();
                        mVolumeValues.addVolume(roomID, volume);
                        SavantBus.shared.post(new VolumeValueStateEvent(new Room(roomID), mVolumeValues, volume));
                    }
                } else if (mGroupVolumeStates.contains(state)) {
                    String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        int volume = stateUpdate.getIntValue();
                        mVolumeValues.addGroupVolume(roomID, volume);
                        SavantBus.shared.post(new GroupVolumeValueStateEvent(new Room(roomID), mVolumeValues, volume));
                    }
                } else if (mVolumeCapabilityStates.contains(state)) {
                    // The stored value is the negation of RelativeVolumeOnly, for example true
                    // arrives as false.
                    String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        boolean totalVolumeAvailable = !stateUpdate.getBoolValue();
                        mVolumeValues.addDiscrete(roomID, totalVolumeAvailable);
                        SavantBus.shared.post(new DiscreteAvailableStateEvent(new Room(roomID), mVolumeValues, totalVolumeAvailable));
                    }
                } else if (mMuteStates.contains(state)) {
                    String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        boolean value = stateUpdate.getBoolValue();
                        mVolumeValues.addMute(roomID, value);
                        SavantBus.shared.post(new MuteStateEvent(new Room(roomID), mVolumeValues, value));
                    }
                } else if (mOSDStates.contains(state)) {
                    // The room is the second segment of osd.<room>.control.IsRouteReachable; the
                    // update is applied only when it names the current room.
                    String[] keys = stateUpdate.state.split("\\.");
                    String roomID = keys.length > 1 ? keys[1] : "";
                    if (mRoomID != null ? roomID.equals(mRoomID) : false) {
                        boolean value = stateUpdate.getBoolValue();
                        mOSDValues.addOSD(value);
                        SavantBus.shared.post(new OSDReachableStateEvent(value));
                    }
                } else if (mServiceHistoryStates.contains(state)) {
                    List<Service> allServices;
                    List<Service> displayServices;

                    // The room is the third segment of dis.dashboard.<room>.RecentServices.
                    String[] roomKeys = state.split("\\.");
                    String roomID = roomKeys[2];
                    if (roomID != null) {
                        try {
                            List<Map<Object, Object>> source = (List<Map<Object, Object>>) stateUpdate.value;
                            allServices = Service.fromList(source);

                            displayServices = new ArrayList<Service>();
                            // With an empty blacklist the display list is a plain copy of all
                            // services.
                            if (!mBlacklistServices.isEmpty()) {
                                for (Service service : allServices) {
                                    if (!mBlacklistServices.contains(service.serviceID)) {
                                        displayServices.add(service);
                                    }
                                }
                            } else {
                                displayServices.addAll(allServices);
                            }
                        } catch (Exception e) {
                            // Any decoding error empties both lists, so listeners get an empty
                            // history instead of a stale one.
                            Log.w(TAG, "Error decoding service history: " + e);
                            allServices = new ArrayList<Service>();
                            displayServices = new ArrayList<Service>();
                        }
                        // Always add room history to list even if everything is blocked
                        mServiceValues.setRoomServiceHistory(roomID, allServices);
                        // The event carries only the non-blacklisted services.
                        SavantBus.shared.post(new ServiceHistoryStateEvent(new Room(roomID), displayServices));
                    }
                } else if (mSleepTimer.contains(state)) {
                    // Sleep timer values are stored under a Room built from the scope and
                    // announced with a separate Room instance.
                    String roomID = stateUpdate.getStateScope();
                    if (roomID != null) {
                        if (state.contains("SleepTimerActive")) {
                            boolean active = stateUpdate.getBoolValue();
                            mEnvironmentalValues.addSleepTimerActiveByRoom(new Room(roomID), active);
                            SavantBus.shared.post(new SleepTimerIsActiveEvent(new Room(roomID), active));
                        } else if (state.contains("SleepTimerRemainingTime")) {
                            String remainingTime = stateUpdate.getStringValue();
                            mEnvironmentalValues.addSleepTimerRemainingByRoom(new Room(roomID), remainingTime);
                            SavantBus.shared.post(new SleepTimerRemainingTimeEvent(new Room(roomID), remainingTime));
                        }
                    }
                } else if (mFavoritesHistoryStates.contains(state)) {
                    // Each history entry contributes its argument as the channel number and its
                    // serviceID as the service type.
                    List<SavantFavoriteChannel.Channel> channels = new ArrayList<>();

                    List<Map<String, String>> generalList = (List<Map<String, String>>) stateUpdate.value;

                    for (Map<String, String> item : generalList) {
                        SavantFavoriteChannel.Channel channel = new SavantFavoriteChannel.Channel();
                        channel.channelNum = item.get("argument");
                        channel.svcType = item.get("serviceID");
                        channels.add(channel);
                    }
                    // The global key sets the global order and posts with a null room; the
                    // per-room key is filed under the current mRoom.
                    if (state.equals("dis.dashboard.RecentFavorites")) {
                        mFavoriteChannelValues.setOrderedList(channels, null);
                        // Global
                        SavantBus.shared.post(new FavoriteHistoryStateEvent(null, mFavoriteChannelValues));
                    } else {
                        mFavoriteChannelValues.setOrderedList(channels, mRoom);
                        SavantBus.shared.post(new FavoriteHistoryStateEvent(mRoom, mFavoriteChannelValues));
                    }
                } else if (hostIPAddressStates.contains(state)) {
                    // Only cached; no event is posted for the IP address.
                    mGlobalValues.setHostIPAddress(stateUpdate.getStringValue());
                } else if (mGlobalStates.contains(state)) {
                    // Each case stores the value in GlobalValues and, for most keys, posts the
                    // matching event carrying the holder.
                    switch (state) {
                        case "global.BrightnessLevel":
                            int brightness = stateUpdate.getIntValue();
                            mGlobalValues.setGlobalBrightnessLevel(brightness);
                            SavantBus.shared.post(new GlobalBrightnessEvent(mGlobalValues));
                            break;

                        case "global.LightsAreOn":
                            boolean lightStatus = stateUpdate.getBoolValue();
                            mGlobalValues.setGlobalLightStatus(lightStatus);
                            SavantBus.shared.post(new GlobalLightStatusEvent(mGlobalValues));
                            break;

                        case "global.CurrentTemperature":
                            String temp = stateUpdate.getStringValue();
                            mGlobalValues.setGlobalTemperature(temp);

                            SavantBus.shared.post(new GlobalTemperatureEvent(mGlobalValues));
                            break;

                        case "global.FansAreOn":
                            boolean fanStatus = stateUpdate.getBoolValue();
                            mGlobalValues.setGlobalFanStatus(fanStatus);
                            SavantBus.shared.post(new GlobalFanStatusEvent(mGlobalValues));
                            break;

                        case "global.ShadesAreOpen":
                            boolean shadeStatus = stateUpdate.getBoolValue();
                            mGlobalValues.setGlobalShadeStatus(shadeStatus);
                            SavantBus.shared.post(new GlobalShadeStatusEvent(mGlobalValues));
                            break;

                        case "global.GarageDoorsAreOpen":
                            boolean garageStatus = stateUpdate.getBoolValue();
                            mGlobalValues.setGlobalGarageOpen(garageStatus);
                            SavantBus.shared.post(new GlobalGarageOpenEvent(mGlobalValues));
                            break;

                        // Sunset, sunrise and time zone are stored without an event.
                        case "global.Sunset":
                            String sunsetStatus = stateUpdate.getStringValue();
                            mGlobalValues.setGlobalSunset(sunsetStatus);
                            break;

                        case "global.Sunrise":
                            String sunRiseStatus = stateUpdate.getStringValue();
                            mGlobalValues.setGlobalSunrise(sunRiseStatus);
                            break;

                        case "global.TimeZone":
                            String timeZoneStatus = stateUpdate.getStringValue();
                            mGlobalValues.setGlobalTimeZone(timeZoneStatus);
                            break;

                        case "global.DoorLocksAreOpen":
                            boolean doorStatus = stateUpdate.getBoolValue();
                            mGlobalValues.setGlobalDoorUnlocked(doorStatus);
                            SavantBus.shared.post(new GlobalDoorlockOpenEvent(mGlobalValues));
                            break;

                        case "global.UpdateNeedsScheduling":
                            boolean otaNeedsScheduling = stateUpdate.getBoolValue();
                            mGlobalValues.setHostOTAScheduleNeeded(otaNeedsScheduling);
                            // Code 0 marks a host scheduling update; component scheduling below
                            // posts 1.
                            SavantBus.shared.post(new OTAScheduleUpdateEvent(mGlobalValues, 0));
                            break;

                        // No value is stored; the event only signals that the user list changed.
                        case "global.lastUserUpdate":
                            SavantBus.shared.post(new UserListUpdateEvent());
                            break;

                        case "global.lastUnconfiguredDeviceUpdate":
                            SavantBus.shared.post(new LastUnConfiguredDeviceUpdateEvent(mGlobalValues));
                            break;

                        case "global.lastConfiguredDeviceUpdate":
                            SavantBus.shared.post(new LastConfiguredDeviceUpdateEvent(mGlobalValues));
                            break;

                        case "ota.UpdateActive":
                            boolean otaActive = stateUpdate.getBoolValue();
                            mGlobalValues.setComponentsOTAActive(otaActive);
                            SavantBus.shared.post(new OTAComponentStatusEvent(mGlobalValues));
                            break;

                        // The value is a comma-separated component ID list. Empty pieces are
                        // dropped, so a,,b gives [a, b] and an empty string gives an empty list; a
                        // null value stores null.
                        case "ota.UpdateNeedsScheduling":
                            String list = stateUpdate.getStringValue();
                            List<String> listIDs = null;
                            if (list!= null){
                                String [] IDs = list.split(",");
                                if (IDs.length>0){
                                    listIDs = new ArrayList<>();
                                    for (String ID : IDs){
                                        if (!TextUtils.isEmpty(ID)){
                                            listIDs.add(ID);
                                        }
                                    }
                                }
                            }

                            mGlobalValues.setOTAComponentIds(listIDs);
                            SavantBus.shared.post(new OTAScheduleUpdateEvent(mGlobalValues,1));
                            break;

                        case "global.OOBEHostOTAStatus":
                            String status = stateUpdate.getStringValue();
                            mGlobalValues.setHostOTAStatus(status);
                            SavantBus.shared.post(new OTAHostStatusEvent(mGlobalValues));
                            break;

                        case "global.OOBEDownloadProgress":
                            int progress = stateUpdate.getIntValue();
                            mGlobalValues.setHostOTADownloadProgress(progress);
                            SavantBus.shared.post(new OTAHostDownloadProgressEvent(mGlobalValues));
                            break;

                        // Parses the value as JSON; malformed or null input is logged and the
                        // cached list becomes null, and the event is still posted.
                        case "global.SonosGroups":
                            List<SonosGroup> Sonos = null;
                            try {
                                JSONObject sonosJson = new JSONObject(stateUpdate.getStringValue());
                                Sonos = SonosGroup.parseSonosGroups(sonosJson);
                            } catch (JSONException | NullPointerException e) {
                                Log.w(TAG, "Malformed Sonos group values");
                            }

                            mGlobalValues.setSonosGroups(Sonos);
                            SavantBus.shared.post(new SonosGroupUpdateEvent(mGlobalValues));
                            break;

                        case "global.restoreInProgress":
                            boolean isRestoreInProgress = stateUpdate.getBoolValue();
                            mGlobalValues.setRestoreInProgress(isRestoreInProgress);
                            SavantBus.shared.post(new HomeRestoreUpdateEvent(mGlobalValues));
                            break;

                        case "global.SystemStatusLight":
                            int systemStatus = stateUpdate.getIntValue();
                            mGlobalValues.setGlobalHostStatus(systemStatus);
                            SavantBus.shared.post(new GlobalHostStatusEvent(mGlobalValues));
                            break;
                        // The value is cast to a map and copied into the holder; no event is
                        // posted.
                        case "dis.hvacSchedule.SchedulerSettings":
                            Object hvacSettings = stateUpdate.value;
                            mGlobalValues.setClimateSchedulerSettings((Map<String, Object>) hvacSettings);
                            break;
                        case "global.TrueImageDefinitions":
                            List<TrueImageDefinition> definitions = null;
                            try {
                                JSONObject definitionsJson = new JSONObject(stateUpdate.getStringValue());
                                definitions = TrueImageDefinition.parseTrueImageDefinitions(definitionsJson);
                            } catch (JSONException | NullPointerException e) {
                                Log.w(TAG, "Malformed TrueImage definitions");
                            }
                            // The cached definitions are replaced only by a non-empty parse
                            // result, so a bad update keeps the previous list and posts nothing.
                            if (definitions != null && !definitions.isEmpty()) {
                                trueImageValues.setTrueImageDefinitions(definitions);
                                SavantBus.shared.post(new TrueImageDefinitionsUpdateEvent(trueImageValues));
                            }
                            break;

                        case "dis.dashboard.FetchSceneButtons":
                            List<KeyPadRoomDefinition> keyPadDefinitions = null;
                            try {
                                // Only the Rooms entry of the value is parsed, together with the
                                // known room IDs; only a null pointer failure is caught.
                                Map<String, Object> sceneButtons = (HashMap<String, Object>) stateUpdate.value;
                                JSONObject sceneButtonsJson = new JSONObject((Map<String, Object>) sceneButtons.get("Rooms"));
                                keyPadDefinitions = KeyPadRoomDefinition.parseKeyPadRoomDefinition(sceneButtonsJson, getAllRoomIds());
                            } catch (NullPointerException e) {
                                Log.w(TAG, "Malformed KeyPadRoomDefinition definitions");
                            }

                            if (keyPadDefinitions != null && !keyPadDefinitions.isEmpty()) {
                                mGlobalValues.setKeyPadRoomDefinitions(keyPadDefinitions);
                                SavantBus.shared.post(new KeyPadRoomUpdateEvent(mGlobalValues));
                            }
                            break;

                        case "global.RemoteUpdateCheck":
                            // Any nonzero value opens the install window.
                            SavantBus.shared.post(new InstallWindowEvent(stateUpdate.getIntValue() != 0));
                            break;

                        case "cloud.VideoStorage":
                            try {
                                // Any parse failure is logged and leaves both cache and listeners
                                // untouched.
                                CloudVideoStorage info = CloudVideoStorage.parseCloudVideoStorage(stateUpdate.getStringValue());
                                mGlobalValues.setCloudVideoStorage(info);
                                SavantBus.shared.post(new CloudVideoStorageStatusEvent(info));
                            } catch (Exception e) {
                                Log.w(TAG, "Malformed cloud video storage data", e);
                            }
                            break;

                        // The full list is cached for getAllServiceHistory, and the event gets the
                        // blacklist-filtered copy with a null room to mark it global.
                        case "dis.dashboard.RecentServices":
                            List<Service> allServices;
                            List<Service> displayServices;

                            try {
                                List<Map<Object, Object>> source = (List<Map<Object, Object>>) stateUpdate.value;
                                allServices = Service.fromList(source);

                                displayServices = new ArrayList<Service>();
                                if (!mBlacklistServices.isEmpty()) {
                                    for (Service service : allServices) {
                                        if (!mBlacklistServices.contains(service.serviceID)) {
                                            displayServices.add(service);
                                        }
                                    }
                                } else {
                                    displayServices.addAll(allServices);
                                }
                            } catch (Exception e) {
                                Log.w(TAG, "Error decoding service history: " + e);
                                allServices = new ArrayList<Service>();
                                displayServices = new ArrayList<Service>();
                            }

                            // Always add full list of services, with or without blacklist filtering
                            mServiceValues.setAllServiceHistory(allServices);
                            SavantBus.shared.post(new ServiceHistoryStateEvent(null, displayServices));
                            break;

                        // Keys without a fixed case: this component's NeedsOOBEUpdate flag and the
                        // two per-vendor OAuth keys.
                        default:
                            String identifier = mSavantControl.getRemoteComponentId();
                            String stateWithIdentifier = "ota." + identifier + ".NeedsOOBEUpdate";
                            if (TextUtils.equals(state, stateWithIdentifier)) {
                                mGlobalValues.setNeedsOOBEUpdate(stateUpdate.getBoolValue());
                                SavantBus.shared.post(new NeedsOOBEUpdateEvent(mGlobalValues));
                            } else if (state.startsWith("authorized.") || state.startsWith("global.oauth.")) {
                                // Both OAuth key forms store the same boolean flag under the
                                // vendor name.
                                final String[] split = state.split("\\.");
                                final String vendor;

                                // Data from different keys have different structures.
                                if (state.startsWith("authorized."))
                                    vendor = split[1]; // authorized.vendor
                                else
                                    vendor = split[2]; // global.oauth.vendor

                                mGlobalValues.setVendorAuthorized(vendor, stateUpdate.getBoolValue());
                                SavantBus.shared.post(new OAuthAuthorizedEvent(vendor, stateUpdate.getBoolValue(), mGlobalValues));
                            }
                    }
                } else if (mActiveContentStates.contains(state)) {
                    // A null value removes the cached entry; listeners get the raw update either
                    // way.
                    if (stateUpdate.value != null) {
                        mContentStateMap.put(state, stateUpdate.value);
                    } else {
                        // explicit removal
                        mContentStateMap.remove(state);
                    }
                    SavantBus.shared.post(new ContentStateEvent(stateUpdate));
                } else if (mAllContentStates.contains(state)) {
                    if (stateUpdate.value != null) {
                        mContentStateMap.put(state, stateUpdate.value);
                    } else {
                        // explicit removal
                        mContentStateMap.remove(state);
                    }
                } else if(mDebugStates.contains(state)) {
                    // The wake test string is passed on as is.
                    switch (state) {
                        case "debug.remoteWakeTest":

                            String data = stateUpdate.getStringValue();
                            SavantBus.shared.post(new WakeSignalEvent(data));
                            break;
                    }
                }
            }
        }
    }


}
