/*
 * Runs an OBEX session over a Bluetooth RFCOMM client socket that is opened on a dedicated read
 * thread, and reports events to a listener on the handler's thread. connect() builds the socket in
 * one of three ways, wraps its streams in an ARQSender and sends the session connect request. It
 * then feeds every byte it reads into mOBEX, whose event listener passes session, message and
 * error events back through mMainHandler. Outgoing data goes through sendPut into mOBEX.put, using
 * the current sender. Once a connect response arrives, a ping timer demands some inbound traffic
 * every ten seconds and otherwise disconnects, and disconnectWithError's message replaces the read
 * thread's own exception in the final onDisconnect report.
 */
package com.selrono.core.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.selrono.core.connection.SavantTransport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

@SuppressWarnings({"unused", "WeakerAccess"})
public class OBEXConnection extends SavantTransport {
    private static final String TAG = "OBEXConnection";

    // Sets the buffer size of both socket streams and the read buffer, so each read hands at most
    // 490 bytes to mOBEX.read.
    private static final int BUFFER_SIZE = 490;

    // Ten seconds in milliseconds between ping ticks; a tick that finds no inbound traffic since
    // the previous tick ends the connection.
    private static final long PING_INTERVAL = 10 * 1000;

    // Used whenever the constructor receives a null UUID string, which OBEXConnection(device)
    // always passes.
    public static final UUID DEFAULT_SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    BluetoothDevice mDevice;
    // Set by the read thread and cleared by disconnect or cleanup; isConnected and every send path
    // test it before using mOBEXSender.
    BluetoothSocket mSocket;
    BluetoothAdapter mAdapter;
    BluetoothServerSocket mServerSocket;
    // connect() will not start a second thread while this one is alive; disconnect nulls it, and a
    // finishing thread cleans up only if it still owns this field or the field is null.
    Thread mReadThread;

    private OutputStream mOutputStream;
    private InputStream mInputStream;

    // Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
    // that constructs the connection; listener calls and ping ticks run there.
    Handler mMainHandler;

    private Runnable mPingRunnable;
    // Set true by any inbound message, packet, response or pong, and cleared by cancelPing and by
    // each ping tick that finds it set.
    private boolean mPingResponseReceived;

    private UUID mServiceUUID;
    // When true, connect() opens a secure socket by UUID; when false it opens an insecure socket
    // by channel or by UUID, depending on mChannel.
    boolean mSecure;
    private String mServiceName;
    // The constructors store -1, which selects the UUID path; any value above -1 makes an insecure
    // connect go straight to that RFCOMM channel.
    private int mChannel;

    private Listener mListener;

    private OBEX mOBEX;
    private OBEXSender mOBEXSender;

    // Holds the message from disconnectWithError until the read thread's final disconnect callback
    // reads it and clears it.
    private String mErr;

    /**
     * Listener for events that happen over the socket.
     * <br/><br/>
     * All methods are called on the <b>main thread</b>. It is safe to make UI calls.
     */
    public interface Listener extends SavantTransport.Listener {

        /**
         * Called when an OBEX session has been established.
         */
        void onSessionStarted();

        /**
         * Called when the OBEX session ends.
         */
        void onSessionEnded();
    }

    // UUID.fromString throws IllegalArgumentException on a malformed string, so a bad uuid
    // argument fails the constructor, not connect().
    private void init(String uuid, String name, int channel) {
        if (uuid != null) {
            mServiceUUID = UUID.fromString(uuid);
        } else {
            mServiceUUID = DEFAULT_SERVICE_UUID;
        }

        mChannel = channel;
        mServiceName = name;
        if (name == null) {
            mServiceName = "savant-bluetooth-server";
        }
        mMainHandler = new Handler();
        mOBEX = new OBEX();
    }

    // getDefaultAdapter returns null on a device without Bluetooth; the null checks on mAdapter in
    // connect() let the attempt continue in that case.
    public OBEXConnection(BluetoothDevice device, String uuid) {
        mDevice = device;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        init(uuid, null, -1);
    }

