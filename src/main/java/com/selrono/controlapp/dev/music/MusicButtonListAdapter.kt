/*
 * Lists music nodes as image buttons, each showing an icon chosen from the node's icon value, and
 * passes taps to the supplied listener. The adapter builds every row from one button layout. Each
 * row holder attaches its click handler once and reports whichever node it is bound to when
 * tapped.
 */
package com.selrono.controlapp.dev.music

import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.listview_item_music_button.*

class MusicButtonListAdapter(fragment: Fragment, private val listener: OnMusicNodeClickListener) : MviListAdapter<MusicNode>(fragment) {

   // viewType is ignored, so every row inflates the same button layout.
   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out MusicNode> = MusicButtonListItem(parent.inflate(R.layout.listview_item_music_button))

   inner class MusicButtonListItem(override val containerView: View) : MviListViewHolder<MusicNode>(containerView), LayoutContainer {

      init {
         // The handler is set once per holder rather than on every bind, so it reads boundItem at
         // tap time instead of capturing one node.
         containerView.setOnClickListener {
            // A tap while boundItem is null does nothing.
            boundItem?.let { listener.onNodeClicked(it) }
         }
      }

      override fun onBind(item: MusicNode) {
         // musicButton is found inside containerView through the synthetic layout import.
         musicButton.setImageResource(MusicViewUtils.getIconRes(item.icon))
      }
   }
}
