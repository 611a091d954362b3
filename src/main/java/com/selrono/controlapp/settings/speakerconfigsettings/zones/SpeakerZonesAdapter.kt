/*
 * Shows each zone name as the title of a disclosure row and sends that name to the listener when
 * the row is tapped. The click handler is set once per holder in init, so it reads whichever item
 * the holder was last bound to. It does not capture the item from the time the holder was created.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.zones

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.listview_item_disclosure.*

class SpeakerZonesAdapter(fragment: Fragment, val listener: OnSpeakerZoneClickListener) : MviListAdapter<String>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out String> {
        return SpeakerZoneViewHolder(parent.inflate(R.layout.listview_item_disclosure))
    }

    inner class SpeakerZoneViewHolder(itemView: View): MviListViewHolder<String>(itemView) {
        init {
            itemView.setOnClickListener {
                // The item is copied to a local so the null check and the call use one value. A
                // tap before any bind does nothing.
                val boundItem = boundItem
                if (boundItem != null) {
                    listener.onZoneSelected(boundItem)
                }
            }
        }

        override fun onBind(item: String) {
            titleTextView.text = item
        }
    }

}
