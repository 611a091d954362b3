/*
 * Runs one session with a home's host, from connect through the presence handshake and optional
 * authentication to a ready state. Senders wrap SavantMessages objects under one URI and hand them
 * to the transport only while it reports itself connected. Incoming frames pass through onFrame
 * and onMessage, which dispatch by message class to a one-shot result listener keyed by requestId
 * or to a long-lived listener. TransportListener reads mState, and checks which transport it
 * belongs to, to ignore late or stale events. A SavantBinaryTransfer per host folder carries
 * files, logs and camera frames.
 */
package com.selrono.core.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.analytics.AnalyticEvent;
import com.selrono.control.messaging.SimpleMessage;
import com.selrono.control.utility.JSONUtils;
import com.selrono.core.connection.bluetooth.Gateway;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One session with a home's host. It joins a transport (the WebSocket, or a Bluetooth gateway) to
 * the message classes in SavantMessages and to the binary transfer that carries files and camera
 * frames.
 *
 * Every message goes out as a map {"URI": "type/sub", "messages": [..]} packed by the transport.
 * The session starts with session/devicePresent; the host answers session/deviceRecognized. When
 * the host asks for authentication, the listener is asked for credentials, which go out as
 * session/authenticationRequest and are answered by session/authenticationResponse. Only then is
 * the session connected and the status listener told onConnect.
 */
public class SavantConnection {
    private static final String TAG = "SavantConnection";

    /**
     * Re-exported so file transfer listeners can test the phase passed to onTransferUpdate against
     * the extracting phase without referring to SavantBinaryTransfer.
     */
    public static final int TRANFER_PHASE_EXTRACTING = SavantBinaryTransfer.PHASE_EXTRACTING;

    private static final String CONFIGURATION_ARCHIVE = "uiconfig.tar.gz";
    /**
     * isUpdateAvailable counts the configuration as absent unless this file and the manifest both
     * exist in the host's folder.
     */
    private static final String CONFIGURATION_DATABASE = "serviceImplementation.sqlite";
    private static final String CONFIGURATION_MANIFEST = "uimanifest.json";

    // Session states, in the order a session goes through them.
    private static final int STATE_DISCONNECTED = 0;
    /**
     * Set by connect; TransportListener.onConnect sends the device presence only in this state, so
     * a connect event arriving at any other time is ignored.
     */
    private static final int STATE_CONNECTING = 1;
    /**
     * The presence is out and the host's deviceRecognized is awaited; onDeviceRecognized itself
     * does not check the state.
     */
    private static final int STATE_PRESENTED = 2;
    /**
     * Credentials have been asked of the AuthenticationListener; isConnected stays false until the
     * host authorizes them.
     */
    private static final int STATE_AUTH_NEEDED = 3;
    /**
     * Set by tryCredentials while the authenticationRequest waits for the host's reply.
     */
    private static final int STATE_AUTHENTICATING = 4;
    /**
     * The only state in which isConnected can be true; a host AuthRequest that arrives now sends
     * the session back to needing credentials.
     */
    private static final int STATE_READY = 5;

    // ---------------------------------------------------------------------------------------
    // Listeners
    // ---------------------------------------------------------------------------------------

    /**
     * Receives the reply to one request, matched by its requestId.
     */
    public interface ResultListener<T extends SavantMessages.MessageBase> {
        /**
         * Called at most once per request, since deliverResult removes the listener before calling
         * it.
         */
        void onResult(T result);
    }

    /**
     * onConnect can come again within one session when the host asks for credentials after the
     * session was ready and then authorizes them.
     */
    public interface StatusListener {
        /** The session is established and authorized. */
        void onConnect();
        void onDisconnect(int code, String reason);
        /**
         * Also called by connect, with an IOException, when there is no transport to connect with.
         */
        void onError(Exception ex);
    }

    public interface StateListener {
        void onStateUpdate(SavantMessages.StateUpdate update);
    }

    public interface MediaResultListener {
        void onMediaResult(SavantMessages.MediaResult result);
    }

    public interface DisResultsListener {
        void onDisResultsUpdate(SavantMessages.DISResults disResults);
    }

    public interface VersionResponseListener {
        void onVersionResponse(SavantMessages.VersionResponse versionResponse);
    }

    public interface RoomAssociationListener {
        void onRoomAssociated(Room room);
    }

    public interface UserResponseListener {
        void onUsersResponse(SavantMessages.UsersResponse usersResponse);
    }

    public interface DynamicColorManagerListener {
        void onDynamicColorManagerUpdate(SavantMessages.DynamicColorManagerRequest dcm);
    }

    public interface TrueImageUnlockDeviceStatusUpdateListener {
        void onTrueImageUnlockDeviceStatusUpdate(SavantMessages.TrueImageUnlockDeviceStatus status);
    }

    /**
     * Asked for credentials. reason 0 is the first request of a session, 1 means the credentials
     * were refused, 2 that the host token has expired and 3 that the user may not use this home.
     */
    public interface AuthenticationListener {
        /**
         * attempt counts the refusals so far in this session; extra and token are the user and
         * host token last passed to tryCredentials, null on the first request; scope is always 0
         * from this class.
         */
        void onCredentialRequest(int attempt, String extra, String token, int scope, int reason, String message);
    }

    public interface HostInfoUpdateListener {
        void onHostInfoUpdate(SavantMessages.DeviceResponse response);
    }

    public interface HostTimeListener {
        void onHostTimeUpdate(Calendar hostTime);
    }

    public interface LogRequestListener {
        void onLogsRequested();
    }

    public interface SavantWebRTCDataListener {
        void onWebRTCSignalingRequestUpdate(SavantMessages.RTCSignalingRequest request);
    }

    public interface MCIEventListener {
        void onMCIUpdate(SavantMessages.MCIResponse response);
    }

