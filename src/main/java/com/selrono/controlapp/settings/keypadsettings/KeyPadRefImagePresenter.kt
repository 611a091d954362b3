/*
 * Presenter for a keypad's reference-image screen: when the fragment attaches, it fills the
 * toolbar with keypad name, room name and a back icon, and passes one image string to both the
 * image view and the help text.
 */
package com.selrono.controlapp.settings.keypadsettings

import android.view.View
import com.selrono.controlapp.R
import com.selrono.elements.presenters.ToolbarFragmentPresenter
import com.selrono.uielements.SavantToolbar
import io.reactivex.functions.Consumer

class KeyPadRefImagePresenter : ToolbarFragmentPresenter<KeyPadRefImageFragment>() {

    companion object {
        // Argument keys read from the presenter's bundle
        const val KEYPAD_DEVICE_IMAGE = "keypad_device_image"
        const val KEYPAD_NAME = "keypad_name"
        const val KEYPAD_ROOM_NAME = "keypad_room_name"
    }

    /**
     * Each value is read once on first use, during onTakeView; a missing bundle or key gives an
     * empty string.
     */
    private val keyPadDeviceImage: String by lazy { arguments?.getString(KEYPAD_DEVICE_IMAGE) ?: "" }
    private val keyPadName: String by lazy { arguments?.getString(KEYPAD_NAME) ?: "" }
    private val keyPadRoomName: String by lazy { arguments?.getString(KEYPAD_ROOM_NAME) ?: "" }

    override fun onTakeView(view: KeyPadRefImageFragment?) {
        super.onTakeView(view)

        view?.toolbar?.apply {
            withTitle(keyPadName)
            withSurTitle(keyPadRoomName)
            withLeftIcon(R.drawable.ic_left_48, true)
        }

        view?.setUpImageView(keyPadDeviceImage)

        view?.setupHelpTextView(keyPadDeviceImage)
    }


    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        super.onToolbarItemClicked(view, buttonType)
        when (buttonType) {
            SavantToolbar.ButtonType.LEFT -> {
                // Only the left button is handled, as back; other buttons get just the superclass
                // handling.
                executeOnView(Consumer { activityPresenter?.pressBack() })
            }
            else -> {}
        }
    }
}
