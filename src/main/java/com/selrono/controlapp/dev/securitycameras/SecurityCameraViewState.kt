/*
 * Screen state holding the asynchronously loaded camera list, initially Uninitialized, and a
 * video-track flag that defaults to true.
 */
package com.selrono.controlapp.dev.securitycameras

import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class SecurityCameraViewState(
    val cameras: Async<List<CameraListItem>> = Uninitialized,
    val videoTracksEnabled: Boolean = true
) : MviState
