/*
 * Builds the tabs for an external media service and adds each tab only when the current service
 * offers matching commands. Number-pad commands and playback requests both come from the service's
 * validCommandString, and whether each is empty decides which tabs appear. Tablets get one combo
 * tab when either set is non-empty. Phones always get navigation, plus number-pad and transport
 * tabs as available. Phones also hide the tabs while volume is shown.
 */
package com.selrono.controlapp.services.av.externalmedia

import android.os.Bundle

import com.selrono.controlapp.services.av.media.MediaNavigationFragment
import com.selrono.controlapp.services.av.media.MediaNumpadControllerFragment
import com.selrono.controlapp.services.av.media.MediaNumpadTransportsFragment
import com.selrono.controlapp.services.av.media.MediaTabHostFragment
import com.selrono.controlapp.services.av.media.MediaTransportsControllerFragment
import com.selrono.controlapp.services.requests.RequestUtils
import com.selrono.controlapp.view.numberpad.NumberPadUtils

class ExternalMediaTabHostFragment : MediaTabHostFragment() {

    override fun setUpTabletTabs(savedInstanceState: Bundle?) {
        // currentService must be non-null here, because the playback lookup asserts it with !! and
        // throws a NullPointerException if it is missing.
        val numberPadCommands = NumberPadUtils.createNumberPadCommands(currentService, currentService?.validCommandString)
        // combo tab (numberpad/transports)
        val transportCommands = RequestUtils.getPlaybackRequests(currentService!!, currentService!!.validCommandString, true)
        // Combo tab (Number pad commands/transport commands) - only show if either one has data
        tabHost?.run {
            // For example, a service with transport commands but no number-pad commands still gets
            // the combo tab; with neither, the tablet shows no tabs at all.
            if (numberPadCommands.isNotEmpty() || transportCommands.isNotEmpty()) {
                addTab(newTabSpec("combo-tab").setIndicator(createButtonsTab()), MediaNumpadTransportsFragment::class.java, savedInstanceState)
            }
        }
    }

    override fun setUpPhoneTabs(savedInstanceState: Bundle?) {
        val numberPadCommands = NumberPadUtils.createNumberPadCommands(currentService, currentService?.validCommandString)
        val transportCommands = RequestUtils.getPlaybackRequests(currentService!!, currentService!!.validCommandString, true)
        // Navigation tab
        tabHost?.run {
            // Navigation is always added, so a phone has at least one tab even when the service
            // offers neither command set.
            addTab(newTabSpec("navigation-tab").setIndicator(createNavigationTab()), MediaNavigationFragment::class.java, savedInstanceState)
           
            // Number pad commands - only show if commands
            if (numberPadCommands.isNotEmpty()) {
                addTab(newTabSpec("chan_select-tab").setIndicator(createButtonsTab()), MediaNumpadControllerFragment::class.java, savedInstanceState)
            }

            // Transports tab - only show if commands
            if (transportCommands.isNotEmpty()) {
                addTab(newTabSpec("transports-tab").setIndicator(createTransportsTab()), MediaTransportsControllerFragment::class.java, savedInstanceState)
            }
        }
    }

    override fun broadcastVolumeIsShown() {
        if (!this.isTablet) {
            hideTabs()
        }

        super.broadcastVolumeIsShown()
    }

    override fun broadcastVolumeIsDismissed() {
        if (!this.isTablet) {
            showTabs()
        }

        super.broadcastVolumeIsDismissed()
    }
}
