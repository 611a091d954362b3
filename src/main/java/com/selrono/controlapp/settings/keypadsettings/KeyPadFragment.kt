/*
 * Hosts a keypad screen whose content area is filled by a child KeyPadDetailFragment. Its
 * presenter calls showKeyPadButtons with the keypad id, which goes into the child's arguments
 * under the same "keypad_uid" key that KeyPadDetailPresenter reads.
 */
package com.selrono.controlapp.settings.keypadsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.common.ToolbarFragment
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(KeyPadFragmentPresenter::class)
class KeyPadFragment : ToolbarFragment<KeyPadFragmentPresenter>() {

    companion object {
        const val KEYPAD_UID = "keypad_uid"
    }

    override fun onCreateContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.keypad_detail_view, parent, false)
    }

    fun showKeyPadButtons(keyPadUID: String) {
        val fragment = KeyPadDetailFragment()
        val bundle = Bundle()
        bundle.putString(KEYPAD_UID, keyPadUID)
        fragment.arguments = bundle
        val fragmentTransaction = childFragmentManager.beginTransaction()
        // All four enter, exit and pop transitions use R.anim.none, so the child appears without
        // visible animation.
        fragmentTransaction.setCustomAnimations(R.anim.none, R.anim.none, R.anim.none, R.anim.none)
        // Replace, not add, so repeated calls swap in a fresh child instead of stacking copies in
        // the container.
        fragmentTransaction.replace(R.id.keypad_button_container, fragment).commit()
    }
}
