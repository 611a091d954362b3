/*
 * Binds each vendor device to a single-choice row built from listview_item_single_selection. A row
 * is checked when its device equals the view model's selectedDevice, so the check comes from
 * view-model state at bind time, not from the radio button's own toggling. Taps on the row and on
 * its radio button go to one shared listener for each holder.
 */
package com.selrono.controlapp.settings.thirdpartydevices.link

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.settings.thirdpartydevices.model.OAuthVendorDevice
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.listview_item_single_selection.view.*

/**
 * Lists the vendor's devices with the selected one checked. A tap selects the row's device
 * through [DeviceLinkClickListener], which refreshes the old and the new selected rows.
 */
class DeviceLinkListAdapter(
    fragment: Fragment,
    val viewModel: DeviceLinkListViewModel
) : MviListAdapter<OAuthVendorDevice>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out OAuthVendorDevice> {
        return DeviceLinkViewHolder(parent.inflate(R.layout.listview_item_single_selection))
    }

    inner class DeviceLinkViewHolder(itemView: View) : MviListViewHolder<OAuthVendorDevice>(itemView) {

        init {
            // One listener for each holder, given both the adapter and this holder, serves the
            // whole row and its radio button, so either tap takes the same path.
            val clickListener = DeviceLinkClickListener(this@DeviceLinkListAdapter, this)
            itemView.setOnClickListener(clickListener)
            containerView.radioButton.setOnClickListener(clickListener)
        }

        override fun onBind(item: OAuthVendorDevice) {
            containerView.titleTextView.text = item.description
            containerView.radioButton.isChecked = item == viewModel.selectedDevice
        }
    }
}
