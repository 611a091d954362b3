/*
 * Keeps one app-wide link to a home's host, choosing among a Bluetooth gateway, a local IP host
 * found by discovery and a remote cloud URL, and offers send, state-registration and file-transfer
 * calls over whichever SavantConnection is live. connectToSystem or loadPreviousConnection split
 * the chosen home into local, cloud and gateway copies. The inner ConnectionManger then walks
 * those targets in tryNextHost and tryConnection, retrying on a Handler after each failure. When a
 * connection reports onConnect, it either downloads a new configuration or calls systemReady,
 * which loads the saved UI manifest and custom screens, builds SavantData, sends a stored request
 * and starts StatusReporter. Connection callbacks become SavantBus events or Rx subject emissions,
 * and disconnect detaches listeners and sets disconnectCalled, which many callbacks check before
 * posting.
 */
package com.selrono.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.selrono.BaseSavantComponent;
import com.selrono.Savant;
import com.selrono.analytics.AnalyticEvent;
import com.selrono.control.credentialstorage.CredentialStorage;
import com.selrono.control.credentialstorage.CredentialStorageManager;
import com.selrono.control.events.SavantBus;
import com.selrono.control.events.camera.CameraUpdateEvent;
import com.selrono.control.events.dcm.DynamicColorManagerEvent;
import com.selrono.control.events.dis.DISResultsUpdateEvent;
import com.selrono.control.events.homes.HomeDiscoveryEvent;
import com.selrono.control.events.lighting.TrueImageUnlockDeviceStatusEvent;
import com.selrono.control.events.logs.LogsRequestedEvent;
import com.selrono.control.events.mci.MCINotificationEvent;
import com.selrono.control.events.media.MediaResultEvent;
import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent;
import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent;
import com.selrono.control.events.systemstatus.HomeConnectionStartEvent;
import com.selrono.control.events.systemstatus.HomeDownloadEvent;
import com.selrono.control.events.systemstatus.HomePermissionUpdateEvent;
import com.selrono.control.events.systemstatus.TransportFailureEvent;
import com.selrono.control.events.time.HostTimeEvent;
import com.selrono.control.events.transfer.FileDownloadEvent;
import com.selrono.control.events.transfer.FileUploadEvent;
import com.selrono.control.events.transfer.LogUploadEvent;
import com.selrono.control.events.user.UserListResponseEvent;
import com.selrono.control.events.version.NewVersionEvent;
import com.selrono.control.events.webrtc.WebRTCAnswerEvent;
import com.selrono.control.messaging.SimpleMessage;
import com.selrono.control.utility.JSONLoader;
import com.selrono.core.cloud.SavantAccessRequest;
import com.selrono.core.cloud.SavantCloud;
import com.selrono.core.cloud.SavantRestUtils;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.connection.ConnectionDevice;
import com.selrono.core.connection.SavantConnection;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.connection.bluetooth.Gateway;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.UIManifest;
import com.selrono.core.data.customscreens.SavantCustomScreenData;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.simulation.SavantStateSimulator;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantDiscovery;
import com.selrono.core.discovery.SavantHome;
import com.selrono.logger.SavantLog;
import com.selrono.logs.BaseLogger;
import com.selrono.logs.DeviceBasedLogger;
import com.selrono.logs.LogThrottler;
import com.squareup.otto.Subscribe;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the connection's state, media, DIS, version, room, user, color-manager and TrueImage
 * listener, wired up by tryConnection for each new SavantConnection, and as the discovery
 * probe-cycle listener registered in the constructor. The remaining connection callbacks (status,
 * transfers, auth, host info, time, camera, WebRTC, MCI, log requests) are handled by the inner
 * ConnectionManger.
 */
