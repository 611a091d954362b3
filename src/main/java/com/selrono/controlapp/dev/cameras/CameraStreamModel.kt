/*
 * Chooses how a camera entity should be streamed, and passes stream start, stop and observe calls
 * through to a WebRTC client or an MJPEG client. Two methods pick the stream type, one for preview
 * and one for fullscreen. Each picks from the entity's partner, its format for that view and
 * whether control is remote. The other methods form a WebRTC group and an MJPEG group. They keep
 * no state of their own and each forwards straight to its client. WebRTC streams start and stop
 * through the same sendStreamingRequest call with a final true or false flag.
 */
package com.selrono.controlapp.dev.cameras

import com.selrono.control.events.camera.CameraUpdateEvent
import com.selrono.controlapp.dev.cameras.CameraStreamType.*
import com.selrono.controlapp.dev.cameras.mjpeg.MJPEGClient
import com.selrono.controlapp.dev.cameras.webrtc.WebRTCClient
import com.selrono.controlapp.dev.cameras.webrtc.WebRTCStatsManager
import com.selrono.core.data.SavantEntities.CameraEntity
import com.selrono.data.facade.SavantControlFacade
import io.reactivex.Observable
import org.webrtc.VideoTrack

class CameraStreamModel(
    private val control: SavantControlFacade,
    private val webRTC: WebRTCClient,
    private val mjpeg: MJPEGClient
) {

    fun getCameraStreamTypeForPreview(entity: CameraEntity): CameraStreamType {
        // Partner "ring" wins over any format. Otherwise FORMAT_H264 gives H264, and any other
        // format gives MJPEG_REMOTE when control.isRemote is true, else MJPEG. Example: a non-ring
        // entity with a non-H264 preview format on a remote connection gives MJPEG_REMOTE.
        return if (entity.partner == "ring") RING else {
            when (entity.previewFormat) {
                // WebRTC (H264) stream format
                CameraEntity.FORMAT_H264 -> H264
                else -> when {
                    control.isRemote -> MJPEG_REMOTE
                    else -> MJPEG
                }
            }
        }
    }

    /**
     * This makes the same choice as the preview method but reads fullscreenFormat, so one entity
     * can get a different type for preview and for fullscreen.
     */
    fun getCameraStreamTypeForFullscreen(entity: CameraEntity): CameraStreamType {
        return if (entity.partner == "ring") RING else {
            when (entity.fullscreenFormat) {
                // WebRTC (H264) stream format
                CameraEntity.FORMAT_H264 -> H264
                else -> when {
                    control.isRemote -> MJPEG_REMOTE
                    else -> MJPEG
                }
            }
        }
    }

    // WebRTC Client Streaming Methods

    fun startWebRTCClient() = webRTC.start()

    fun stopWebRTCClient() = webRTC.stop()

    /**
     * Start and stop share sendStreamingRequest; its last argument is true to start and false to
     * stop.
     */
    fun startWebRTCStream(entity: CameraEntity, isFullScreen: Boolean) = webRTC.sendStreamingRequest(entity, isFullScreen, true)

    fun stopWebRTCStream(entity: CameraEntity, isFullScreen: Boolean) = webRTC.sendStreamingRequest(entity, isFullScreen, false)

    fun observeWebRTCVideoTrack(entity: CameraEntity, isFullScreen: Boolean): Observable<VideoTrack> = webRTC.observeVideoTrack(entity, isFullScreen)

    fun observeVideoStats(entity: CameraEntity, isFullScreen: Boolean): Observable<WebRTCStatsManager.StreamStats> = webRTC.observeStats(entity, isFullScreen)

    // MJPEG Streaming Methods

    fun observeRemoteMJPEGStream(entity: CameraEntity, isFullScreen: Boolean): Observable<CameraUpdateEvent> = mjpeg.observeRemoteCameraEvents(entity, isFullScreen)

    /**
     * isHighStream defaults to false, so callers that leave it out ask for the non-high stream;
     * stopRemoteStream uses the same default.
     */
    fun startRemoteStream(entity: CameraEntity, isFullScreen: Boolean, isHighStream: Boolean = false) {
        mjpeg.sendStartStreamingRequest(entity, isFullScreen, isHighStream)
    }

    fun stopRemoteStream(entity: CameraEntity, isFullScreen: Boolean, isHighStream: Boolean = false) {
        mjpeg.sendStopStreamingRequest(entity, isFullScreen, isHighStream)
    }
}
