/*
 * Callback a door lock holder uses to ask its host to show the unlinked-device dialog.
 */
package com.selrono.controlapp.dev.doorlock

interface OnDeviceLinkedListener {
    fun showUnlinkedDeviceDialog()
}
