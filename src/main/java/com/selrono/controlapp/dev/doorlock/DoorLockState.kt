/*
 * Lock states derived from status strings; UNSUPPORTED covers any unrecognised value.
 */
package com.selrono.controlapp.dev.doorlock

enum class DoorLockState {
    LOCKED, UNLOCKED, UNSUPPORTED
}
