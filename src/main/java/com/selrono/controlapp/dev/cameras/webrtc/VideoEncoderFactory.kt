/*
 * Overrides HardwareVideoEncoderFactory so that WebRTC is offered only the H.264 profile-level ids
 * chosen by isRingEntry. The VP8 and high-profile flags go to the base class unchanged, but
 * getSupportedCodecs no longer asks the base class, so those flags cannot add formats to the list.
 * createEncoder logs the negotiated codec and then lets the base class build a hardware encoder
 * for it.
 */
package com.selrono.controlapp.dev.cameras.webrtc

import android.util.Log

import java.util.ArrayList

import kotlin.collections.mapOf

import org.webrtc.EglBase
import org.webrtc.HardwareVideoEncoderFactory
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoEncoder

class VideoEncoderFactory(
        sharedContext: EglBase.Context? = null,
        enableIntelVp8Encoder: Boolean = false,
        enableH264HighProfile: Boolean = false,
        private val isRingEntry: Boolean = false
) : HardwareVideoEncoderFactory(sharedContext, enableIntelVp8Encoder, enableH264HighProfile) {

    companion object {
        private val TAG = VideoEncoderFactory::class.java.simpleName

        private const val H264_PROFILE_CONSTRAINED_BASELINE = "42e0"
        private const val H264_LEVEL_3_1 = "1f"
        private const val H264_PROFILE_CONSTRAINED_HIGH = "640c"
        private const val H264_LEVEL_4_2 = "2a"
        private const val H264_LEVEL_5_1 = "33"

        /**
         * Each id is a four-hex-digit profile prefix followed by a two-hex-digit level, so "640c"
         * + "2a" gives "640c2a".
         */
        private const val H264_CONSTRAINED_BASELINE_3_1 = H264_PROFILE_CONSTRAINED_BASELINE + H264_LEVEL_3_1
        private const val H264_CONSTRAINED_HIGH_4_2 = H264_PROFILE_CONSTRAINED_HIGH + H264_LEVEL_4_2

        private const val H264_CONSTRAINED_BASELINE_4_2 = H264_PROFILE_CONSTRAINED_BASELINE + H264_LEVEL_4_2
        private const val H264_CONSTRAINED_HIGH_3_1 = H264_PROFILE_CONSTRAINED_HIGH + H264_LEVEL_3_1
        private const val H264_CONSTRAINED_BASELINE_5_1 = H264_PROFILE_CONSTRAINED_BASELINE + H264_LEVEL_5_1
        private const val H264_CONSTRAINED_HIGH_5_1 = H264_PROFILE_CONSTRAINED_HIGH + H264_LEVEL_5_1

        /**
         * A literal six-digit id, not built from the prefix and level constants above.
         */
        private const val H264_CONSTRAINED_HIGH_4_1 = "640029"
    }

    /**
     * Computed on each access, and the true branch keeps its three ids in this order. The false
     * branch lists a single id.
     */
    private val supportedProfiles: Array<String>
        get() = if (isRingEntry) {
            arrayOf(
                    H264_CONSTRAINED_BASELINE_4_2,
                    H264_CONSTRAINED_BASELINE_3_1,
                    H264_CONSTRAINED_HIGH_4_1
            )
        } else {
            arrayOf(
                    H264_CONSTRAINED_HIGH_4_2
            )
        }

    /**
     * The codec info WebRTC passes in is expected to be one of the entries built by
     * getVideoFormats. The base class decides whether a hardware encoder exists for it.
     */
    override fun createEncoder(input: VideoCodecInfo?): VideoEncoder? {
        Log.d(TAG, "Creating encoder from VideoCodecInfo: ${input?.name}\n${input?.params}")
        return super.createEncoder(input)
    }

    override fun getSupportedCodecs(): Array<VideoCodecInfo> {
        return getVideoFormats()
    }

    private fun getVideoFormats(): Array<VideoCodecInfo> {
        val videoFormats = ArrayList<VideoCodecInfo>(supportedProfiles.size)

        for (profile in supportedProfiles) {
            // With isRingEntry true this yields three H264 entries, for "42e02a", "42e01f" and
            // "640029". Each carries the same three fmtp parameters.
            val format = VideoCodecInfo("H264", mapOf("profile-level-id" to profile, "level-asymmetry-allowed" to "1", "packetization-mode" to "1"))
            videoFormats.add(format)
        }

        return videoFormats.toTypedArray()
    }
}
