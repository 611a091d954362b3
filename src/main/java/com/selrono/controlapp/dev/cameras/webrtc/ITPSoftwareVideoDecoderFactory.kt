/*
 * Makes the WebRTC platform software decoder factory advertise a single fixed H264 codec entry,
 * while decoder creation still goes to the parent factory after the requested codec is logged.
 */
package com.selrono.controlapp.dev.cameras.webrtc

import android.util.Log
import org.webrtc.EglBase
import org.webrtc.PlatformSoftwareVideoDecoderFactory
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoDecoder

//  Advertises only
//  VideoCodecInfo(H264, { profile-level-id=640c2a, level-asymmetry-allowed=1, packetization-mode=1 })
//  as the supported decoder codec.
class ITPSoftwareVideoDecoderFactory(sharedContext: EglBase.Context? = null) : PlatformSoftwareVideoDecoderFactory(sharedContext) {
    companion object {
        private val TAG =  ITPSoftwareVideoDecoderFactory::class.java.simpleName
        private const val H264_LEVEL_4_2                  = "2a"
        private const val H264_PROFILE_CONSTRAINED_HIGH   = "640c"
        /**
         * Plain string concatenation, so the profile-level-id value is "640c" followed by "2a",
         * giving "640c2a".
         */
        private const val H264_CONSTRAINED_HIGH_4_2       = H264_PROFILE_CONSTRAINED_HIGH + H264_LEVEL_4_2
    }


    /**
     * The codec type may be null; it is passed to the parent unchanged, and the parent's result is
     * returned as is.
     */
    override fun createDecoder(codecType: VideoCodecInfo?): VideoDecoder? {
        Log.d(TAG, "Creating decoder from VideoCodecInfo: ${codecType?.name}\n${codecType?.params}")
        return super.createDecoder(codecType)
    }

    /**
     * Each call builds a new one-element array, so only this H264 entry is offered, whatever the
     * parent factory supports.
     */
    override fun getSupportedCodecs(): Array<VideoCodecInfo> = arrayOf(VideoCodecInfo("H264", mapOf(
        "profile-level-id" to  H264_CONSTRAINED_HIGH_4_2,
        "level-asymmetry-allowed"  to "1",
        "packetization-mode"       to "1"
    )))
}
