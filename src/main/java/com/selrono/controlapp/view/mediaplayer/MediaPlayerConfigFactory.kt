/*
 * Builds a MediaPlayerConfig for the veg media player SDK with low-latency settings for camera
 * video. The nested enums give readable names to the integer codes that the config setters take.
 * createLowLatencyMediaPlayerConfig fills a fresh config with settings shared by every stream,
 * adds protocol and buffering choices according to the camera stream state, and finally sets the
 * license file name.
 */
package com.selrono.controlapp.view.mediaplayer

import com.selrono.controlapp.view.CameraStreamState

import java.net.URI

import veg.mediaplayer.sdk.MediaPlayer
import veg.mediaplayer.sdk.MediaPlayerConfig

/**
 * Holds no instance state; callers use the enums and the static builder on its companion.
 */
class MediaPlayerConfigFactory {

    companion object {
        enum class ConnectionNetworkProtocol(val value: Int) {
            UDP(0),
            TCP(1),
            HTTPS(2),
            HTTP(3),
            AUTO_PROTOCOL(-1)
        }
        enum class ConnectionDetectionTime(val value: Int) {
            DEFAULT(5000),
            TWO_SECONDS(2000)
        }
        enum class ConnectionBufferingType(val value: Int) {
            BUFFERING_BY_TIME(0),
            BUFFERING_BY_SIZE(1)
        }
        /**
         * Each constant is its named number of seconds times 1000, for example FIVE_SECONDS = 5 *
         * 1000 = 5000, the value the RTSP branch passes.
         */
        enum class ConnectionBufferingTime(val value: Int) {
            ZERO(0),
            DEFAULT(1 * 1000),
            TWO_SECONDS(2 * 1000),
            THREE_SECONDS(3 * 1000),
            FIVE_SECONDS(5 * 1000),
            SEVEN_SECONDS(7 * 1000),
            TEN_SECONDS(10 * 1000)
        }
        /**
         * Sizes are multiples of 1000 rather than 1024, so TWENTY_KILOBYTES is 20000 and
         * SIXTY_FOUR_KILOBYTES is 64000; the builder below passes only DEFAULT (0).
         */
        enum class ConnectionBufferingSize(val value: Int) {
            DEFAULT(0),
            FIVE_HUNDRED_BYTES(500),
            TWENTY_KILOBYTES(20 * 1000),
            SIXTY_FOUR_KILOBYTES(64 * 1000)
        }
        enum class DecodingType(val value: Int) {
            SOFTWARE_DECODER_TYPE(0),
            HARDWARE_DECODER_TYPE(1),
            HARDWARE_OPENGL_DECODER_TYPE(2)
        }
        enum class SynchroEnable(val value: Int) {
            DISABLE_SYNCH(0),
            ENABLE_SYNCH(1)
        }
        enum class AspectRatio(val value: Int) {
            STRETCH(0),
            FIT_WITH_ASPECT_RATIO(1),
            CROP_BY_HEIGHT(2),
            CROP_BY_WIDTH(21),
            ONE_HUNDRED_PERCENT_SIZE(3),
            ZOOM_MODE(4),
            MOVE_MODE(5)
        }
        enum class SynchroNeedDropVideoFrames(val value: Int) {
            DROP_FRAMES(0),
            RENDER_FRAMES(1)
        }
        enum class NumberOfVideoDecodingCPUCores(val value: Int) {
            AUTO_DETECT_CORES(0),
            ONE_CORE(1),
            TWO_CORES(2),
            THREE_CORES(3),
            FOUR_CORES(4)
        }
        enum class LatencyForSoftwareDecoder(val value: Int) {
            LOW_LATENCY_OFF(0),
            LOW_LATENCY_ON(1)
        }
        enum class AudioSettings(val value: Int) {
            MUTE_AUDIO(0),
            UNMUTE_AUDIO(1)
        }
        /**
         * The builder uses TEN_SECONDS (10000) for the data receive timeout and THIRTY_SECONDS
         * (30000) for the connection timeout, so this enum serves both setters.
         */
        enum class DataReceiveTimeout(val value: Int) {
            DEFAULT(60 * 1000),
            TEN_SECONDS(10 * 1000),
            THIRTY_SECONDS(30 * 1000)
        }
        enum class SkipUntilKeyFrame(val value: Int) {
            DISABLE_SKIP(0),
            SKIP(1)
        }
        enum class FastDetect(val value: Int) {
            DISABLE_FAST_DETECT(0),
            ENABLE_FAST_DETECT(1)
        }
        enum class AdaptiveBitRate(val value: Int) {
            DISABLE(0),
            ENABLE(1)
        }
        enum class ExtraDataFilter(val value: Int) {
            DISABLE(0),
            ENABLE(1)
        }
        enum class ContentProviderLibrary(val value: Int) {
            FFMPEG(0),
            RTSM_SOURCE(1)
        }
        enum class SendKeepAlive(val value: Int) {
            DISABLE(0),
            ENABLE(1)
        }
        enum class RendererType(val value: Int) {
            SDL(0),
            OPENGL(1)
        }

            //Sets up the demuxer mediaplayerconfig for mjpeg, rtsp
            @JvmStatic
            fun createLowLatencyMediaPlayerConfig(networkURI: URI?, streamState: CameraStreamState?): MediaPlayerConfig {
                // apply configures a new instance in place with the config as receiver, so each
                // bare call below is a setter on it.
                val mediaPlayerConfig = MediaPlayerConfig().apply {
                    setConnectionUrl(networkURI.toString())
                    setContentProviderLibrary(ContentProviderLibrary.FFMPEG.value)
                    setConnectionBufferingType(ConnectionBufferingType.BUFFERING_BY_TIME.value)
                    setEnableABR(AdaptiveBitRate.DISABLE.value)
                    setDecodingType(DecodingType.HARDWARE_DECODER_TYPE.value)
                    setDecoderLatency(LatencyForSoftwareDecoder.LOW_LATENCY_ON.value)
                    setNumberOfCPUCores(NumberOfVideoDecodingCPUCores.AUTO_DETECT_CORES.value)
                    rendererType = RendererType.OPENGL.value
                    setEnableAudio(AudioSettings.MUTE_AUDIO.value)
                    setSynchroEnable(SynchroEnable.ENABLE_SYNCH.value)
                    setSynchroNeedDropVideoFrames(SynchroNeedDropVideoFrames.DROP_FRAMES.value)
                    // The drop-on-fast-playback flag reuses DROP_FRAMES, so it is set to 0.
                    dropOnFastPlayback = SynchroNeedDropVideoFrames.DROP_FRAMES.value
                    // Detection is cut to TWO_SECONDS (2000) from the enum's DEFAULT of 5000.
                    setConnectionDetectionTime(ConnectionDetectionTime.TWO_SECONDS.value)
                    setConnectionTimeout(DataReceiveTimeout.THIRTY_SECONDS.value)
                    setDataReceiveTimeout(DataReceiveTimeout.TEN_SECONDS.value)
                    skipUntilKeyFrame = SkipUntilKeyFrame.DISABLE_SKIP.value
                    fastDetect = FastDetect.DISABLE_FAST_DETECT.value
                    setEnableAspectRatio(AspectRatio.STRETCH.value)
                    setMode(MediaPlayer.PlayerModes.PP_MODE_VIDEO.`val`())
                    // Only RTSP and MJPEG get buffering settings; any other state, null included,
                    // sets just the extra data filter and the protocol, leaving buffering time,
                    // size and keep-alive as the fresh config holds them.
                    when (streamState) {
                        // RTSP keeps 5000 of time-based buffering, lets the library choose the
                        // transport and enables the extra data filter.
                        CameraStreamState.RTSP -> {
                            setExtraDataFilter(ExtraDataFilter.ENABLE.value)
                            setConnectionNetworkProtocol(ConnectionNetworkProtocol.AUTO_PROTOCOL.value)
                            setConnectionBufferingTime(ConnectionBufferingTime.FIVE_SECONDS.value)
                            setConnectionBufferingSize(ConnectionBufferingSize.DEFAULT.value)
                        }
                        // MJPEG is fetched over HTTP with keep-alive enabled and a buffering time
                        // of 0.
                        CameraStreamState.MJPEG -> {
                            setExtraDataFilter(ExtraDataFilter.DISABLE.value)
                            setConnectionNetworkProtocol(ConnectionNetworkProtocol.HTTP.value)
                            setSendKeepAlive(SendKeepAlive.ENABLE.value)
                            setConnectionBufferingTime(ConnectionBufferingTime.ZERO.value)
                            setConnectionBufferingSize(ConnectionBufferingSize.DEFAULT.value)
                        }
                        else -> {
                            setExtraDataFilter(ExtraDataFilter.DISABLE.value)
                            setConnectionNetworkProtocol(ConnectionNetworkProtocol.AUTO_PROTOCOL.value)
                        }
                    }
                    // Set after the branch so every stream state gets the same license file name.
                    setLicenseFileName("license_pro")
                }
                return mediaPlayerConfig
            }
    }

}