    /**
     * File transfers with the host. Callbacks arrive on the thread that created the connection,
     * except the upload callbacks, which arrive on the upload thread.
     */
    public interface FileTransferListener {
        void onTransferStart(String id, Map transfer, long transferSize);
        void onTransferUpdate(String id, Map transfer, long transferSize, long current, int phase, float progress);
        /** output is the received file; archives are extracted into its folder and removed. */
        void onTransferComplete(String id, Map transfer, File output);
        void onTransferError(String id, Map transfer, String error);
        void onFileUploadComplete(File file, Map info);
        void onFileUploadFailed(File file, Map info);
    }

    public interface StreamingCameraListener {
        void onCameraUpdate(String cameraId, Bitmap bitmap);
    }

    public interface LogTransferListener {
        void onTransferComplete();
        void onTransferFailed();
    }

    // ---------------------------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------------------------

    private final Context mContext;
    /**
     * Replaced by reuseOrNew; the getters prefer the values the host reports over the ones stored
     * here.
     */
    private SavantHome mHome;
    /**
     * Compared by identity in reuseOrNew; its fields fill the devicePresent message.
     */
    private ConnectionDevice mDevice;
    /**
     * Non-null only for a Bluetooth session; such a connection is never reused by reuseOrNew.
     */
    private final Gateway mGateway;
    /**
     * Null when there was neither a gateway nor a home URI; then connect only reports an error and
     * every send is dropped.
     */
    private SavantTransport mTransport;
    /**
     * Volatile so threads other than the one that replaces them, such as the upload thread, see
     * the current transfer and its folder.
     */
    private volatile SavantBinaryTransfer mBinaryTransfer;
    private volatile File mBinaryTargetDir;

    /**
     * Written by the handshake methods and by TransportListener; resetSession returns it to
     * STATE_DISCONNECTED.
     */
    private int mState = STATE_DISCONNECTED;
    /**
     * Refusals so far in this session, raised in onAuthenticationResponse and passed to the
     * AuthenticationListener; resetSession sets it back to 0.
     */
    private int mAuthAttempt;

    /**
     * Kept across sessions, since resetSession leaves it, so its token goes with every
     * devicePresent until setCloudUser changes it.
     */
    private SavantUser mCloudUser;
    /**
     * Also kept across sessions; null means no configuration on this device, which makes
     * isUpdateAvailable true.
     */
    private String mConfigurationGUID;
    /**
     * The host's answers to the handshake, dropped by resetSession; before they arrive the getters
     * fall back to mHome or return null or 0.
     */
    private SavantMessages.DeviceResponse mDeviceResponse;
    private SavantMessages.AuthResponse mAuthResponse;
    /**
     * Filled from deviceRecognized only when it lists users, then replaced whole by each
     * UsersResponse or by updateUserList.
     */
    private List<SavantUser> mUsers;
    private Calendar mHostTime;
    /**
     * The user and host token of the last tryCredentials, handed back in the next credential
     * request; getHostToken falls back to the token.
     */
    private String mTriedUser;
    private String mTriedToken;

    /**
     * One-shot listeners keyed by requestId, in a concurrent map since requests are added by
     * callers while replies remove them as they arrive. resetSession does not clear it; only
     * cleanResultListeners does.
     */
    private final Map<String, ResultListener> mResultListeners = new ConcurrentHashMap<>();

    private StatusListener mStatusListener;
    private StateListener mStateListener;
    private MediaResultListener mMediaResultListener;
    private DisResultsListener mDisResultsListener;
    private VersionResponseListener mVersionResponseListener;
    private RoomAssociationListener mRoomAssociationListener;
    private UserResponseListener mUserResponseListener;
    private DynamicColorManagerListener mDynamicColorManagerListener;
    private TrueImageUnlockDeviceStatusUpdateListener mTrueImageListener;
    private AuthenticationListener mAuthListener;
    private HostInfoUpdateListener mHostInfoUpdateListener;
    private HostTimeListener mHostTimeListener;
    private LogRequestListener mLogRequestListener;
    private SavantWebRTCDataListener mWebRTCDataListener;
    private MCIEventListener mMciEventListener;
    /**
     * Never handed to the binary transfer; mTransferForwarder reads it at each callback.
     */
    private FileTransferListener mFileTransferListener;
    private StreamingCameraListener mStreamingCameraListener;
    private LogTransferListener mLogTransferListener;

    /**
     * Must be called on a thread with a Looper (the main thread): transport callbacks and file
     * transfer callbacks are delivered on it.
     *
     * @param gateway a Bluetooth gateway transport to use instead of a WebSocket, or null
     */
    public SavantConnection(Context context, SavantHome home, ConnectionDevice device, Gateway gateway) {
        mContext = context;
        mHome = home;
        mDevice = device;
        mGateway = gateway;

        // A gateway, when given, is the transport even if the home also has a URI.
        if (gateway != null) {
            mTransport = gateway;
        } else {
            URI uri = home != null ? home.getURI() : null;
            // Without a URI no WebSocket is made and mTransport stays null.
            if (uri != null)
                mTransport = new SavantWebSocket(uri);
        }

        // The listener is bound to this transport, so its events stop counting once reuseOrNew
        // replaces it.
        if (mTransport != null)
            mTransport.setListener(new TransportListener(mTransport));

        // Instance field initializers, mTransferForwarder among them, run before this body, so the
        // new transfer gets a non-null forwarder. Until the host reports its own UID, files go to
        // the folder named by the home's hostUID.
        createBinaryTransfer(home != null ? home.hostUID : null);
    }

