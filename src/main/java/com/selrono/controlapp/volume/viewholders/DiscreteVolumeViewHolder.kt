/*
 * Shows one room's volume as a seek bar, a mute button and the room name, and reports user actions
 * to the OnDistributedVolumeListener for the item bound at the time of the event. Dragging the bar
 * reports an absolute volume, single taps on the bar report a step up or down, and the mute button
 * asks for the opposite of the current mute state. onBind sets the icon and tints from the item's
 * state, and moves the bar only while the user is not touching it.
 */
package com.selrono.controlapp.volume.viewholders

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.controlapp.volume.OnDistributedVolumeListener
import com.selrono.controlapp.volume.SingleTapDelta
import com.selrono.controlapp.volume.VolumeDistributionListItem
import com.selrono.controlapp.volume.VolumeSeekBarListener
import com.selrono.elements.utillities.ThemeUtils
import com.selrono.uielements.progressbars.SavantSeekBar
import com.evrino.mvi.extensions.setDrawableTint
import com.evrino.mvi.views.MviListViewHolder

class DiscreteVolumeViewHolder(itemView: View, private val listener: OnDistributedVolumeListener) : MviListViewHolder<VolumeDistributionListItem>(itemView) {
    /**
     * Each callback reads boundItem when it fires, not when it is created, so events go to the
     * item bound at that moment; with nothing bound they are dropped.
     */
    private val volumeListener = VolumeSeekBarListener(
            lifecycleOwner = this,
            valueListener = { volume ->
                boundItem?.let { listener.onVolumeChanged(it, volume) }
            },
            singleTapListener = { delta ->
                boundItem?.let {
                    // Only INCREMENT and DECREMENT produce a callback; any other delta is ignored.
                    when (delta) {
                        SingleTapDelta.INCREMENT -> listener.onVolumeIncremented(it)
                        SingleTapDelta.DECREMENT -> listener.onVolumeDecremented(it)
                        else -> Unit
                    }
                }
            }
    )

    init {
        containerView.findViewById<SavantSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(volumeListener)
        // Asks for the inverse of the current state, so a muted item gives onMutePressed(item,
        // false).
        containerView.findViewById<ImageButton>(R.id.muteImageButton).setOnClickListener { boundItem?.let { listener.onMutePressed(it, !it.isMuted) } }
    }

    override fun onBind(item: VolumeDistributionListItem) {
        containerView.findViewById<TextView>(R.id.roomNameTextView).text = item.room.name
        // A volume of 0 is shown like a mute: with isMuted false and volume 0 the row still gets
        // the mute icon, its tint and the tinted bar.
        if (item.isMuted || item.volume == 0) {
            containerView.findViewById<ImageButton>(R.id.muteImageButton).setImageResource(R.drawable.ic_av_mute_48)
            containerView.findViewById<ImageButton>(R.id.muteImageButton).setDrawableTint(R.color.color04shade01)
            ThemeUtils.setProgressBarTint(containerView.findViewById<SavantSeekBar>(R.id.seekBar), ContextCompat.getColor(context, R.color.color01shade04))
        } else {
            // 50 is the cut-off: volume 50 shows the full icon, and 49 shows the low icon.
            containerView.findViewById<ImageButton>(R.id.muteImageButton).setImageResource(
                    if (item.volume >= 50) R.drawable.ic_volume_48
                    else R.drawable.ic_volume_low_48
            )
            containerView.findViewById<ImageButton>(R.id.muteImageButton).setDrawableTint(R.color.white)
            ThemeUtils.clearProgressBarTint(containerView.findViewById<SavantSeekBar>(R.id.seekBar))
        }
        // The bar is left alone while volumeListener reports interacting, so incoming state does
        // not make the thumb jump under the user's finger.
        if (!volumeListener.interacting) containerView.findViewById<SavantSeekBar>(R.id.seekBar).progress = item.volume
    }
}
