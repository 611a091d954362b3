/*
 * Holds a reusable Kotlin property reference that reads selectedItems from any
 * DeviceDistributionViewState.
 */
package com.selrono.controlapp.dev.music.search

import com.selrono.controlapp.distribution.DeviceDistributionViewState

object SelectedItemsProperty {
    val reference = DeviceDistributionViewState::selectedItems
}
