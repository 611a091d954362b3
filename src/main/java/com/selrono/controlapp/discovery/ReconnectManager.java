package com.selrono.controlapp.discovery;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selrono.Savant;
import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent;
import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent;
import com.selrono.control.events.systemstatus.HomePermissionUpdateEvent;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.dialogs.VerifyEmailDialogFragment;
import com.selrono.controlapp.notifications.IntentNavigation;
import com.selrono.controlapp.notifications.NotificationManager;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

/**
 * Decides how an activity reconnects to a home or recovers lost connection data.
 *
 * Reconnecting, memory trim recovery and navigation to the launch activity can each be enabled
 * through the builder.
 */
@Deprecated
public class ReconnectManager {

    /**
     * Reacts to connection, configuration and auth events for one activity, and recovers lost
     * connection data when allowed.
     */
    private final static String TAG =  ReconnectManager.class.getSimpleName();

    /**
     * This is static, so a recovery started by one instance is seen by every other instance, and
     * any of them can end it.
     */
    private static boolean mRecoveringData;

    private ReconnectManagerHelper mReconnectManagerHelper;

    /**
     * The activity is held weakly so this object does not keep it alive. Every getActivity()
     * result may be null.
     */
    private WeakReference<AppCompatActivity> mActivityRef;

    private boolean mManageReconnect;
    private boolean mManageMemoryTrim;
    private boolean mManageNavigation;

    public static class Builder {
        AppCompatActivity activity;
        boolean manageReconnect;
        boolean manageMemoryTrim;
        boolean manageNavigation;

        /**
         * All three flags default to false. With none set, lost connection data is noticed but
         * nothing is done about it.
         */
        public Builder(AppCompatActivity activity) {
            this.activity = activity;
        }

        public Builder setManageReconnect(boolean manageReconnect) {
            this.manageReconnect = manageReconnect;
            return this;
        }

        public Builder setManageMemoryTrim(boolean manageMemoryTrim) {
            this.manageMemoryTrim = manageMemoryTrim;
            return this;
        }

        public Builder setManageNavigation(boolean manageNavigation) {
            this.manageNavigation = manageNavigation;
            return this;
        }

        public ReconnectManager build() {
            return new ReconnectManager(activity, manageReconnect, manageMemoryTrim, manageNavigation);
        }
    }

    private ReconnectManager(AppCompatActivity activity, boolean manageReconnect, boolean manageMemoryTrim, boolean manageNavigation) {
        mActivityRef = new WeakReference<>(activity);
        mManageReconnect = manageReconnect;
        mManageMemoryTrim = manageMemoryTrim;
        mManageNavigation = manageNavigation;
        mReconnectManagerHelper = new ReconnectManagerHelper(getActivity());

        // Start the reconnect process.
        checkConnectionState();
    }

    public void onCreate() {
        Savant.bus.register(ReconnectManager.this);
    }

    public void onResume() {
        checkConnectionState();
        mReconnectManagerHelper.onResume();
    }

    public void onPause() {
        // If the loader is still on the screen, hide it when we leave this activity.
        if (mRecoveringData) {
            AppUtils.hideLoader(getActivity());
        }
        mReconnectManagerHelper.onPause();
    }

    public void onDestroy() {
        Savant.bus.unregister(ReconnectManager.this);
    }

    @Subscribe
    public void onHomeConnectionFailureEvent(HomeConnectionFailureEvent event) {
        // Navigation happens only from the third failure on, and never while a recovery is in
        // progress.
        if (mManageReconnect && mManageNavigation && !mRecoveringData) {
            // Always navigate to launch activity if we can't connect to the host
            if (event.failCount > 2) {
                Log.i(TAG, "Home connection failure, navigating to launch activity");
                handleNavigationToLaunchActivity();
            }
        }
    }

    @Subscribe
    public void onHomeReadyEvent(HomeReadyEvent event) {
        // This check does not depend on the builder flags. The recovery flag below is still
        // cleared on the same event.
        if (!Savant.control.isDemoMode() && event.configChanged) {
            // Host data changed, reconnect to identify host
            Log.i(TAG, "Host configuration data changed, navigating to launch activity.");
            handleNavigationToLaunchActivity();
        }

        if (mRecoveringData) {
            // Recovered and now ready to use
            AppUtils.hideLoader(getActivity());
            mRecoveringData = false;
        }
    }

