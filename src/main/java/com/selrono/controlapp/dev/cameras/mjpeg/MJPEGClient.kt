package com.selrono.controlapp.dev.cameras.mjpeg

import android.util.Log
import com.selrono.Savant
import com.selrono.control.events.camera.CameraUpdateEvent
import com.selrono.core.data.SavantEntities.CameraEntity
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

/**
 * MJPEGClient
 * <p>
 * Manager class for MJPEG IP cameras
 */
class MJPEGClient(bus: Bus) {
    private val remoteCameraEvents: PublishSubject<CameraUpdateEvent> = PublishSubject.create()

    init {
        bus.register(object : Any() {
            @Subscribe
            fun onCameraUpdateEvent(event: CameraUpdateEvent) {
                remoteCameraEvents.onNext(event)
            }
        })
    }

    /**
     * Observes camera stream update events received via the internal event bus.
     *
     * @return Camera stream update events
     */
    fun observeRemoteCameraEvents(): Observable<CameraUpdateEvent> {
        // Hands out the subject itself, carrying every camera's events. As a PublishSubject it
        // replays nothing, so events raised before subscribing are lost.
        return remoteCameraEvents
    }

    /**
     * Observes camera stream update events received via the internal event bus filtered for the
     * given camera identifier. Note that this method will initiate a start/stop stream request
     * using the observed camera ID when the RxJava event stream is subscribed to or unsubscribed
     * from respectively.
     *
     * @param entity Camera to observe
     * @return Camera stream update events for a given camera ID
     */
    fun observeRemoteCameraEvents(entity: CameraEntity, isFullScreen: Boolean): Observable<CameraUpdateEvent> {
        // Only events whose camera matches this entity's ID pass. Subscribing sends the start
        // request and completion, error or dispose sends the stop request, so each subscription
        // brackets one stream. The high-stream flag is always false here.
        return remoteCameraEvents.filter { event -> event.camera == entity.cameraID }
                .doOnSubscribe { sendStartStreamingRequest(entity, isFullScreen, false) }
                .doFinally { sendStopStreamingRequest(entity, isFullScreen, false) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Converts an IP camera's source URL to an app proxied URL. At the very least, the proxied
     * stream URL will be accessible from the mobile application's subnet.
     *
     * @param entity IP Camera model holding various URLs for video streams
     * @return Mobile-application accessible resource locator for an IP camera's video stream
     */
    fun getProxyURL(entity: CameraEntity): URL? {
        var streamLocator: URI? = null
        val proxyURL = StringBuilder("http://")
                .append(Savant.states.globalValues.hostIPAddress ?: "")
                .append(":9090/cameras/")
                .append(entity.cameraID)
                .append(".Fullscreen")

        /* Try building a proxy URL from the host address */
        try {
            val source = URL(proxyURL.toString())
            // The multi-argument URI constructor quotes characters that are illegal in a URI, such
            // as spaces in the camera ID, which a plain string parse would reject.
            streamLocator = URI(source.protocol, source.userInfo, source.host, source.port, source.path, source.query, source.ref)
        } catch (e: URISyntaxException) {
            /* Proxy URI construction failed, fall back to the source URL */
            streamLocator = entity.highSourceURL
        } catch (e: UnsupportedEncodingException) {
            /* Proxy URI construction failed, fall back to the multicast URL */
            streamLocator = entity.highMulticastURL
        } catch (e: MalformedURLException) {
            /* Proxy URI construction failed, fall back to the multicast URL */
            streamLocator = entity.highMulticastURL
        }

        /* Instantiate video resource locator */
        var cameraStreamURL: URL? = null
        try {
            // A null locator, when the chosen fallback field is null, returns null here without
            // trying the fullscreen URL. toURL throws IllegalArgumentException for a non-absolute
            // URI.
            cameraStreamURL = streamLocator?.toURL()
        } catch (e: MalformedURLException) {
            cameraStreamURL = getFullScreenUrl(entity)
        } catch (e: IllegalArgumentException) {
            cameraStreamURL = getFullScreenUrl(entity)
        }

        return cameraStreamURL
    }

    /**
     * Provides a resource locator for a full resolution MJPEG video stream.
     *
     * @param entity IP Camera model holding various URLs for video streams
     * @return Mobile-application accessible resource locator for an IP camera's video stream
     */
    private fun getFullScreenUrl(entity: CameraEntity): URL? {
        try {
            val fullscreenURL = entity.fullscreenURL
            // Reparsed from its string form; null when the entity has no fullscreen URL.
            return if (fullscreenURL != null) URL(fullscreenURL.toString()) else null
        } catch (error: MalformedURLException) {
            Log.d(TAG, "Invalid video stream URL: " + error.message)
            return null
        }

    }

    /**
     * The camera API provides a start/stop streaming utility for initiating and halting video
     * streams from a remote video source. This method initiates a camera's video stream.
     *
     * @param entity IP Camera model holding various URLs for video streams
     */
    fun sendStartStreamingRequest(entity: CameraEntity, isFullScreen: Boolean, isHighStream: Boolean) {
        entity.startStream(isFullScreen, isHighStream)
    }

    /**
     * The camera API provides a start/stop streaming utility for initiating and halting video
     * streams from a remote video source. This method stops a camera's video stream.
     *
     * @param entity IP Camera model holding various URLs for video streams
     */
    fun sendStopStreamingRequest(entity: CameraEntity, isFullScreen: Boolean, isHighStream: Boolean) {
        entity.stopStream(isFullScreen, isHighStream)
    }

    companion object {
        private val TAG = MJPEGClient::class.java.simpleName
    }
}
