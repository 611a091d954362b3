/*
 * Shows each DefaultRoomItem as a row with its room id, a volume seek bar and a selection
 * checkbox. Row taps and finished volume drags are passed to the listener.
 */
package com.selrono.controlapp.settings.defaultrooms.rooms

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.selrono.uielements.progressbars.SavantSeekBar
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class DefaultRoomsSelectionAdapter(
    fragment: Fragment,
    private val listener: OnRoomClickedListener
) : MviListAdapter<DefaultRoomItem>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out DefaultRoomItem> {
        return DefaultRoomsStreamersHolder(parent.inflate(R.layout.listview_item_default_rooms_room))
    }

    inner class DefaultRoomsStreamersHolder(itemView: View) : MviListViewHolder<DefaultRoomItem>(itemView) {
        /**
         * The listeners are registered once per holder rather than in onBind. They read boundItem
         * when the event fires, so a recycled holder reports the item it currently shows. Events
         * that arrive before any bind are dropped.
         */
        init {
            itemView.setOnClickListener {
                val item = boundItem
                if (item != null) {
                    listener.onRoomClicked(item)
                }
            }
            containerView.findViewById<SavantSeekBar>(R.id.volumeSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                }
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }
                // Volume is reported only when a drag ends, giving one callback per gesture.
                // Because onProgressChanged does nothing, setting progress in onBind does not
                // trigger a callback.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    val item = boundItem
                    if (item != null) {
                        // This passes the raw seek bar progress, which onBind sets to twice the
                        // room volume. For example, a volume of 10 is shown as 20, and 20 is what
                        // is passed here.
                        listener.onRoomVolumeChanged(item, seekBar?.progress ?: 0)
                    }
                }
            })
        }
        override fun onBind(item: DefaultRoomItem) {
            containerView.findViewById<TextView>(R.id.titleText).text = item.streamerRoom.roomId
            // Seek bar progress is twice the room volume
            containerView.findViewById<SavantSeekBar>(R.id.volumeSeekBar).progress = item.streamerRoom.volume.shl(1)
            containerView.findViewById<CheckBox>(R.id.selectionButton).isChecked = item.isSelected
            // The volume controls take up no space unless the room is selected and its service has
            // discrete volume.
            containerView.findViewById<LinearLayout>(R.id.volumeContainer).visibility = if (item.isSelected && item.streamerRoom.service.hasDiscreteVolume) View.VISIBLE else View.GONE
        }
    }

    /**
     * Callbacks receive the bound item as it was when the event fired, not a copy updated with the
     * new volume.
     */
    interface OnRoomClickedListener {
        fun onRoomClicked(room: DefaultRoomItem)
        fun onRoomVolumeChanged(room: DefaultRoomItem, volume: Int)
    }
}