    /**
     * Reuses the old connection when it talks to the same address with the same device, so only
     * one transport exists at a time; otherwise a new connection is made. A reused connection
     * starts a fresh session: everything learnt from its last host is dropped.
     */
    public static SavantConnection reuseOrNew(SavantConnection old, Context context, SavantHome home, ConnectionDevice device) {
        // Only a WebSocket connection is reused, and only with the very same device object and
        // context; the addresses are then compared with URI.equals.
        if (old != null && old.mGateway == null && old.mTransport != null && home != null
                && device == old.mDevice && old.mContext == context) {
            // getURI still reads the old mHome here.
            URI oldURI = old.getURI();
            URI newURI = home.getURI();
            if (oldURI != null && oldURI.equals(newURI)) {
                // The old socket is closed before its replacement is made; the new
                // TransportListener is bound to the new socket, so any late event from the old one
                // fails the owner check and is ignored.
                old.mTransport.disconnect();
                old.mTransport = new SavantWebSocket(newURI);
                old.mTransport.setListener(old.new TransportListener(old.mTransport));
                // The binary transfer and its folder are kept; only the sender it writes to
                // changes.
                if (old.mBinaryTransfer != null)
                    old.mBinaryTransfer.setBinarySender(old.mTransport);
                old.mHome = home;
                // Resets the handshake state but leaves the listeners, cloud user, configuration
                // GUID and pending result listeners; the new socket is not opened until the caller
                // calls connect.
                old.resetSession();
                return old;
            }
        }
        // Any mismatch, or no old connection, gives a new WebSocket connection; the old one is
        // left to the caller.
        return new SavantConnection(context, home, device, null);
    }

    // ---------------------------------------------------------------------------------------
    // Connection
    // ---------------------------------------------------------------------------------------

    public void connect() {
        // Starts from a clean session each time, so a second connect repeats the whole handshake.
        resetSession();
        if (mTransport == null) {
            // A home with neither an address nor a gateway cannot be reached.
            if (mStatusListener != null)
                mStatusListener.onError(new IOException("No address for host " + (mHome != null ? mHome.hostUID : null)));
            // mState stays STATE_DISCONNECTED, so nothing else happens until a later connect.
            return;
        }

        // Set before the transport connects, since TransportListener.onConnect sends the presence
        // only in this state.
        mState = STATE_CONNECTING;
        mTransport.connect();
    }

    public void disconnect() {
        // Set first, so the disconnect event the transport may raise fails TransportListener's
        // state check and the status listener is not told of a disconnect asked for here.
        mState = STATE_DISCONNECTED;
        if (mTransport != null)
            mTransport.disconnect();
    }

    /**
     * Lets the transport save power; the session stays up.
     */
    public void sleep() {
        // mState is not touched.
        if (mTransport != null)
            mTransport.sleep();
    }

    /**
     * True once the host has recognized and authorized this device and the transport is up.
     */
    public boolean isConnected() {
        // A READY state alone is not enough; the transport must also report itself connected.
        return mState == STATE_READY && mTransport != null && mTransport.isConnected();
    }

    /**
     * True while the host waits for credentials, that is until tryCredentials is called.
     */
    public boolean isAuthenticationNeeded() {
        // A refusal, or a host AuthRequest, brings this back to true after a tryCredentials.
        return mState == STATE_AUTH_NEEDED;
    }

    /**
     * Read from mHome on every call, so after reuseOrNew it is the new home's URI.
     */
    public URI getURI() {
        return mHome != null ? mHome.getURI() : null;
    }

    /**
     * Forgets only what a host said during one session; listeners, the binary transfer, the cloud
     * user, the configuration GUID and the result listeners survive it.
     */
    private void resetSession() {
        mState = STATE_DISCONNECTED;
        mAuthAttempt = 0;
        mDeviceResponse = null;
        mAuthResponse = null;
        mUsers = null;
        mHostTime = null;
        mTriedUser = null;
        mTriedToken = null;
    }

    // ---------------------------------------------------------------------------------------
    // Handshake
    // ---------------------------------------------------------------------------------------

    private void sendDevicePresent() {
        // Fields stay at their defaults when there is no device or no home.
        SavantMessages.DevicePresent present = new SavantMessages.DevicePresent();
        if (mDevice != null) {
            present.version = mDevice.protocolVersion;
            present.messageFormat = mDevice.messageFormat;
            present.UID = mDevice.uid;
            present.OS = mDevice.os;
            present.app = mDevice.app;
            present.model = mDevice.model;
            present.make = mDevice.make;
            present.name = mDevice.name;
            present.versionName = mDevice.versionName;
            present.modelNum = mDevice.skuModelNum;
            present.serialNum = mDevice.serialNum;
            present.partNum = mDevice.partNum;
            present.clazz = mDevice.deviceClass;
        }
        if (mHome != null) {
            present.homeID = mHome.homeID;
            present.hostUID = mHome.hostUID;
        }
        // The host compares the configuration it has with this one to tell whether the device
        // needs to download the configuration again.
        present.configurationID = mConfigurationGUID;
        // No cloud user means no cloudToken in the presence.
        if (mCloudUser != null)
            present.cloudToken = mCloudUser.token;

        // Moves past STATE_CONNECTING so a second connect event from the transport cannot send the
        // presence again.
        mState = STATE_PRESENTED;
        send(SavantMessages.sessionURI("devicePresent"), present);
    }

    private void onDeviceRecognized(SavantMessages.DeviceResponse response) {
        // Kept for the getters, which prefer its host UID, home id and name over those of mHome.
        mDeviceResponse = response;
        // A response without users keeps the list from before, which after resetSession is null.
        if (response.users != null)
            mUsers = response.users;

        // The files of this host live in its own folder, named by its UID.
        createBinaryTransfer(getHostUID());

        // The host info and room listeners hear of the response before any credential request or
        // onConnect.
        if (mHostInfoUpdateListener != null)
            mHostInfoUpdateListener.onHostInfoUpdate(response);
        if (mRoomAssociationListener != null && response.room != null)
            mRoomAssociationListener.onRoomAssociated(response.room);
        // A host time of 0 or less leaves mHostTime as it was.
        updateHostTime(response.hostTime, response.hostTimeZone);

        // Credentials are asked for only when the host wants authentication and has not already
        // authorized this device. Otherwise the session is ready at once with no AuthResponse, so
        // getPermissions, getStartRoom and getHostSecretKey stay null.
        if (response.authentication && !response.authorized) {
            requestCredentials(0, null);
        } else {
            onAuthorized();
        }
    }