    public OBEXConnection(BluetoothDevice device) {
        this(device, null);
    }

    @Override
    public boolean isConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    public boolean sessionStarted() {
        // Both the socket and mOBEX's session must be up; sends made before the connect response
        // arrives are dropped.
        return isConnected() && mOBEX.sessionStarted();
    }

    @Override
    public void sleep() {
        //When we're paused, cancel any pending ping events
        cancelPing();
    }

    /**
     * Sends a message over the socket as an OBEX PUT command, if a session has been started.
     *
     * @param msg The message to send over the socket.
     */
    @Override
    protected void internalSend(byte[] msg) {
        int len = msg.length;

        // An empty message is dropped before the session check.
        if (len == 0) {
            return;
        }

        if (sessionStarted()) {
            // Sends with share true, whereas a sync sendBinary passes false; when no session is
            // started the message is silently dropped.
            sendPut(msg, true);
        }
    }

    /**
     * Sends a message as an OBEX PUT command.
     *
     * @param message The message to send
     * @param sync Whether the message is sync or not
     */
    @Override
    public void sendBinary(byte[] message, boolean sync) {
        // For example, sendBinary(data, true) goes straight to sendPut(data, false), while
        // sendBinary(data, false) reaches sendPut(data, true) through internalSend.
        if (sync) {
            if (message.length > 0 && sessionStarted()) {
                sendPut(message, false);
            }
        } else {
            internalSend(message);
        }
    }

    private void sendPut(byte[] data, boolean share) {
        // String literals are interned, so every OBEXConnection in the process serializes its puts
        // on the same lock object.
        synchronized ("send-lock") {
            try {
                // Any exception is logged and swallowed, so the caller is never told that a put
                // failed.
                mOBEX.put(mOBEXSender, data, null, share);
            } catch (Exception e) {
                Log.w(TAG, "Unable to send OBEX put method. Error: " + e);
            }
        }
    }

    @Override
    protected void onMessageDecoded(final Object message) {
        // Listener exceptions are caught inside the posted runnable so they do not propagate out
        // of the handler's message loop.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mListener != null) {
                        mListener.onMessage(message);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Exception occurred in listener's onMessage. Error: " + e);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        if (mSocket != null && mSocket.isConnected()) {
            try {
                // Closing the socket unblocks the read thread's pending read with an exception,
                // which leads that thread into its cleanup and final onDisconnect post.
                mSocket.close();
                // Nulled only when close succeeds; if close throws, the field keeps the old
                // socket.
                mSocket = null;
            } catch (Exception ignored) {
            }
        }

        if (mServerSocket != null) {
            try {
                mServerSocket.close();
                mServerSocket = null;
            } catch (Exception ignored) {
            }
        }

        mOBEX.clear();
        // Nulling the thread lets a later connect() start a new read thread, and the old thread's
        // ownership checks still pass because the field is null.
        mReadThread = null;

