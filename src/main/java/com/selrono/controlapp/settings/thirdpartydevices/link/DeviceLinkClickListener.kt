/*
 * Keeps selection state in the view model while the adapter only redraws the rows a tap affects.
 */
package com.selrono.controlapp.settings.thirdpartydevices.link

import android.view.View

// Selects the holder's bound device and refreshes both the new and the previously selected rows.
internal class DeviceLinkClickListener(
    private val adapter: DeviceLinkListAdapter,
    private val holder: DeviceLinkListAdapter.DeviceLinkViewHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.boundItem?.let { oAuthVendorDevice ->
            val oldSelectedItemIndex = adapter.data.indexOfFirst {
                it == adapter.viewModel.selectedDevice
            }
            adapter.viewModel.updateSelectedItem(oAuthVendorDevice)
            adapter.notifyItemChanged(holder.adapterPosition)
            // -1 means nothing was selected, so only the tapped row redraws.
            if (oldSelectedItemIndex != -1) adapter.notifyItemChanged(oldSelectedItemIndex)
        }
    }
}