    private void onAuthenticationResponse(SavantMessages.AuthResponse response) {
        // Only an authorized response is kept; a refused one leaves any earlier mAuthResponse in
        // place.
        if (response.authorized) {
            mAuthResponse = response;
            onAuthorized();
        } else {
            Log.w(TAG, "Authentication refused: " + response.errorCode + " " + response.errorReason);
            // Counted before the listener is asked, so the first refusal arrives as attempt 1. For
            // example a refusal with errorCode 0 gives onCredentialRequest(1, last user, last
            // token, 0, 1, errorReason).
            mAuthAttempt++;
            // A refusal without a code counts as refused credentials.
            requestCredentials(response.errorCode != 0 ? response.errorCode : 1, response.errorReason);
        }
    }

    private void requestCredentials(int reason, String message) {
        // The state changes even with no AuthenticationListener, in which case nobody is asked.
        mState = STATE_AUTH_NEEDED;
        if (mAuthListener != null)
            mAuthListener.onCredentialRequest(mAuthAttempt, mTriedUser, mTriedToken, 0, reason, message);
    }

    private void onAuthorized() {
        // Reached from deviceRecognized or from an authorized AuthResponse; a later host
        // AuthRequest can leave this state again.
        mState = STATE_READY;
        if (mStatusListener != null)
            mStatusListener.onConnect();
    }

    /**
     * Answers the host's request for credentials. A host token alone (null user) re-authorizes a
     * device that logged in before; with isPin the password is sent as the user's PIN code.
     */
    public void tryCredentials(String user, String password, String hostToken, boolean isPin) {
        SavantMessages.AuthRequest request = new SavantMessages.AuthRequest();
        // Exactly one of pinCode and password is set.
        request.user = user;
        if (isPin)
            request.pinCode = password;
        else
            request.password = password;
        request.hostToken = hostToken;

        // Remembered so a refusal can hand them back, and so getHostToken returns the token sent
        // until the host issues its own.
        mTriedUser = user;
        mTriedToken = hostToken;
        mState = STATE_AUTHENTICATING;
        send(SavantMessages.sessionURI("authenticationRequest"), request);
    }

    public void setCloudUser(SavantUser user) {
        // Takes effect on the next devicePresent; a session already past the handshake is not
        // affected.
        mCloudUser = user;
    }

    /**
     * The GUID of the configuration already on this device, or null when there is none.
     */
    public void setConfigurationGUID(String guid) {
        // Read by sendDevicePresent and isUpdateAvailable, so it must be set before connect for
        // the host to compare it.
        mConfigurationGUID = guid;
    }

    /**
     * True when the configuration on this device is missing or differs from the host's.
     */
    public boolean isUpdateAvailable() {
        // The checks run in this order: no GUID means an update; then both files must exist in the
        // host's folder; then the configuration UID from authentication decides; failing that, the
        // deviceRecognized update flag, and false before any response.
        if (mConfigurationGUID == null)
            return true;

        // The folder is named by the UID the host reported when known, else by mHome's hostUID.
        File systemDir = getSystemDir(getHostUID());
        if (!new File(systemDir, CONFIGURATION_DATABASE).exists() || !new File(systemDir, CONFIGURATION_MANIFEST).exists())
            return true;

        // For example a stored GUID equal to the AuthResponse's configurationUID gives false even
        // when deviceRecognized set update.
        if (mAuthResponse != null && mAuthResponse.configurationUID != null)
            return !mAuthResponse.configurationUID.equals(mConfigurationGUID);

        return mDeviceResponse != null && mDeviceResponse.update;
    }

    // ---------------------------------------------------------------------------------------
    // What the host told us
    // ---------------------------------------------------------------------------------------

    public String getHostUID() {
        // Prefers what the host reported over what mHome stored; the home id and name getters
        // below do the same.
        if (mDeviceResponse != null && mDeviceResponse.hostUID != null)
            return mDeviceResponse.hostUID;
        return mHome != null ? mHome.hostUID : null;
    }

    public String getHomeID() {
        if (mDeviceResponse != null && mDeviceResponse.homeID != null)
            return mDeviceResponse.homeID;
        return mHome != null ? mHome.homeID : null;
    }

    public String getHostName() {
        if (mDeviceResponse != null && mDeviceResponse.hostName != null)
            return mDeviceResponse.hostName;
        return mHome != null ? mHome.name : null;
    }

    public String getHostSecret() {
        // Known only from deviceRecognized; null before it and after resetSession.
        return mDeviceResponse != null ? mDeviceResponse.hostSecret : null;
    }

    public String getRemoteComponentId() {
        return mDeviceResponse != null ? mDeviceResponse.componentID : null;
    }

    public int getFeatureLevel() {
        // 0 until the host has recognized this device.
        return mDeviceResponse != null ? mDeviceResponse.featureLevel : 0;
    }

    /**
     * The token the host issued, or the one this session authorized with.
     */
    public String getHostToken() {
        // After an authorized AuthResponse without a token, or before any reply, this is the token
        // last passed to tryCredentials, which may be null.
        if (mAuthResponse != null && mAuthResponse.hostToken != null)
            return mAuthResponse.hostToken;
        return mTriedToken;
    }

    public String getHostSecretKey() {
        return mAuthResponse != null ? mAuthResponse.hostSecretKey : null;
    }

    public SavantPermissions getPermissions() {
        // Permissions come only from an authorized AuthResponse.
        return mAuthResponse != null ? mAuthResponse.permissions : null;
    }

    public String getStartRoom() {
        return mAuthResponse != null ? mAuthResponse.startRoom : null;
    }

    public Calendar getHostTime() {
        // The stored Calendar itself; later updates replace it with a new one rather than change
        // it.
        return mHostTime;
    }

    public List<SavantUser> getUserList() {
        // The stored list itself; it may be null, and a UsersResponse replaces it.
        return mUsers;
    }

    public void updateUserList(List<SavantUser> users) {
        // Copied, so later changes to the caller's list do not reach the session.
        mUsers = users != null ? new ArrayList<>(users) : null;
    }

