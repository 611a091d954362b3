package com.selrono.controlapp.settings

import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Audio settings rows of the home on the controller stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class ControllerAudioTest {

    @get:Rule
    val home = Settings.OnController()

    private fun audioRow(row: String, name: String, title: Int, vararg shown: String): BaseFragmentActivity {
        val audio = Settings.row(Settings.hubOnController(), R.string.audio_settings, BaseFragmentActivity::class.java)
        Settings.click(audio, row)
        Screens.waitFor(3_000) { false }
        Settings.expect(audio, name, audio.getString(title), *shown)
        return audio
    }

    /** Jobs 65 and 66: audio settings offer the equalizer, whose presets come from the controller. */
    @Test
    fun audioSettingsOpenEqualizerPresets() {
        val audio = Settings.row(Settings.hubOnController(), R.string.audio_settings, BaseFragmentActivity::class.java)
        Settings.expect(audio, "65-audio", audio.getString(R.string.audio_settings), "Equalizer Settings")
        Settings.click(audio, "Equalizer Settings")
        Settings.expect(audio, "66-presets", "Flat", "Voice")
    }

    /** Job 67: speaker configuration lists the rooms with stereo settings. */
    @Test
    fun speakerConfigurationListsRooms() { audioRow("Speaker Configuration Settings", "67-speakers", R.string.rooms, "Kitchen") }

    /** Job 68: surround sound setup lists the rooms' surround services. */
    @Test
    fun surroundSetupOpens() { audioRow("Surround Settings", "68-surround", R.string.wireless_setup, "Living Room Surround") }

    /** Job 69: default rooms lists the music streamers. */
    @Test
    fun defaultRoomsOpen() { audioRow("Default Rooms", "69-default-rooms", R.string.default_rooms, "Music") }

    /** Job 70: streaming endpoints lists the endpoint groups. */
    @Test
    fun streamingEndpointsOpen() { audioRow("Spotify Rooms", "70-endpoints", R.string.endpoints) }
}