        cancelPending();
    }
    
    private void cancelPending() {
        cancelPing();
    }

    @Override
    public void connect() {
        // Needs either a device, for which a fresh socket is built, or an existing socket; with
        // neither, nothing happens.
        if (mReadThread != null && mReadThread.isAlive()) {
            //noinspection UnnecessaryReturnStatement
            return;
        } else if (mDevice != null || mSocket != null) {

            mReadThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    String discException;
                    try {

                        if (mDevice != null) {

                            if (mAdapter != null) {
                                //check if bluetooth is disabled or disabling
                                int state = mAdapter.getState();
                                // STATE_OFF asks the adapter to turn on but still aborts this
                                // attempt, so the caller must call connect() again once Bluetooth
                                // is on.
                                if (state == BluetoothAdapter.STATE_OFF) {
                                    Log.w(TAG, "Bluetooth not enabled. Enabling Bluetooth...");
                                    mAdapter.enable();
                                    throw new IllegalStateException("Bluetooth not enabled.");
                                } else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_TURNING_ON) {
                                    Log.w(TAG, "Bluetooth state is changing.");
                                    throw new IllegalStateException("Bluetooth not ready yet.");

                                } else if (mAdapter.getState() != BluetoothAdapter.STATE_ON) {
                                    Log.w(TAG, "Bluetooth is still not enabled. Something is really wrong.");
                                    throw new IllegalStateException("Bluetooth is still not ready.");
                                }
                            }

                            if (mSecure) {
                                //create a new Outgoing socket with the UUID
                                Log.i(TAG, "Creating secure socket using UUID " + mServiceUUID);
                                mSocket = mDevice.createRfcommSocketToServiceRecord(mServiceUUID);
                            } else {
                                if (mChannel > -1) {
                                    //connect to the channel directly
                                    Log.i(TAG, "Creating insecure socket using channel " + mChannel);

                                    // Looked up by reflection at run time; NoSuchMethodException
                                    // or an invocation failure lands in the catch and ends the
                                    // attempt.
                                    Method m = mDevice.getClass().getMethod("createInsecureRfcommSocket", int.class);
                                    mSocket = (BluetoothSocket) m.invoke(mDevice, mChannel);
                                } else {
                                    //create a new insecure Outgoing socket with the UUID
                                    Log.i(TAG, "Creating insecure socket using UUID " + mServiceUUID);
                                    mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(mServiceUUID);
                                }
                            }
                        }

                        // Android advises cancelling discovery before connecting because an
                        // ongoing discovery slows the connection attempt.
                        if (mAdapter != null) {
                            //kill the discovery
                            mAdapter.cancelDiscovery();
                        }

                        if (mSocket != null && !mSocket.isConnected()) {
                            // Blocks until the RFCOMM link is up and throws IOException on
                            // failure, which is handled by the catch below.
                            mSocket.connect();
                        }

                        if (mSocket != null && mSocket.isConnected()) {
                            mInputStream = new BufferedInputStream(mSocket.getInputStream(), BUFFER_SIZE);
                            mOutputStream = new BufferedOutputStream(mSocket.getOutputStream(), BUFFER_SIZE);

                            // A sender error closes the connection through disconnectWithError, so
                            // its message becomes the reported disconnect reason.
                            mOBEXSender = new ARQSender(mOBEX, mOutputStream, mMainHandler, 1);
                            mOBEXSender.setErrorListener(new OBEXSender.ErrorListener() {
                                @Override
                                public void onError(String message) {
                                    disconnectWithError(message);
                                }
                            });

                            final byte[] inBuffer = new byte[BUFFER_SIZE];

                            //assuming that we're a client and it's our responsibility to start the session.
                            mOBEX.setEventListener(new OBEX.EventListener() {
                                @Override
                                public void onConnectResponse(final boolean newConnection) {
                                    // Posted to the handler thread, where it refreshes the
                                    // retransmit flag from mOBEX.arqSupported(), sends the
                                    // version, notifies the listener only for a new session, and
                                    // starts pinging.
                                    mMainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mOBEXSender != null) {
                                                try {
                                                    mOBEXSender.setRetransmitSupported(mOBEX.arqSupported());
                                                } catch (Exception ignored) {}
                                            }

                                            sendVersion();

                                            if (newConnection) {
                                                try {
                                                    if (mListener != null) {
                                                        mListener.onSessionStarted();
                                                    }
                                                } catch (Exception e) {
                                                    Log.w(TAG, "Exception occurred in listener's onConnect. Error: " + e);
                                                }
                                            } else {
                                                Log.w(TAG, "Received a duplicate connect response. Session was already established.");
                                            }
                                            mPingResponseReceived = true;
                                            sendPing();
                                            // schedulePing clears mPingResponseReceived, so the
                                            // ping sent just before it must be answered, or other
                                            // traffic must arrive, within ten seconds.
                                            schedulePing();
                                        }
                                    });
                                }

                                @Override
                                public void onConnectRequest() {
                                    //no-op
                                }

                                @Override
                                public void onDisconnect() {
                                    // Ends only the OBEX session: the listener is told and pinging
                                    // stops, but the socket and the read loop stay up.
                                    mMainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (mListener != null) {
                                                    mListener.onSessionEnded();
                                                }
                                            } catch (Exception e) {
                                                Log.w(TAG, "Exception occurred in listener's onDisconnect. Error: " + e);
                                            }
                                            cancelPending();
                                        }
                                    });
                                }

                                @Override
                                void onPing() {
                                    //no-op
                                }

                                @Override
                                public void onMessage(byte[] bytes) {
                                    // Runs on the read thread; mPingResponseReceived is written
                                    // from this thread and read by the ping ticks on the handler
                                    // thread.
                                    decodeMessage(bytes);
                                    mPingResponseReceived = true;
                                }

                                @Override
                                public void onPacket() {
                                    mPingResponseReceived = true;
                                }

                                @Override
                                void onResponse(int responseCode, int sequenceNumber) {
                                    mPingResponseReceived = true;

                                    try {
                                        // Exceptions from the sender, including a null sender
                                        // after cleanup, are ignored here.
                                        mOBEXSender.onResponseReceived(responseCode, sequenceNumber);
                                    } catch (Exception e) {
                                        //nothing to do
                                    }
                                }

                                @Override
                                void onResponseNeeded(int responseCode, boolean finalMessage, int sequenceNumber) {
                                    sendResponse(responseCode, finalMessage, sequenceNumber);
                                }

                                @Override
                                void onPong() {
                                    mPingResponseReceived = true;
                                }

                                @Override
                                public void onError(int severity, final String message) {
                                    // Severity 1 is only logged, severities 2 to 5 disconnect on
                                    // the handler thread, and any other value is ignored entirely.
                                    switch(severity) {
                                        case 1:
                                            Log.w(TAG, message);
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                            Log.e(TAG, message);
                                            mMainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    disconnectWithError("Unrecoverable OBEX error. Disconnecting. Error: " + message);
                                                }
                                            });
                                            break;
                                    }
                                }
                            });

                            // The session connect request goes out before the listener's onConnect
                            // is posted; onSessionStarted comes later, with the connect response.
                            startSession();

                            //Tell the listener that the socket is connected
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListener != null) {
                                        mListener.onConnect();
                                    }
                                }
                            });

                            //Keep listening to the InputStream while the socket is connected or until an exception occurs
                            while (mSocket != null && mSocket.isConnected()) {
                                // Blocks until data arrives; only positive counts are passed to
                                // mOBEX, and an exception from a closed socket leaves the loop
                                // through the catch.
                                int size = mInputStream.read(inBuffer);
                                if (size > 0) {
                                    mOBEX.read(inBuffer, 0, size);
                                }
                            }
                        } else {
                            Log.w(TAG, "Bluetooth socket failed to connect.");
                        }

                        // A loop that ends without an exception reports an empty message to
                        // onDisconnect, unless mErr is set.
                        discException = "";
                    } catch (Exception e) {
                        // Only the thread that still owns the connection cleans up, so a stale
                        // thread finishing late leaves a newer connection's socket and sender
                        // alone.
                        if (mReadThread == null || mReadThread == Thread.currentThread()) {
                            cleanup();
                        }
                        Log.w(TAG, "OBEXConnection error: " + e);
                        discException = e.toString();
                    }
                    if (mReadThread == null || mReadThread == Thread.currentThread()) {
                        // Detaching the listener first stops mOBEX from sending further events
                        // into this thread's callbacks during cleanup.
                        mOBEX.setEventListener(null);
                        cleanup();
                        mReadThread = null;
                    }

                    // A final copy is needed because the posted runnable captures it.
                    final String discFinalException = discException;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String exception;

                                //an error recorded by disconnectWithError takes precedence over the read thread's exception
                                if (mErr != null) {
                                    exception = mErr;
                                    mErr = null;
                                } else {
                                    exception = discFinalException;
                                }

                                // For example, an IOException text gains a second line saying
                                // Bluetooth isn't enabled if the adapter is off when the callback
                                // runs.
                                if (mAdapter != null) {
                                    if (!mAdapter.isEnabled()) {
                                        exception += "\nBluetooth isn't enabled!";
                                    }
                                }

                                if (mListener != null) {
                                    // The code argument is always 0 here.
                                    mListener.onDisconnect(0, exception);
                                }
                            } catch (Exception e) {
                                Log.w(TAG, "Exception occurred in listener's onDisconnect. Error: " + e);
                            }

                            cancelPending();
                        }
                    });
                }
            }, "OBEX-Read-Thread");
            mReadThread.start();
        }
    }

    public void startSession() {
        // Session state is reset even when the socket is down; the connect request goes out only
        // over an open socket.
        mOBEX.resetSession();
        if (mSocket != null && mSocket.isConnected()) {

            Log.i(TAG, "Starting OBEX session.");
            mOBEX.connect(mOBEXSender, -1);
        }
    }

    private void sendResponse(int responseCode, boolean finalMessage, int sequenceNumber) {
        if (mSocket != null && mSocket.isConnected()) {
            mOBEX.sendResponse(mOBEXSender, responseCode, finalMessage, sequenceNumber);
        }
    }

    public void sendPing() {
        if (mSocket != null && mSocket.isConnected()) {
            mOBEX.sendPing(mOBEXSender);
        }
    }

    public void sendVersion() {
        // Called on every connect response, so mOBEX decides whether a version message is still
        // allowed.
        if (!mOBEX.canSendVersion()) {
            return;
        }

        if (mSocket != null && mSocket.isConnected()) {
            mOBEX.sendVersion(mOBEXSender);
        }
    }

    // Runs twice on an exception path; the second pass finds the socket and sender already null
    // and only repeats mOBEX.clear.
    private void cleanup() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (Exception e) {
                //nothing to do
            }
        }
        mSocket = null;
        mInputStream = null;
        mOutputStream = null;
        if (mOBEXSender != null) {
            mOBEXSender.close();
            // The error listener is detached after close, so errors raised by the closed sender no
            // longer reach disconnectWithError.
            mOBEXSender.setErrorListener(null);
            mOBEXSender = null;
        }
        mOBEX.clear();
    }

    // Removes the pending tick and clears the traffic flag, so a later schedulePing starts from a
    // clean state.
    private void cancelPing() {
        if (mPingRunnable != null) {
            mMainHandler.removeCallbacks(mPingRunnable);
            mPingRunnable = null;
        }
        mPingResponseReceived = false;
    }

    // Keeps at most one pending tick. For example, a ping goes out at 0 s and a pong at 1 s sets
    // the flag; the tick at 10 s clears it, pings and reschedules, and if nothing arrives by 20 s
    // the connection is dropped.
    private void schedulePing() {
        cancelPing();
        mPingRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared first so that mPingRunnable refers only to a tick that is still pending.
                mPingRunnable = null;
                if (!mPingResponseReceived) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int commandQueueSize = 0;
                            if (mOBEXSender != null) {
                                try {
                                    // The queue size only adds detail to the error text; any
                                    // exception, or a null sender, reports 0.
                                    commandQueueSize = mOBEXSender.commandQueueSize();
                                } catch (Exception ignored) {}
                            }
                            disconnectWithError("Failed to receive ping response. Command queue size: " + commandQueueSize);
                        }
                    });
                } else {
                    mPingResponseReceived = false;
                    sendPing();
                    schedulePing();
                }
            }
        };
        mMainHandler.postDelayed(mPingRunnable, PING_INTERVAL);
    }

    private void disconnectWithError(String error) {
        Log.e(TAG, error);
        //mErr is reported to the listener once the read thread finishes
        mErr = error;
        disconnect();
    }
}
