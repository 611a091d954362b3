/*
 * Picks the layout and tab set for a TV media tab host, treating the service ID SVC_AV_SMARTTV
 * differently from every other TV service and tablets differently from phones. On tablets a smart
 * TV gets one transports tab, while other services get one combined numpad-and-transports tab. On
 * phones the navigation and transports tabs are always added, with a channel-select numpad tab
 * between them for services that are not a smart TV. On phones the tabs are hidden while the
 * volume overlay is shown, before the base handling runs.
 */
package com.selrono.controlapp.services.av.tv

import android.os.Bundle

import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.services.av.media.MediaNavigationFragment
import com.selrono.controlapp.services.av.media.MediaNumpadControllerFragment
import com.selrono.controlapp.services.av.media.MediaNumpadTransportsFragment
import com.selrono.controlapp.services.av.media.MediaTabHostFragment
import com.selrono.controlapp.services.av.media.MediaTransportsControllerFragment

class TVTabHostFragment : MediaTabHostFragment() {

    override fun getLayoutResource(): Int {
        if (Control.isTablet()) {
            // A null service also fails the equality check, so it gets the cable layout; only a
            // tablet with service ID SVC_AV_SMARTTV gets the TV tab host layout.
            return if (currentService?.serviceID != "SVC_AV_SMARTTV") R.layout.fragment_av_tv_cable_tabhost
            else R.layout.fragment_av_tv_tabhost
        }

        // Phones always use the cable layout, whatever the service.
        return R.layout.fragment_av_tv_cable_tabhost
    }

    override fun setUpTabletTabs(savedInstanceState: Bundle?) {
        tabHost?.let { tabHost ->
            if (currentService?.serviceId == "SVC_AV_SMARTTV") {
                tabHost.addTab(tabHost.newTabSpec("transports-tab")
                        .setIndicator(createTransportsTab()),
                        MediaTransportsControllerFragment::class.java, savedInstanceState
                )
            } else {
                // Reached for any service ID other than SVC_AV_SMARTTV, including a null service.
                tabHost.addTab(tabHost.newTabSpec("combo-tab")
                        .setIndicator(createButtonsTab()),
                        MediaNumpadTransportsFragment::class.java,
                        savedInstanceState
                )
            }
        }
    }

    override fun setUpPhoneTabs(savedInstanceState: Bundle?) {
        tabHost?.let {
            it.addTab(it.newTabSpec("navigation-tab")
                    .setIndicator(createNavigationTab()),
                    MediaNavigationFragment::class.java, savedInstanceState
            )
            // Tabs appear in the order they are added, so a smart TV shows navigation then
            // transports, and any other service shows navigation, channel select, then transports.
            if (currentService?.serviceId != "SVC_AV_SMARTTV") {
                it.addTab(it.newTabSpec("chan_select-tab")
                        .setIndicator(createButtonsTab()),
                        MediaNumpadControllerFragment::class.java, savedInstanceState
                )
            }
            it.addTab(it.newTabSpec("transports-tab")
                    .setIndicator(createTransportsTab()),
                    MediaTransportsControllerFragment::class.java, savedInstanceState
            )
        }
    }

    override fun broadcastVolumeIsShown() {
        // Tablets keep their tabs visible; only phones hide them while the volume overlay is
        // shown.
        if (!isTablet()) {
            hideTabs()
        }

        super.broadcastVolumeIsShown()
    }

    override fun broadcastVolumeIsDismissed() {
        // Mirrors broadcastVolumeIsShown so the phone tabs come back once the volume overlay is
        // dismissed.
        if (!isTablet()) {
            showTabs()
        }

        super.broadcastVolumeIsDismissed()
    }
}
