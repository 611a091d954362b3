/*
 * Supplies the DVD screen's tabs to the shared media tab host. Tablets get one combo tab that
 * holds the number pad and transports together. Phones split navigation, number pad and transports
 * into three separate tabs. On phones the tab strip is hidden while the volume control is shown
 * and comes back when it is dismissed.
 */
package com.selrono.controlapp.services.av.dvd

import android.os.Bundle

import com.selrono.controlapp.services.av.media.MediaNavigationFragment
import com.selrono.controlapp.services.av.media.MediaNumpadControllerFragment
import com.selrono.controlapp.services.av.media.MediaNumpadTransportsFragment
import com.selrono.controlapp.services.av.media.MediaTabHostFragment
import com.selrono.controlapp.services.av.media.MediaTransportsControllerFragment

class DVDTabHostFragment : MediaTabHostFragment() {

    override fun setUpTabletTabs(savedInstanceState: Bundle?) {
        tabHost?.run {
            // Added unconditionally, so the DVD combo tab appears whichever commands the service
            // offers, unlike the external-media host.
            addTab(newTabSpec("combo-tab").setIndicator(createButtonsTab()), MediaNumpadTransportsFragment::class.java, savedInstanceState)
        }
    }

    override fun setUpPhoneTabs(savedInstanceState: Bundle?) {
        tabHost?.run {
            addTab(newTabSpec("navigation-tab").setIndicator(createNavigationTab()), MediaNavigationFragment::class.java, savedInstanceState)
            addTab(newTabSpec("chan_select-tab").setIndicator(createButtonsTab()), MediaNumpadControllerFragment::class.java, savedInstanceState)
            addTab(newTabSpec("transports-tab").setIndicator(createTransportsTab()), MediaTransportsControllerFragment::class.java, savedInstanceState)
        }
    }

    override fun broadcastVolumeIsShown() {
        // Tablets keep their tabs visible; only phones hide them, and they do so before the base
        // class handles the volume display.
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
