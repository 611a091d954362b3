/*
 * Shows a read-only detail screen for one third-party device, built only from the
 * DeviceMoreInfoArgs it receives. onCreateView inflates the layout. onViewCreated then sets up the
 * toolbar and fills the component and link-status rows. The linked-device row is made visible only
 * when the device is linked and has a non-blank vendor description.
 */
package com.selrono.controlapp.settings.thirdpartydevices.moreinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.settings.thirdpartydevices.list.getStringRes
import com.selrono.controlapp.view.listitems.MultiTextListItemView
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.args

class DeviceMoreInfoFragment: BaseFragment() {

    private val moreInfoArgs: DeviceMoreInfoArgs by args()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_more_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupToolbar calls requireView, so it can only run here, after onCreateView has returned
        // a view.
        setupToolbar()
        val status = if(moreInfoArgs.linked) R.string.linked else R.string.unlinked
        view.findViewById<MultiTextListItemView>(R.id.componentItem).setSubTitle(moreInfoArgs.componentName)
        view.findViewById<MultiTextListItemView>(R.id.statusItem).setSubTitle(getString(status))

        // Otherwise the row keeps the visibility set in the layout; for example, a linked device
        // with a null or blank description leaves the row untouched.
        if (moreInfoArgs.linked && !moreInfoArgs.vendorDescription.isNullOrBlank()) {
            with(view.findViewById<RelativeLayout>(R.id.linkedDeviceItem)) {
                visibility = View.VISIBLE
                findViewById<MultiTextListItemView>(R.id.linkedDeviceItem).setSubTitle(moreInfoArgs.vendorDescription)
            }
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<SavantToolbar>(R.id.toolbar).withTitle(moreInfoArgs.componentName)
        requireView().findViewById<SavantToolbar>(R.id.toolbar).withLeftIcon(R.drawable.ic_left_48, true)
        requireView().findViewById<SavantToolbar>(R.id.toolbar).withSurTitle(moreInfoArgs.vendor.getStringRes())
        requireView().findViewById<SavantToolbar>(R.id.toolbar).setListener(object:
            SavantToolbar.OnToolbarItemClickedListener {
            // The button type is ignored, so every toolbar button press is handled as back.
            override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType?) {
                activity?.onBackPressed()
            }
        })
    }
}
