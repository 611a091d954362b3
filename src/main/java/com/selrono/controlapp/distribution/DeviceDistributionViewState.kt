/*
 * Holds the distribution screen's list items and the async complete-device load; the active items
 * give the current selection.
 */
package com.selrono.controlapp.distribution

import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class DeviceDistributionViewState(
    val items: List<DeviceDistributionListItem> = emptyList(),
    val completeDevice: Async<SavantDevice> = Uninitialized
) : MviState {

    val selectedItems: List<DeviceDistributionListItem>
        get() = items.filter { it.isActive }

    /**
     * Same filter as selectedItems, mapped to each active item's room.
     */
    val selectedRooms: List<Room>
        get() = items.filter { it.isActive }.map { it.room }
}