    /**
     * hostTime is in milliseconds since 1970 (SystemTimeSetter sets the clock from the Calendar's
     * milliseconds as they are); 0 means the host did not say.
     */
    private void updateHostTime(long hostTime, String timeZone) {
        // Keeps the last known time when the host leaves the field out.
        if (hostTime <= 0)
            return;

        // A time zone id Java does not know gives GMT, as TimeZone.getTimeZone does; without an id
        // the device's default zone is used.
        Calendar calendar = timeZone != null ? Calendar.getInstance(TimeZone.getTimeZone(timeZone)) : Calendar.getInstance();
        calendar.setTimeInMillis(hostTime);
        mHostTime = calendar;
        // The listener gets the same Calendar that mHostTime now holds.
        if (mHostTimeListener != null)
            mHostTimeListener.onHostTimeUpdate(calendar);
    }

    // ---------------------------------------------------------------------------------------
    // Sending
    // ---------------------------------------------------------------------------------------

    private boolean send(String uri, SavantMessages.MessageBase... messages) {
        // All messages share one URI, so only messages of the same kind are sent together.
        SavantMessages.MessageWrapper wrapper = new SavantMessages.MessageWrapper();
        wrapper.URIString = uri;
        for (SavantMessages.MessageBase message : messages) {
            // A message with nothing to say (a FileRequest without its map) is left out.
            if (message != null && message.toMap() != null)
                wrapper.addMessage(message);
        }
        // If every message is left out, the wrapper still goes to sendWrapper with none.
        return sendWrapper(wrapper);
    }

    private boolean sendWrapper(SavantMessages.MessageWrapper wrapper) {
        // Nothing is queued; a message sent while the transport is down is only logged. The check
        // is on the transport, not on mState, so the handshake messages can go out before
        // STATE_READY.
        if (mTransport == null || !mTransport.isConnected()) {
            Log.w(TAG, "Not connected, dropping " + wrapper.URIString);
            return false;
        }
        mTransport.send(wrapper.toMap());
        return true;
    }

    private void addResultListener(String requestId, ResultListener listener) {
        // A request without a requestId, or sent with no listener, gets no entry and its reply is
        // matched to nothing.
        if (requestId != null && listener != null)
            mResultListeners.put(requestId, listener);
    }

    public void removeMessageListener(String requestId) {
        // Lets a caller stop waiting; a reply arriving later is then dropped by deliverResult.
        if (requestId != null)
            mResultListeners.remove(requestId);
    }

    public void cleanResultListeners() {
        // Pending requests are otherwise kept across reconnects, since resetSession leaves this
        // map alone.
        mResultListeners.clear();
    }

    public void sendServiceRequest(SavantMessages.ServiceRequest request, ResultListener listener) {
        // Registered before sending, so a reply cannot arrive ahead of its listener.
        addResultListener(request.requestId, listener);
        send(SavantMessages.serviceURI("request"), request);
    }

    public void sendServiceRequests(SavantMessages.ServiceRequest[] requests) {
        // No listener is registered for these requests, so their ServiceResults find no entry
        // unless one was added under the same requestId.
        send(SavantMessages.serviceURI("request"), requests);
    }

    public void sendComponentRequest(SavantMessages.ComponentRequest request, ResultListener listener) {
        addResultListener(request.requestId, listener);
        send(SavantMessages.componentURI(request.componentId, "request"), request);
    }

    public void sendComponentCommandRequest(SavantMessages.ComponentCommandRequest request) {
        // Converted to a plain ComponentRequest and sent without a listener, so no reply is
        // matched to it.
        sendComponentRequest(request.toComponentRequest(), null);
    }

    /**
     * The app picks the DIS URI; the DISResults reply goes to this listener first and then to the
     * DIS results listener.
     */
    public void sendDISRequest(SavantMessages.DISRequest request, String app, ResultListener listener) {
        addResultListener(request.requestId, listener);
        send(SavantMessages.disURI(app, "request"), request);
    }

    public void sendOSDCommand(SavantMessages.OSDCommand command, String room) {
        send(SavantMessages.osdURI(room, "control"), command);
    }

    /**
     * The URI comes from the request's component name and command; no listener is kept, and a
     * MediaResult goes to the media result listener.
     */
    public void sendMediaServiceRequest(SavantMessages.MediaRequest request) {
        send(SavantMessages.mediaURI(request.componentName, request.command), request);
    }

    public void sendMusicServiceRequest(SavantMessages.MusicRequest request, ResultListener listener) {
        addResultListener(request.requestId, listener);
        // The URI is built from the request's component, client type, query and logical component.
        send(SavantMessages.musicURI(request.component, request.clientType, request.query, request.logicalComponent), request);
    }

    public void sendFileRequest(SavantMessages.FileRequest request) {
        send(SavantMessages.sessionURI("fileDownload"), request);
    }

    public void sendFileTransferHaltRequest(SavantMessages.FileTransferHaltRequest request) {
        send(SavantMessages.sessionURI("stopDownload"), request);
    }

    /**
     * Asks the host for the configuration archive. It arrives through the binary transfer, is
     * extracted into the host's folder, and is reported to the file transfer listener.
     */
    public void downloadConfiguration(SavantMessages.ConfigRequest request) {
        // Uses the same session/fileDownload URI as sendFileRequest; the ConfigRequest says what
        // is wanted.
        send(SavantMessages.sessionURI("fileDownload"), request);
    }

    /**
     * A "dis.<app>.<state>" state is set through its DIS app, like registerDISStates.
     */
    public void setState(SavantMessages.StateSet set) {
        // For example "dis.lighting.level" splits into three parts and goes out on the lighting
        // app's DIS set URI with the state "level"; "dis.a.b.c" keeps "b.c". A state of two parts
        // or fewer, such as "dis.x", or with any other first part, goes out unchanged on
        // state/set.
        String[] parts = set.state != null ? set.state.split("\\.") : new String[0];
        if (parts.length > 2 && parts[0].equals("dis")) {
            SavantMessages.StateSet disSet = new SavantMessages.StateSet();
            // Everything after the app name is joined back with dots.
            disSet.state = TextUtils.join(".", Arrays.copyOfRange(parts, 2, parts.length));
            disSet.value = set.value;
            send(SavantMessages.disURI(parts[1], "set"), disSet);
        } else {
            send(SavantMessages.stateURI("set"), set);
        }
    }

