/*
 * Numpad-and-transport grid for a CD service: after the inherited view setup, it adds RANDOM and
 * REPEAT to validCommandStrings, builds playback requests from that set for currentService, and
 * hands them to the grid adapter.
 */
package com.selrono.controlapp.services.av.cd

import android.os.Bundle
import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.control.AVControllerGridControllerFragment
import com.selrono.controlapp.services.requests.AVRequests
import com.selrono.controlapp.services.requests.RequestUtils

class CDNumpadTransportsControlFragment : AVControllerGridControllerFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Add Shuffle, and Repeat commands
        validCommandStrings.run {
            add(AVRequests.RANDOM.request)
            add(AVRequests.REPEAT.request)
        }

        // getPlaybackRequests sees the added shuffle and repeat strings; the grid gets the adapter
        // only after its commands are set, and a null adapter or grid skips that step.
        val buttons = RequestUtils.getPlaybackRequests(currentService, validCommandStrings, false)
        controlButtonsGridAdapter?.setCommands(buttons)
        controlButtonsGrid?.adapter = controlButtonsGridAdapter
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_numpad_transport
    }
}
