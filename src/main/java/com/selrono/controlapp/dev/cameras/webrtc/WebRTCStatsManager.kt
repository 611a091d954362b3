/*
 * Polls a WebRTC peer connection's stats once per second while anyone observes them, and turns
 * each raw stats map into a StreamStats for one remote media stream. Subscribing to observeStats
 * raises a shared observer count and unsubscribing lowers it; both then call updateStats, which
 * starts the polling timer when the first observer arrives and stops it when the last one leaves.
 * Every poll pushes the whole stats map into one shared subject, and each observer's map step
 * picks out the receiver-track entry and the matching inbound RTP video entry for its own stream
 * id.
 */
package com.selrono.controlapp.dev.cameras.webrtc

import android.util.Log
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.math.BigInteger
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.webrtc.PeerConnection
import org.webrtc.RTCStats

class WebRTCStatsManager(private val peerConnection: PeerConnection): Disposable {

    companion object {
        private val TAG: String = WebRTCStatsManager::class.java.simpleName
        /**
         * Member of an inbound RTP entry, compared against the track id taken from the media
         * stream entry.
         */
        private const val TRACK_ID = "trackId"
        /**
         * Member of an RTCMediaStream entry holding an array of track ids; only its first element
         * is used.
         */
        private const val TRACK_IDS = "trackIds"
        /**
         * Key prefix used to pick out inbound RTP video entries among all stats keys.
         */
        private const val RTC_INBOUND_RTP_VIDEO_STREAM = "RTCInboundRTPVideoStream"
    }

    /**
     * Shared by all observers; a PublishSubject delivers only the polls made after a subscriber
     * joins.
     */
    private val statsStream = PublishSubject.create<Map<String, RTCStats>>()
    /**
     * The running polling timer, or null while no one observes.
     */
    private var disposable: Disposable? = null
    /**
     * Counts live subscriptions to observeStats, so one timer serves all of them.
     */
    private val observerCount = AtomicInteger(0)

    fun observeStats(streamId: String) = statsStream
        .observeOn(Schedulers.io())
        .map { stats ->
            // The first track id of the media stream identifies the matching inbound RTP video stream.
            val rtpStream = stats["RTCMediaStream_$streamId"]?.members?.get(TRACK_IDS)?.let { result ->
                (result as? Array<*>)?.firstOrNull()?.toString()
            } ?: ""
            // Of these candidates, the one whose trackId equals the media stream's first track id
            // is chosen, for example key "RTCInboundRTPVideoStream_123" whose trackId is "T1" when
            // trackIds is ["T1"].
            val inboundRtpStreamKeys = stats.keys.filter { it.startsWith(RTC_INBOUND_RTP_VIDEO_STREAM) }
            val inboundRtpStreamKey = inboundRtpStreamKeys.find { stats[it]?.members?.get(TRACK_ID) == rtpStream }
            StreamStats(
                mediaStreamReceiverStats = with(stats[rtpStream]?.members ?: emptyMap<String,Any>()) {
                    if (isEmpty()) {
                        MediaStreamReceiverStats()
                    } else {
                        // Each member falls back to its default when it is absent or of another
                        // type, so frameWidth stored as an Int rather than a Long reads as 0.
                        MediaStreamReceiverStats(
                            trackIdentifier = this["trackIdentifier"] as? String ?: "",
                            remoteSource = this["remoteSource"] as? Boolean ?: false,
                            ended = this["ended"] as? Boolean ?: false,
                            detatched = this["detatched"] as? Boolean ?: false,
                            kind = this["kind"] as? String ?: "",
                            frameWidth = this["frameWidth"] as? Long ?: 0L,
                            frameHeight = this["frameHeight"] as? Long ?: 0L,
                            framesReceived = this["framesReceived"] as? Long ?: 0L,
                            framesDecoded = this["framesDecoded"] as? Long ?: 0L,
                            framesDropped = this["framesDropped"] as? Long ?: 0L,
                            freezeCount = this["freezeCount"] as? Long ?: 0L,
                            pauseCount = this["pauseCount"] as? Long ?: 0L,
                            totalFreezesDuration = this["totalFreezesDuration"] as? Double ?: 0.0,
                            totalPausesDuration = this["totalPausesDuration"] as? Double ?: 0.0,
                            totalFramesDuration = this["totalFramesDuration"] as? Double ?: 0.0,
                            fps = this["sumOfSquaredFramesDuration"] as? Double ?: 0.0
                        )
                    }
                },
                videoStreamStats = with(stats[inboundRtpStreamKey]?.members ?: emptyMap<String,Any>()) {
                    // No matching inbound key gives a null lookup, so the defaults are emitted and
                    // every poll still yields a StreamStats.
                    if (isEmpty()) {
                        VideoStreamStats()
                    } else {
                        VideoStreamStats(
                            ssrc = this["ssrc"] as? Long ?: 0L,
                            isRemote = this["isRemote"] as? Boolean ?: false,
                            mediaType = this["mediaType"] as? String ?: "",
                            kind = this["kind"] as? String ?: "",
                            trackId = this["trackId"] as? String ?: "",
                            codecId = this["codecId"] as? String ?: "",
                            firCount = this["firCount"] as? Long ?: 0L,
                            pliCount = this["pliCount"] as? Long ?: 0L,
                            nackCount = this["nackCount"] as? Long ?: 0L,
                            qpSum = this["qpSum"] as? BigInteger ?: BigInteger("0"),
                            packetsReceived = this["packetsReceived"] as? Long ?: 0L,
                            bytesRecieved = this["bytesReceived"] as? BigInteger ?: BigInteger("0"),
                            packetsLost = this["packetsLost"] as? Int ?: 0,
                            fractionLost = this["fractionLost"] as? Double ?: 0.0,
                            framesDecoded = this["framesDecoded"] as? Long ?: 0L
                        )
                    }
                }
            )
        }.doOnSubscribe {
            // The count is raised before updateStats checks it, so the first subscriber starts the
            // timer.
            observerCount.incrementAndGet()
            updateStats()
        }.doFinally {
            // Runs on completion, error or disposal, so an unsubscribe always lowers the count and
            // the last one stops polling.
            observerCount.decrementAndGet()
            updateStats()
        }