    @Subscribe
    public void onPermissionsUpdate(HomePermissionUpdateEvent event) {
        if (!mRecoveringData && mManageReconnect && mManageNavigation) {
            Log.i(TAG, "Configuration or permissions changed, navigating to launch activity");
            if (getActivity() != null) {
                handleNavigationToLaunchActivity();
            }
        }
    }

    @Subscribe
    public void onHomeAuthChallengeEvent(HomeAuthChallengeEvent event) {
        // Code 2 logs out cloud users and may navigate away. Code 3 shows the email verification
        // dialog. All other codes are ignored.
        switch (event.errorCode) {
            case 2:
                // User needs to log in
                Log.i(TAG, "Bad Credentials: " + event.errorCode);

                // Logout and go to launch selector
                if (event.isCloud) {
                    Log.i(TAG, "Logging out due to authentication error");
                    Savant.context.logout();
                }

                if (mManageReconnect && mManageNavigation && getActivity() != null) {
                    handleNavigationToLaunchActivity();
                }
                break;
            case 3:
                // User needs to confirm their email address
                Log.i(TAG, "Blocking user due to email verification needed: " + event.errorCode);
                if (getActivity() != null) {
                    VerifyEmailDialogFragment.newInstance(getActivity().getSupportFragmentManager());
                }
                break;
        }
    }

    /**
     * The order matters. A gone or finishing activity stops here. An ongoing recovery only has its
     * loader restored. Recovery starts only when nothing is ready, connecting, connected or
     * loaded.
     */
    private void checkConnectionState() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (mRecoveringData) {
            // We are already in a recovering state and onResume has recalled this method.
            // Reenable the loader.
            AppUtils.showLoader(getActivity(), getActivity().getString(R.string.reconnecting));
            return;
        }

        // Check the connection state and recover as needed
        if (!Savant.control.isReady()
                && !Savant.control.isTryingToConnect()
                && !Savant.control.isConnectedToHome()
                && Savant.control.getData() == null) {

            // Our connection data is completely gone, try to reconnect or recover data
            Log.w(TAG, "Application and connection data was lost!");
            NotificationManager notificationManager = NotificationManager.getInstance();

            // Set up notifications again if binding is not complete.
            if (!notificationManager.isBindComplete() && notificationManager.checkPlayServicesAvailable(getActivity())) {
                notificationManager.setup();
            }

            // The flags are checked in precedence: reconnect first, then memory trim, and
            // navigation only decides whether to leave.
            if (!mManageReconnect) {
                // If we cant reconnect, do nothing
                Log.i(TAG, "No reconnection allowed, doing nothing...");
                return;

            } else if (!mManageMemoryTrim) {
                // If we can reconnect but can't recover, then force the user to the launch page.
                Log.i(TAG, "No recovery allowed, falling back to home: " + mManageNavigation);
                if (mManageNavigation) {
                    IntentNavigation.navigateToLaunchActivity(getActivity());
                }
                return;
            }

            // If a previous connection exists, recover.
            if (Savant.control.loadPreviousConnection()) {
                // The flag is set only when a previous connection actually loaded, and it is
                // cleared when the next HomeReadyEvent arrives.
                mRecoveringData = true;
                Log.i(TAG, "Attempting to load previous connection...");

                // Show connecting loader
                AppUtils.showLoader(getActivity(), getActivity().getString(R.string.reconnecting));

            // The previous connection did not load or did not exist
            } else {
                // Nothing to load, go to launch selector
                if (mManageNavigation) {
                    Log.i(TAG, "No previous connection found, going to launch selector...");
                    IntentNavigation.navigateToLaunchActivity(getActivity());
                }
            }
        }
    }

    private void handleNavigationToLaunchActivity() {
        // The helper decides whether leaving is allowed right now. Otherwise the event is dropped.
        if (mReconnectManagerHelper.canNavigateToLaunchActivity()) {
            IntentNavigation.navigateToLaunchActivity(getActivity());
        }
    }

    private AppCompatActivity getActivity() {
        return mActivityRef == null ? null : mActivityRef.get();
    }

    public boolean isRecoveringData() {
        return mRecoveringData;
    }
}
