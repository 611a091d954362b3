/*
 * Hosts VCR media controls, which have only transport functions. Tablets and phones get the same
 * single transports tab, so the layout does not change with the device.
 */
package com.selrono.controlapp.services.av.vcr

import android.os.Bundle

import com.selrono.controlapp.services.av.media.MediaTabHostFragment
import com.selrono.controlapp.services.av.media.MediaTransportsControllerFragment
import com.selrono.elements.fragments.SavantServiceFragment

class VCRTabHostFragment : MediaTabHostFragment() {
    /**
     * Overridden as a mutable property that starts as null, so it holds nothing until something
     * assigns it.
     */
    override var viewHostFragment: SavantServiceFragment? = null

    /**
     * Adds the same single transports tab as setUpPhoneTabs.
     */
    override fun setUpTabletTabs(savedInstanceState: Bundle?) {
        tabHost?.let { tabHost ->
            tabHost.addTab(tabHost.newTabSpec("transports-tab")
                    .setIndicator(createTransportsTab()),
                    MediaTransportsControllerFragment::class.java,
                    savedInstanceState
            )
        }
    }

    override fun setUpPhoneTabs(savedInstanceState: Bundle?) {
        tabHost?.let { tabHost ->
            tabHost.addTab(tabHost.newTabSpec("transports-tab")
                    .setIndicator(createTransportsTab()),
                    MediaTransportsControllerFragment::class.java,
                    savedInstanceState
            )
        }
    }
}
