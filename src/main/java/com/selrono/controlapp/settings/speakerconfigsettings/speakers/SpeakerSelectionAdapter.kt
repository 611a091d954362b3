/*
 * Shows a list of speakers, each row giving the service alias on the left and a mode label on the
 * right, and forwards row taps to the listener. Every row uses the same layout.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.speakers

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class SpeakerSelectionAdapter(fragment: Fragment, val listener: OnSpeakerSelectedListener) : MviListAdapter<SpeakerItem>(fragment) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MviListViewHolder<out SpeakerItem> {
        return SpeakerSelectionViewHolder(parent.inflate(R.layout.listview_item_selection_with_right_text))
    }

    inner class SpeakerSelectionViewHolder(itemView: View) : MviListViewHolder<SpeakerItem>(itemView) {

        init {
            // The handler is set once per holder but reads boundItem at tap time, so a recycled
            // row reports its current item, and a tap with nothing bound is ignored.
            itemView.setOnClickListener { boundItem?.let { listener.speakerSelected(it.service) } }
        }

        override fun onBind(item: SpeakerItem) {
            containerView.findViewById<SavantFontTextView>(R.id.titleTextView).text = item.service.alias
            // A string resource of 0 means the mode has no label. The text is then cleared so a
            // recycled row does not keep the previous speaker's label.
            if (item.mode.getStringResource() != 0) {
                containerView.findViewById<SavantFontTextView>(R.id.rightTextView).setText(item.mode.getStringResource())
            } else {
                containerView.findViewById<SavantFontTextView>(R.id.rightTextView).text = null
            }
        }
    }

}
