/*
 * Immutable MVI state for the fullscreen camera screen: three control flags, all off by default,
 * plus stream statistics text.
 */
package com.selrono.controlapp.dev.cameras.fullscreen

import com.evrino.mvi.MviState

data class CameraFullScreenViewState(
    val zoomControlEnabled: Boolean = false,
    val brightnessControlEnabled: Boolean = false,
    val panTiltControlEnabled: Boolean = false,
    val cameraStreamStats: String = ""
) : MviState
