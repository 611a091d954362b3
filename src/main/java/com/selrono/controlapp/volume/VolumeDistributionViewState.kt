/*
 * Holds the volume list and device load state, and derives master volume values from all the items
 * together.
 */
package com.selrono.controlapp.volume

import com.selrono.core.data.SavantDevice
import com.selrono.data.volume.VolumeType
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class VolumeDistributionViewState(
    val items: List<VolumeDistributionListItem> = emptyList(),
    val completeDevice: Async<SavantDevice> = Uninitialized
) : MviState {
    /**
     * Master is discrete only if every item is; all() is true on an empty list, so no items gives
     * DISCRETE.
     */
    val masterVolumeType = when {
        items.all { it.volumeType == VolumeType.DISCRETE } -> VolumeType.DISCRETE
        else -> VolumeType.RELATIVE
    }
    val masterVolumeMuteState = items.all { it.isMuted }

    /**
     * Integer mean truncates, e.g. 30 and 45 give 75 / 2 = 37.
     */
    val masterVolumeLevel = if (items.isEmpty()) 0 else {
        items.sumBy { it.volume } / items.size
    }
}
