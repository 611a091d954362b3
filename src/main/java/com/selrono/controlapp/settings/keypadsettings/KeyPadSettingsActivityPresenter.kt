/*
 * Starts the keypad settings screens. On creation it pushes a KeyPadListFragment through a
 * PushRequest with both transition animation flags off, and it answers true to
 * isBackgroundHomeImage.
 */
package com.selrono.controlapp.settings.keypadsettings

import android.os.Bundle
import com.selrono.elements.presenters.BaseFragmentActivityPresenter
import com.selrono.elements.presenters.PushRequest

class KeyPadSettingsActivityPresenter : BaseFragmentActivityPresenter<KeyPadSettingsActivity>() {
    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)
        val fragment = KeyPadListFragment()
        pushFragment(PushRequest.create().apply { setFragment(fragment); animateTransition(false, false) }.build())
    }

    override fun isBackgroundHomeImage() = true
}
