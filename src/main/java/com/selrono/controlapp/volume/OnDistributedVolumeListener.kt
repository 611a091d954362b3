/*
 * Callbacks a volume row raises for mute, step, slider and button-release events.
 */
package com.selrono.controlapp.volume

interface OnDistributedVolumeListener {
    fun onMutePressed(item: VolumeDistributionListItem, muteStatus: Boolean)
    fun onVolumeIncremented(item: VolumeDistributionListItem)
    fun onVolumeDecremented(item: VolumeDistributionListItem)
    fun onVolumeChanged(item: VolumeDistributionListItem, progress: Int)
    fun onRelativeButtonReleased(item: VolumeDistributionListItem)
}
