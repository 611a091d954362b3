/*
 * Shows each OAuth vendor as a list row with a name label and a right arrow icon, and reports taps
 * to the listener. Every row is inflated from the same layout. The icon is set once when a holder
 * is created, and only the label is set again each time an item is bound.
 */
package com.selrono.controlapp.settings.thirdpartydevices.list

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.core.data.OAuthVendor
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class VendorListAdapter(fragment: Fragment, private val listener: OnVendorClickListener): MviListAdapter<OAuthVendor>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out OAuthVendor> {
        val view = parent.inflate(R.layout.listview_item_third_party_device)
        return VendorViewHolder(view)
    }

    inner class VendorViewHolder(itemView: View): MviListViewHolder<OAuthVendor>(itemView) {

        init {
            containerView.findViewById<ImageView>(R.id.rightIcon).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_right_48))
            itemView.setOnClickListener {
                // boundItem is checked so that a tap on a row not yet bound to a vendor does
                // nothing.
                boundItem?.let { listener.onVendorClicked(it) }
            }
        }

        override fun onBind(item: OAuthVendor) {
            // The label is loaded from the string resource id that the vendor provides.
            containerView.findViewById<SavantFontTextView>(R.id.leftTextView).setText(item.getStringRes())
        }
    }
}
