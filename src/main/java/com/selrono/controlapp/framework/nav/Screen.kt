package com.selrono.controlapp.framework.nav

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

/**
 * Describes one navigation destination: the fragment to show, its arguments, the activity that
 * hosts it (null means it is pushed into the current host) and the fragment transition animations.
 * Parcelable so it can travel in an intent, in fragment arguments and inside other arguments.
 */
@Parcelize
data class Screen(
    val fragment: Class<out Fragment>,
    val arguments: MviArgs? = null,
    val activity: Class<out Activity>? = null,
    @AnimRes val enterAnimation: Int = 0,
    @AnimRes val exitAnimation: Int = 0,
    @AnimRes val popEnterAnimation: Int = 0,
    @AnimRes val popExitAnimation: Int = 0,
    val addToBackStack: Boolean = true,
    val backStackTag: String? = null
) : Parcelable {

    /**
     * The fragment gets the arguments under "mvi:arg" and this screen under [SCREEN_KEY], so it
     * can read back its own animations.
     */
    fun createFragment(): Fragment {
        return fragment.newInstance().also {
            it.arguments = Bundle().apply {
                putParcelable(SCREEN_KEY, this@Screen)
                if (this@Screen.arguments != null) {
                    putParcelable(ARGS_KEY, this@Screen.arguments)
                }
            }
        }
    }

    /**
     * Starts the host activity with this screen in the intent. Without an activity class there is
     * nothing to start.
     */
    fun startActivity(context: Context) {
        val intent = createIntent(context)
        // A context that is not an activity (an application or service) needs a new task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun startActivityForResult(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(createIntent(fragment.requireContext()), requestCode)
    }

    fun startActivityForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(createIntent(activity), requestCode)
    }

    private fun createIntent(context: Context): Intent {
        val host = activity ?: throw IllegalStateException("Screen for ${fragment.simpleName} has no activity to start")
        return Intent(context, host).putExtra(SCREEN_KEY, this)
    }

    companion object {
        const val SCREEN_KEY = "nav:screen"
        private const val ARGS_KEY = "mvi:arg"
    }
}