    public void registerStates(SavantMessages.StateRegister[] registers) {
        send(SavantMessages.stateURI("register"), registers);
    }

    public void unregisterStates(SavantMessages.StateUnregister[] unregisters) {
        send(SavantMessages.stateURI("unregister"), unregisters);
    }

    public void registerDISStates(SavantMessages.StateRegister[] registers, String app) {
        // Unlike setState, registration does not split state names; the caller names the app.
        send(SavantMessages.disURI(app, "register"), registers);
    }

    public void unregisterDISStates(SavantMessages.StateUnregister[] unregisters, String app) {
        send(SavantMessages.disURI(app, "unregister"), unregisters);
    }

    public void sendCameraStreamRequest(SavantMessages.CameraStreamRequest request) {
        // shouldStop picks the stopFetch URI instead of fetch for the same camera.
        send(SavantMessages.cameraURI(request.component, request.logicalComponent, request.shouldStop ? "stopFetch" : "fetch"), request);
    }

    public void sendSimpleRequest(SimpleMessage message) {
        // The message chooses its own URI.
        send(message.getCommand(), message);
    }

    public void sendVersionRequest(SavantMessages.VersionRequest request) {
        send(SavantMessages.versionURI(request.command), request);
    }

    public void sendUserRequest(SavantMessages.UserRequest request) {
        send(SavantMessages.userURI(), request);
    }

    public void sendLogMessage(SavantMessages.LogMessage message) {
        send(SavantMessages.diagURI("log"), message);
    }

    public void sendLogMessages(SavantMessages.LogMessage[] messages) {
        send(SavantMessages.diagURI("log"), messages);
    }

    public void sendCrashMessage(SavantMessages.CrashMessage message) {
        send(SavantMessages.diagURI("crash"), message);
    }

    public void sendAnalyticEvent(AnalyticEvent event) {
        send(SavantMessages.analyticURI(null), event);
    }

    public void sendWebRTCSignalingMessage(SavantMessages.RTCSignalingRequest request) {
        send(SavantMessages.webRTCURI(request.getCommand()), request);
    }

    public void sendDynamicColorManagerMessage(SavantMessages.DynamicColorManagerRequest request) {
        // The only URI here written out rather than built by SavantMessages.
        send("dcm/request", request);
    }

    public void sendMCIRequest(SavantMessages.MCIRequest request, String app) {
        send(SavantMessages.mciURI(app, request.component), request);
    }

    /**
     * Goes out as session/enterSleep or session/exitSleep.
     */
    public void sendSleepStatus(SavantMessages.SleepStatus status) {
        send(SavantMessages.sessionURI(status.command), status);
    }

    public void sendDeviceStatus(SavantMessages.DeviceStatus status) {
        send(SavantMessages.statusURI("deviceStatus"), status);
    }

    // ---------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------

    private File getSystemDir(String hostUID) {
        // Savant.paths decides the folder when it is set; otherwise it lies under the app's files
        // directory, and with no host UID it is the files directory itself.
        if (Savant.paths != null)
            return Savant.paths.getSystemDir(hostUID);
        return hostUID != null ? new File(mContext.getFilesDir(), hostUID) : mContext.getFilesDir();
    }

    /**
     * Files from a host go into its own folder. A new binary transfer is made only when that
     * folder changes; it must be made on a thread with a Looper.
     */
    private void createBinaryTransfer(String hostUID) {
        File targetDir = getSystemDir(hostUID);
        // File.equals compares paths, so the same host keeps its transfer across deviceRecognized
        // and reconnects.
        if (mBinaryTransfer != null && targetDir.equals(mBinaryTargetDir))
            return;

        // Listeners are taken from the fields at this moment; the file transfer listener is
        // reached through mTransferForwarder, so setFileTransferListener needs no call on the
        // transfer.
        SavantBinaryTransfer transfer = new SavantBinaryTransfer(targetDir);
        transfer.setFileTransferListener(mTransferForwarder);
        transfer.setStreamingCameraListener(mStreamingCameraListener);
        transfer.setLogTransferListener(mLogTransferListener);
        if (mTransport != null)
            transfer.setBinarySender(mTransport);
        // The folder is written before the transfer, so a thread that sees the new transfer also
        // sees its folder.
        mBinaryTargetDir = targetDir;
        mBinaryTransfer = transfer;
    }

    public void setFileTransferListener(FileTransferListener listener) {
        // Read at each callback by mTransferForwarder, so a change takes effect at once.
        mFileTransferListener = listener;
    }

    public void setStreamingCameraListener(StreamingCameraListener listener) {
        mStreamingCameraListener = listener;
        // Pushed to the current transfer too, since createBinaryTransfer copies it only when a
        // transfer is made.
        if (mBinaryTransfer != null)
            mBinaryTransfer.setStreamingCameraListener(listener);
    }

    public void setLogTransferListener(LogTransferListener listener) {
        mLogTransferListener = listener;
        if (mBinaryTransfer != null)
            mBinaryTransfer.setLogTransferListener(listener);
    }

    /**
     * Zips the device logs (of at least the given level, and of the given tag if any) and sends
     * them to the host. The log transfer listener hears how it went.
     */
    public void uploadLogs(String logLevel, String logTag) {
        if (mBinaryTransfer != null)
            mBinaryTransfer.sendLogs(logLevel, logTag);
    }

    /**
     * Sends a file to the host; the options tell the host what it is (they carry its key).
     */
    public void uploadFile(File file, Map<Object, Object> options) {
        if (mBinaryTransfer != null)
            mBinaryTransfer.uploadFile(file, options);
    }

    public void moveTransferToNewSession(String id) {
        if (mBinaryTransfer != null)
            mBinaryTransfer.moveToNewSession(id);
    }

