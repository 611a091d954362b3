/*
 * Lists three camera stream kinds: RTSP, MJPEG and a host stream.
 */
package com.selrono.controlapp.view

enum class CameraStreamState {
    RTSP, MJPEG, HOST_STREAM
}
