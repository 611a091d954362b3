/*
 * Three outcomes of a single tap: volume up, volume down, or unchanged.
 */
package com.selrono.controlapp.volume

enum class SingleTapDelta {
    INCREMENT, DECREMENT, NO_CHANGE
}
