/*
 * Customises the media tab host for surveillance services. Phones get navigation, transport and
 * number-pad tabs, while tablets get only transport and number-pad. On tablets the tab strip is
 * hidden while the custom command grid has focus or volume is shown, and restored afterwards.
 */
package com.selrono.controlapp.services.av.surveillance

import android.os.Bundle
import com.selrono.controlapp.services.av.media.MediaNavigationFragment
import com.selrono.controlapp.services.av.media.MediaNumpadControllerFragment
import com.selrono.controlapp.services.av.media.MediaTabHostFragment
import com.selrono.controlapp.services.av.media.MediaTransportsControllerFragment

class SurveillanceTabHostFragment : MediaTabHostFragment() {
    /**
     * When tabHost is null no tabs are added; the tag strings match those used for the phone tabs.
     */
    override fun setUpTabletTabs(savedInstanceState: Bundle?) {
        tabHost?.run {
            addTab(newTabSpec("transports-tab").setIndicator(createTransportsTab()), MediaTransportsControllerFragment::class.java, savedInstanceState)
            addTab(newTabSpec("chan_select-tab").setIndicator(createButtonsTab()), MediaNumpadControllerFragment::class.java, savedInstanceState)
        }
    }

    override fun setUpPhoneTabs(savedInstanceState: Bundle?) {
        tabHost?.run {
            addTab(newTabSpec("navigation-tab").setIndicator(createNavigationTab()), MediaNavigationFragment::class.java, savedInstanceState)
            addTab(newTabSpec("transports-tab").setIndicator(createTransportsTab()), MediaTransportsControllerFragment::class.java, savedInstanceState)
            addTab(newTabSpec("chan_select-tab").setIndicator(createButtonsTab()), MediaNumpadControllerFragment::class.java, savedInstanceState)
        }
    }

    /**
     * Tabs are shown or hidden before the base handler runs, and only on tablets; phones keep just
     * the base behaviour.
     */
    override fun customCommandsGridReleasedFocus() {
        if (isTablet()) {
            showTabs()
        }
        super.customCommandsGridReleasedFocus()
    }

    override fun customCommandsGridIsFocused() {
        if (isTablet()) {
            hideTabs()
        }
        super.customCommandsGridIsFocused()
    }

    /**
     * Hides tabs on tablets while the volume panel is up, mirrored by broadcastVolumeIsDismissed.
     */
    override fun broadcastVolumeIsShown() {
        if (isTablet()) {
            hideTabs()
        }
        super.broadcastVolumeIsShown()
    }

    override fun broadcastVolumeIsDismissed() {
        if (isTablet()) {
            showTabs()
        }
        super.broadcastVolumeIsDismissed()
    }
}
