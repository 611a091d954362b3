/*
 * Renders each SpotifyEndpointRoom as a list row with its name, a volume-type label and, for
 * ADJUST rooms only, a visible volume seek bar. User actions leave the row two ways: tapping the
 * label hands the room to the listener, and releasing the seek bar sends its progress to the view
 * model. The holder wires its listeners once and reads boundItem when an event fires, so a
 * recycled row acts on the room it currently shows.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.selrono.uielements.progressbars.SavantSeekBar
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class SpotifyEndpointRoomsVolumesAdapter(fragment: Fragment,
                                         val viewModel: SpotifyEndpointCreationViewModel,
                                         val listener: EndpointVolumeTypeListener) : MviListAdapter<SpotifyEndpointRoom>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out SpotifyEndpointRoom> =
        SpotifyEndpointRoomsVolumesHolder(parent.inflate(R.layout.listview_item_spotify_endpoints_room_volume))

    inner class SpotifyEndpointRoomsVolumesHolder(itemView: View) : MviListViewHolder<SpotifyEndpointRoom>(itemView) {

        // Listeners are attached once per holder rather than in onBind; while no item is bound,
        // taps and drags do nothing.
        init {
            itemView.findViewById<TextView>(R.id.rightText).setOnClickListener { boundItem?.let { listener.onVolumeTypeSelected(it) } }
            itemView.findViewById<SavantSeekBar>(R.id.volumeSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                // Only releasing the thumb reports, so a drag yields one update instead of one per
                // progress step.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    boundItem?.let { viewModel.updateVolumeForRoom(it, seekBar.progress) }
                }
            })
        }

        override fun onBind(item: SpotifyEndpointRoom) {
            containerView.findViewById<TextView>(R.id.titleText).text = item.name
            containerView.findViewById<LinearLayout>(R.id.volumeContainer).visibility = if (item.volumeType == SpotifyEndpointVolumeType.ADJUST) View.VISIBLE else View.GONE
            // The stored volume is doubled for display, so a volume of 30 puts the bar at 60; this
            // runs even when the container is hidden.
            containerView.findViewById<SavantSeekBar>(R.id.volumeSeekBar).progress = (item.volume * 2)

            val textLabel: Int = if (item.volumeType == SpotifyEndpointVolumeType.ADJUST) R.string.adjust_volume else R.string.default_volume
            containerView.findViewById<TextView>(R.id.rightText).setText(textLabel)
            containerView.findViewById<TextView>(R.id.rightText).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_nano_arrow_down, 0)
        }
    }
}
