package com.selrono.controlapp.settings

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Audio settings rows of the home on the controller stand-in. */
@RunWith(RobolectricTestRunner::class)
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

    /**
     * Audio settings offer the equalizer, whose presets come from the controller; the Voice preset opens
     * in the editor with its bands, and a band's + raises it by 1 dB, which can then be saved.
     */
    @Test
    fun audioSettingsOpenEqualizerPresetAndRaiseABand() {
        val audio = Settings.row(Settings.hubOnController(), R.string.audio_settings, BaseFragmentActivity::class.java)
        Settings.expect(audio, "audio", audio.getString(R.string.audio_settings), "Equalizer Settings")
        Settings.click(audio, "Equalizer Settings")
        Settings.expect(audio, "presets", "Flat", "Voice")
        val voice = Screens.shown(audio.window.decorView) { it is TextView && it.id == R.id.titleTextView && it.text.toString() == "Voice" }!!
        Screens.tap((voice.parent as View).findViewById(R.id.showButton))
        Settings.expect(audio, "editor", "Voice", "60Hz", "-4dB", "120Hz", "-2dB")
        val band = Screens.shown(audio.window.decorView) { it is TextView && it.text.toString() == "60Hz" }!!.parent as View
        Screens.tap(band.findViewById(R.id.plusButton))
        Settings.expect(audio, "band-raised", "60Hz", "-3dB", audio.getString(R.string.save))
        assertTrue("Save offered for the changed preset", Screens.shown(audio.window.decorView) { it.id == R.id.positiveButton }!!.isEnabled)
        // Save asks how: its title first, Save, Create New and Cancel below it
        Screens.tap(Screens.shown(audio.window.decorView) { it.id == R.id.positiveButton }!!)
        var title: TextView? = null
        assertTrue("save box", Screens.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.dialogTitleTextView)?.also { title = it } != null })
        Settings.expect(audio, "save-preset", audio.getString(R.string.save_preset, "Voice"), root = title!!.rootView)
        assertTrue("buttons below the title", listOf(R.id.saveButton, R.id.createNewButton, R.id.cancelButton).all { y(title!!.rootView.findViewById(it)) >= y(title!!) + title!!.height })
    }

    private fun y(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1]

    /** A new preset saved with 360 Hz at +3 dB and 7 kHz at -2 dB reopens from the controller with its 7 bands and those values. */
    @Test
    fun newPresetReopensWithItsBands() {
        val audio = Settings.row(Settings.hubOnController(), R.string.audio_settings, BaseFragmentActivity::class.java)
        Settings.click(audio, "Equalizer Settings")
        Settings.expect(audio, "presets-before-new", "Flat", "Voice")
        Screens.tap((Screens.shown(audio.window.decorView) { it is SavantToolbar && it.id == R.id.toolbar } as SavantToolbar).rightIcon)
        Settings.expect(audio, "audio-new-preset", "Custom 1", "360Hz")
        fun band(frequency: String) = Screens.scrollTo(audio.findViewById(R.id.frequencyList)) {
            it.findViewById<TextView>(R.id.frequencyText).text.toString() == frequency
        }!!
        fun press(frequency: String, button: Int, to: String) {
            Screens.tap(band(frequency).findViewById(button))
            assertTrue("$frequency at $to", Screens.waitFor { band(frequency).findViewById<TextView>(R.id.amplitudeText).text.toString() == to })
        }
        listOf("1dB", "2dB", "3dB").forEach { press("360Hz", R.id.plusButton, it) }
        listOf("-1dB", "-2dB").forEach { press("7kHz", R.id.minusButton, it) }
        // named as a taken preset, Save asks for another name in a box that says so, Save and Cancel below it
        val label = audio.findViewById<EditText>(R.id.editPresetName)
        Screens.tap(audio.findViewById(R.id.editIcon))
        label.setText("Voice")
        label.onEditorAction(EditorInfo.IME_ACTION_DONE)
        Settings.click(audio, audio.getString(R.string.save))
        var box: EditText? = null
        assertTrue("name box", Screens.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<EditText>(R.id.presetNameEditText)?.also { box = it } != null })
        Screens.capture(audio, "new-preset-name")
        assertEquals(audio.getString(R.string.enter_preset_name), box!!.hint?.toString())
        val (save, cancel) = listOf(R.id.saveButton, R.id.cancelButton).map { box!!.rootView.findViewById<View>(it) }
        assertTrue("Save and Cancel below the box", y(save) >= y(box!!) + box!!.height && y(cancel) >= y(box!!) + box!!.height)
        box!!.setText("Custom 1")
        Screens.tap(save)

        Settings.expect(audio, "new-preset-listed", "Custom 1")
        val saved = Screens.shown(audio.window.decorView) { it is TextView && it.id == R.id.titleTextView && it.text.toString() == "Custom 1" }!!
        Screens.tap((saved.parent as View).findViewById(R.id.showButton))
        Settings.expect(audio, "new-preset-reopened", "Custom 1", "360Hz", "3dB")
        val bands = audio.findViewById<RecyclerView>(R.id.frequencyList)
        assertTrue("7 bands", Screens.waitFor { bands.adapter?.itemCount == 7 })
        assertEquals("-2dB", band("7kHz").findViewById<TextView>(R.id.amplitudeText).text.toString())

        // applied to the Kitchen's services, then deleted: the Kitchen goes back to Flat, stays listed and takes Voice
        fun row(preset: String) = Screens.shown(audio.window.decorView) { it is TextView && it.id == R.id.titleTextView && it.text.toString() == preset }!!.parent as View
        fun apply(preset: String, kitchenOn: String) {
            Settings.expect(audio, "66-presets-$preset", preset)
            Screens.tap(row(preset).findViewById(R.id.radioButton))
            Settings.click(audio, audio.getString(R.string.apply_preset))
            fun kitchen() = (Screens.shown(audio.window.decorView) { it.id == R.id.roomNameTextView && (it as TextView).text.toString() == "Kitchen" }?.parent as View?)
                ?.findViewById<TextView>(R.id.roomPresetNameTextView)?.text?.toString()
            assertTrue("Kitchen on ${kitchen()}, not $kitchenOn", Screens.waitFor { kitchen() == kitchenOn })
            Screens.capture(audio, "66-rooms-$preset")
            Settings.click(audio, "Kitchen")
            val services = Screens.shown(audio.window.decorView) { it.id == R.id.recyclerView } as RecyclerView
            assertTrue("Kitchen services", Screens.waitFor { (services.adapter?.itemCount ?: 0) > 0 })
            Screens.tap(Screens.scrollTo(services) { true }!!.findViewById(R.id.serviceNameTextView))
            Settings.click(audio, audio.getString(R.string.save))
        }
        audio.onBackPressed()
        apply("Custom 1", "Voice")
        Screens.tap(row("Custom 1").findViewById(R.id.deleteButton))
        Settings.click(ShadowDialog.getLatestDialog().window!!.decorView, audio.getString(R.string.delete))
        apply("Voice", "Flat")
        assertTrue("Kitchen on Voice", Screens.waitFor { ((home.controller.getState("dis.equalizer.activeZonePresets") as Map<*, *>)["3"] as Map<*, *>?)?.let { (it["Zones"] as Map<*, *>).containsKey("Kitchen") } == true })
        // the built-in Voice, on the Kitchen, deleted too: the equalizer reopens without it, the Kitchen on Flat
        Screens.tap(row("Voice").findViewById(R.id.deleteButton))
        Settings.click(ShadowDialog.getLatestDialog().window!!.decorView, audio.getString(R.string.delete))
        audio.onBackPressed()
        Settings.click(audio, "Equalizer Settings")
        Settings.expect(audio, "presets-reopened", "Flat")
        assertTrue("Voice listed again", !Settings.shows(audio, "Voice"))
        apply("Flat", "Flat")
    }

    /**
     * Speaker configuration lists the rooms with stereo settings; the Kitchen's speakers, on Stereo, are set to
     * Mono by a finger on Mono's radio: its row takes the tap, it alone shows ticked, and Apply sends it to the controller.
     */
    @Test
    fun speakerConfigurationSetsMono() {
        val audio = audioRow("Speaker Configuration Settings", "speaker-rooms", R.string.rooms, "Kitchen")
        Settings.click(audio, "Kitchen")
        Settings.click(audio, "Kitchen Speakers")
        Settings.expect(audio, "speaker-modes", audio.getString(R.string.mono), audio.getString(R.string.stereo))
        val rows = Screens.shown(audio.window.decorView) { it is RecyclerView } as RecyclerView
        fun row(mode: Int) = Screens.shown(rows) { it is TextView && it.text.toString() == audio.getString(mode) }!!.parent as View
        fun ticked() = (0 until rows.childCount).filter { rows.getChildAt(it).findViewById<RadioButton>(R.id.radioButton).isChecked }
            .map { rows.getChildAt(it).findViewById<TextView>(R.id.titleTextView).text.toString() }
        assertTrue(Screens.waitFor { ticked() == listOf(audio.getString(R.string.stereo)) })
        Screens.tap(row(R.string.mono).findViewById(R.id.radioButton))
        assertTrue("${ticked()}", Screens.waitFor { ticked() == listOf(audio.getString(R.string.mono)) })
        Screens.waitFor(1_000) { false } // the radios finish their tick
        Screens.capture(audio, "mono")
        Settings.click(audio, audio.getString(R.string.apply_settings))
        assertTrue(Screens.waitFor { home.controller.getState("Kitchen Speakers.Stereo_settings.AudioOutputModeIsStereo")?.toString() == "0" })
    }

    /**
     * Surround sound setup of the Living Room finds its three speakers at the controller; left, right and sub
     * are saved there, and the room's current setup then lists them.
     */
    @Test
    fun surroundSetupFindsAndSavesTheSpeakers() {
        val audio = audioRow("Surround Settings", "surround", R.string.wireless_setup, "Living Room Surround")
        Settings.click(audio, "Living Room Surround")
        tap(audio, R.id.surroundSoundSetupButton)
        Settings.expect(audio, "surround-speakers", audio.getString(R.string.speakers_located, 3))
        val cards = Screens.shown(audio.window.decorView) { it.id == R.id.cardRecyclerView } as RecyclerView
        // a finger on each speaker's radio (left, right, sub): its row takes the tap and the speaker shows it chosen
        val radios = listOf(R.id.surroundLeftRadioButton, R.id.surroundRightRadioButton, R.id.surroundSubRadioButton)
        fun chosen(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<RadioButton>(radios[position])?.isChecked == true
        radios.forEachIndexed { position, radio ->
            cards.scrollToPosition(position)
            assertTrue(Screens.waitFor { cards.findViewHolderForAdapterPosition(position) != null })
            Screens.tap(cards.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(radio))
            assertTrue("speaker ${position + 1} chosen", Screens.waitFor { chosen(cards, position) })
        }
        Settings.expect(audio, "speakers-chosen", audio.getString(R.string.save))
        Settings.click(audio, audio.getString(R.string.save))
        Settings.expect(audio, "saved", audio.getString(R.string.save_complete))

        Settings.click(audio, audio.getString(R.string.done))
        audio.onBackPressed()
        Settings.click(audio, "Living Room Surround")
        tap(audio, R.id.currentSetupButton)
        Settings.expect(audio, "current-setup", audio.getString(R.string.speakers, 3))
        val setup = Screens.shown(audio.window.decorView) { it.id == R.id.cardRecyclerView } as RecyclerView
        radios.indices.forEach { position ->
            setup.scrollToPosition(position)
            assertTrue("speaker ${position + 1} saved as chosen", Screens.waitFor { chosen(setup, position) })
        }
    }

    /** Taps the shown view [id] once it is shown (the starts of earlier steps are not this tap's). */
    private fun tap(screen: BaseFragmentActivity, id: Int) {
        var view: View? = null
        assertTrue(Screens.waitFor { Screens.shown(screen.window.decorView) { it.id == id }?.also { view = it } != null })
        generateSequence { shadowOf(screen).nextStartedActivity }.count()
        Screens.tap(view!!)
    }

    /** Default rooms lists the music streamers. */
    @Test
    fun defaultRoomsOpen() { audioRow("Default Rooms", "audio-default-rooms", R.string.default_rooms, "Music") }

    /**
     * A streaming endpoint group of the Music streamer for the Kitchen, named after it, is saved at the controller
     * and listed when the endpoints are opened again.
     */
    @Test
    fun streamingEndpointGroupIsSavedAndListed() {
        val audio = audioRow("Spotify Rooms", "endpoints", R.string.endpoints)
        tap(audio, R.id.addButtonTextView)
        val streamers = Demo.open(audio, BaseFragmentActivity::class.java)
        Settings.click(streamers, "Music")
        val rooms = Demo.open(streamers, BaseFragmentActivity::class.java)
        Settings.click(rooms, "Kitchen")
        Settings.click(rooms, rooms.getString(R.string.next))
        Settings.expect(rooms, "volumes", rooms.getString(R.string.volume_settings), "Kitchen", rooms.getString(R.string.default_volume))
        Settings.click(rooms, rooms.getString(R.string.next))
        tap(rooms, R.id.doneButtonTextView)
        assertTrue("saved", Screens.waitFor { rooms.isFinishing && streamers.isFinishing })
        Demo.back(rooms)
        Demo.back(streamers)

        audio.onBackPressed()
        Settings.click(audio, "Spotify Rooms")
        Settings.expect(audio, "endpoint-listed", "Kitchen", "Music")
    }
}
