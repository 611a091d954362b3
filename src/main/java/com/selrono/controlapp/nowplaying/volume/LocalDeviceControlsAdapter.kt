/*
 * Shows each local-device now-playing item as an external-control row with a volume slider and a
 * mute icon. On every bind the item is attached to a fresh LocalStreamAudioProvider for its
 * position, and the row's listener is replaced so callbacks target that item. The slider range,
 * slider value and icon are drawn from the item's latched volume and mute values. User gestures
 * become calls on the inherited controlListener, and nothing is sent while it is null.
 */
package com.selrono.controlapp.nowplaying.volume

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R
import com.selrono.controlapp.nowplaying.volume.RoomsVolumeViewController.LocalDeviceNowPlayingItem
import com.selrono.controlapp.nowplaying.volume.RoomsVolumeViewController.LocalStreamAudioProvider
import com.selrono.controlapp.view.listitems.nowplaying.ExternalControlListItemView

class LocalDeviceControlsAdapter : BaseControlsAdapter<LocalDeviceNowPlayingItem>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ExternalHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.view_external_control_row_item, parent, false))
    }

    /**
     * The last row is flagged so that its divider is hidden.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ExternalHolder).bind(
            controlItems[position],
            position == controlItems.size -1,
                position)
    }

    internal inner class ExternalHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs once per holder, so the left icon stays non-clickable across every rebind.
         */
        init {
            (itemView as ExternalControlListItemView).setLeftIconClickable(false)
        }

        internal fun bind(localDeviceNowPlayingItem: LocalDeviceNowPlayingItem, isLast: Boolean, position: Int) {
            val context = itemView.context
            // A new provider is created on every bind, tied to this row's context and position.
            localDeviceNowPlayingItem.bind(LocalStreamAudioProvider(context, position))

            val externalItemItemView = itemView as ExternalControlListItemView
            externalItemItemView.setItemTitle(localDeviceNowPlayingItem.name)

            externalItemItemView.setBackgroundColor(
                ContextCompat.getColor(itemView.context, R.color.color02shade06))

            // The listener is replaced on each bind, so a recycled holder never calls back with
            // the item it showed before.
            externalItemItemView.setEventListener(object : ExternalControlListItemView.EventListener {
                override fun onDiscreteLeftIconPressed() {
                    // Requests the opposite of the current mute state, and only for items that
                    // allow muting.
                    if (localDeviceNowPlayingItem.canBeMuted) {
                        controlListener?.onMutePressed(localDeviceNowPlayingItem, !localDeviceNowPlayingItem.isMuted)
                    }
                }

                override fun onDiscreteRightIconPressed() {
                    controlListener?.onPlayingItemPowerClicked(localDeviceNowPlayingItem)
                }

                override fun onSeekBarLongPress(seekBar: SeekBar) {

                }

                override fun onSeekBarSingleTap(seekBar: SeekBar, volume: Int) {
                    // The sign of volume picks the direction and zero is ignored: -1 sends one
                    // step down then a release, and 2 sends one step up then a release.
                    if (volume != 0) {
                        controlListener?.onVolumeStepChanged(localDeviceNowPlayingItem, volume > 0)
                        controlListener?.onVolumeStepReleased(localDeviceNowPlayingItem)
                    }
                }

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags are reported, so programmatic progress changes do not send
                    // volume commands.
                    if (fromUser) {
                        controlListener?.onVolumeProgressChanged(localDeviceNowPlayingItem, progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    controlListener?.onVolumeProgressStarted(localDeviceNowPlayingItem, seekBar.progress)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    controlListener?.onVolumeProgressStopped(localDeviceNowPlayingItem, seekBar.progress)
                }
            })

            val seekBar = externalItemItemView.seekBar

            val volumeLevel = localDeviceNowPlayingItem.volumeLevelLatcher.value
            // The range is set before the value so that the value is placed within the item's min
            // and max. A null latched volume leaves the slider where it was, and a missing slider
            // means neither is set.
            seekBar?.let {
                seekBar.setMinAndMax(localDeviceNowPlayingItem.minStreamVolume.toFloat(), localDeviceNowPlayingItem.maxStreamVolume.toFloat())
                volumeLevel?.let {
                    seekBar.setValue(volumeLevel.toFloat())
                }
            }

            // A null mute value counts as unmuted.
            setMuteState(localDeviceNowPlayingItem.muteLatcher.value == true, volumeLevel)

            externalItemItemView.setDividerEnabled(!isLast)
            externalItemItemView.setRightIconVisible(false)
        }

        private fun setMuteState(isMuted: Boolean, volumeLevel: Int?) {
            val externalItemItemView = itemView as ExternalControlListItemView
            // Muted rows get a tinted progress bar, while unmuted rows pass 0.
            externalItemItemView.setProgressBarTint(if (isMuted) R.color.color01shade04 else 0)
            if (isMuted) {
                externalItemItemView.setLeftIcon(R.drawable.ic_av_mute_48)
            } else {
                // A null or low volume gets the low icon: a level of 3 shows it, while 4 shows the
                // full icon.
                externalItemItemView.setLeftIcon(if (volumeLevel == null || volumeLevel <= 3) R.drawable.ic_volume_low_48 else R.drawable.ic_volume_48)
            }
            externalItemItemView.setIconColorRes(if (isMuted) R.color.color04shade01 else R.color.color01shade01)
        }
    }
}
