/*
 * Shows a yes/no prompt with two buttons whose labels are set in code, and passes the chosen
 * button to a Listener supplied through BaseDialogFragment. onCreateView inflates the layout.
 * onViewCreated then shows the button bar, sets both labels and registers the fragment as click
 * handler. onClick disables both buttons before calling the listener, so further taps are ignored
 * while they stay disabled.
 */
package com.selrono.controlapp.dev.daylight.scenes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.style.text.SavantFontButton

class DaylightSceneCreationDialogFragment : BaseDialogFragment<DaylightSceneCreationDialogFragment.Listener>(),
    View.OnClickListener {
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_daylight_scene_creation_dialog, container, false)
    
    override fun onClick(v: View) {
        // Both buttons are disabled first, whichever one was pressed, so a quick second tap cannot
        // send a second or conflicting callback.
        requireView().findViewById<SavantFontButton>(R.id.negativeButton).isEnabled = false
        requireView().findViewById<SavantFontButton>(R.id.positiveButton).isEnabled = false
        when(v.id) {
            com.selrono.controlapp.pro.R.id.negativeButton -> listener?.onNegativeButtonClicked()
            com.selrono.controlapp.pro.R.id.positiveButton -> listener?.onPositiveButtonClicked()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<View>(R.id.navButtons).visibility = View.VISIBLE

        requireView().findViewById<SavantFontButton>(R.id.negativeButton).text =
            getString(R.string.no_i_am_done)
        requireView().findViewById<SavantFontButton>(R.id.positiveButton).text =
            getString(R.string.yes)
        
        requireView().findViewById<SavantFontButton>(R.id.negativeButton).setOnClickListener(this)
        requireView().findViewById<SavantFontButton>(R.id.positiveButton).setOnClickListener(this)
    }

    interface Listener {
        /**
         * Empty default bodies let a host implement only the callback it needs. If the listener is
         * null, a click only disables the buttons.
         */
        fun onPositiveButtonClicked() {}
        fun onNegativeButtonClicked() {}
    }
}
