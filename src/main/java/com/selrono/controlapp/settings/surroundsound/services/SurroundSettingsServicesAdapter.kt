/*
 * Binds a list of WisaService items to rows showing each service's zone and component, and reports
 * row taps to the listener supplied at construction, which the owning fragment provides.
 */
package com.selrono.controlapp.settings.surroundsound.services

import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class SurroundSettingsServicesAdapter(
    fragment: SurroundSettingsServicesFragment,
    private val listener: OnItemClickedListener
) : MviListAdapter<WisaService>(fragment) {

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out WisaService> {
        return SurroundSoundItemViewHolder(parent.inflate(R.layout.listview_item_selection_with_right_text))
    }

    inner class SurroundSoundItemViewHolder(itemView: View) : MviListViewHolder<WisaService>(itemView) {

        init {
            itemView.setOnClickListener {
                // A tap on a holder with no bound item is dropped instead of being reported.
                boundItem?.let { listener.onItemSelected(it) }
            }
        }

        /**
         * Both text views are looked up on every bind rather than cached in the holder.
         */
        override fun onBind(item: WisaService) {
            containerView.findViewById<SavantFontTextView>(R.id.titleTextView).text = item.service.zone
            containerView.findViewById<SavantFontTextView>(R.id.rightTextView).text = item.service.component
        }
    }

    interface OnItemClickedListener {
        fun onItemSelected(service: WisaService)
    }
}
