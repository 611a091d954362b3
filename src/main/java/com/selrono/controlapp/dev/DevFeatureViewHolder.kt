/*
 * Shows a feature item's title in a row label and reports that item's screen to the listener when
 * the row is tapped.
 */
package com.selrono.controlapp.dev

import android.view.View
import com.selrono.controlapp.R
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.views.MviListViewHolder

class DevFeatureViewHolder(itemView: View, listener: OnDevFeatureClickListener) : MviListViewHolder<DevFeatureItem>(itemView) {

    init {
        itemView.setOnClickListener {
            // If boundItem is null, the tap is ignored.
            boundItem?.let { item ->
                listener.onDevFeatureClicked(item.screen)
            }
        }
    }

    override fun onBind(item: DevFeatureItem) {
        // The label view is looked up again on every bind rather than cached.
        containerView.findViewById<SavantFontTextView>(R.id.label).text = item.title
    }
}
