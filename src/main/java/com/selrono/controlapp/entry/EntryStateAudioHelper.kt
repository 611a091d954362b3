package com.selrono.controlapp.entry

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import com.selrono.controlapp.R

/**
 * Plays the chime of an entry device when it rings while the app is in use.
 */
class EntryStateAudioHelper(private val context: Context) {

    companion object {
        private val TAG = EntryStateAudioHelper::class.java.simpleName

        /**
         * Raw sound resource of each chime id. The notification for a ring and the in-app chime
         * use the same sounds.
         */
        @JvmField
        val SOUND_IDS: Map<String, Int> = mapOf(
            EntryPreferenceModel.DEFAULT_CHIME_ID to R.raw.door_knock
        )
    }

    private var player: MediaPlayer? = null

    /**
     * Plays the chime once at [volume] (0 to 1). A chime that is still playing is stopped first;
     * an unknown chime id plays nothing.
     */
    fun playChime(chimeId: String, volume: Float) {
        val soundId = SOUND_IDS[chimeId]
        if (soundId == null) {
            Log.w(TAG, "No sound for chime $chimeId")
            return
        }

        stop()
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val mediaPlayer = MediaPlayer.create(context, soundId, attributes, 0)
        if (mediaPlayer == null) {
            Log.w(TAG, "Could not play chime $chimeId")
            return
        }
        val level = volume.coerceIn(0f, 1f)
        mediaPlayer.setVolume(level, level)
        mediaPlayer.setOnCompletionListener {
            if (player === it) player = null
            it.release()
        }
        player = mediaPlayer
        mediaPlayer.start()
    }

    private fun stop() {
        player?.let {
            player = null
            it.stop()
            it.release()
        }
    }
}