    /**
     * Synchronized so concurrent subscribe and unsubscribe calls cannot both see no timer and
     * start two.
     */
    @Synchronized
    private fun updateStats() {
        if (observerCount.get() > 0 && (disposable == null || disposable!!.isDisposed)) {
            // The first tick comes one second after start, so a new observer waits about a second
            // for its first value.
            disposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
                .subscribe {
                    try {
                        // Stats arrive through an asynchronous callback; the exception handler
                        // covers only the request call itself, and a failure does not stop the
                        // timer.
                        peerConnection.getStats {
                            statsStream.onNext(it.statsMap)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to fetch stats", e)
                    }
                }
        } else if (observerCount.get() == 0) {
            disposable?.dispose()
            disposable = null
        }
    }

    /**
     * Elvis binds tighter than ||, so this is true when there is no timer or the timer is already
     * disposed.
     */
    override fun isDisposed(): Boolean = disposable?.isDisposed ?: true || disposable == null

    /**
     * Leaves observerCount unchanged, so the next subscribe or unsubscribe that finds observers
     * still counted starts a new timer.
     */
    override fun dispose() {
        disposable?.dispose()
        disposable = null
    }

    /**
     * Every field has a default, so an empty member map gives an instance of zeros and empty
     * strings.
     */
    data class MediaStreamReceiverStats(
        val trackIdentifier: String = "",
        val remoteSource: Boolean = false,
        val ended: Boolean = false,
        val detatched: Boolean = false,
        val kind: String = "",
        val frameWidth: Long = 0L,
        val frameHeight: Long = 0L,
        val framesReceived: Long = 0L,
        val framesDecoded: Long = 0L,
        val framesDropped: Long = 0L,
        val freezeCount: Long = 0L,
        val pauseCount: Long = 0L,
        val totalFreezesDuration: Double = 0.0,
        val totalPausesDuration: Double = 0.0,
        val totalFramesDuration: Double = 0.0,
        val fps: Double = 0.0
    )

    /**
     * qpSum and bytesRecieved read as zero unless the stats value is a BigInteger.
     */
    data class VideoStreamStats(
        val ssrc: Long = 0L,
        val isRemote: Boolean = false,
        val mediaType: String = "",
        val kind: String = "",
        val trackId: String = "",
        val codecId: String = "",
        val firCount: Long = 0L,
        val pliCount: Long = 0L,
        val nackCount: Long = 0L,
        val qpSum: BigInteger = BigInteger("0"),
        val packetsReceived: Long = 0L,
        val bytesRecieved: BigInteger = BigInteger("0"),
        val packetsLost: Int = 0,
        val fractionLost: Double = 0.0,
        val framesDecoded: Long = 0L,
    )

    data class StreamStats(
        val mediaStreamReceiverStats: MediaStreamReceiverStats,
        val videoStreamStats: VideoStreamStats
    ) {

        override fun toString(): String =
            "res: ${mediaStreamReceiverStats.frameWidth}x${mediaStreamReceiverStats.frameHeight} @ " +
                    "${if (mediaStreamReceiverStats.fps <= 0) "0.0" else "%.2f".format(mediaStreamReceiverStats.totalFramesDuration / mediaStreamReceiverStats.fps)} fps" +
                    "\n${if ((videoStreamStats.packetsLost + videoStreamStats.packetsReceived) <= 0) "pkt loss: 0" else {
                        "pkt loss pct: " + "%.2f".format(videoStreamStats.packetsLost / (videoStreamStats.packetsLost + videoStreamStats.packetsReceived).toDouble() * 100) + "%"
                    }}" +
                    "\npli/nack: ${videoStreamStats.pliCount}/${videoStreamStats.nackCount}"
    }
}
