package com.selrono.controlapp.dialogs

import android.widget.TextView

/**
 * Generic Option dialog that will present a message and offer
 * a positive and negative option for the user. This dialog
 * dismisses itself 'onNegative'.
 *
 * The button and link labels are read from the fragment arguments.
 */
class OptionDialogFragment : MessageDialogFragment() {
    companion object {
        val EXTRA_BUTTON = "button_label"
        val EXTRA_LINK = "link_label"
    }

    /**
     * A missing arguments bundle or missing key yields an empty label rather than null.
     */
    override fun getButtonLabel(): String =
            arguments?.getString(EXTRA_BUTTON) ?: ""


    override fun getLinkLabel(): String =
            arguments?.getString(EXTRA_LINK) ?: ""


    /**
     * The base handling runs first, then the dialog closes itself; onPositive does not dismiss
     * here.
     */
    override fun onNegative(view: TextView?) {
        super.onNegative(view)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