public class SavantControl extends BaseSavantComponent implements SavantConnection.StateListener, SavantConnection.MediaResultListener,
    SavantDiscovery.ProbeCycleListener, SavantConnection.DisResultsListener, SavantConnection.VersionResponseListener,
    SavantConnection.RoomAssociationListener, SavantConnection.UserResponseListener, SavantConnection.DynamicColorManagerListener,
    SavantConnection.TrueImageUnlockDeviceStatusUpdateListener {
    private static final String TAG = "SavantControl";

    /**
     * Serves as both the transport being attempted (ConnectionManger.mTargetState) and the one
     * actually reached (mState); onConnect copies the target into the state, and tryNextHost moves
     * the target from gateway or local on to remote.
     */
    public enum ConnectionState {
        NOT_CONNECTED, CONNECTED_LOCAL, CONNECTED_REMOTE, CONNECTED_GATEWAY
    }

    // Listener to handle found uberhomes.
    public interface UberHomeListener {
        /**
         * Called by fetchUserHomes with the parsed homes and access requests, or with null for
         * both when the cloud request fails.
         */
        void onUberHomesResponse(List<SavantHome> homes, List<SavantAccessRequest> requests);
    }

    /**
     * Milliseconds before checkCloudHomes queries the cloud again while the target home has been
     * found neither locally nor in the cloud and no connection target exists.
     */
    private static final int HOME_CLOUD_RETRY_DELAY = 5000;
    /**
     * Milliseconds retryConnection waits before its runnable continues the target cycle or starts
     * a fresh search.
     */
    private static final int HOME_RETRY_DELAY = 1000;
    /**
     * 15000 ms, used both as the interval between StatusReporter device reports and as the
     * lifetime of a stored pending message in startPendingExpiry.
     */
    private static final int HOME_PEAK_DELAY = 15000;

    /**
     * Created once by shared(Context); shared() returns null until that has run with a non-null
     * context.
     */
    private static SavantControl mSharedInstance = null;

    /**
     * Held weakly, so tryConnection skips an attempt and systemReady skips building SavantData
     * once the context has been collected.
     */
    private WeakReference<Context> mContextRef;
    private ConnectivityManager mConnectivity;
    private SavantDiscovery mDiscovery;
    private SavantCloud mCloud;
    private SavantData mData;
    /**
     * Returned by getData in place of mData while mDemoMode is true, and its state simulator
     * receives sends and registrations in demo mode.
     */
    private SavantData mDemoData;

    /**
     * Owns the attempt loop, retry timers and the connected and target states; created in the
     * constructor, where it immediately loads the saved home.
     */
    private ConnectionManger mConnectionManager;
    private StatusReporter mStatusReporter;
    /**
     * Replaced, or recycled through reuseOrNew, by tryConnection on each attempt; disconnect
     * clears its listeners and disconnects it but leaves the reference assigned.
     */
    private SavantConnection mConnection;
    private ConnectionDevice mConnDevice;
    /**
     * Its presence alone makes isGatewayEnabled true, which puts the gateway first in tryNextHost,
     * lets tryConnection skip its host-name checks and stops the cloud fallback in
     * onCredentialRequest.
     */
    private Gateway mGateway;
    private boolean mDemoMode = false;
    /**
     * mUserBrowsing comes from startHomeBrowse, mConnectionBrowsing from handleBrowse; each stop
     * path calls stopBrowse on discovery only when the other flag is false, so one reason to
     * browse does not end the other.
     */
    private boolean mUserBrowsing;
    private boolean mConnectionBrowsing;
    private boolean mIPControlEnabled = true;
    /**
     * Loaded from the saved home in loadInfo and cleared on connect and disconnect;
     * checkBrowseResults falls back to it for the discovered home's credential setting when
     * neither a local nor a cloud copy exists.
     */
    private boolean mUseCloudCreds;
    /**
     * When this is 1 and isSleeping is true, systemReady puts the new connection to sleep instead
     * of starting status reports.
     */
    private int mSleepPolicy;
    /**
     * Credentials that arrived in tryCredentials while the auth challenge was being posted;
     * onAccountRemoved replays them once the lock is released, and disconnect clears the user and
     * password.
     */
    private boolean isPinToTryNext;
    private boolean isVaultEnabled;
    /**
     * Filled from stored credentials in onCredentialRequest and from the connection in
     * systemReady; getHostHeaders passes both to SavantRestUtils.getAuthHeaders when credentials
     * are requested.
     */
    public String hostToken;
    public String hostSecretKey;
    /**
     * Set by setMarketType and passed to getAuthHeaders in getHostHeaders whether or not
     * credentials are included.
     */
    private String marketType;
    private String passToTryNext;
    private String userToTryNext;
    /**
     * Access requests from the last getUberHomes response; getHomeList attaches each one to the
     * discovered home with the same host UID.
     */
    private List<SavantAccessRequest> mAccessRequests;
    /**
     * Public device readings that callers set directly; StatusReporter copies them into every
     * DeviceStatus it sends.
     */
    public String room;
    public String wifiSSID;
    public int wifiStrength;
    public int wifiLevel;
    public int batteryLevel;
    public boolean isAwake;

    // Demo home that was connected
    private SavantHome mDemoHome;
    // Home that was connected via IP
    private SavantHome mLocalHome;
    // Home that was connected via Cloud Rest
    private SavantHome mCloudHome;
    // Home that is connected via Bluetooth Gateway
    private SavantHome mGatewayHome;
    // Cloud home found while a connection attempt was already underway
    private SavantHome mPendingCloudHome;

    /**
     * Homes from the last getUberHomes response; getHomeList clears it when the cloud user is
     * logged out and merges it with discovered homes otherwise.
     */
    private List<SavantHome> mCloudHomes;
    /**
     * Gates the remote target: shouldFindHost counts mCloudHome only while this is true, and
     * tryNextHost tries the cloud after the local target only when it is set. connectToSystem and
     * every probe cycle set it to true.
     */
    private boolean mShouldTryCloud;
    /**
     * Host UID of the target home; it keys the manifest and custom-screen directories, the
     * discovery lookup in checkBrowseResults and the cloud match in checkCloudHomes, and onConnect
     * replaces it with the UID the connected host reports.
     */
    private String mSystemUID;
    private String mHomeID;
    private String mSystemName;
    /**
     * Reset to 0 at the start of each checkCloudHomes and on disconnect; set to the matching cloud
     * home's accessDisableReason when that home has no cloud connection.
     */
    private int mcloudDisableReason;
    private Calendar mHostTime;
    private String mStartRoom;
    /**
     * Permissions reported by the last ready connection; systemReady compares them with the stored
     * ones to decide whether to save them and post HomePermissionUpdateEvent.
     */
    private SavantPermissions mPermissions;
    /**
     * Set by disconnect and cleared by connectToSystem and loadPreviousConnection; while set,
     * shouldFindHost returns false, which ends the retry loop, and many callbacks drop their
     * events.
     */
    private boolean disconnectCalled;
    /**
     * When true, a request that cannot be sent while disconnected is stored and resent by
     * systemReady; nothing in this class turns it off.
     */
    boolean mShouldSendPending = true;
    /**
     * Full state names, including any dis.app prefix, from every registerStates call, so
     * reregisterStates can replay them after a reconnect; cleared when a home is chosen or
     * reloaded.
     */
    Set<String> mRegisteredStates;
    /**
     * Holds one request at a time; a newer storable request replaces it, and startPendingExpiry
     * drops it after HOME_PEAK_DELAY unless the connection becomes ready first.
     */
    SavantMessages.MessageBase mPendingMessage;
    /**
     * Batch of service requests that systemReady sends in one sendServiceRequests call; when it is
     * non-empty it takes precedence over mPendingMessage.
     */
    List<SavantMessages.ServiceRequest> mPendingRequestList;
    boolean mIsSleeping;
    /**
     * True from the start of a connection attempt through its retries until systemReady or
     * disconnect; handleProbeCycle uses it to restart an attempt that stalled without an error.
     */
    private boolean mIsTryingToConnect;
    /**
     * Receives every StateUpdate forwarded by onStateUpdate; being a HashSet, adding the same
     * listener twice keeps one entry.
     */
    Set<SavantConnection.StateListener> mStateObservers;
    Runnable mPendingExpiry;
    /**
     * User whose credentials were last sent; getCurrentUser returns it only once the manager is
     * ready.
     */
    private SavantUser mCurrentUser;
    /**
     * mSystemManifestUID and mSystemManifestLastModified record which file and timestamp
     * mSystemManifest was parsed from, letting loadSystemManifest skip re-parsing when both still
     * match.
     */
    private UIManifest mSystemManifest;
    private long mSystemManifestLastModified;
    private String mSystemManifestUID;
    private SavantCustomScreenData mCustomScreenData;
    /**
     * Created on the constructing thread, so the retry, cloud re-query, expiry, status and
     * upload-notification runnables all run on that thread's looper.
     */
    private Handler mHandler;
    /**
     * Room reported through onRoomAssociated; getAssociatedRoom hands it to setupSystem outside
     * demo mode.
     */
    private Room roomAssociated;
    private Room mDemoAssociatedRoom;
    /**
     * Both throttlers are assigned only through their setters; disconnectLogThrottler is printed
     * through by StatusReporter.stop, tryNextHost and onError, so it has to be set before a
     * connection attempt or disconnect.
     */
    public LogThrottler mJPEGLogThrottler;
    public LogThrottler disconnectLogThrottler;
    /**
     * Fed by onCameraUpdate; as a PublishSubject it keeps no history, so a new subscriber sees
     * only frames that arrive after it subscribes.
     */
    private PublishSubject<CameraUpdateEvent> mCloudCameraStreamObs;
    /**
     * Keeps the last lock status, so getTrueImageUnlockDeviceStatus can read it and new
     * subscribers receive it at once.
     */
    private BehaviorSubject<TrueImageUnlockDeviceStatusEvent> trueImageUnlockDeviceStateObs;
    /**
     * Stores the saved home, per-home credentials, cloud user and permissions; the constructor
     * creates it before ConnectionManger because that constructor reads the saved home from it.
     */
    CredentialStorage mCredentialStorage ;
    /**
     * onStateUpdate prints through the deviceBasedLogger of Savant.control, so that logger has to
     * be assigned before state updates arrive.
     */
    public DeviceBasedLogger deviceBasedLogger;

    /**
     * With a null context nothing is created and only the field initializers apply, so the
     * instance is unusable. The Handler is bound to the calling thread's looper, and storage is
     * built before ConnectionManger, whose constructor loads the saved home from it.
     */
    public SavantControl(Context context) {
        if (context != null) {
            mHandler = new Handler();
            mCloudCameraStreamObs = PublishSubject.create();
            trueImageUnlockDeviceStateObs = BehaviorSubject.create();
            mCredentialStorage = CredentialStorageManager.createStorage(context);
            mStateObservers = new HashSet<>();
            mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            mContextRef = new WeakReference<>(context);
            mDiscovery = SavantDiscovery.getInstance(context);
            mDiscovery.setProbeCycleListener(this);
            mCloud = new SavantCloud();
            mConnectionManager = new ConnectionManger();
            mStatusReporter = new StatusReporter();
            mRegisteredStates = new HashSet<>();
            Log.d(TAG, "New SavantControl instance");
        } else {
            Log.e(TAG, "Need Context to create valid SavantControl!");
        }
    }

    /**
     * Creates the singleton the first time a non-null context is given; later calls ignore the
     * context. With a null context and no instance yet it logs and returns null.
     */
    public static SavantControl shared(Context context) {
        if (mSharedInstance == null) {
            if (context != null) {
                mSharedInstance = new SavantControl(context);
            } else {
                Log.e(TAG, "Need Context to create valid SavantControl!");
            }
        }
        return mSharedInstance;
    }

    /**
     * Returns null until shared(Context) has created the instance.
     */
    public static SavantControl shared() {
        return mSharedInstance;
    }

    /**
     * disconnect sets disconnectCalled, but loadPreviousConnection clears it again before
     * searching, so the saved home from the last saveInfo is reconnected.
     */
    public void reconnectToSystem() {
        disconnect();
        loadPreviousConnection();
    }

    /**
     * In demo mode nothing is contacted: the home and its UID are recorded and systemReady runs at
     * once with a forced update. The demo data receives the manifest and custom screens only after
     * systemReady has run.
     */
    public void connectToSystem(SavantHome home) {
        if (mDemoMode) {
            mDemoHome = home;
            disconnectCalled = false;
            mIsTryingToConnect = false;
            mSystemUID = home.hostUID;
            mConnectionManager.systemReady(true);
            mDemoData.setUIManifest(mSystemManifest);
            mDemoData.setCustomScreenData(mCustomScreenData);
            return;
        }

        // Everything below is the real connection path; state from a previous home is cleared
        // before the new one is split.
        mGatewayHome = null;
        disconnectCalled = false;
        mIsSleeping = false;
        mCurrentUser = null;
        mUseCloudCreds = false;
        mIsTryingToConnect = false;
        // Posted before any state is reset; the second argument is false here and true in
        // loadPreviousConnection.
        SavantBus.shared.post(new HomeConnectionStartEvent(home, false));

        // Cancels any scheduled retry or cloud re-query and clears ready and target state, so
        // timers from an earlier attempt do not run against the new home.
        mConnectionManager.reset();
        if (getData() != null) {
            getData().close();
        }
        if (!mDemoMode) {
            mData = null;
        }

        // A null home clears the local and cloud copies and starts no search; the state stays
        // NOT_CONNECTED from the reset above.
        if (home != null) {
            // Splitting comes first so mLocalHome, mCloudHome and mGatewayHome exist before
            // findBestHost checks shouldFindHost.
            splitHome(home);

            // start loading the connected home's saved data
            mSystemUID = home.hostUID;
            mHomeID = home.homeID;
            if (mSystemUID != null) {
                // Loads the files stored under the new UID; a missing manifest leaves
                // mSystemManifest null.
                loadSystemManifest();
                loadCustomScreens();
            }

            mSystemName = home.name;
            mHostTime = null;

            // States registered for the previous home are forgotten, so reregisterStates replays
            // nothing from it.
            mRegisteredStates.clear();

            // TODO:Support having a home that is cloud only. For now if its a cloud we
            //      try a local host connection.
            mShouldTryCloud = true;

            // Fire off host connection for it
            mIsTryingToConnect = true;
            // Passing true makes findBestHost query the cloud for this home before trying the
            // targets.
            mConnectionManager.findBestHost(true);
        } else {
            mLocalHome = null;
            mCloudHome = null;
        }
    }

    //split into local and cloud
    private void splitHome(SavantHome home) {
        // Without IP control no local or cloud copy is built here. A cloud home that is either not
        // locally available or allowed cloud control gets no local copy; for example isCloud true,
        // isLocallyAvailable true, allowCloudControl false still builds one. The discovered entry
        // for the UID is preferred over a copy of the passed home.
        if (isIPControlEnabled()) {
            // If it's already in the discovered list, we use that instead of the one that was selected
            // from the older list
            if (home.isCloud && (!home.isLocallyAvailable || home.allowCloudControl)) {
                mLocalHome = null;
            } else {
                SavantHome discoveredHome = mDiscovery.getHomeWithUID(home.hostUID);
                if (discoveredHome != null) {
                    mLocalHome = discoveredHome;
                } else {
                    mLocalHome = new SavantHome(home);
                    // A local-only copy still authenticates with cloud credentials when the chosen
                    // home came from the cloud.
                    mLocalHome.useCloudCredentials = home.isCloud;
                    mLocalHome.isCloud = false;
                    mLocalHome.isRemote = false;
                    mLocalHome.allowCloudControl = false;
                    mLocalHome.allowNotifications = home.allowNotifications;
                    mLocalHome.notificationsDisableReason = home.notificationsDisableReason;
                    mLocalHome.cellURL = null;
                }
            }

            // generate a copy of the home for a possible remote connection
            if (home.hasCloudConnection()) {
                // A separate remote copy is built with its cell URL applied and cloud credentials
                // turned on.
                mCloudHome = new SavantHome(home);
                mCloudHome.applyCellURL();
                mCloudHome.useCloudCredentials = true;
            } else {
                mCloudHome = null;
            }
        }

        // With a gateway, the existing mGatewayHome object is kept when present and only its UID,
        // home ID and name are replaced.
        if (isGatewayEnabled()) {
            if (mGatewayHome == null) {
                mGatewayHome = new SavantHome();
            }
            mGatewayHome.hostUID = home.hostUID;
            mGatewayHome.homeID = home.homeID;
            mGatewayHome.name = home.name;
        }
    }

    /**
     * Merges the copies into the record saveInfo persists. The local copy is the base; the cloud
     * copy supplies cell URL, OTA flag, cloud-control and notification fields, and a homeID when
     * the local one is null; any cloud copy marks the result cloud with cloud credentials. The
     * gateway copy is used only when neither exists, and null is returned when none of the three
     * is set.
     */
    private SavantHome generateCombinedHome() {
        SavantHome combined = null;

        if (mLocalHome != null) {
            combined = new SavantHome(mLocalHome);
        }

        if (mCloudHome != null) {
            if (combined == null) {
                combined = new SavantHome(mCloudHome);
            } else {
                combined.cellURL = mCloudHome.cellURL;
                combined.isOTAInProgress = mCloudHome.isOTAInProgress;
                if (combined.homeID == null) {
                    combined.homeID = mCloudHome.homeID;
                }

                combined.allowCloudControl = mCloudHome.allowCloudControl;
                combined.allowNotifications = mCloudHome.allowNotifications;
                combined.notificationsDisableReason = mCloudHome.notificationsDisableReason;
            }
            combined.isCloud = true;
            combined.useCloudCredentials = true;
        }

        if (mGatewayHome != null && combined == null) {
            combined = new SavantHome(mGatewayHome);
        }

        return combined;
    }

    /**
     * Calls loadInfo, which also overwrites mUseCloudCreds and, when a UID is saved, mSystemUID,
     * mHomeID and mSystemName.
     */
    public boolean hasPreviousConnection() {
        return mConnectionManager.loadInfo() != null;
    }

    public boolean isEthernetValid() {
        return mDiscovery.isEthernetValid();
    }

    /**
     * Resets connection state like connectToSystem, but takes the home from storage instead of a
     * caller, and returns true once a search or cloud query has started.
     */
    public boolean loadPreviousConnection() {
        Log.d(TAG, "Loading previous connection...");
        mIsTryingToConnect = false;
        disconnectCalled = false;
        mIsSleeping = false;
        mCurrentUser = null;

        mConnectionManager.reset();
        mUseCloudCreds = false;

        mLocalHome = null;
        mCloudHome = null;

        if (getData() != null) {
            getData().close();
        }
        if (!mDemoMode) {
            mData = null;
        }

        // loadInfo also sets mSystemUID from the saved home, so the manifest and custom-screen
        // loads below read that home's files.
        SavantHome home = mConnectionManager.loadInfo();
        if (home != null) {
            // The true argument marks this start as coming from the saved home; connectToSystem
            // posts false.
            SavantBus.shared.post(new HomeConnectionStartEvent(home, true));
            loadSystemManifest();
            loadCustomScreens();
            splitHome(home);

            mRegisteredStates.clear();
            // TODO:Support having a home that is cloud only. For now if its a cloud we
            //      try a local host connection.
            // Try the cloud if there is no valid wifi or the home was not reachable on the current SSID
            mShouldTryCloud = mShouldTryCloud || !mDiscovery.isWifiValid();
            // mShouldTryCloud stays true once set, and otherwise becomes true when Wi-Fi is not
            // valid or when wasReachableOnSSID returns false for the current SSID.
            mShouldTryCloud = mShouldTryCloud || !home.wasReachableOnSSID(mDiscovery.getWifiSSID());

            // Fire off host connection for it
            mIsTryingToConnect = true;
            // Without a target yet, the cloud is queried and a connection browse started, so a
            // later cloud match or discovery event can call findBestHost.
            if (mConnectionManager.shouldFindHost()) {
                mConnectionManager.findBestHost(true);
            } else {
                // If we dont have a local/remote/gateway connection settings yet,
                // check the cloud for an appropriate home here.
                mConnectionManager.checkCloudHomes();
                // handleBrowse starts browsing here because mSystemUID is set and the state is
                // NOT_CONNECTED after reset.
                mConnectionManager.handleBrowse();
            }
            // Returns false only when no home with a UID is saved.
            return true;
        } else {
            Log.d(TAG, "Failed to load previous system info. It is either not defined or invalid.");
        }
        return false;
    }

    /**
     * Updates the current system and the three per-transport copies; the current system is usually
     * one of those copies, so it may be set twice.
     */
    public void updateHomePostalCode(String postalCode) {
        SavantHome home = mConnectionManager.getCurrentSystem();

        // Update the current home and all the standard ones
        if(home != null) {
            home.postalCode = postalCode;
        }
        if(mLocalHome != null) {
            mLocalHome.postalCode = postalCode;
        }
        if(mCloudHome != null) {
            mCloudHome.postalCode = postalCode;
        }
        if(mGatewayHome != null) {
            mGatewayHome.postalCode = postalCode;
        }
    }

    public boolean isSleeping() {
        return mIsSleeping;
    }

    public ConnectionState getConnectionState() {
        return mConnectionManager != null ? mConnectionManager.getConnectionState() : ConnectionState.NOT_CONNECTED;
    }

    /**
     * In demo mode this reports connected regardless of state; otherwise a state other than
     * NOT_CONNECTED counts only until disconnect is called.
     */
    public boolean isConnectedToHome() {
        if (mDemoMode) {
            return true;
        }
        return getConnectionState() != ConnectionState.NOT_CONNECTED && !disconnectCalled;
    }

    public boolean hasCloudConnection() {
        return mCloudHome != null;
    }

    /**
     * Builds a new SavantHome from the manager's current system, which in demo mode is the demo
     * home.
     */
    public SavantHome getCurrentHome() {
        return new SavantHome(mConnectionManager.getCurrentSystem());
    }

    /**
     * True when the host reported configurationStatus 1 through onHostInfoUpdate.
     */
    public boolean isDirtyHome() {
        SavantHome home = getCurrentHome();
        return home != null && home.configurationStatus == 1;
    }

    public boolean isTryingToConnect() {
        return mIsTryingToConnect;
    }

    /**
     * Demo mode reports ready at once; otherwise readiness is set only at the end of systemReady.
     */
    public boolean isReady() {
        if (mDemoMode) {
            return true;
        }
        return mConnectionManager.isReady();
    }

    public boolean isRemote() {
        return mConnectionManager.getConnectionState() == ConnectionState.CONNECTED_REMOTE;
    }

    /**
     * Detaches every listener before disconnecting the socket, so its closing callbacks reach
     * nothing here, then stops retries, browsing and status reports, sets disconnectCalled and
     * drops any stored request and its timer.
     */
    public void disconnect() {
        userToTryNext = null;
        passToTryNext = null;
        mCurrentUser = null;
        mUseCloudCreds = false;
        mcloudDisableReason = 0;
        // Only real data is closed; any other case, including demo mode, just switches demo mode
        // off and leaves demo data open.
        if (!mDemoMode && mData != null) {
            mData.close();
            mData = null;
        } else {
            mDemoMode = false;
        }

        // The same listeners are cleared as tryConnection clears before replacing a connection,
        // but pending result listeners are not cleaned here.
        if (mConnection != null) {
            mConnection.setStatusListener(null);
            mConnection.setStateListener(null);
            mConnection.setMediaResultListener(null);
            mConnection.setStreamingCameraListener(null);
            mConnection.setAuthListener(null);
            mConnection.setHostInfoUpdateListener(null);
            mConnection.setDisResultsListener(null);
            mConnection.setVersionResponseListener(null);
            mConnection.setUserResponseListener(null);
            mConnection.setRoomAssociationListener(null);
            mConnection.setHostTimeListener(null);
            mConnection.setTrueImageUnlockDeviceStatusUpdateListener(null);
            mConnection.setSavantWebRTCDataListener(null);
            mConnection.setDynamicColorManagerListener(null);
            mConnection.setMciEventListener(null);
            mConnection.setLogRequestListener(null);
            mConnection.disconnect();
        }

        // stop also calls stopHomeBrowse, which clears mUserBrowsing, so a user browse does not
        // survive a disconnect.
        mConnectionManager.stop();
        mStatusReporter.stop();
        // From here shouldFindHost returns false until a new connect clears this flag, so a retry
        // runnable that still fires stops without connecting.
        disconnectCalled = true;
        if (mPendingExpiry != null) {
            mHandler.removeCallbacks(mPendingExpiry);
            mPendingExpiry = null;
        }
        mPendingMessage = null;
        mPendingRequestList = null;
        mIsTryingToConnect = false;
    }

    /**
     * Sends and saves the credentials as non-PIN; see the protected overload for the flow.
     */
    public boolean tryCredentials(String user, String password) {
        return tryCredentials(user, password, null, false, true);
    }

    /**
     * The third argument is forwarded as the PIN flag, and saving is requested in both public
     * overloads.
     */
    public boolean tryCredentials(String user, String password, boolean savePassword) {
        return tryCredentials(user, password, null, savePassword, true);
    }



    /**
     * Returns whether credentials were handed to the connection. While an auth challenge is being
     * posted they are parked for onAccountRemoved instead. Otherwise they are sent only when the
     * connection asks for authentication, and with save they are merged into the home's stored
     * credentials first, so they persist even if the reply wins the race. mCurrentUser is then
     * matched by id or email against the host's user list.
     */
    protected boolean tryCredentials(String user, String password, String hostToken, boolean isPinToTryNext, boolean save) {
        if (mConnectionManager.mSendAuthRequestLock) {
            userToTryNext = user;
            passToTryNext = password;
            // The parameter shadows the field of the same name, so this. is needed to park it.
            this.isPinToTryNext = isPinToTryNext;
            return false;
        }
        // The token itself is not logged, only whether it is set.
        Log.d(TAG, "Attempting authentication with credentials user=" + user + " token=" + (hostToken != null ? "<set>" : "null") + " saveCredentials=" + save);
        mCurrentUser = null;

        if (mConnection != null && mConnection.isAuthenticationNeeded()) {
            // We have the connection ask for credentials so add them to the list
            // early in case we fail. That way if they win the race then its still
            // saved in the credentials store. If we somehow fail later, it'll just
            // get cleared/updated whatever
            SavantHome home = getCurrentHome();
            // If there are provided local user credentials (i.e. no cloud creds), create them
            if (save && mCredentialStorage != null && home != null) {
                // Merges into any existing entry, so a stored host token or secret key stays
                // alongside the new user and password.
                JSONObject creds = mCredentialStorage.getSystemCredentials(home);
                if (creds == null) {
                    creds = new JSONObject();
                }

                // Each put has its own try so a failure on one key still lets the others be
                // stored; with org.json a null value removes that key, so a null password clears
                // the saved one.
                try {
                    creds.put("user", user);
                } catch (Exception e) {
                }
                try {
                    creds.put("password", password);
                } catch (Exception e) {
                }
                try {
                    creds.put("isPin", isPinToTryNext);
                } catch (Exception e) {
                }
                mCredentialStorage.putSystemCredentials(home, creds);
            }

            mConnection.tryCredentials(user, password, hostToken, isPinToTryNext);

            // A token-only login passes a null user, which leaves mCurrentUser null.
            if (user != null) {
                List<SavantUser> userList = getUserList();
                if (userList != null && userList.size() > 0) {
                    for (SavantUser cloudUser : userList) {
                        // && binds tighter than ||, so a user matches on a non-null equal id or on
                        // a non-null equal email.
                        if (cloudUser.id != null && cloudUser.id.equals(user) ||
                                cloudUser.email != null && cloudUser.email.equals(user)) {
                            mCurrentUser = new SavantUser(cloudUser);
                            break;
                        }
                    }
                }
                // With no matching entry, a stub user carrying only the id is kept so it can be
                // looked up later.
                if (mCurrentUser == null) {
                    // If we found no matching user, we can generate a dummy one with a some info set
                    // so that they can look it up later
                    mCurrentUser = new SavantUser();
                    mCurrentUser.id = user;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Compares with the password stored for the current home; returns false when no user is set,
     * no home or storage exists, or nothing is stored.
     */
    public boolean testCredentials(String password) {
        // Compare against the password saved for the current home.
        SavantHome home = getCurrentHome();
        if (mCurrentUser != null && home != null && mCredentialStorage != null) {
            JSONObject creds = mCredentialStorage.getSystemCredentials(home);
            if (creds != null) {
                String curPassword = creds.optString("password");
                if (curPassword != null) {
                    return TextUtils.equals(curPassword, password);
                }
            }
        }
        return false;
    }

    public void startHomeBrowse() {
        startHomeBrowse(null);
    }

    /**
     * Marks a user browse and clears earlier cloud results; with a logged-in cloud user it fetches
     * uber homes alongside local discovery. With IP control off only mUserBrowsing is set and the
     * listener is not called.
     */
    public void startHomeBrowse(final UberHomeListener listener) {
        mUserBrowsing = true;
        if (isIPControlEnabled()) {
            mCloudHomes = null;
            mAccessRequests = null;
            if (mCloud.isLoggedIn()) {
                fetchUserHomes(listener);
            }
            mDiscovery.startBrowse();
        }
    }

    /**
     * On success it stores the homes and access requests, then posts one HomeDiscoveryEvent per
     * cloud home with a UID: type 3 when discovery already lists that UID, and type 1 for a
     * cloud-only home.
     */
    private void fetchUserHomes(final UberHomeListener listener) {
        HomeRequest homeReq = new HomeRequest();
        homeReq.getUberHomes(mCloud.getUser(), new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<SavantHome> homes = SavantHome.fromJSONArray(response.optJSONArray("homes"));
                List<SavantAccessRequest> requests = SavantAccessRequest.fromJSONArray(response.optJSONArray("accessRequests"));
                // Taken from getHomeList before mCloudHomes is replaced, so it is built from the
                // previous cloud results, or from discovery alone after startHomeBrowse cleared
                // them.
                List<SavantHome> discoveredHomes = getHomeList();
                mCloudHomes = homes;
                mAccessRequests = requests;

                if (mCloudHomes != null) {
                    Map<String,SavantHome> discoveredMap = new HashMap<>();
                    for (SavantHome home : discoveredHomes) {
                        if (home.hostUID != null) {
                            discoveredMap.put(home.hostUID, home);
                        }
                    }

                    for (SavantHome home : mCloudHomes) {
                        if (home.hostUID != null) {
                            // Check if its a discovered host already
                            SavantHome discovered = discoveredMap.get(home.hostUID);
                            if (discovered != null) {
                                SavantBus.shared.post(new HomeDiscoveryEvent(3, home));
                            } else {
                                // notify of cloud only host found
                                SavantBus.shared.post(new HomeDiscoveryEvent(1, home));
                            }
                        }
                    }
                }

                // The listener receives the raw parsed lists, which may be null when the response
                // lacks either array.
                if (listener != null) {
                    listener.onUberHomesResponse(homes, requests);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, "getUberHomes failed responseCode=" + code + ", response=" + message);
                // Failure passes null for both lists and leaves the earlier results cleared by
                // startHomeBrowse.
                if (listener != null) {
                    listener.onUberHomesResponse(null, null);
                }
            }
        });

    }



    /**
     * Discovery keeps running while a connection browse needs it; only the user flag is cleared
     * then.
     */
    public void stopHomeBrowse() {
        if (!mConnectionBrowsing) {
            mDiscovery.stopBrowse();
        }
        mUserBrowsing = false;
    }

    /**
     * Builds the list shown to the user. Access requests are attached to the homes returned by
     * discovery. With cloud homes, each discovered home is copied and, when the cloud knows its
     * UID, marked cloud and locally available with the cloud fields taken over; cloud homes not
     * discovered are appended. Example: discovered {A, B} with cloud {B, C} gives A, merged B,
     * then C.
     */
    public List<SavantHome> getHomeList() {
        if (!mCloud.isLoggedIn()) {
            mCloudHomes = null;
        }

        List<SavantHome> combinedList = new ArrayList<>();
        List<SavantHome> discovered = mDiscovery.getHomeList();
        Map<String, SavantHome> hostUIDMap = new HashMap<String, SavantHome>();

        // The UID map is built only when there is cloud data to match against.
        if (mCloudHomes != null || mAccessRequests != null) {
            for (SavantHome home : discovered) {
                if (home.hostUID != null) {
                    hostUIDMap.put(home.hostUID, home);
                }
            }
        }

        if (mAccessRequests != null) {
            for (SavantAccessRequest request : mAccessRequests) {
                if (request.pendingHome != null && request.pendingHome.hostUID != null) {
                    SavantHome home = hostUIDMap.get(request.pendingHome.hostUID);
                    if (home != null) {
                        home.pendingAccessRequest = request;
                    }
                }
            }
        }

        // merge discovered list with cloud data
        if (mCloudHomes != null) {
            Map<String,SavantHome> cloudHomeMap = new HashMap<>();
            for (SavantHome home : mCloudHomes) {
                if (home.hostUID != null) {
                    cloudHomeMap.put(home.hostUID, home);
                }
            }

            // Discovered homes with a null UID are kept as plain copies but never merged.
            for (SavantHome home : discovered) {
                // Make new object to add combined or discovered host
                SavantHome combined = new SavantHome(home);
                if (home.hostUID != null) {
                    SavantHome cloudHome = cloudHomeMap.get(home.hostUID);
                    if (cloudHome != null) {
                        combined.isCloud = true;
                        combined.isLocallyAvailable = true;
                        combined.cellURL = cloudHome.cellURL;
                        combined.isOTAInProgress = cloudHome.isOTAInProgress;
                        combined.allowCloudControl = cloudHome.allowCloudControl;
                        combined.allowNotifications = cloudHome.allowNotifications;
                        combined.accessDisableReason = cloudHome.accessDisableReason;
                        combined.notificationsDisableReason = cloudHome.notificationsDisableReason;
                        combined.imageUrl = cloudHome.imageUrl;
                        combined.invitation = cloudHome.invitation;
                        combined.accessRequests = cloudHome.accessRequests;
                        combined.admins = cloudHome.admins;
                    }
                }
                combinedList.add(combined);
            }

            // Add in cloud only homes after we've joined up the discovered ones with the cloud.
            for (SavantHome home : mCloudHomes) {
                // Cloud homes with a null UID are left out of the result.
                if (home.hostUID != null && !hostUIDMap.containsKey(home.hostUID)) {
                    combinedList.add(home);
                }
            }
        } else {
            combinedList.addAll(discovered);
        }
        return combinedList;
    }

    public String getHomeID() {
        return mHomeID;
    }

    public String getHomeName() {
        return mSystemName;
    }

    public String getHostName() {
        return getCurrentHome() != null ? getCurrentHome().hostName : null;
    }

    public Calendar getHostTime() {
        return mHostTime;
    }

    public String getHostSecret() {
        return mConnection != null ? mConnection.getHostSecret() : null;
    }

    public List<SavantUser> getUserList() {
        return mConnection != null ? mConnection.getUserList() : null;
    }

    public void updateUserList(List<SavantUser> users) {
        if (mConnection != null) {
            mConnection.updateUserList(users);
        }
    }

    public String getRemoteComponentId() {
        return mConnection != null ? mConnection.getRemoteComponentId() : null;
    }

    /**
     * Demo mode and a missing connection both report feature level 1.
     */
    public int getFeatureLevel() {
        if (mConnection != null && !isDemoMode()) {
            return mConnection.getFeatureLevel();
        } else {
            return 1;
        }
    }

    /**
     * Return the current user that tried to log into the host. It is null until the
     * connection is ready.
     *
     * @return SavantUser the current user
     */
    public SavantUser getCurrentUser() {
        // Stays null until the manager is ready even after credentials were sent.
        return isReady() ? mCurrentUser : null;
    }

    /**
     * Does nothing until ready. The list is pushed into the connection, then mCurrentUser is
     * rebound by id to the matching entry of the list read back; with duplicate ids the last match
     * wins.
     */
    private void updateUsers(List<SavantUser> users) {
        if (isReady()) {
            updateUserList(users);
            if (mCurrentUser != null) {
                String username = mCurrentUser.id;
                List<SavantUser> cloudUsers = getUserList();
                for (SavantUser cloudUser : cloudUsers) {
                    if (cloudUser.id.equals(username)) {
                        mCurrentUser = cloudUser;
                    }
                }
            }
        }
    }

    public boolean isUserAdmin() {
        return mPermissions != null && mPermissions.admin;
    }

    public SavantPermissions getPermissions() {
        return mPermissions;
    }

    public String getStartRoom() {
        return mStartRoom;
    }

    public int getCloudDisableReason() {
        return mcloudDisableReason;
    }

    public boolean sendMessage(SavantMessages.MessageBase message) {
        return sendMessage(message, null);
    }

    /**
     * Demo mode hands the message to the state simulator and reports success even without a
     * simulator. Otherwise any send first cancels the pending-expiry timer; when connected, the
     * message is dispatched by its concrete type and false is returned for an unknown type. When
     * disconnected, a storable message is kept for systemReady and false is returned.
     */
    public boolean sendMessage(SavantMessages.MessageBase message, SavantConnection.ResultListener listener) {
        if (mDemoMode) {
            SavantStateSimulator simulator = mDemoData.getStateSimulator();
            if (simulator != null) {
                Log.d(TAG + "DEMO", "Sending Message: " + message);
                simulator.onSendSystemMessage(message, listener);
            }
            return true;
        } else {
            // no longer pending if we have any request
            if (mPendingExpiry != null) {
                // The timer of an earlier stored message is cancelled even when this send is
                // neither sent nor stored, so that earlier message then stays stored until
                // systemReady or a later store restarts the timer.
                mHandler.removeCallbacks(mPendingExpiry);
                mPendingExpiry = null;
            }

            // Only some send calls take the result listener; for the other types it is ignored.
            if (mConnection != null && mConnection.isConnected()) {
                boolean messageSent = true;
                if (message instanceof SavantMessages.ServiceRequest) {
                    SavantMessages.ServiceRequest request = (SavantMessages.ServiceRequest) message;
                    mConnection.sendServiceRequest(request, listener);
                } else if (message instanceof SavantMessages.ComponentCommandRequest) {
                    SavantMessages.ComponentCommandRequest request = (SavantMessages.ComponentCommandRequest) message;
                    mConnection.sendComponentCommandRequest(request);
                } else if (message instanceof SavantMessages.DISRequest) {
                    SavantMessages.DISRequest request = (SavantMessages.DISRequest) message;
                    mConnection.sendDISRequest(request, request.app, listener);
                } else if (message instanceof SavantMessages.OSDCommand) {
                    SavantMessages.OSDCommand request = (SavantMessages.OSDCommand) message;
                    mConnection.sendOSDCommand(request, request.room);
                } else if (message instanceof SavantMessages.MediaRequest) {
                    SavantMessages.MediaRequest request = (SavantMessages.MediaRequest) message;
                    mConnection.sendMediaServiceRequest(request);
                } else if (message instanceof SavantMessages.MusicRequest) {
                    SavantMessages.MusicRequest request = (SavantMessages.MusicRequest) message;
                    mConnection.sendMusicServiceRequest(request, listener);
                } else if (message instanceof SavantMessages.ComponentRequest) {
                    SavantMessages.ComponentRequest request = (SavantMessages.ComponentRequest) message;
                    mConnection.sendComponentRequest(request, listener);
                } else if (message instanceof SavantMessages.FileRequest) {
                    SavantMessages.FileRequest request = (SavantMessages.FileRequest) message;
                    mConnection.sendFileRequest(request);
                } else if (message instanceof SavantMessages.FileTransferHaltRequest) {
                    SavantMessages.FileTransferHaltRequest request = (SavantMessages.FileTransferHaltRequest) message;
                    mConnection.sendFileTransferHaltRequest(request);
                } else if (message instanceof SavantMessages.StateSet) {
                    SavantMessages.StateSet request = (SavantMessages.StateSet) message;
                    mConnection.setState(request);
                }
                else if (message instanceof SavantMessages.CameraStreamRequest) {
                    SavantMessages.CameraStreamRequest request = (SavantMessages.CameraStreamRequest) message;
                    mConnection.sendCameraStreamRequest(request);
                } else if (message instanceof SimpleMessage) {
                    SimpleMessage request = (SimpleMessage) message;
                    mConnection.sendSimpleRequest(request);
                } else if (message instanceof SavantMessages.VersionRequest) {
                    SavantMessages.VersionRequest request = (SavantMessages.VersionRequest) message;
                    mConnection.sendVersionRequest(request);
                } else if (message instanceof SavantMessages.UserRequest) {
                    SavantMessages.UserRequest request = (SavantMessages.UserRequest) message;
                    mConnection.sendUserRequest(request);
                } else if (message instanceof SavantMessages.LogMessage) {
                    SavantMessages.LogMessage request = (SavantMessages.LogMessage) message;
                    mConnection.sendLogMessage(request);
                } else if (message instanceof SavantMessages.CrashMessage) {
                    SavantMessages.CrashMessage request = (SavantMessages.CrashMessage) message;
                    mConnection.sendCrashMessage(request);
                } else if (message instanceof AnalyticEvent) {
                    AnalyticEvent request = (AnalyticEvent) message;
                    mConnection.sendAnalyticEvent(request);
                } else if (message instanceof SavantMessages.RTCSignalingRequest) {
                    SavantMessages.RTCSignalingRequest request = (SavantMessages.RTCSignalingRequest) message;
                    mConnection.sendWebRTCSignalingMessage(request);
                } else if (message instanceof SavantMessages.DynamicColorManagerRequest) {
                    SavantMessages.DynamicColorManagerRequest request = (SavantMessages.DynamicColorManagerRequest) message;
                    mConnection.sendDynamicColorManagerMessage(request);
                } else if (message instanceof SavantMessages.MCIRequest) {
                    SavantMessages.MCIRequest request = (SavantMessages.MCIRequest) message;
                    mConnection.sendMCIRequest(request, request.app);
                } else if (message instanceof SavantMessages.SleepStatus) {
                    SavantMessages.SleepStatus status = (SavantMessages.SleepStatus) message;
                    mConnection.sendSleepStatus(status);
                } else {
                    // Unknown message types are neither sent nor stored, and no send is logged for
                    // them.
                    messageSent = false;
                }
                if (messageSent) {
                    Log.i(TAG, "Sending Message: " + message);
                }

                return messageSent;
            } else if (mShouldSendPending && (canStoreServiceRequest(message)
                    || message instanceof SavantMessages.OSDCommand
                    || message instanceof SavantMessages.ComponentCommandRequest
                    || canStoreDISRequest(message))) {
                // If that failed, check if we can store it for now
                mPendingMessage = message;
                // Storable means a service request other than SetVolume, an OSD command, a
                // component command or a dashboard DIS request. Only one message is kept, and
                // storing it clears the batch so systemReady sends this message.
                mPendingRequestList = null;
                Log.i(TAG, "Connection down. Storing request: " + mPendingMessage);
                startPendingExpiry();
            }
            return false;
        }
    }

    /**
     * Only service, component and DIS requests carry a request id here; other types do nothing.
     */
    public void removeMessageListener(SavantMessages.MessageBase message) {
        String id = null;
        if (message instanceof SavantMessages.ServiceRequest) {
            SavantMessages.ServiceRequest request = (SavantMessages.ServiceRequest) message;
            id = request.requestId;
        } else if (message instanceof SavantMessages.ComponentRequest) {
            SavantMessages.ComponentRequest request = (SavantMessages.ComponentRequest) message;
            id = request.requestId;
        } else if (message instanceof SavantMessages.DISRequest) {
            SavantMessages.DISRequest request = (SavantMessages.DISRequest) message;
            id = request.requestId;
        }
        if (id != null) {
            mConnection.removeMessageListener(id);
        }
    }

    /**
     * A null request name counts as not storable; every named service request is storable except
     * SetVolume.
     */
    private boolean canStoreServiceRequest(SavantMessages.MessageBase message) {
        if (message instanceof SavantMessages.ServiceRequest) {
            SavantMessages.ServiceRequest request = (SavantMessages.ServiceRequest) message;
            if (request.request != null) {
                switch (request.request) {
                    case "SetVolume":
                        return false;
                    default:
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Only DIS requests for the dashboard app are storable.
     */
    private boolean canStoreDISRequest(SavantMessages.MessageBase message) {
        if (message instanceof SavantMessages.DISRequest) {
            SavantMessages.DISRequest request = (SavantMessages.DISRequest) message;
            if (request.app != null && request.app.equals("dashboard")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true once the upload has been handed to a connected connection; the outcome arrives
     * later as a LogUploadEvent from the transfer listener set in tryConnection.
     */
    public boolean uploadLogs(String failureType, String features) {
        if (mConnection == null) {
            return false;
        }

        if (!mConnection.isConnected()) {
            // If we aren't connected just bail
            return false;
        }

        // Upload the logs
        mConnection.uploadLogs(failureType, features);
        return true;
    }

    /**
     * Returns false without a connected connection. The outcome arrives later through
     * onFileUploadComplete or onFileUploadFailed as a FileUploadEvent.
     */
    public boolean uploadImage(File image, String imageName, boolean notify) {
        if (mConnection == null) {
            return false;
        }

        if (!mConnection.isConnected()) {
            // If we aren't connected just bail
            return false;
        }

        // Upload the file
        Map<Object,Object> transfer = new HashMap<>();
        // The transfer describes a DIS userData SaveImage request whose key is the image name and
        // whose global flag is the notify argument.
        transfer.put("URI", "dis/userData/request");

        Map<Object,Object> payload = new HashMap<>();
        payload.put("key", imageName);
        payload.put("global", notify);
        payload.put("request", "SaveImage");
        transfer.put("payload", payload);

        mConnection.uploadFile(image, transfer);
        return true;
    }

    /**
     * Sends a DeviceStatus built from the public device fields every HOME_PEAK_DELAY; systemReady
     * starts it and disconnect or handleFailure stops it.
     */
    class StatusReporter {
        private Runnable mReportTask;

        public void start() {
            Log.i(TAG, "Start reporting device status.");
            startReportDelay();
        }

        public void stop() {
            // Cancel the status delay
            if (mReportTask != null) {
                mHandler.removeCallbacks(mReportTask);
                mReportTask = null;
            }
            // Printing needs disconnectLogThrottler to be set.
            disconnectLogThrottler.print(BaseLogger.getINFO(), TAG, "Stop reporting device status.");
        }

        /**
         * Returns false without sending when not connected to a home or when no connection exists.
         */
        public boolean reportStatus() {
            if (isConnectedToHome() && mConnection != null) {
                SavantMessages.DeviceStatus status = new SavantMessages.DeviceStatus();
                status.room = room;
                status.batteryLevel = batteryLevel;
                status.wifiSSID = wifiSSID;
                status.wifiStrength = wifiStrength;
                status.wifiLevel = wifiLevel;
                status.isAwake = isAwake;
                mConnection.sendDeviceStatus(status);
                Log.v(TAG, "Reporting Status");
                return true;
            }
            return false;
        }

        /**
         * Each run reports and then schedules itself again, so reports repeat every 15 s until
         * stop removes the current runnable; removing the old one first keeps a second start from
         * running two chains.
         */
        private void startReportDelay() {
            // Cancel any existing delay
            if (mReportTask != null) {
                mHandler.removeCallbacks(mReportTask);
            }
            // Start a new delay
            mReportTask = new Runnable() {
                @Override
                public void run() {
                    // Report and then start up the delay again
                    reportStatus();
                    startReportDelay();
                }
            };
            mHandler.postDelayed(mReportTask, HOME_PEAK_DELAY);
        }
    }

    /**
     * Sends one report immediately, outside the repeating schedule.
     */
    public boolean reportStatus() {
        return mStatusReporter.reportStatus();
    }

    /**
     * Demo mode passes names to the simulator. Otherwise a name starting with "dis" and having
     * more than two dot-separated parts is grouped under its second part and sent to
     * registerDISStates without the first two parts. Example: "dis.lighting.scene.on" registers
     * "scene.on" for app "lighting". Other names go to registerStates unchanged. Returns false,
     * recording nothing, when not connected or the list is null or empty.
     */
    public boolean registerStates(List<String> states) {
        if (mDemoMode) {
            SavantStateSimulator simulator = mDemoData.getStateSimulator();
            if (simulator != null) {
                simulator.registerStates(states);
            }
            return true;
        } else {
            if (mConnection != null && mConnection.isConnected() && states != null && states.size() > 0) {
                // Separate the states into dis and non-dis states
                Map<String, List<SavantMessages.StateRegister>> appSpecificStates = new HashMap<>();
                List<SavantMessages.StateRegister> nonSpecificStates = new ArrayList<>();

                for (String state : states) {
                    SavantMessages.StateRegister register = new SavantMessages.StateRegister();

                    // A "dis" name with two or fewer parts is sent nowhere but is still recorded
                    // below.
                    if (state.startsWith("dis")) {
                        register.state = state;
                        // Check if this fits the pattern for dis application specific states
                        String[] stateComps = state.split("\\.");
                        if (stateComps.length > 2) {
                            String app = stateComps[1];
                            // Grab or create the app specific list
                            List<SavantMessages.StateRegister> appStates = appSpecificStates.get(app);
                            if (appStates == null) {
                                appStates = new ArrayList<>();
                                appSpecificStates.put(app, appStates);
                            }
                            // register should always have the namespace removed, so drop
                            // the first two components
                            register.state = TextUtils.join(".", Arrays.copyOfRange(stateComps, 2, stateComps.length));
                            appStates.add(register);
                        }
                    }
                    else {
                        register.state = state;
                        nonSpecificStates.add(register);
                    }

                    // The full name, prefix included, is recorded so reregisterStates replays the
                    // same input.
                    mRegisteredStates.add(state);
                }

                // Now for each of the registers, we issue a request
                if (nonSpecificStates.size() > 0) {
                    // Plain names go out in one request.
                    SavantMessages.StateRegister[] registers = new SavantMessages.StateRegister[nonSpecificStates.size()];
                    nonSpecificStates.toArray(registers);
                    mConnection.registerStates(registers);
                }

                // Now, register all the app specific ones
                for (String app : appSpecificStates.keySet()) {
                    // Each DIS app gets its own request.
                    List<SavantMessages.StateRegister> appStates = appSpecificStates.get(app);
                    if (appStates.size() > 0) {
                        SavantMessages.StateRegister[] registers = new SavantMessages.StateRegister[appStates.size()];
                        appStates.toArray(registers);
                        mConnection.registerDISStates(registers, app);
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Mirror of registerStates: the same split is applied and names are removed from the recorded
     * set, so reregisterStates no longer replays them.
     */
    public boolean unregisterStates(List<String> states) {
        if (mDemoMode) {
            SavantStateSimulator simulator = mDemoData.getStateSimulator();
            if (simulator != null) {
                simulator.unregisterStates(states);
            }
            return true;
        } else {
            if (mConnection != null && mConnection.isConnected() && states != null && states.size() > 0) {
                // Separate the states into dis and non-dis states
                Map<String, List<SavantMessages.StateUnregister>> appSpecificStates = new HashMap<>();
                List<SavantMessages.StateUnregister> nonSpecificStates = new ArrayList<>();

                for (String state : states) {
                    SavantMessages.StateUnregister register = new SavantMessages.StateUnregister();

                    if (state.startsWith("dis")) {
                        register.state = state;
                        // Check if this fits the pattern for dis application specific states
                        String[] stateComps = state.split("\\.");
                        if (stateComps.length > 2) {
                            String app = stateComps[1];
                            // Grab or create the app specific list
                            List<SavantMessages.StateUnregister> appStates = appSpecificStates.get(app);
                            if (appStates == null) {
                                appStates = new ArrayList<>();
                                appSpecificStates.put(app, appStates);
                            }
                            // unregister should always have the namespace removed, so drop
                            // the first two components
                            register.state = TextUtils.join(".", Arrays.copyOfRange(stateComps, 2, stateComps.length));
                            appStates.add(register);
                        }
                    }
                    else {
                        register.state = state;
                        nonSpecificStates.add(register);
                    }

                    // Removal uses the full name, matching what registerStates recorded.
                    mRegisteredStates.remove(state);
                }

                // Now for each of the unregisters, we issue a request
                if (nonSpecificStates.size() > 0) {
                    SavantMessages.StateUnregister[] registers = new SavantMessages.StateUnregister[nonSpecificStates.size()];
                    nonSpecificStates.toArray(registers);
                    mConnection.unregisterStates(registers);
                }

                // Now, unregister all the app specific ones
                for (String app : appSpecificStates.keySet()) {
                    List<SavantMessages.StateUnregister> appStates = appSpecificStates.get(app);
                    if (appStates.size() > 0) {
                        SavantMessages.StateUnregister[] registers = new SavantMessages.StateUnregister[appStates.size()];
                        appStates.toArray(registers);
                        mConnection.unregisterDISStates(registers, app);
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Demo mode drops the logs and reports success; an empty list returns false.
     */
    public boolean sendLogMessages(List<SavantMessages.LogMessage> logs) {
        if (mDemoMode) {
            return true;
        } else {
            if (mConnection != null && mConnection.isConnected() && logs.size() > 0) {
                SavantMessages.LogMessage[] logArray = new SavantMessages.LogMessage[logs.size()];
                logs.toArray(logArray);
                mConnection.sendLogMessages(logArray);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Null listeners are ignored.
     */
    public void addStateListener(SavantConnection.StateListener listener) {
        if (listener != null) {
            mStateObservers.add(listener);
        }
    }

    public void removeStateListener(SavantConnection.StateListener listener) {
        if (listener != null) {
            mStateObservers.remove(listener);
        }
    }

    /**
     * A DIS update arrives without its namespace, so its state is rewritten in place to
     * "dis.<app>.<state>" before observers see it. Example: app "lighting" with state "scene.on"
     * becomes "dis.lighting.scene.on", the form passed to registerStates.
     */
    @Override
    public void onStateUpdate(SavantMessages.StateUpdate update) {
        if (update != null && update.disApp != null) {
            update.state = "dis." + update.disApp + "." + update.state;
        }
        for (SavantConnection.StateListener observer : mStateObservers) {
            observer.onStateUpdate(update);
        }
        if(update != null) {
            // Logging uses method references, so the logger picks which string is built for the
            // device type.
            Savant.control.deviceBasedLogger.printBasedOnDevice(BaseLogger.getDEBUG(), TAG, update::toString, update::toString, update::voiceRemoteUpdateToString, update::voiceRemoteUpdateToString);
        }
    }

    @Override
    public void onDisResultsUpdate(SavantMessages.DISResults disResults) {
        if (disResults != null){
            SavantBus.shared.post(new DISResultsUpdateEvent(disResults));
        }
    }

    /**
     * Ignored after disconnect; otherwise the "curves" argument is cast to a list and posted only
     * when present.
     */
    @Override
    public void onDynamicColorManagerUpdate(SavantMessages.DynamicColorManagerRequest dcm) {
        if (!disconnectCalled) {
            List<Object> curves = (List<Object>) dcm.requestArgs.get("curves");
            if (curves != null) {
                SavantBus.shared.post(new DynamicColorManagerEvent(curves));
            }
        }
    }

    @Override
    public void onTrueImageUnlockDeviceStatusUpdate(SavantMessages.TrueImageUnlockDeviceStatus status) {
        if (!disconnectCalled) {
            TrueImageUnlockDeviceStatusEvent event = new TrueImageUnlockDeviceStatusEvent(status.lockState, status.devicesUnlocked);
            // Pushed into the BehaviorSubject so getTrueImageUnlockDeviceStatus and later
            // subscribers see the latest status.
            trueImageUnlockDeviceStateObs.onNext(event);
        }
    }

    @Override
    public void onMediaResult(SavantMessages.MediaResult result) {
        if (result != null){
            SavantBus.shared.post(new MediaResultEvent(result));
        }
    }

    @Override
    public void onVersionResponse(SavantMessages.VersionResponse versionResponse) {
        if (!disconnectCalled) {
            SavantBus.shared.post(new NewVersionEvent(versionResponse));
        }
    }

    @Override
    public void onUsersResponse(SavantMessages.UsersResponse usersResponse) {
        // In demo mode the user list is processed even after disconnect.
        if (!disconnectCalled || mDemoMode) {
            updateUsers(usersResponse.users);
            SavantBus.shared.post(new UserListResponseEvent(getUserList()));
        }
    }

    @Override
    public void onRoomAssociated(Room roomAssociated) {
        this.roomAssociated = roomAssociated;
    }

    /**
     * Used by systemReady when calling setupSystem.
     */
    protected Room getAssociatedRoom() {
        return isDemoMode() ? mDemoAssociatedRoom : roomAssociated;
    }

    public SavantData getData() {
        return mDemoMode ? mDemoData : mData;
    }

    public SavantCloud getCloud() {
        return mCloud;
    }

    public void setCloudRestKeys(String baseURL, String baseVaultURL, String apiKey, String marketType) {
        if (mCloud != null) {
            mCloud.setBaseRestURLString(baseURL);
            mCloud.setBaseRestVaultURLString(baseVaultURL);
            mCloud.setRestAPIKey(apiKey);
            mCloud.setMarketType(marketType);
        }
    }

    /**
     * Disconnects, deletes the saved manifest and custom screens for the current UID and removes
     * the saved home; the files are cleared before mSystemUID is nulled because both clear methods
     * find the directory through it.
     */
    public void resetSystemManifest() {
        // Basically we are forgetting the current home so drop everything we know and saved.

        // Make sure everything is disconnected first.
        disconnect();

        Log.d(TAG, "Clearing host manifest data.");
        clearUIManifest();
        clearCustomScreens();
        mCredentialStorage.removeSavantHome();
        mSystemUID = null;
        mHomeID = null;
        mSystemName = null;
        mHostTime = null;
    }

    /**
     * Unlike resetSystemManifest, the saved home in credential storage is kept.
     */
    private void resetSystemManifestForDemoMode() {
        // Make sure everything is disconnected first.
        disconnect();

        Log.d(TAG, "Clearing host manifest data to load demo manifest files.");
        clearUIManifest();
        clearCustomScreens();
        //clear all the uid info normally done in resetSystemManifest so it can be written with demo home info
        mSystemUID = null;
        mHomeID = null;
        mSystemName = null;
        mHostTime = null;
    }

    /**
     * The result of delete is not checked; the in-memory manifest is dropped regardless.
     */
    private void clearUIManifest() {
        // First delete the file
        File systemDir = Savant.paths.getSystemDir(mSystemUID);
        File manifestFile = new File(systemDir, "uimanifest.json");
        if (manifestFile.exists()) {
            manifestFile.delete();
        }
        mSystemManifest = null;
    }

    /**
     * A failed delete is only logged; the in-memory data is still dropped.
     */
    private void clearCustomScreens() {
        // First delete the directory
        File systemDir = Savant.paths.getSystemDir(mSystemUID);
        File bosDir = new File(systemDir, "bos");
        if (bosDir.exists() && bosDir.isDirectory()) {
            try {
                FileUtils.deleteDirectory(bosDir);
            } catch (IOException e) {
                Log.d(TAG, "Could not clear the custom screens files for system: "+mSystemUID);
            }
        }
        mCustomScreenData = null;
    }

    public void resetCachedQueryData() {
        if (mData != null) {
            mData.resetCachedQueryData();
        }
    }

    /**
     * Parses the manifest file for mSystemUID with Gson and optimizes it, skipping the work when
     * the same UID's file has an unchanged lastModified. A missing or unparsable file clears the
     * manifest and both cache keys, so the next call tries again. With a null UID nothing changes.
     */
    private void loadSystemManifest() {
        if(mSystemUID != null) {
            File systemDir = Savant.paths.getSystemDir(mSystemUID);
            File manifestFile = new File(systemDir, "uimanifest.json");
            if(manifestFile.exists()) {
                try {
                    // First check to see if we're actually reloading something
                    if(mSystemUID.equals(mSystemManifestUID) && manifestFile.lastModified() == mSystemManifestLastModified) {
                        // After a new configuration is written its timestamp changes, so the
                        // manifest is parsed again.
                        Log.d(TAG, "Manifest file already loaded for: " + mSystemUID + " last modified: "+manifestFile.lastModified());
                        return;
                    }

                    Log.d(TAG, "Loading system manifest for: " + mSystemUID + " last modified: " + manifestFile.lastModified());
                    String jsonString = FileUtils.readFileToString(manifestFile, Charset.defaultCharset());
                    // The cache keys are updated only after optimize succeeds; a failure in either
                    // step lands in the catch below.
                    mSystemManifest = new Gson().fromJson(jsonString, UIManifest.class);
                    mSystemManifest.optimize();
                    mSystemManifestUID = mSystemUID;
                    mSystemManifestLastModified = manifestFile.lastModified();
                } catch (Exception e) {
                    SavantLog.e(TAG, e, () -> "Cannot parse manifest file missing/corrupt for system: " + mSystemUID);
                    mSystemManifest = null;
                    mSystemManifestUID = null;
                    mSystemManifestLastModified = 0;
                }
            } else {
                Log.w(TAG, "Manifest file missing for system: "+mSystemUID);
                mSystemManifest = null;
                mSystemManifestUID = null;
                mSystemManifestLastModified = 0;
            }
        }
    }

    /**
     * On a parse error the previously loaded custom screens stay in place; only a missing
     * directory clears them.
     */
    private void loadCustomScreens() {
        if(mSystemUID != null) {
            File systemDir = Savant.paths.getSystemDir(mSystemUID);
            File customScreenConfigDir = new File(systemDir, "bos");
            if(customScreenConfigDir.exists()) {
                try {
                    mCustomScreenData = new SavantCustomScreenData(customScreenConfigDir);
                }catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TAG, "Cannot parse custom screens or they are missing for system: "+mSystemUID+"\n"+e.toString());
                }
            } else {
                Log.w(TAG, "Custom Screens files missing for system: "+mSystemUID);
                mCustomScreenData = null;
            }
        }
    }

    /**
     * Passed to each new SavantConnection, so a change takes effect on the next attempt.
     */
    public void setConnectionDevice(ConnectionDevice connDevice) {
        mConnDevice = connDevice;
    }

    public ConnectionDevice getConnectionDevice() {
        return mConnDevice;
    }

    /**
     * This can be used to disable any non-cloud IP based host control. It should
     * not be used unless you want to refrain from using any IP based connections
     */
    public void disableIPControl() {
        // Later calls stop building local and cloud copies in splitHome, skip the cloud query in
        // findBestHost and stop browsing in handleBrowse.
        mIPControlEnabled = false;
    }

    /**
     * Returns if the IP control is enabled.
     * @return boolean flag for if IP control is enabled
     */
    public boolean isIPControlEnabled()
    {
        return mIPControlEnabled;
    }

    /**
     * Returns if the control layer has enabled Bluetooth connections with a gateway
     * or not.
     * @return boolean flag for if bluetooth gateway configured
     */
    public boolean isGatewayEnabled()
    {
        return mGateway != null;
    }

    public boolean isDemoMode() {
        return mDemoMode;
    }

    /**
     * Entering demo mode needs demo data: it disconnects and clears the manifest and custom
     * screens of the home whose UID is still set, then names the system DEMO and takes the first
     * demo cloud user as current. Leaving, or asking for demo without data, switches demo mode off
     * and drops demo data and room.
     */
    public void setDemoMode(boolean demoMode, SavantData demoData, Room demoRoom) {
        if (demoMode && demoData != null) {
            resetSystemManifestForDemoMode();
            mSystemName = "DEMO";
            mCurrentUser = Savant.context.getDemoCloudUsers().get(0);
            mDemoMode = true;
            mDemoData = demoData;
            mCloudHome = null; //some stragglers still get set even when calling disconnect
            mDemoAssociatedRoom = demoRoom;
        }
        else if (!demoMode) {
            // Demo data is dropped without being closed.
            mDemoMode = false;
            mDemoData = null;
            mDemoAssociatedRoom = null;
        }
        else {
            mDemoMode = false;
            mDemoData = null;
            mDemoAssociatedRoom = null;
        }
    }
    /**
     * Called from systemReady after a reconnect; the recorded full names are split again into
     * plain and DIS registrations by registerStates.
     */
    protected void reregisterStates() {
        if (mRegisteredStates.size() > 0) {
            ArrayList<String> states = new ArrayList<>();
            for (String state : mRegisteredStates) {
                states.add(state);
            }
            registerStates(states);
        }
    }

    /**
     * Keeps a single expiry timer; when it fires, the stored message and batch are dropped.
     * sendMessage and systemReady cancel it.
     */
    protected void startPendingExpiry() {
        if (mPendingExpiry != null) {
            mHandler.removeCallbacks(mPendingExpiry);
        }

        // 15 seconds till we drop it on the floor and start over
        mPendingExpiry = new Runnable() {
            @Override
            public void run() {
                mPendingExpiry = null;
                mPendingMessage = null;
                mPendingRequestList = null;
            }
        };

        // HOME_PEAK_DELAY gives the 15 seconds.
        mHandler.postDelayed(mPendingExpiry, HOME_PEAK_DELAY);
    }

    public CredentialStorage getCredentialStorage() {
        return mCredentialStorage;
    }

    /**
     * Discovery reports the end of each probe cycle here; the manager decides whether to report
     * failure or retry.
     */
    @Override
    public void onProbeCycleCompleted() {
        mConnectionManager.handleProbeCycle();
    }

    @Subscribe
    public void onHomeUpdated(HomeDiscoveryEvent ev) {
        // Check if this discovery event is for the connected UID but from local, and connect to it.
        mConnectionManager.checkBrowseResults();
    }

    @Subscribe
    public void onHomeLost(HomeDiscoveryEvent ev) {
        // Check to see if we lost the home were currently connected to
        mConnectionManager.checkBrowseResults();
    }

    @Subscribe
    public void onHomeFound(HomeDiscoveryEvent ev) {
        // Check to see if the home found is what we are trying to connect to
        mConnectionManager.checkBrowseResults();
    }

    /**
     * Type 1 is what onTransferStart posts when the configuration archive starts downloading, so
     * old custom screens are deleted at that point.
     */
    @Subscribe
    public void onHomeDownloadEvent(HomeDownloadEvent ev) {
        if (ev.type == 1) {
            clearCustomScreens();
        }
    }

    public boolean isLocalNetwork() {
        return getConnectionState() == ConnectionState.CONNECTED_LOCAL;
    }

    /**
     * Runs the connection attempt loop and receives transport, transfer, auth, host info, time,
     * camera, WebRTC, MCI and log-request callbacks for each connection it creates. It shares the
     * home copies, flags and handler of the outer object.
     */
    class ConnectionManger implements SavantConnection.StatusListener, SavantConnection.FileTransferListener,
        SavantConnection.StreamingCameraListener, SavantConnection.AuthenticationListener, SavantConnection.HostInfoUpdateListener,
        SavantConnection.HostTimeListener, SavantConnection.LogRequestListener, SavantConnection.SavantWebRTCDataListener, SavantConnection.MCIEventListener {

        /**
         * mTargetState is the transport being attempted; mState is set only by onConnect and reset
         * to NOT_CONNECTED by findBestHost, reset and stop.
         */
        private ConnectionState mTargetState = ConnectionState.NOT_CONNECTED;
        private ConnectionState mState = ConnectionState.NOT_CONNECTED;
        /**
         * Counts failures since the last success or connection browse start and is reported in
         * HomeConnectionFailureEvent.
         */
        private int mFailureCount;
        /**
         * One pending runnable each; rescheduling removes the old one first.
         */
        private Runnable mRetryTask;
        private Runnable mCloudQueryTask;
        /**
         * True from findBestHost until systemReady, reset or stop; handleProbeCycle restarts a
         * search only while it is false.
         */
        private boolean mFindingSystem;
        /**
         * Set only at the end of systemReady; cleared by findBestHost, handleFailure, reset and
         * stop.
         */
        private boolean mIsReady;
        private SavantHome mCurrentSystem;
        /**
         * True only while onAccountRemoved posts the auth challenge; since Otto delivers posts
         * synchronously by default, tryCredentials calls made by subscribers see it and are
         * parked.
         */
        private boolean mSendAuthRequestLock;

        /**
         * Loading the saved home here gives getCurrentSystem a value before any connection and
         * sets the outer UID, home ID and name.
         */
        public ConnectionManger() {
            mCurrentSystem = loadInfo();
        }

        public ConnectionState getConnectionState() {
            return mState;
        }

        public SavantHome getCurrentSystem() {
            if (isDemoMode()) {
                return mDemoHome;
            }
            return mCurrentSystem;
        }

        public boolean isReady() {
            return mDemoMode || mIsReady;
        }

        /**
         * Unlike stop, reset leaves browsing running.
         */
        public void reset() {
            mIsReady = false;
            mFindingSystem = false;
            mTargetState = ConnectionState.NOT_CONNECTED;
            mState = ConnectionState.NOT_CONNECTED;
            mPendingCloudHome = null;

            if (mRetryTask != null) {
                mHandler.removeCallbacks(mRetryTask);
                mRetryTask = null;
            }

            if (mCloudQueryTask != null) {
                mHandler.removeCallbacks(mCloudQueryTask);
                mCloudQueryTask = null;
            }
        }

        public void resetFailureCount() {
            mFailureCount = 0;
        }

        /**
         * Stops both kinds of browse as well as every timer.
         */
        public void stop() {
            mIsReady = false;
            mFindingSystem = false;
            mTargetState = ConnectionState.NOT_CONNECTED;
            mState = ConnectionState.NOT_CONNECTED;
            mPendingCloudHome = null;
            stopHomeBrowse();
            stopConnectionBrowse();

            // Cancel and retry events
            if (mRetryTask != null) {
                mHandler.removeCallbacks(mRetryTask);
                mRetryTask = null;
            }

            if (mCloudQueryTask != null) {
                mHandler.removeCallbacks(mCloudQueryTask);
                mCloudQueryTask = null;
            }
        }

        /*
            This is the primary method used to connect to the controlled system.
         */
        public void findBestHost(boolean checkCloud) {
            // With checkCloud the cloud is queried first. When a target exists, readiness and
            // failures are cleared, the connection browse is started or stopped, and the cycle
            // starts at the top of tryNextHost; without a target it resets and returns.
            if (isIPControlEnabled()) {
                if (checkCloud) {
                    // Always query the cloud to check for home host names. This
                    // will guarantee that someone else who may have gotten added doesnt
                    // keep getting denied. However, we only generally do this on
                    // a discovery event or if we had failed (ie the accept screen).
                    checkCloudHomes();
                }

                // The Wi-Fi check only logs and does not change the path.
                final NetworkInfo wifiInfo = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (wifiInfo != null && wifiInfo.isConnected()) {
                    Log.i(TAG, "WiFi was connected when finding system.");
                }
                else {
                    Log.i(TAG, "WiFi was not connected when finding system");
                }
            }

            // Make sure we should be
            if (!shouldFindHost()) {
                Log.w(TAG, "Attempting to find host without specifying any systems. Aborting..");
                reset();
                return;
            }

            // NOT_CONNECTED as the target sends tryNextHost into its default branch, which picks
            // the first target.
            mIsReady = false;
            mFindingSystem = true;
            mTargetState = ConnectionState.NOT_CONNECTED;
            mState = ConnectionState.NOT_CONNECTED;
            resetFailureCount();
            handleBrowse();
            tryNextHost();
        }

        /**
         * When discovery lists the target UID, that entry becomes mLocalHome with credential and
         * notification settings from the old local copy, else the cloud copy, else mUseCloudCreds
         * with notifications off. It restarts the search and returns true, unless an attempt is
         * under way, the link is already local, the user is browsing or the home has no host name.
         * Example: connected remote and discovery finds the home with a host name, so
         * findBestHost(false) switches to the local target.
         */
        public boolean checkBrowseResults() {
            if (mSystemUID != null) {
                // Look for what our current home uid is
                SavantHome home = mDiscovery.getHomeWithUID(mSystemUID);
                if (home != null) {
                    boolean cloudCredentials = mUseCloudCreds;
                    boolean allowNotifications = false;
                    int notificationsDisableReason = 0;
                    // Found the home. Use it as the local home and try it
                    // if were not currently connected locally
                    if (mLocalHome != null) {
                        cloudCredentials = mLocalHome.useCloudCredentials;
                        allowNotifications = mLocalHome.allowNotifications;
                        notificationsDisableReason = mLocalHome.notificationsDisableReason;
                    } else if (mCloudHome != null) {
                        cloudCredentials = mCloudHome.useCloudCredentials;
                        allowNotifications = mCloudHome.allowNotifications;
                        notificationsDisableReason = mCloudHome.notificationsDisableReason;
                    }

                    // mLocalHome is replaced even when no switch follows.
                    mLocalHome = home;
                    mLocalHome.useCloudCredentials = cloudCredentials;
                    mLocalHome.allowNotifications = allowNotifications;
                    mLocalHome.notificationsDisableReason = notificationsDisableReason;
                    if ((mState == ConnectionState.NOT_CONNECTED && mTargetState != ConnectionState.NOT_CONNECTED) ||
                        mState == ConnectionState.CONNECTED_LOCAL || mUserBrowsing || mLocalHome.hostName == null) {
                        return false;
                    }

                    Log.i(TAG, "Found local system, attempting to connect it.");
                    findBestHost(false);
                    return true;
                }
            }
            return false;
        }

        /**
         * Cancels any scheduled re-query, then, when logged in, fetches the user's homes. Without
         * a cloud login nothing is queried and no re-query is scheduled.
         */
        public void checkCloudHomes() {
            mcloudDisableReason = 0;
            if (mCloudQueryTask != null) {
                mHandler.removeCallbacks(mCloudQueryTask);
                mCloudQueryTask = null;
            }

            // Only do this if a cloud request can be made
            if (mCloud.isLoggedIn()) {
                HomeRequest homeReq = new HomeRequest();
                homeReq.getHomes(mCloud.getUser(), new ResourceRequest.RequestArrayCallback() {
                    @Override
                    public void onSuccess(JSONArray response) {
                        List<SavantHome> homes = SavantHome.fromJSONArray(response);
                        boolean foundHome = false;

                        // Each response starts with no pending cloud home.
                        mPendingCloudHome = null;
                        if (mSystemUID != null) {
                            for (SavantHome home : homes) {
                                if (home.hostUID != null && mSystemUID.equals(home.hostUID)) {
                                    // Check if this cloud only, or if this cloud will fully work
                                    if (!home.hasCloudConnection()) {
                                        // A match without a cloud connection only records its
                                        // disable reason, and the search continues with later
                                        // entries.
                                        mcloudDisableReason = home.accessDisableReason;

                                        // this should mean the host is offline.
                                        if (!home.online) {
                                            // its offline anyways so dont update UI
                                            Log.i(TAG, "Found cloud connection but host is offline.\nSystem:" + home);
                                        }
                                        continue;
                                    }

                                    foundHome = true;
                                    mPendingCloudHome = home;
                                    mPendingCloudHome.applyCellURL();
                                    Log.d(TAG, "Found cloud connection with URL: " + mPendingCloudHome.getURI());

                                    // Since we haven't found it by available browse, we can assume its not a local host bonjour.
                                    // We can now attempt to try the web service as a remote connection
                                    if (mCloudHome == null) {
                                        // When a cloud copy already exists, the match waits in
                                        // mPendingCloudHome until tryNextHost moves to the remote
                                        // target.
                                        mCloudHome = mPendingCloudHome;
                                        mPendingCloudHome = null;

                                        // A new search starts unless a local home exists and the
                                        // manager is already ready.
                                        if (mLocalHome == null || !isReady()) {
                                            findBestHost(false);
                                        }
                                    }

                                    break;
                                }
                            }
                        }

                        // Retries only while nothing is ready, connected or found and no target
                        // exists; once a target exists, tryNextHost drives retries instead.
                        if (!isReady() &&
                            !foundHome && mConnectionManager.getConnectionState() == ConnectionState.NOT_CONNECTED &&
                            !shouldFindHost()) {

                            // Mock the fact we failed to find a home / show the failure flow since
                            // we have the uid but havent locate it locally yet
                            mFailureCount++;
                            SavantBus.shared.post(new HomeConnectionFailureEvent(null, mFailureCount));

                            // Keep retrying the cloud query as we haven't found it yet.
                            if (mCloudQueryTask != null) {
                                mHandler.removeCallbacks(mCloudQueryTask);
                            }

                            mCloudQueryTask = new Runnable() {
                                @Override
                                public void run() {
                                    mCloudQueryTask = null;
                                    checkCloudHomes();
                                }
                            };

                            // Re-queries after HOME_CLOUD_RETRY_DELAY, 5 s.
                            mHandler.postDelayed(mCloudQueryTask, HOME_CLOUD_RETRY_DELAY);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Log.e(TAG, "getHomes failed responseCode=" + code + ", response=" + message);
                    }
                });
            }
        }

        /**
         * Runs after each discovery probe cycle: re-enables the cloud target, reports a failure
         * when a connection browse found nothing and there is no target, and restarts a stalled
         * attempt.
         */
        public void handleProbeCycle() {
            // We always should re-try the cloud since its possible we
            // were just added to the system.
            mShouldTryCloud = true;

            // If the user isnt browsing for hosts, and we are currently browsing
            // for our own local connection, then fire off that we didnt find anything
            if (mConnectionBrowsing && mSystemUID != null && !mUserBrowsing) {
                // check if we should even try to do this. for instance, if we have no
                // remote connection to try, we can just move on.
                if (mConnectionManager.getConnectionState() == ConnectionState.NOT_CONNECTED && !shouldFindHost()) {
                    // Counted and reported only when the target home was not found and there is
                    // nothing else to try.
                    mFailureCount++;
                    SavantBus.shared.post(new HomeConnectionFailureEvent(null, mFailureCount));
                }
            }

             // Needed when an attempt is pending but no search is running and the connection never
             // reported an error or completion.
             if (mIsTryingToConnect && !mFindingSystem && !mIsReady) {
                // If we have a connection attempt pending here then we can retry it at this point
                // since we know were no longer connected or connecting. This event only really happens
                // if we never get a WebSocket error or completion.
                findBestHost(true);
            }
        }

        /**
         * Runs only while disconnected. From NOT_CONNECTED, or from REMOTE which falls into the
         * default branch, it posts a failure with the current count and picks gateway, else local,
         * else remote. From LOCAL it moves on to REMOTE, and from GATEWAY it tries the gateway
         * again. Example: local then remote fail, so after the 1 s retry the default branch starts
         * again at local.
         */
        private void tryNextHost() {
            // If at any point something else happens that changes the state,
            // consider this method dead.
            if (mState != ConnectionState.NOT_CONNECTED) {
                // A retry that fires after onConnect has set a state does nothing.
                return;
            }

            // Make sure we should be trying connections
            if (!shouldFindHost()) {
                Log.w(TAG, "Attempting to find host without specifying any systems. Aborting..");
                reset();
                return;
            }

            // Move on to the next connection type after the one that was last targeted:
            // gateway first, then local, then remote.
            switch (mTargetState) {
                // A gateway target stays on the gateway on every pass.
                case CONNECTED_GATEWAY:
                    mTargetState = ConnectionState.CONNECTED_GATEWAY;
                    mCurrentSystem = mGatewayHome;
                    tryConnection();
                    break;

                // Moving to REMOTE first means a failure there lands in the default branch next
                // time.
                case CONNECTED_LOCAL:
                    mTargetState = ConnectionState.CONNECTED_REMOTE;
                    // A newer cloud home found during the local attempt replaces the cloud copy
                    // before it is tried.
                    if (mShouldTryCloud) {
                        if (mPendingCloudHome != null) {
                            mCloudHome = mPendingCloudHome;
                            mPendingCloudHome = null;
                        }
                        mCurrentSystem = mCloudHome;
                        if (mCurrentSystem != null) {
                            disconnectLogThrottler.print(BaseLogger.getDEBUG(), TAG, "Attempting to connect to remote host");
                        }
                        tryConnection();
                    } else {
                        // If we have a host name for this, then retry
                        if (mLocalHome != null && mLocalHome.hostName != null) {
                            // With mTargetState now REMOTE, this call falls into the default
                            // branch and retries the local host immediately.
                            tryNextHost();
                        } else {
                            // Without a usable local host, the cycle waits for the retry delay.
                            retryConnection();
                        }
                    }
                    break;

                default:
                    // The failure count is that of the previous cycle; it is zero on the first
                    // pass after findBestHost.
                    SavantBus.shared.post(new HomeConnectionFailureEvent(null, mFailureCount));

                    // Initial try, localhost?
                    mTargetState = ConnectionState.NOT_CONNECTED;
                    if (isGatewayEnabled()) {
                        mTargetState = ConnectionState.CONNECTED_GATEWAY;
                        mCurrentSystem = mGatewayHome;
                        Log.d(TAG, "Attempting to connect to gateway host");
                    } else if (mLocalHome != null) {
                        mTargetState = ConnectionState.CONNECTED_LOCAL;
                        mCurrentSystem = mLocalHome;
                        Log.d(TAG, "Attempting to connect to local host");
                    } else if (mCloudHome != null) {
                        // The default branch uses the cloud copy even when mShouldTryCloud is
                        // false.
                        mCurrentSystem = mCloudHome;
                        mTargetState = ConnectionState.CONNECTED_REMOTE;
                        Log.d(TAG, "Attempting to connect to remote host");
                    }
                    tryConnection();
                    break;
            }
        }

        /**
         * Builds and starts the connection for mCurrentSystem. Each new connection gets the cloud
         * user, this manager and the outer object as listeners, the cached manifest GUID or null,
         * and a log-transfer listener before connect is called.
         */
        private void tryConnection() {
            Context cxt = mContextRef.get();

            // The old connection's listeners are detached before it is disconnected, so its
            // closing callbacks do not reach this manager and count as a failure of the new
            // attempt.
            if (mConnection != null) {
                mConnection.setStatusListener(null);
                mConnection.setStateListener(null);
                mConnection.setMediaResultListener(null);
                // Pending per-request result listeners of the old connection are dropped as well.
                mConnection.cleanResultListeners();
                mConnection.setStreamingCameraListener(null);
                mConnection.setAuthListener(null);
                mConnection.setHostInfoUpdateListener(null);
                mConnection.setDisResultsListener(null);
                mConnection.setVersionResponseListener(null);
                mConnection.setUserResponseListener(null);
                mConnection.setRoomAssociationListener(null);
                mConnection.setHostTimeListener(null);
                mConnection.setTrueImageUnlockDeviceStatusUpdateListener(null);
                mConnection.setSavantWebRTCDataListener(null);
                mConnection.setDynamicColorManagerListener(null);
                mConnection.setMciEventListener(null);
                mConnection.setLogRequestListener(null);

                mConnection.disconnect();
            }

            // Without a gateway, an attempt needs a target home, a live context, and either a host
            // name or a Bluetooth connection. Otherwise it moves straight on to the next target,
            // except after the remote target, where the cycle restarts after HOME_RETRY_DELAY.
            // When a gateway is configured, these checks are skipped.
            if (!isGatewayEnabled() && (mCurrentSystem == null || cxt == null || mCurrentSystem.hostName == null && !mCurrentSystem.hasBluetoothConnection())) {
                if (mTargetState == ConnectionState.CONNECTED_REMOTE) {
                    retryConnection();
                } else {
                    tryNextHost();
                }
                return;
            }

            // A gateway build creates a new connection each time; otherwise the old one may be
            // recycled.
            if(isGatewayEnabled()) {
                mConnection = new SavantConnection(cxt, mCurrentSystem, mConnDevice, mGateway);
            } else {
                // If there is an old one, reuse it to try and save on memory by only having one connection available at a time
                mConnection = SavantConnection.reuseOrNew(mConnection, cxt, mCurrentSystem, mConnDevice);
            }

            // A logged-in cloud user is attached before connecting.
            SavantUser user = mCloud.getUser();
            if (user != null) {
                mConnection.setCloudUser(user);
            }

            mConnection.setStatusListener(this);
            mConnection.setFileTransferListener(this);
            mConnection.setStateListener(SavantControl.this);
            mConnection.setMediaResultListener(SavantControl.this);
            mConnection.setStreamingCameraListener(this);
            mConnection.setAuthListener(this);
            mConnection.setHostInfoUpdateListener(this);
            mConnection.setDisResultsListener(SavantControl.this);
            mConnection.setRoomAssociationListener(SavantControl.this);
            mConnection.setVersionResponseListener(SavantControl.this);
            mConnection.setUserResponseListener(SavantControl.this);
            mConnection.setHostTimeListener(this);
            mConnection.setTrueImageUnlockDeviceStatusUpdateListener(SavantControl.this);
            mConnection.setSavantWebRTCDataListener(this);
            mConnection.setDynamicColorManagerListener(SavantControl.this);
            mConnection.setMciEventListener(this);
            mConnection.setLogRequestListener(this);

            String ver = mSystemManifest != null ? mSystemManifest.guid : null;
            mConnection.setConfigurationGUID(ver);
            // Log upload results from uploadLogs are posted as LogUploadEvent with 1 on completion
            // and 2 on failure.
            mConnection.setLogTransferListener(new SavantConnection.LogTransferListener() {
                @Override
                public void onTransferComplete() {
                    SavantBus.shared.post(new LogUploadEvent(1));
                }

                @Override
                public void onTransferFailed() {
                    SavantBus.shared.post(new LogUploadEvent(2));
                }
            });

            // The result arrives through onConnect, onDisconnect or onError.
            mConnection.connect();
        }

        /**
         * Marks the manager not ready, counts the failure and schedules a retry.
         */
        private void handleFailure() {
            // Stop trying to report status as we are now disconnected and will
            // need to wait for reconnection to retry those.
            mStatusReporter.stop();

            // Assume we are no longer ready after failure. This should
            // only be used for use with delayed requests to know for
            // sure we are ready.
            mIsReady = false;

            // Increase failure count and retry connection
            mFailureCount++;
            retryConnection();
        }

        /**
         * Schedules one retry after HOME_RETRY_DELAY, replacing any pending one. A link that
         * dropped after connecting leaves mState at, for example, CONNECTED_LOCAL, so the retry
         * starts a fresh findBestHost(true), which also re-queries the cloud; otherwise the target
         * cycle continues.
         */
        private void retryConnection() {
            mIsTryingToConnect = true;
            if (mRetryTask != null) {
                mHandler.removeCallbacks(mRetryTask);
            }

            mRetryTask = new Runnable() {
                @Override
                public void run() {
                    if(mState == ConnectionState.NOT_CONNECTED) {
                        tryNextHost();
                    } else {
                        findBestHost(true);
                    }
                }
            };

            mHandler.postDelayed(mRetryTask, HOME_RETRY_DELAY);
        }

        /**
         * Example: no local copy, a cloud copy and mShouldTryCloud false with no gateway gives
         * false; setting mShouldTryCloud makes it true unless disconnect was called.
         */
        private boolean shouldFindHost() {
            return (mLocalHome != null || (mCloudHome != null && mShouldTryCloud) || isGatewayEnabled()) &&
                   !disconnectCalled;
        }

        /*
            Called once connected with an up to date configuration; sets up the data
            manager, permissions and pending requests and marks the system ready.
         */
        private void systemReady(boolean forceDirtyUpdate) {
            // Clearing mIsTryingToConnect and mFindingSystem here keeps handleProbeCycle from
            // restarting a search once the system is being readied.
            mPendingCloudHome = null;
            mFindingSystem = false;
            mIsTryingToConnect = false;
            boolean permissionsUpdate = false;

            // After a configuration download the manifest file has a new timestamp, so it is
            // parsed again; otherwise the cache check skips it.
            if(mSystemUID != null) {
                loadSystemManifest();
                loadCustomScreens();
            }

            // Save our credentials on a connection or new token
            if(mConnection != null && mCredentialStorage!= null && mCurrentSystem != null) {
                hostToken = mConnection.getHostToken();
                // The secret key is replaced only when the connection reports a non-empty one; the
                // token is taken as is.
                hostSecretKey = !TextUtils.isEmpty(mConnection.getHostSecretKey()) ? mConnection.getHostSecretKey() : hostSecretKey;

                Log.d(TAG, "Credentials from connection, hostToken " + (hostToken != null ? "set" : "null") + " and hostSecretKey " + (hostSecretKey != null ? "set" : "null"));

                // Tokens are merged into the existing entry, so a stored user and password
                // survive.
                if(hostToken != null) {
                    JSONObject creds = mCredentialStorage.getSystemCredentials(mCurrentSystem);
                    if (creds == null) {
                        creds = new JSONObject();
                    }
                    try {
                        creds.put("host-token", hostToken);
                        creds.put("host-secretKey", hostSecretKey);
                    } catch (Exception e) {}
                    mCredentialStorage.putSystemCredentials(mCurrentSystem, creds);
                }
            }

            // Grab the current SSID we were on for grouping credential entries
            if(getConnectionState() == ConnectionState.CONNECTED_LOCAL && mLocalHome != null) {
                // The SSID is stored on the local copy before saveInfo persists the combined home
                // built from it.
                mLocalHome.wifiSSID = mDiscovery.getWifiSSID();
            }

            // Save out our updated home list as we now have a proper name and such
            // from the actual device we connected to
            saveInfo();

            // No point checking now, it will get queried again if/when a re-connection
            // event is fired.
            if(mCloudQueryTask != null) {
                mHandler.removeCallbacks(mCloudQueryTask);
                mCloudQueryTask = null;
            }

            // setup new data manager
            final Context cxt = mContextRef.get();

            // Real data is closed and rebuilt on every ready, while demo data is kept.
            if (!mDemoMode && getData() != null) {
                getData().close();
            }
            if (!mDemoMode) {
                mData = null;
            }

            if (mSystemUID != null && cxt != null) {

                if (!mDemoMode) {
                    // Without a UID or a live context mData stays null.
                    mData = SavantData.getSavantData("DEFAULT", cxt, mSystemUID, null);
                    mData.setUIManifest(mSystemManifest);
                    mData.setCustomScreenData(mCustomScreenData);
                }
                // The service-to-resource map is loaded from assets on each ready and applied to
                // whatever getData returns, including demo data.
                JSONObject map = JSONLoader.AssetToJSONObject(cxt.getAssets(), "serviceToResource.json");

                SavantData dataManager = getData();
                if (dataManager != null) {
                    dataManager.setServiceToResourceMap(map);
                }
            }

            // Check if the permissions changed since last update
            if (mConnection != null) {
                // mPermissions first holds the stored permissions so the connection's can be
                // compared with them. When the connection reports none, mPermissions becomes null
                // and no update is saved or posted.
                mPermissions = mCredentialStorage.getSavantPermissions();
                SavantPermissions permissions = mConnection.getPermissions();
                if(permissions != null) {
                    SavantUser cloudUser = mCloud.getUser();
                    if(cloudUser != null) {
                        cloudUser.permissions = permissions;
                    }
                    // Assign to the data manager
                    if(mData != null) {
                        mData.setPermissions(permissions);
                    }

                    // Check if they are definitely the same, if differences were found, update the credentials
                    boolean equalPermissions = permissions.blacklistsEqual(mPermissions);
                    // Example: stored and reported blacklists differ, so the new permissions are
                    // saved and HomePermissionUpdateEvent is posted.
                    permissionsUpdate = !equalPermissions;
                }
                mPermissions = permissions;
                if (permissionsUpdate) {
                    mCredentialStorage.putSavantPermissions(mPermissions);
                }
            }

            if (permissionsUpdate && !disconnectCalled) {
                SavantBus.shared.post(new HomePermissionUpdateEvent(getCurrentSystem(), mPermissions));
            }

            if (mConnection != null) {
                mStartRoom = mConnection.getStartRoom();
            }

            // Set before the stored request and setupSystem run, so calls made from them already
            // see isReady true.
            mIsReady = true;
            if (mPendingExpiry != null) {
                mHandler.removeCallbacks(mPendingExpiry);
                mPendingExpiry = null;
            }

            // The batch takes precedence; if the connection is not connected it and the single
            // message both stay stored, with their timer already cancelled above.
            if (mShouldSendPending) {
                if (mPendingRequestList != null && mPendingRequestList.size() > 0) {
                    Log.i(TAG, "Sending pending requests: " + mPendingRequestList);

                    if (mConnection != null && mConnection.isConnected()) {
                        // Send the delayed ones in one lump
                        SavantMessages.ServiceRequest[] requestArray = new SavantMessages.ServiceRequest[mPendingRequestList.size()];
                        mPendingRequestList.toArray(requestArray);
                        mConnection.sendServiceRequests(requestArray);
                        mPendingMessage = null;
                        mPendingRequestList = null;
                    }
                } else if (mPendingMessage != null) {
                    Log.i(TAG, "Sending pending request: " + mPendingMessage);

                    // The stored message is cleared after the call whether or not it was sent.
                    sendMessage(mPendingMessage);
                    mPendingMessage = null;
                    mPendingRequestList = null;
                }
            }

            // In demo mode states are replayed and the context is set up even after disconnect.
            if (!disconnectCalled || mDemoMode) {
                reregisterStates();
                // Notify our context, just scan through everything
                if (Savant.context != null) {
                    Savant.context.setupSystem(getAssociatedRoom(), forceDirtyUpdate, true, permissionsUpdate);
                }
            }

            // Already dealt with the SavantContext, now just deal with Control tasks
            if (mSleepPolicy != 1) {
                // Status reporting starts on every ready unless the sleep policy is 1 and the
                // device is sleeping.
                mStatusReporter.start();
                mStatusReporter.reportStatus();
            } else {
                // A sleeping device under policy 1 tells the new connection to sleep instead of
                // reporting.
                if (isSleeping()) {
                    if (mConnection != null) {
                        mConnection.sleep();
                    }
                } else {
                    mStatusReporter.start();
                    mStatusReporter.reportStatus();
                }
            }
        }

        /**
         * Saves only while connected with a known UID, and only when at least one home copy
         * exists.
         */
        public void saveInfo() {
            if(mState != ConnectionState.NOT_CONNECTED && mSystemUID != null) {
                SavantHome combined = generateCombinedHome();
                if(combined != null) {
                    mCredentialStorage.putSavantHome(combined);
                }
            }
        }

        /**
         * Reads the stored home and sets mUseCloudCreds from it unconditionally; when it has a UID
         * it also sets the target UID, home ID and name. Returns null when no UID is stored.
         */
        public SavantHome loadInfo() {
            SavantHome home = mCredentialStorage.getSavantHome();
            mUseCloudCreds = home.useCloudCredentials;
            if (home.hostUID != null) {
                mSystemUID = home.hostUID;
                mHomeID = home.homeID;
                mSystemName = home.name;
                return home;
            }
            return null;
        }

        /**
         * Promotes the target state to the connected state, clears failures and adopts the host's
         * UID, home ID, name and time, reloading the manifest files for the reported UID and
         * copying the identity into the gateway home.
         */
        @Override
        public void onConnect() {
            mState = mTargetState;

            if (mConnection != null) {
                resetFailureCount();
                switch (mState) {
                    case CONNECTED_LOCAL:
                        Log.i(TAG, "Connected to local system at: " + mConnection.getURI());
                        break;
                    case CONNECTED_REMOTE:
                        Log.i(TAG, "Connected to remote system at: " + mConnection.getURI());
                        break;
                    case CONNECTED_GATEWAY:
                        Log.i(TAG, "Connected to bluetooth gateway");
                        break;
                }

                // The host's own UID replaces the one chosen, so the files loaded below and later
                // saveInfo follow the connected host.
                mSystemUID = mConnection.getHostUID();
                mHomeID = mConnection.getHomeID();
                if(mSystemUID != null) {
                    loadSystemManifest();
                    loadCustomScreens();
                }

                mSystemName = mConnection.getHostName();
                // Also updates mHostTime and posts HostTimeEvent.
                onHostTimeUpdate(mConnection.getHostTime());
                if (mGatewayHome != null) {
                    mGatewayHome.hostUID = mSystemUID;
                    mGatewayHome.homeID = mHomeID;
                    mGatewayHome.name = mSystemName;
                }

                // The connection browse is stopped for a local link and kept running otherwise, so
                // a local host can still be found.
                handleBrowse();
                // When checkBrowseResults starts a switch to a local host, readiness is left to
                // that new connection.
                if (!checkBrowseResults()) {
                    // With an update, systemReady(true) runs after the archive download completes
                    // in onTransferComplete.
                    if (mConnection.isUpdateAvailable()) {
                        Log.i(TAG, "Update available, downloading new configuration.");
                        mConnection.downloadConfiguration(new SavantMessages.ConfigRequest());
                    } else {
                        Log.i(TAG, "Configuration is up to date.");
                        systemReady(false);
                    }
                }
            }
        }

        @Override
        public void onDisconnect(int code, String reason) {
            Log.i(TAG, "System disconnected for code=" + code + ", reason: " + reason);
            // Failure handling and the retry are set up before the event is posted.
            handleFailure();
            SavantBus.shared.post(new TransportFailureEvent(code, reason));
        }

        @Override
        public void onError(Exception ex) {
            disconnectLogThrottler.print(BaseLogger.getERROR(), TAG,"There was a transport or protocol error: " + ex);
            handleFailure();
            // A null exception is posted with an empty reason.
            SavantBus.shared.post(new TransportFailureEvent(0, ex != null ? ex.toString() : ""));
        }

        /**
         * Writes into the current system, which is one of the local, cloud or gateway copies, so
         * the next saveInfo carries the host's values; ignored after disconnect.
         */
        @Override
        public void onHostInfoUpdate(SavantMessages.DeviceResponse response) {
            if (!disconnectCalled && mCurrentSystem != null) {
                mCurrentSystem.homeID = response.homeID; // update current connection with the correct home id if device returns it
                mCurrentSystem.hostUID = response.hostUID;
                mCurrentSystem.name = response.hostName;
                mCurrentSystem.version = response.protocolVersion;
                mCurrentSystem.buildVersion = response.buildVersion;
                mCurrentSystem.buildNumber = response.buildNumber;
                mCurrentSystem.configurationStatus = response.configurationStatus;
                mCurrentSystem.cloudEnvironment = response.cloudEnvironment;
                mCurrentSystem.postalCode = response.postalCode;
                mCurrentSystem.sipNumber = response.sipNumber;
                mCurrentSystem.sipPassword = response.sipPassword;
                mCurrentSystem.sipProxyHost = response.sipProxyHost;
                mCurrentSystem.sipProxyPort = response.sipProxyPort;
            }
        }

        /**
         * Chooses between silently sending saved credentials and asking the user. Reason 0 tries
         * local token or user, then saved token or cloud user; 1 and 3 ask at once with reasonCode
         * 2; 2, an expired token, tries saved local then cloud user with reasonCode 1; any other
         * reason asks with reasonCode 0.
         */
        @Override
        public void onCredentialRequest(final int attempt, String extra, String token, int scope, int reason, String message) {
            // Ignored after disconnect or without a current system or credential storage.
            if (disconnectCalled || mCurrentSystem == null || mCredentialStorage == null)
                return;

            // Two cases that we look to fill out here. One is if we have a cloud user
            // and one is if we have a token for this system.

            boolean requiresInput = true;
            // needsCloudUser and reasonCode are carried into HomeAuthChallengeEvent if input is
            // needed.
            boolean needsCloudUser;
            int reasonCode;

            switch (reason) {
                case 0: {
                    // Try saved local token or local user credentials first
                    boolean attempted = false;
                    if (mCloudHome == null && !mCurrentSystem.useCloudCredentials) {
                        // Local credentials are tried only for a home with no cloud copy that does
                        // not use cloud credentials.
                        JSONObject creds = mCredentialStorage.getSystemCredentials(mCurrentSystem);
                        if (creds != null) {
                            // The shared token fields are overwritten with the stored values, null
                            // when absent.
                            hostToken = creds.optString("host-token", null);
                            hostSecretKey = creds.optString("host-secretKey", null);
                            String user = creds.optString("user", null);
                            String password = creds.optString("password", null);
                            boolean isPin = creds.optBoolean("isPin", false);
                            if (hostToken != null) {
                                Log.d(TAG, "Attempting to use local host token for authentication.");
                                // attempted is false when the connection no longer needs
                                // authentication or the lock is held, which lets the cloud
                                // fallback below run.
                                attempted = SavantControl.this.tryCredentials(user, password, hostToken, isPin, false);
                                // requiresInput is cleared once saved local credentials exist,
                                // even when nothing was sent.
                                requiresInput = false;
                            } else if (user != null) {
                                Log.d(TAG, "Attempting to use local user information for authentication: " + user);
                                attempted = SavantControl.this.tryCredentials(user, password, null, isPin, false);
                                requiresInput = false;
                            }
                        }
                    }

                    // The fallback is skipped with a gateway, so a gateway login relies on local
                    // credentials alone.
                    if (!attempted && !isGatewayEnabled()) {
                        needsCloudUser = mCloudHome != null || mCurrentSystem.useCloudCredentials;
                        SavantUser savedUser = mCredentialStorage.getCloudUser();
                        JSONObject creds = mCredentialStorage.getSystemCredentials(mCurrentSystem);
                        if (creds != null) {
                            hostToken = creds.optString("host-token", null);
                            hostSecretKey = creds.optString("host-secretKey", null);
                            Log.d(TAG, "Credentials exist, hostToken " + (hostToken != null ? "set" : "null") + " and hostSecretKey " + (hostSecretKey != null ? "set" : "null"));
                        } else {
                            hostToken = null;
                            hostSecretKey = null;
                            Log.d(TAG, "No saved credentials, setting hostToken NULL and hostSecretKey NULL.");
                        }

                        // If we have a token, use that to update our current token
                        if (hostToken != null) {
                            // The result is not checked; having tried is enough to suppress the
                            // prompt.
                            SavantControl.this.tryCredentials(null, null, hostToken, false, false);
                            Log.d(TAG, "Attempting to authenticate using saved host token.");
                            requiresInput = false;
                        } else if (savedUser != null) {
                            SavantControl.this.tryCredentials(savedUser.email, savedUser.password, null, false, false);
                            Log.d(TAG, "Attempting to authenticate using cloud credentials for user: " + savedUser.email);
                            needsCloudUser = true;
                            requiresInput = false;
                        }
                    } else {
                        // Reached when local credentials were sent or a gateway is set.
                        needsCloudUser = false;
                    }
                    reasonCode = 0;
                    break;
                }

                case 1:
                case 3: {
                    needsCloudUser = mCloudHome != null || mCurrentSystem.useCloudCredentials;
                    Log.w(TAG, "Requires user input. No token or valid credentials.");
                    reasonCode = 2;
                    break;
                }

                case 2: {
                    Log.d(TAG, "Token for home has expired. Will try to re-authenticate before asking for user input.");
                    // Try the locally saved user name and password first
                    boolean attempted = false;
                    // An expired token is not reused; only a saved local user and password are
                    // tried.
                    if (mCloudHome == null && !mCurrentSystem.useCloudCredentials) {
                        JSONObject creds = mCredentialStorage.getSystemCredentials(mCurrentSystem);
                        if (creds != null) {
                            String user = creds.optString("user", null);
                            String password = creds.optString("password", null);
                            boolean isPin = creds.optBoolean("isPin", false);
                            if (user != null) {
                                attempted = SavantControl.this.tryCredentials(user, password, null, isPin, false);
                                if (attempted) {
                                    Log.d(TAG, "Found saved local credentials for " + user + ", attempting to re-authenticate.");
                                }
                                requiresInput = false;
                            }
                        }
                    }

                    if (!attempted && !isGatewayEnabled()) {
                        needsCloudUser = mCloudHome != null || mCurrentSystem.useCloudCredentials;
                        SavantUser savedUser = mCredentialStorage.getCloudUser();
                        if (savedUser != null) {
                            SavantControl.this.tryCredentials(savedUser.email, savedUser.password, null, false, false);
                            Log.d(TAG, "Found saved cloud credentials for  '" + savedUser.email + "', attempting to re-authenticate.");
                            needsCloudUser = true;
                            requiresInput = false;
                        } else {
                            Log.w(TAG, "Requires user input. Invalid token and no saved local or cloud credentials.");
                        }
                    } else {
                        needsCloudUser = false;
                    }
                    // reasonCode 1 marks the expired-token case in the challenge event.
                    reasonCode = 1;
                    break;
                }

                default: {
                    needsCloudUser = false;
                    reasonCode = 0;
                    break;
                }
            }

            // Before prompting, the stored credentials for the home are deleted; the challenge is
            // posted from the deletion callback with the lock held, so credentials offered
            // synchronously by subscribers are parked and replayed afterwards.
            if (requiresInput) {
                final boolean finalNeedsCloudUser = needsCloudUser;
                final String mReason = message;
                final int finalReasonCode = reasonCode;
                mCredentialStorage.deleteSystemCredentials(mCurrentSystem, new CredentialStorage.AccountRemovalCallback() {
                    @Override
                    public void onAccountRemoved(boolean removed) {
                        mSendAuthRequestLock = true;
                        Log.w(TAG, "There are no valid saved credentials. Requires user input to continue.");
                        SavantBus.shared.post(new HomeAuthChallengeEvent(getCurrentSystem(), attempt, finalNeedsCloudUser, finalReasonCode, mReason, mCurrentUser));
                        mSendAuthRequestLock = false;
                        //if credentials were attempted while the challenge was being posted, use whatever credentials were attempted last.
                        if (userToTryNext != null && passToTryNext != null && attempt == 0) {
                            // Replays only for the first challenge, attempt 0, and only when both
                            // a user and a password were parked; the PIN flag is passed through
                            // the public overload, which also saves them.
                            tryCredentials(userToTryNext,passToTryNext,isPinToTryNext);
                        }
                    }
                });
            }
        }

        /**
         * The configuration archive is reported as HomeDownloadEvent type 1, which
         * onHomeDownloadEvent answers by deleting custom screens; other ids post FileDownloadEvent
         * type 1 with zero progress.
         */
        @Override
        public void onTransferStart(String id, Map transfer, long transferSize) {
            if (!disconnectCalled) {
                if (id.equals("uiconfig.tar.gz")) {
                    Log.i(TAG, "Config Download Started");
                    SavantBus.shared.post(new HomeDownloadEvent(getCurrentHome(), 1, 0.0F, false));
                } else {
                    SavantBus.shared.post(new FileDownloadEvent(1, id, transferSize, 0L, transfer, 0, 0.0F, null));
                }
            }
        }

        @Override
        public void onTransferUpdate(String id, Map transfer, long transferSize, long current, int phase, float progress) {
            if (!disconnectCalled) {
                if (id.equals("uiconfig.tar.gz")) {
                    // The extracting flag is true when the phase equals TRANFER_PHASE_EXTRACTING.
                    SavantBus.shared.post(new HomeDownloadEvent(getCurrentHome(), 2, progress, phase == SavantConnection.TRANFER_PHASE_EXTRACTING));
                } else {
                    SavantBus.shared.post(new FileDownloadEvent(2, id, transferSize, current, transfer, phase, progress, null));
                }
            }
        }

        /**
         * Finishing the configuration archive readies the system with a forced update, without a
         * disconnectCalled check.
         */
        @Override
        public void onTransferComplete(String id, Map transfer, File output) {
            if (id.equals("uiconfig.tar.gz")) {
                Log.i(TAG, "Config Download Complete");
                systemReady(true);
            } else {
                // Other files count as success only when the output is a non-empty existing file;
                // otherwise the output is deleted quietly, which commons-io allows for null, and a
                // type 4 event is posted.
                if (output != null && output.isFile() && output.exists() && output.length() > 0) {
                    SavantBus.shared.post(new FileDownloadEvent(3, id, output.length(), output.length(), transfer, 0, 1.0F, output));
                } else {
                    FileUtils.deleteQuietly(output);
                    SavantBus.shared.post(new FileDownloadEvent(4, id, 0L, 0L, transfer, 0, 0.0F, null));
                }
            }
        }

        @Override
        public void onTransferError(String id, Map transfer, String error) {
            Log.e(TAG, "Transfer Error: " + "{ ID : " + id + ", Error : " + error);
            if (!disconnectCalled) {
                // HomeDownloadEvent type 3 is posted for every failed id, not only the
                // configuration archive.
                SavantBus.shared.post(new HomeDownloadEvent(getCurrentHome(), 3, 0.0F, false, error));
            }
            // A failed archive download is requested again at once while connected; other ids post
            // FileDownloadEvent type 4 with the error.
            if (id.equals("uiconfig.tar.gz")) {
                if (mConnection != null && mConnection.isConnected()) {
                    mConnection.downloadConfiguration(new SavantMessages.ConfigRequest());
                }
            } else {
                SavantBus.shared.post(new FileDownloadEvent(4, id, 0L, 0L, transfer, 0, 0.0F, null, error));
            }
        }

        @Override
        public void onFileUploadComplete(final File file, final Map info) {
            // Upload results are re-posted through mHandler, so subscribers run on the handler's
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SavantBus.shared.post(new FileUploadEvent(true, file, info));
                }
            });
        }

        @Override
        public void onFileUploadFailed(final File file, final Map info) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SavantBus.shared.post(new FileUploadEvent(false, file, info));
                }
            });
        }

        @Override
        public void onCameraUpdate(String cameraId, Bitmap bitmap) {
            if (!disconnectCalled) {
                CameraUpdateEvent event = new CameraUpdateEvent(cameraId, bitmap);
                // Each frame goes to both the Rx stream and the bus.
                mCloudCameraStreamObs.onNext(event);
                SavantBus.shared.post(event);
            }
        }

        @Override
        public void onHostTimeUpdate(Calendar hostTime) {
            // mHostTime is updated even after disconnect; only the event is suppressed.
            mHostTime = hostTime;
            if (!disconnectCalled) {
                SavantBus.shared.post(new HostTimeEvent(hostTime));
            }
        }

        @Override
        public void onWebRTCSignalingRequestUpdate(SavantMessages.RTCSignalingRequest request) {
           if (!disconnectCalled) {
               SavantBus.shared.post(new WebRTCAnswerEvent(request.body));
           }
        }

        @Override
        public void onMCIUpdate(SavantMessages.MCIResponse response) {
            if (!disconnectCalled){
                SavantBus.shared.post(new MCINotificationEvent(
                        response.getActionID(),
                        response.getResponse(),
                        response.getReason(),
                        response.getMacAddress(),
                        response.getSpeakers())
                );
            }
        }

        public void handleBrowse() {
            if (isIPControlEnabled()) {
                // Without a target UID the browse state is left as it is.
                if (mSystemUID != null) {
                    // If the currently connected system is local then we can disconnect the browse, otherwise
                    // if the browse is connected to the system only via web services, it means there may
                    // be a local host we come across. So we will keep browsing so we can know for sure.
                    if (mState == ConnectionState.CONNECTED_LOCAL) {
                        stopConnectionBrowse();
                    } else {
                        startConnectionBrowse();
                    }
                }
            } else {
                stopConnectionBrowse();
            }
        }

        private void startConnectionBrowse() {
            if (!mConnectionBrowsing) {
                Log.d(TAG, "Starting browse for local connection");
            }
            // Failures are counted from zero at each browse start, and startBrowse is called again
            // even when already browsing.
            resetFailureCount();
            mDiscovery.startBrowse();
            mConnectionBrowsing = true;
        }

        private void stopConnectionBrowse() {
            // Discovery keeps running while a user browse needs it.
            if (!mUserBrowsing) {
                // Make sure the user hasn't started browse or else we
                // will break outstanding UI
                mDiscovery.stopBrowse();
            }

            if (mConnectionBrowsing) {
                Log.d(TAG, "Stopping browse for local connection.");
            }
            mConnectionBrowsing = false;
        }

        @Override
        public void onLogsRequested() {
            SavantBus.shared.post(new LogsRequestedEvent());
        }
    }

    /**
     * Delegates to the current connection; without one it does nothing.
     */
    public void moveTransferToNewSession(String url) {
        if (mConnection != null) {
            mConnection.moveTransferToNewSession(url);
        }
    }

    /**
     * Without a connection this returns 0, and the other helpers return false or 0.
     */
    public int getTransferSessionID(String url) {
        return mConnection != null ? mConnection.getTransferSessionID(url) : 0;
    }

    public boolean hasPartialDownload(String url) {
        return mConnection != null && mConnection.hasPartialDownload(url);
    }

    public long getPartialDownloadSize(String url) {
        return mConnection != null ? mConnection.getPartialDownloadSize(url) : 0;
    }

    public void deletePartialDownload(String url) {
        if (mConnection != null) {
            mConnection.deletePartialDownload(url);
        }
    }

    /**
     * The market type is passed on every call; the token and secret key only when
     * includeCredentials is true.
     */
    public Map<String,String> getHostHeaders(boolean includeCredentials) {
        String usedToken = includeCredentials ? hostToken : null;
        String usedKey = includeCredentials ? hostSecretKey : null;
        return SavantRestUtils.getAuthHeaders(null, usedToken, usedKey, marketType);
    }

    public void setMarketType(String marketType) {
        this.marketType = marketType;
    }

    public void setVaultEnabled(boolean isVaultEnabled) {
        this.isVaultEnabled = isVaultEnabled;
    }

    public boolean isVaultEnabled() {
        return isVaultEnabled;
    }

    /**
     * Converts the subject to a Flowable that keeps only the newest frame when a subscriber falls
     * behind; subscribeOn affects subscription, while frames arrive on the thread calling onNext.
     */
    public Flowable<CameraUpdateEvent> observeCloudCameraStreams() {
        return mCloudCameraStreamObs.subscribeOn(Schedulers.io()).toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * Being a BehaviorSubject, it gives a new subscriber the latest status at once.
     */
    public Observable<TrueImageUnlockDeviceStatusEvent> observeTrueImageDeviceLockState() {
        return trueImageUnlockDeviceStateObs;
    }

    /**
     * Before any status update this reports UNCONFIGURED.
     */
    public SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus getTrueImageUnlockDeviceStatus() {
        TrueImageUnlockDeviceStatusEvent currentState = trueImageUnlockDeviceStateObs.getValue();
        return currentState != null ? currentState.getLockState() : SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNCONFIGURED;
    }

    /**
     * Needed before any connection attempt or disconnect, since the connection paths print through
     * it.
     */
    public void setDisconnectLogger(LogThrottler disconnectLogThrottler) {
        this.disconnectLogThrottler = disconnectLogThrottler;
    }

    public void setMJPEGThrottler(LogThrottler jpegLogThrottler) {
        this.mJPEGLogThrottler = jpegLogThrottler;
    }
    /**
     * Needed before state updates arrive, since onStateUpdate logs through the deviceBasedLogger
     * of Savant.control.
     */
    public void setDeviceBasedLogger(DeviceBasedLogger deviceBasedLogger) {
        this.deviceBasedLogger = deviceBasedLogger;
    }
}
