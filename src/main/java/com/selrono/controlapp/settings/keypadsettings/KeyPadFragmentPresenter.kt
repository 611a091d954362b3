/*
 * Presenter for KeyPadFragment that reads the keypad id, name, room name and device image from its
 * arguments. When a view attaches, it sets up the toolbar with a back icon, an info icon and a
 * marquee title built from the name and room name, then asks the view to show the button list. The
 * left icon goes back. The right icon pushes KeyPadRefImageFragment with the image, name and room
 * name.
 */
package com.selrono.controlapp.settings.keypadsettings

import android.os.Bundle
import android.view.View
import com.selrono.controlapp.R
import com.selrono.elements.presenters.PushRequest
import com.selrono.elements.presenters.ToolbarFragmentPresenter
import com.selrono.uielements.SavantToolbar

class KeyPadFragmentPresenter : ToolbarFragmentPresenter<KeyPadFragment>() {

    /**
     * Each of these four values becomes an empty string when the arguments or the key are missing,
     * and is read once on first use.
     */
    private val keyPadUID: String by lazy { arguments?.getString(KEYPAD_UID) ?: "" }
    private val keyPadName: String by lazy { arguments?.getString(KEYPAD_NAME) ?: "" }
    private val keyPadRoomName: String by lazy { arguments?.getString(KEYPAD_ROOM_NAME) ?: "" }
    private val keyPadDeviceImage: String by lazy { arguments?.getString(KEYPAD_DEVICE_IMAGE) ?: "" }

    companion object {
        const val KEYPAD_UID = "keypad_uid"
        const val KEYPAD_NAME = "keypad_name"
        const val KEYPAD_ROOM_NAME = "keypad_room_name"
        const val KEYPAD_DEVICE_IMAGE = "keypad_device_image"
    }

    override fun onTakeView(view: KeyPadFragment) {
        super.onTakeView(view)

        view.toolbar?.apply {
            withLeftIcon(R.drawable.ic_left_48, true)
            withRightIcon(R.drawable.info_white, true)
            withMarqueeText(
                keyPadName, R.dimen.card_marquee_title_width,
                keyPadRoomName, R.dimen.card_marquee_title_width, false
            )
        }
        // Runs on every view attach, so the child detail fragment is replaced each time the view
        // is taken.
        view.showKeyPadButtons(keyPadUID)
    }

    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        super.onToolbarItemClicked(view, buttonType)
        // Toolbar button types other than LEFT and RIGHT are ignored.
        when (buttonType) {
            SavantToolbar.ButtonType.LEFT -> executeOnView {
                activityPresenter?.pressBack()
            }
            SavantToolbar.ButtonType.RIGHT -> executeOnView {
                showRefImage()
            }
            else -> {
            }
        }
    }

    private fun showRefImage() {
        val fragment = KeyPadRefImageFragment()
        val bundle = Bundle()
        bundle.putString(KEYPAD_DEVICE_IMAGE, keyPadDeviceImage)
        bundle.putString(KEYPAD_NAME, keyPadName)
        bundle.putString(KEYPAD_ROOM_NAME, keyPadRoomName)
        fragment.arguments = bundle
        // Nothing is pushed while activityPresenter is null; otherwise the image screen goes onto
        // the back stack with animated transitions.
        activityPresenter?.pushFragment(PushRequest.create().setFragment(fragment).addToBackStack().animateTransition(true, true).build())
    }
}
