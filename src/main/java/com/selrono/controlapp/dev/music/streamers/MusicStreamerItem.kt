/*
 * Row model for one music streamer in a list, holding track text, artwork key, playback flags, the
 * device and its volume, and supplying the key used to load its artwork.
 */
package com.selrono.controlapp.dev.music.streamers

import com.selrono.core.data.SavantDevice
import com.selrono.core.images.ImageKeyProvider
import com.selrono.core.images.SavantImageManager
import com.selrono.data.volume.DeviceVolume
import com.selrono.data.volume.VolumeType

data class MusicStreamerItem(
    val title: String,
    val songName: String = "",
    val artistName: String = "",
    val artworkKey: String? = null,
    val isActive: Boolean = false,
    val isPaused: Boolean = true,
    val completeDevice: SavantDevice,
    val deviceVolume: DeviceVolume
) : ImageKeyProvider {
    /**
     * Taken from the device identifier; the adapter compares rows by this value.
     */
    val id: String = completeDevice.identifier
    /**
     * Read once from deviceVolume when the item is built.
     */
    val masterVolume: Int = deviceVolume.volume
    val masterIsMuted: Boolean = deviceVolume.isMuted
    val masterVolumeType: VolumeType = deviceVolume.volumeType

    /**
     * Falls back to an empty key when no artwork is set.
     */
    override fun getImageKey(): String
        = artworkKey ?: ""

    override fun getImageType(): SavantImageManager.ImageType
        = SavantImageManager.ImageType.LMQ

    override fun isGlobalImage(): Boolean
        = false
}
