/*
 * Sets up TrueImageSubmitActivity by pushing a single TrueImageSubmitFragment, without animation,
 * when the presenter is created. The fragment gets the activity's arguments so it can forward them
 * when capture is restarted.
 */
package com.selrono.controlapp.services.lighting.trueimagecapture

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.selrono.elements.presenters.BaseFragmentActivityPresenter
import com.selrono.elements.presenters.PushRequest

class TrueImageSubmitPresenter : BaseFragmentActivityPresenter<TrueImageSubmitActivity>() {

    override fun isBackgroundHomeImage(): Boolean {
        return true
    }

    override fun onCreate(savedState: Bundle?, inState: Boolean) {
        super.onCreate(savedState, inState)
        val fragment: Fragment = TrueImageSubmitFragment()
        // The fragment shares this arguments object, which lets its restartCapture pass the same
        // extras on to TrueImageCaptureActivity.
        fragment.arguments = arguments
        val request = PushRequest.create().apply {
            setFragment(fragment)
            animateTransition(false, false)
        }
        pushFragment(request.build())
    }
}
