/*
 * Holds one door lock row: its load plus its camera, lock, error and linked display state.
 */
package com.selrono.controlapp.dev.doorlock

data class DoorLockListItem(
    val load: DoorLockLoad,
    val showCamera: Boolean = true,
    val lockStatus: DoorLockState = DoorLockState.UNLOCKED,
    val errorStatus: String = "",
    val linkedStatus: Boolean = false
) {
}
