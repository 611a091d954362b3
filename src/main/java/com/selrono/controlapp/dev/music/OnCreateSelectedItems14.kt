/*
 * Unbound property reference that reads selectedItems from a DeviceDistributionViewState.
 */
package com.selrono.controlapp.dev.music

import com.selrono.controlapp.distribution.DeviceDistributionViewState

internal val onCreateSelectedItems14 = DeviceDistributionViewState::selectedItems