    public int getTransferSessionID(String id) {
        return mBinaryTransfer != null ? mBinaryTransfer.getSessionID(id) : 0;
    }

    public boolean hasPartialDownload(String id) {
        return mBinaryTransfer != null && mBinaryTransfer.hasPartialDownload(id);
    }

    public long getPartialDownloadSize(String id) {
        return mBinaryTransfer != null ? mBinaryTransfer.getPartialDownloadSize(id) : 0;
    }

    public void deletePartialDownload(String id) {
        if (mBinaryTransfer != null)
            mBinaryTransfer.deletePartialDownload(id);
    }

    /**
     * Passes the binary transfer's callbacks on, adding the received file on completion.
     */
    private final FileTransferListener mTransferForwarder = new FileTransferListener() {
        @Override
        public void onTransferStart(String id, Map transfer, long transferSize) {
            if (mFileTransferListener != null)
                mFileTransferListener.onTransferStart(id, transfer, transferSize);
        }

        @Override
        public void onTransferUpdate(String id, Map transfer, long transferSize, long current, int phase, float progress) {
            if (mFileTransferListener != null)
                mFileTransferListener.onTransferUpdate(id, transfer, transferSize, current, phase, progress);
        }

        @Override
        public void onTransferComplete(String id, Map transfer, File output) {
            // Read once from the volatile field so the check and the path below use the same
            // folder.
            File targetDir = mBinaryTargetDir;
            File received = output;
            // When the transfer reports no file, the file named by the id in the current host
            // folder is reported; for id "uiconfig.tar.gz" that is <folder>/uiconfig.tar.gz. With
            // no id the listener gets null.
            if (received == null && targetDir != null && id != null)
                received = new File(targetDir, id);
            if (mFileTransferListener != null)
                mFileTransferListener.onTransferComplete(id, transfer, received);
        }

        @Override
        public void onTransferError(String id, Map transfer, String error) {
            if (mFileTransferListener != null)
                mFileTransferListener.onTransferError(id, transfer, error);
        }

        // Upload callbacks are passed on from the upload thread they arrive on.
        @Override
        public void onFileUploadComplete(File file, Map info) {
            if (mFileTransferListener != null)
                mFileTransferListener.onFileUploadComplete(file, info);
        }

        @Override
        public void onFileUploadFailed(File file, Map info) {
            if (mFileTransferListener != null)
                mFileTransferListener.onFileUploadFailed(file, info);
        }
    };

    // ---------------------------------------------------------------------------------------
    // Receiving
    // ---------------------------------------------------------------------------------------

    /**
     * Routes one decoded frame: a map in the {"URI", "messages"} form. A text frame is read as
     * the same map written in JSON.
     */
    void onFrame(Object frame) {
        // A frame that is neither a map nor text, or text that is not a JSON object, is dropped.
        Map<Object, Object> bag = null;
        if (frame instanceof Map) {
            // Unchecked: the keys and values are whatever the transport decoded.
            bag = (Map<Object, Object>) frame;
        } else if (frame instanceof String) {
            try {
                // The JSON object becomes the same nested map form, so both kinds of frame take
                // the same path from here.
                bag = (Map) JSONUtils.jsonToMap(new JSONObject((String) frame));
            } catch (Exception e) {
                Log.w(TAG, "Dropping text frame that is not a JSON object: " + e);
            }
        }
        if (bag == null)
            return;

        // The wrapper reads the URI and the messages from the map.
        SavantMessages.MessageWrapper wrapper = new SavantMessages.MessageWrapper(bag);
        List<SavantMessages.MessageBase> messages;
        try {
            // A frame whose messages cannot be read is dropped whole; none of its messages are
            // dispatched.
            messages = wrapper.getMessageList();
        } catch (Exception e) {
            Log.w(TAG, "Unable to read messages for " + wrapper.URIString + ": " + e);
            return;
        }

        // Messages of one frame are handled in order, on the calling thread.
        for (SavantMessages.MessageBase message : messages)
            onMessage(message);
    }

    private void onMessage(SavantMessages.MessageBase message) {
        // Dispatch is by message class, tested in this order; a message matching none is only
        // logged. A host AuthRequest gives reason 2, the expired host token, when the session is
        // ready, and 0 otherwise.
        if (message instanceof SavantMessages.DeviceResponse) {
            onDeviceRecognized((SavantMessages.DeviceResponse) message);
        } else if (message instanceof SavantMessages.AuthResponse) {
            onAuthenticationResponse((SavantMessages.AuthResponse) message);
        } else if (message instanceof SavantMessages.AuthRequest) {
            // The host asks for (new) credentials.
            requestCredentials(mState == STATE_READY ? 2 : 0, null);
        } else if (message instanceof SavantMessages.StateUpdate) {
            if (mStateListener != null)
                mStateListener.onStateUpdate((SavantMessages.StateUpdate) message);
        } else if (message instanceof SavantMessages.DISResults) {
            SavantMessages.DISResults results = (SavantMessages.DISResults) message;
            // The per-request listener is served first; the DIS results listener then hears every
            // DISResults, answered or not.
            deliverResult(results.requestId, results);
            if (mDisResultsListener != null)
                mDisResultsListener.onDisResultsUpdate(results);
        } else if (message instanceof SavantMessages.ServiceResult) {
            SavantMessages.ServiceResult result = (SavantMessages.ServiceResult) message;
            deliverResult(result.getRequestId(), result);
        } else if (message instanceof SavantMessages.ComponentResult) {
            SavantMessages.ComponentResult result = (SavantMessages.ComponentResult) message;
            deliverResult(result.getRequestId(), result);
        } else if (message instanceof SavantMessages.MusicResponse) {
            SavantMessages.MusicResponse response = (SavantMessages.MusicResponse) message;
            deliverResult(response.getRequestId(), response);
        } else if (message instanceof SavantMessages.MediaResult) {
            if (mMediaResultListener != null)
                mMediaResultListener.onMediaResult((SavantMessages.MediaResult) message);
        } else if (message instanceof SavantMessages.VersionResponse) {
            if (mVersionResponseListener != null)
                mVersionResponseListener.onVersionResponse((SavantMessages.VersionResponse) message);
        } else if (message instanceof SavantMessages.UsersResponse) {
            SavantMessages.UsersResponse response = (SavantMessages.UsersResponse) message;
            // Replaces the stored list even when the response carries none.
            mUsers = response.users;
            if (mUserResponseListener != null)
                mUserResponseListener.onUsersResponse(response);
        } else if (message instanceof SavantMessages.TimeUpdate) {
            SavantMessages.TimeUpdate update = (SavantMessages.TimeUpdate) message;
            // A time of 0 or less is ignored, as in deviceRecognized.
            updateHostTime(update.time, update.timeZone);
        } else if (message instanceof SavantMessages.TrueImageUnlockDeviceStatus) {
            if (mTrueImageListener != null)
                mTrueImageListener.onTrueImageUnlockDeviceStatusUpdate((SavantMessages.TrueImageUnlockDeviceStatus) message);
        } else if (message instanceof SavantMessages.RTCSignalingRequest) {
            if (mWebRTCDataListener != null)
                mWebRTCDataListener.onWebRTCSignalingRequestUpdate((SavantMessages.RTCSignalingRequest) message);
        } else if (message instanceof SavantMessages.DynamicColorManagerRequest) {
            if (mDynamicColorManagerListener != null)
                mDynamicColorManagerListener.onDynamicColorManagerUpdate((SavantMessages.DynamicColorManagerRequest) message);
        } else if (message instanceof SavantMessages.MCIResponse) {
            if (mMciEventListener != null)
                mMciEventListener.onMCIUpdate((SavantMessages.MCIResponse) message);
        } else if (message instanceof SavantMessages.LogFetch) {
            if (mLogRequestListener != null)
                mLogRequestListener.onLogsRequested();
        } else {
            Log.d(TAG, "Unhandled message: " + message);
        }
    }

