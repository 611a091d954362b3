/*
 * Watches the home connection for one activity and sends the user back to the launch activity when
 * an auth challenge, a permission change, a config change or a lost connection calls for it.
 * attach must run first: it registers the monitor as a lifecycle observer and holds three event
 * subscriptions until destroy. The connection-failure subscription lives only between resume and
 * pause. Navigation is skipped while disabled, and it is deferred to the next resume when the
 * activity is not resumed.
 */
package com.selrono.controlapp.framework.connection

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.selrono.controlapp.R
import com.selrono.controlapp.application.AppUtils
import com.selrono.controlapp.notifications.IntentNavigation
import com.selrono.data.connection.HomeConnectionModel
import com.selrono.data.facade.SavantControlFacade
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class ConnectionMonitor(
    private val homeConnectionModel: HomeConnectionModel,
    private val control: SavantControlFacade
) : LifecycleObserver {

    companion object {
        private val TAG = ConnectionMonitor::class.java.simpleName
    }

    /**
     * Set once by attach, and later attach calls are ignored; the lifecycle callbacks and
     * navigation read it, so attach must come before them.
     */
    private lateinit var activity: AppCompatActivity

    /**
     * Renewed on each resume and disposed on pause, so failure events only reach a resumed
     * activity.
     */
    private var connectionFailureDisposable: Disposable? = null
    /**
     * Set when navigation is requested while the activity is below RESUMED; onResume consumes it
     * once.
     */
    private var needsToNavigateToLaunchScreen = false
    /**
     * Gates navigation and the reconnecting loader but unsubscribes nothing, so events keep
     * arriving and are only logged while disabled.
     */
    private var isEnabled = true

    private val disposables = CompositeDisposable()

    fun attach(activity: AppCompatActivity) {
        // The guard makes attach idempotent; a second activity passed later is ignored and no
        // duplicate subscriptions are made.
        if (!::activity.isInitialized) {
            this.activity = activity
            activity.lifecycle.addObserver(this)

            homeConnectionModel.observeAuthChallengeEvent().subscribe {
                Log.w(TAG, "Auth challenge event received errorCode=${it.errorCode} errorReason=${it.errorReason}")
                navigateToLaunchScreen()
            }.addTo(disposables)

            homeConnectionModel.observeHomeReady().subscribe { homeReadyEvent ->
                if (homeReadyEvent.configChanged && !control.isDemoMode) {
                    Log.w(TAG, "Home ready event received, configuration changed")
                    navigateToLaunchScreen()
                }
                if (!homeReadyEvent.configChanged) {
                    Log.w(TAG, "Home ready event received, configuration has not changed")
                    AppUtils.hideLoader(activity)
                }
            }.addTo(disposables)

            homeConnectionModel.observeHomePermissions().subscribe {
                Log.w(TAG, "Home permissions have changed for the user, reconnecting to home")
                navigateToLaunchScreen()
            }.addTo(disposables)
        }
    }

    /**
     * Only affects later decisions; a pending deferred navigation runs on resume only if the
     * monitor is enabled at that moment.
     */
    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        // The flag is cleared before navigating, so a deferred navigation is tried once and
        // dropped if the monitor is disabled by then; the return also skips the state check and
        // the failure subscription for this resume.
        if (needsToNavigateToLaunchScreen) {
            needsToNavigateToLaunchScreen = false
            navigateToLaunchScreen()
            return
        }

        if (isEnabled) {
            checkConnectionState()
        }

        // Each resume gets a fresh subscription, since the one from the previous resume was
        // disposed in onPause.
        connectionFailureDisposable = homeConnectionModel.observeConnectionFailure().subscribe { homeConnectionFailureEvent ->
            val failCount = homeConnectionFailureEvent.failCount
            // After too many failed attempts give up and go back to the launch screen
            if (failCount > 250) {
                navigateToLaunchScreen()
            } else if (failCount > 0 && isEnabled) {
                // Both the loader callback and the loader listener lead to the launch screen.
                AppUtils.showLoader(activity, activity.getString(R.string.reconnecting)) {
                    navigateToLaunchScreen()
                }
                AppUtils.attachLoaderListener(activity) {
                    navigateToLaunchScreen()
                }
            }
            Log.w(TAG, "Home connection failure received failCount=${homeConnectionFailureEvent.failCount}")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        connectionFailureDisposable?.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // Disposes the per-resume and the attach-time subscriptions; the monitor cannot be
        // attached again because activity stays initialized.
        activity.lifecycle.removeObserver(this)
        connectionFailureDisposable?.dispose()
        disposables.dispose()
    }

    private fun checkConnectionState() {
        // Navigates when the facade is not ready, not connected or has no data, unless a
        // connection attempt is underway; for example, ready and connected with null data and no
        // attempt leads to the launch screen.
        if (!control.isReady || !control.isConnectedToHome() || control.data == null) {
            if (!control.isTryingToConnect) {
                navigateToLaunchScreen()
            }
        }
    }

    private fun navigateToLaunchScreen() {
        if (isEnabled) {
            // Launching from a paused activity is deferred: the flag is set and onResume performs
            // the navigation.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                IntentNavigation.navigateToLaunchActivity(activity)
            } else {
                needsToNavigateToLaunchScreen = true
            }
        }
    }
}
