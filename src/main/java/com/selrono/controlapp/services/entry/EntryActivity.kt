/*
 * Hosts the entry screens in an activity that slides in from the bottom and slides out the same
 * way when it finishes. A new intent carrying a "service" extra is checked against the presenter's
 * current camera ID. A different camera launches a fresh EntryActivity with that service and its
 * "service_args". The same camera, when the call fragment is not showing, clears the back stack
 * instead. It also shows a short toast when a video clip cannot be deleted.
 */
package com.selrono.controlapp.services.entry

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.common.MVPFragmentActivity
import com.selrono.core.data.service.Service
import com.evrino.mvi.di.MviViewModelFactory
import com.evrino.mvi.di.MviViewModelFactoryOwner

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(EntryPresenter::class)
class EntryActivity : MVPFragmentActivity<EntryPresenter>(), MviViewModelFactoryOwner {
    override lateinit var viewModelFactory: MviViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as Control).appComponent.inject(this)
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_bottom_fast, R.anim.slide_out_bottom_fast)
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the closing slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_bottom_fast, R.anim.slide_out_bottom_fast)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Intents without extras, or extras without a parcelable "service", are ignored.
        intent?.extras?.let { bundle ->

            val service: Service? = bundle.getParcelable("service")
            service?.let {
                // The camera ID is derived from the incoming service by the presenter and compared
                // with the ID the presenter already holds. Unequal IDs start a new activity; equal
                // IDs fall through to the back-stack check.
                if (presenter.getCameraId(service) != presenter.cameraId) {
                    // This is a different camera, restart with new details
                    val newIntent = Intent(this, EntryActivity::class.java).apply {
                        putExtra("service", service)
                        // The nested "service_args" bundle is copied across unchanged; it is null
                        // if the old intent had none.
                        putExtra("service_args", bundle.getBundle("service_args"))
                    }

                    startActivity(newIntent)
                } else if (presenter.getCameraId(service) == presenter.cameraId && supportFragmentManager.findFragmentById(R.id.fragment_container) !is EntryCallFragment) {
                    // Same camera but not on the call screen, pop the whole back stack
                    supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
        }
    }

    fun showDeleteError() {
        Toast.makeText(this, getString(R.string.delete_error_video_clip), Toast.LENGTH_SHORT).show()
    }

    /**
     * Reconnecting to the home takes no action in this activity.
     */
    override fun handleOnHomeReconnection() {

    }
}
