/*
 * States a power flow source can report, with UNKNOWN used as the default in PowerFlowSource.
 */
package com.selrono.controlapp.dev.energy.model

enum class PowerFlowStatus {
    RECEIVING,
    PRODUCING,
    IDLE,
    UNAVAILABLE,
    UNKNOWN
}
