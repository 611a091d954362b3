/*
 * Binds OAuth-linkable devices into list rows that show each device's label and a linked or
 * unlinked status, and passes row taps to the supplied listener. Each view holder sets its click
 * handler and trailing icon once, when it is created. After that, onBind only refreshes the two
 * texts.
 */
package com.selrono.controlapp.settings.thirdpartydevices.distribution

import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.selrono.controlapp.settings.thirdpartydevices.model.OAuthLinkableDevice
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.listview_item_third_party_device.view.*

class ThirdPartyDeviceDistributionAdapter(
        fragment: Fragment,
        val listener: OnDeviceClickListener
) : MviListAdapter<OAuthLinkableDevice>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<OAuthLinkableDevice> {
        val item = parent.inflate(R.layout.listview_item_third_party_device)
        return DeviceStatusViewHolder(item)
    }

    inner class DeviceStatusViewHolder(itemView: View) : MviListViewHolder<OAuthLinkableDevice>(itemView) {

        init {
            itemView.setOnClickListener {
                // If no item is bound yet, the tap is ignored and the listener is not called.
                boundItem?.let {
                    listener.onDeviceClicked(it)
                }
            }
            // Every row gets the same icon, so it is set once per holder rather than on each bind.
            val editIcon = containerView.rightIcon
            editIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, com.selrono.controlapp.R.drawable.ic_av_tab_more_48))
        }

        override fun onBind(item: OAuthLinkableDevice) {
            containerView.leftTextView.text = item.entity.label
            // The status text follows item.linked: true shows the linked string and false shows
            // the unlinked string.
            containerView.rightTextView.text = itemView.context.resources.getString(if (item.linked) R.string.linked else R.string.unlinked)
        }
    }
}
