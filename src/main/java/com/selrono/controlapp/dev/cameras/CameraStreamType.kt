/*
 * Lists the stream kinds that CameraStreamModel picks for a camera view.
 */
package com.selrono.controlapp.dev.cameras

enum class CameraStreamType {
    H264,
    MJPEG,
    MJPEG_REMOTE,
    RING
}
