/*
 * Holds back navigation to the launch activity while the host is paused. A request refused during
 * a pause is remembered and carried out on the next onResume. The activity is held through a weak
 * reference, so the navigation is skipped if it has already been collected.
 */
package com.selrono.controlapp.discovery

import androidx.appcompat.app.AppCompatActivity
import com.selrono.controlapp.notifications.IntentNavigation
import java.lang.ref.WeakReference

class ReconnectManagerHelper(activity: AppCompatActivity?) {
    /**
     * Starts true, so a request made before the first onResume is also deferred.
     */
    private var mIsPaused = true
    private var mActivityRef: WeakReference<AppCompatActivity>? = WeakReference(activity)
    private var triedToNavigateToLaunchActivity = false
    fun onResume() {
        mIsPaused = false
        checkNeedToNavigateToLaunchActivity()
    }

    fun onPause() {
        mIsPaused = true
    }

    /**
     * Returns false while paused and records the attempt, so the navigation happens on the next
     * onResume instead.
     */
    fun canNavigateToLaunchActivity(): Boolean {
        if (mIsPaused) {
            triedToNavigateToLaunchActivity = true
            return false
        }
        return true
    }

    private fun checkNeedToNavigateToLaunchActivity() {
        if (triedToNavigateToLaunchActivity) {
            triedToNavigateToLaunchActivity = false
            getActivity()?.let {
                IntentNavigation.navigateToLaunchActivity(it)
            }
        }
    }

    private fun getActivity(): AppCompatActivity? {
        return mActivityRef?.get()
    }

}