    private void deliverResult(String requestId, SavantMessages.MessageBase result) {
        // Results without a requestId reach no per-request listener.
        if (requestId == null)
            return;
        // remove rather than get, so a second reply with the same id finds no listener.
        ResultListener listener = mResultListeners.remove(requestId);
        if (listener != null)
            listener.onResult(result);
    }

    /**
     * Transport events of one transport. The session answers the transport's connect with its
     * device presence; drops and errors go to the status listener.
     */
    private class TransportListener implements SavantTransport.Listener {
        /**
         * The transport these events come from; events whose owner is not the current mTransport
         * are ignored.
         */
        private final SavantTransport mOwner;

        TransportListener(SavantTransport owner) {
            mOwner = owner;
        }

        @Override
        public void onConnect() {
            // Only a connect during STATE_CONNECTING starts the handshake.
            if (mOwner != mTransport || mState != STATE_CONNECTING)
                return;
            sendDevicePresent();
        }

        @Override
        public void onMessage(Object obj) {
            // Frames arriving before connect or after the session ended are dropped.
            if (mOwner != mTransport || mState == STATE_DISCONNECTED)
                return;
            onFrame(obj);
        }

        @Override
        public void onBinaryData(byte[] binaryData) {
            // Read once from the volatile field so the null check and the call use the same
            // transfer.
            SavantBinaryTransfer transfer = mBinaryTransfer;
            if (transfer != null)
                transfer.receiveData(binaryData);
        }

        @Override
        public void onDisconnect(int code, String reason) {
            // Only the first drop or error of a session reaches the status listener; the state
            // check also silences the event caused by disconnect() itself.
            if (mOwner != mTransport || mState == STATE_DISCONNECTED)
                return;
            mState = STATE_DISCONNECTED;
            if (mStatusListener != null)
                mStatusListener.onDisconnect(code, reason);
        }

        @Override
        public void onError(Exception error) {
            if (mOwner != mTransport || mState == STATE_DISCONNECTED)
                return;
            // Any transport error ends the session; another connect call is needed to start again.
            mState = STATE_DISCONNECTED;
            if (mStatusListener != null)
                mStatusListener.onError(error);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Listener setters
    // ---------------------------------------------------------------------------------------

    public void setStatusListener(StatusListener listener) {
        // Listeners may be set before or after connect; each is read when its event arrives, and
        // null stops delivery.
        mStatusListener = listener;
    }

    public void setStateListener(StateListener listener) {
        mStateListener = listener;
    }

    public void setMediaResultListener(MediaResultListener listener) {
        mMediaResultListener = listener;
    }

    public void setDisResultsListener(DisResultsListener listener) {
        mDisResultsListener = listener;
    }

    public void setVersionResponseListener(VersionResponseListener listener) {
        mVersionResponseListener = listener;
    }

    public void setRoomAssociationListener(RoomAssociationListener listener) {
        mRoomAssociationListener = listener;
    }

    public void setUserResponseListener(UserResponseListener listener) {
        mUserResponseListener = listener;
    }

    public void setDynamicColorManagerListener(DynamicColorManagerListener listener) {
        mDynamicColorManagerListener = listener;
    }

    public void setTrueImageUnlockDeviceStatusUpdateListener(TrueImageUnlockDeviceStatusUpdateListener listener) {
        mTrueImageListener = listener;
    }

    public void setAuthListener(AuthenticationListener listener) {
        // Set it before connect: a credential request made while no listener is set is not
        // repeated when one is set later.
        mAuthListener = listener;
    }

    public void setHostInfoUpdateListener(HostInfoUpdateListener listener) {
        mHostInfoUpdateListener = listener;
    }

    public void setHostTimeListener(HostTimeListener listener) {
        mHostTimeListener = listener;
    }

    public void setLogRequestListener(LogRequestListener listener) {
        mLogRequestListener = listener;
    }

    public void setSavantWebRTCDataListener(SavantWebRTCDataListener listener) {
        mWebRTCDataListener = listener;
    }

    public void setMciEventListener(MCIEventListener listener) {
        mMciEventListener = listener;
    }
}
