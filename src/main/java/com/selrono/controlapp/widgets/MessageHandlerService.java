/*
 * Runs each start command on a private background looper after checking whether the control
 * connection is ready. Commands that arrive while a connection is in progress are queued and
 * replayed when a HomeReadyEvent comes in on the Otto bus. Each command goes to onHandleIntent
 * together with the connection state, and the service then schedules its own stop two seconds
 * later. When this service starts a connection attempt, the load runs on the main looper, and a
 * fifteen-second timeout stops the service if it is still connecting. Subclasses supply only
 * onHandleIntent.
 */
package com.selrono.controlapp.widgets;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.squareup.otto.Subscribe;

import java.util.LinkedList;

public abstract class MessageHandlerService extends Service {
    private static final String TAG = "MessageHandlerService";

    private ServiceHandler mServiceHandler;
    private LinkedList<Message> mMessageQueue;
    private Looper mServiceLooper;
    private String mName;
    private ConnectionHandler connectionHandler;

    /**
     * Stays READY unless this service starts a connection attempt itself; onDestroy reads it to
     * decide whether to disconnect.
     */
    private ConnectionState mInitialConnectionState = ConnectionState.READY;
    /**
     * Written only by getCurrentConnectionState, which runs on the service thread, where the
     * timeout and the replay also run.
     */
    private ConnectionState mConnectionState = ConnectionState.UNKNOWN;

    private final static int DEFAULT_TIMEOUT = 15000;

    public enum ConnectionState {
        READY, CONNECTING, NEEDS_AUTHENTICATION, NEEDS_SYSTEM, UNKNOWN
    }

    public MessageHandlerService(String name) {
        super();
        mName = name;
    }

    private Runnable connectionTimeoutRunnable = () -> onConnectionTimeout();

    /**
     * Does nothing unless the state is still CONNECTING, meaning no later command has yet found
     * the control ready.
     */
    private void onConnectionTimeout() {

        if(mConnectionState == ConnectionState.CONNECTING) {
            Log.e(TAG, "Could not connect to system after " + DEFAULT_TIMEOUT + "ms time out. Stopping service.");
            stopSelf();
        }
    }

    private Object subscriber = new Object() {
        @Subscribe
        public void onHomeReadyEvent(HomeReadyEvent event) {
            // Replays on the service thread. Each queued message goes back through onStart, so
            // handleMessage checks the connection again instead of handling it directly; if the
            // state is still CONNECTING, the message is queued once more.
            mServiceHandler.post(() -> {
                if (mMessageQueue != null) {
                    while(!mMessageQueue.isEmpty()) {
                        Message msg = mMessageQueue.pollFirst();
                        onStart((Intent) msg.obj, msg.arg1);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate() {
        mMessageQueue = new LinkedList<>();

        Savant.bus.register(subscriber);
        // Connection loading runs on the main looper, apart from the service thread that handles
        // commands.
        connectionHandler = new ConnectionHandler(getMainLooper());
        HandlerThread thread = new HandlerThread("MessageHandlerService[" + mName + "]");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        // Carries the start id in arg1 so that the delayed stop can target the most recent
        // command.
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // NOT_STICKY: if the process is killed, the system does not recreate the service to
        // redeliver commands it has already received.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Savant.bus.unregister(subscriber);
        // Disconnects only when this service began a connection attempt itself, leaving a
        // connection it found ready untouched.
        if (mInitialConnectionState != ConnectionState.READY) {
            Savant.control.disconnect();
        }
        // Drops queued commands, the timeout and the pending stop before quitting the looper, so
        // none of them run after destruction.
        mServiceHandler.removeCallbacksAndMessages(null);
        mServiceLooper.quit();
    }

    public void getCurrentConnectionState() {
        // The order of the checks sets priority: a missing cloud sign-in comes first, then a ready
        // control, then a new attempt from a saved connection, then NEEDS_SYSTEM. While
        // CONNECTING, the last two branches leave the state alone, so repeated commands start no
        // second attempt or timeout.
        if (Savant.context.getCloudUser() == null && !Savant.context.shouldSkipCloud()) {
            mConnectionState = ConnectionState.NEEDS_AUTHENTICATION;
        } else if (Savant.control.isReady()) {
            mConnectionState = ConnectionState.READY;
        } else if (mConnectionState != ConnectionState.CONNECTING && Savant.control.hasPreviousConnection()) {
            connectionHandler.sendMessage(connectionHandler.obtainMessage());
            mInitialConnectionState = ConnectionState.UNKNOWN;
            mConnectionState = ConnectionState.CONNECTING;
            mServiceHandler.postDelayed(connectionTimeoutRunnable, DEFAULT_TIMEOUT);
        } else if (mConnectionState != ConnectionState.CONNECTING){
            mConnectionState = ConnectionState.NEEDS_SYSTEM;
        }
    }

    protected abstract void onHandleIntent(Intent intent, ConnectionState connectionState);

    private static final class ConnectionHandler extends Handler {
        public ConnectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Savant.control.loadPreviousConnection();
        }
    }

    private final class ServiceHandler extends Handler {
        private static final int STOP_DELAY = 2000;

        private StopRunnable stopRunnable = new StopRunnable();

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            getCurrentConnectionState();

            // Any settled state is handled at once, including NEEDS_AUTHENTICATION and
            // NEEDS_SYSTEM; the subclass decides what those mean.
            if (mConnectionState != ConnectionState.CONNECTING) {
                onHandleIntent((Intent) msg.obj, mConnectionState);

                // Stop the service shortly after handling the command.
                removeCallbacks(stopRunnable);
                // Each handled command replaces the pending stop, so the service stops two seconds
                // after the last command, using its start id; stopSelf(int) does not stop if a
                // newer start has arrived since.
                stopRunnable.setStartId(msg.arg1);
                postDelayed(stopRunnable, STOP_DELAY);
            } else {
                // Message.obtain(msg) makes a copy because the looper recycles the original once
                // handleMessage returns.
                mMessageQueue.add(Message.obtain(msg));
            }
        }

        private final class StopRunnable implements Runnable {
            private int startId;

            private void setStartId(int startId) {
                this.startId = startId;
            }

            @Override
            public void run() {
                stopSelf(startId);
            }
        }
    }

}
