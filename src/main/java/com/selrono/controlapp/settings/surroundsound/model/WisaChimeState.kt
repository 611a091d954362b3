/*
 * Names the states a speaker chime can report: idle, playing or failed.
 */
package com.selrono.controlapp.settings.surroundsound.model

enum class WisaChimeState {
    IDLE,
    PLAYING,
    FAILED
}
