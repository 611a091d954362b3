package com.selrono.controlapp.services.lighting

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.Checkable
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.lighting.LightingDemo.idle
import com.selrono.controlapp.services.lighting.LightingDemo.row
import com.selrono.controlapp.services.lighting.LightingDemo.state
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import com.selrono.core.data.room.Room
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LightingJobsTest {

    /** The lighting scope lists the rooms with lighting under their zone groups; a room's switch turns its lights on, which its loads then show. */
    @Test
    fun scopeListsLightingRoomsAndSwitchesARoom() {
        val launch = LightingDemo.launch()
        val scope = LightingDemo.scope(launch)
        val list = scope.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Screens.waitFor { list.adapter!!.itemCount >= 6 })
        val texts = Screens.capture(scope, "lighting-scope")
        assertTrue(texts.toString(), texts.containsAll(listOf("Main Floor", "Living Room", "Kitchen", "Second Floor", "Master Bedroom", "Garage")))

        // the Garage row's switch turns its only load, a switch, on (the row is rebuilt on each change)
        fun row(name: String) = (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<SelectableTextListItemView>(R.id.roomSelectorRow) }
            .firstOrNull { it.titleText() == name }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        assertTrue(Screens.waitFor { row("Garage") != null })
        assertFalse(row("Garage")!!.isChecked)
        Screens.tap(row("Garage")!!.compoundButton)
        assertTrue(Screens.waitFor { intOf(state(GARAGE_ON)) == 1 && row("Garage")?.isChecked == true })

        Screens.tap(row("Garage")!!)
        val room = LightingDemo.open(scope)
        tab(room, R.id.action_lighting_loads)
        assertTrue(Screens.waitFor { loads(room)?.takeIf { it.adapter?.itemCount == 1 }?.let { row(it, 0).findViewById<SelectableTextListItemView>(R.id.selectableLightText).isChecked } == true })
        assertTrue(Screens.capture(room, "lighting-room").contains("Garage Lights"))
    }

    /** A load's slider dims it (level shown and demo state follow); its tile toggles it off and back to its level; a switch turns off and on. */
    @Test
    fun loadsDimToggleAndSwitch() {
        val room = LightingDemo.room(LightingDemo.launch(), "Living Room", R.id.action_lighting_loads)
        val list = room.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(Screens.waitFor { list.adapter!!.itemCount == 3 })
        val ceiling = row(list, 0)
        val seekBar = ceiling.findViewById<SeekBar>(R.id.seekBar)
        assertEquals(75, seekBar.progress)

        for (level in listOf(0, 100, 35)) {
            Screens.drag(seekBar, level)
            assertTrue("level $level", Screens.waitFor { intOf(state(CEILING)) == level })
            idle()
            assertEquals(level, seekBar.progress)
        }
        // a tap on the tile's name (not its slider) toggles it
        Screens.tap(ceiling.findViewById<View>(R.id.topText))
        assertTrue(Screens.waitFor { intOf(state(CEILING)) == 0 && seekBar.progress == 0 })
        // the tile turns the load on again at the level it had before it was turned off
        Screens.tap(ceiling.findViewById<View>(R.id.topText))
        assertTrue(Screens.waitFor { intOf(state(CEILING)) == 35 })
        idle()
        assertEquals(35, seekBar.progress)

        // Accent Lights is a switch: its toggle turns it off and on, and the demo answers with its state
        val accent = row(list, 2).findViewById<SelectableTextListItemView>(R.id.selectableLightText)
        assertTrue(accent.isChecked)
        Screens.tap(accent.compoundButton)
        assertTrue(Screens.waitFor { intOf(state(ACCENT)) == 0 })
        idle()
        assertFalse(accent.isChecked)
        Screens.tap(accent.compoundButton)
        assertTrue(Screens.waitFor { intOf(state(ACCENT)) == 1 })
        idle()
        assertTrue(accent.isChecked)
        Screens.capture(room, "lighting-loads")
    }

    /**
     * Front Entry's Rooms tab offers the room's levels (its Foyer is a dimmer); Dim sets them, and the Loads tab
     * shows the Foyer at it (30) with the Porch on; Off turns both off.
     */
    @Test
    fun roomTabSetsTheRoomLevel() {
        val room = LightingDemo.room(LightingDemo.launch(), "Front Entry", R.id.action_lighting_rooms)
        assertTrue(Screens.capture(room, "lighting-room-level").containsAll(listOf("Off", "Dim", "Mid", "Bright")))
        Screens.tap(room.window.decorView.findViewWithTag<View>("Dim"))
        idle(3000)

        fun shown() = loads(room)?.takeIf { it.adapter?.itemCount == 2 }?.let { list ->
            row(list, 0).findViewById<SeekBar>(R.id.seekBar).progress to row(list, 1).findViewById<SelectableTextListItemView>(R.id.selectableLightText).isChecked
        }
        tab(room, R.id.action_lighting_loads)
        assertTrue(Screens.waitFor { shown() == (30 to true) })
        assertTrue(Screens.capture(room, "lighting-room-level-loads").containsAll(listOf("Foyer", "Porch")))
        tab(room, R.id.action_lighting_rooms)
        Screens.tap(room.window.decorView.findViewWithTag<View>("Off"))
        tab(room, R.id.action_lighting_loads)
        assertTrue(Screens.waitFor { shown() == (0 to false) })
    }

    /** Master Bedroom opens on Mid, its loads' level (Bedside 50, Reading 80, Cove 30, Ceiling 0); Dim sets every load, colour and 0-10 V too, to 30. */
    @Test
    fun roomOpensOnItsLevelAndDimSetsItsLoads() {
        val room = LightingDemo.room(LightingDemo.launch(), "Master Bedroom", R.id.action_lighting_rooms)
        assertTrue((room.window.decorView.findViewWithTag<View>("Mid") as Checkable).isChecked)
        Screens.tap(room.window.decorView.findViewWithTag<View>("Dim"))
        idle(3000)
        tab(room, R.id.action_lighting_loads)
        fun levels() = loads(room)?.takeIf { it.adapter?.itemCount == 4 }?.let { list -> (0 until 4).map { row(list, it).findViewById<SeekBar>(R.id.seekBar).progress } }
        Screens.waitFor { levels() == listOf(30, 30, 30, 30) }
        assertEquals(listOf(30, 30, 30, 30), levels())
        assertTrue(Screens.capture(room, "lighting-cove-lights").contains("Cove Lights"))
        // Bedside Color's white name reads on its picture, however light: a dark halo rims it
        val title = row(loads(room)!!, 0).findViewById<TextView>(R.id.topText)
        val drawn = Bitmap.createBitmap(title.width, title.height, Bitmap.Config.ARGB_8888).also { title.draw(Canvas(it)) }
        assertTrue(title.text.toString(), (0 until title.width * title.height).map { drawn.getPixel(it % title.width, it / title.width) }.any { Color.alpha(it) > 96 && Color.luminance(it) < 0.1f })
    }

    /** Master Bedroom's Bright sets its loads (the Cove Lights' 0-10 V too) to 100, the room's level the demo reports, and its tab stays on Bright. */
    @Test
    fun brightRoomReportsItsFullLevel() {
        val room = LightingDemo.room(LightingDemo.launch(), "Master Bedroom", R.id.action_lighting_rooms)
        Screens.tap(room.window.decorView.findViewWithTag<View>("Bright"))
        assertTrue(Screens.waitFor { Savant.states.environmentalValues.getRoomBrightness(Room("Master Bedroom")) == 100 })
        idle(3000)
        assertTrue((room.window.decorView.findViewWithTag<View>("Bright") as Checkable).isChecked)
    }

    /** A scene button of the Scenes tab runs the keypad scene (its LED state turns on). */
    @Test
    fun sceneButtonAppliesTheScene() {
        val room = LightingDemo.room(LightingDemo.launch(), "Living Room", R.id.action_lighting_scenes)
        val list = room.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(Screens.waitFor { list.adapter!!.itemCount == 2 })
        assertTrue(Screens.capture(room, "lighting-scenes").containsAll(listOf("Welcome", "Movie Time")))
        Screens.tap(row(list, 0).findViewById<View>(R.id.button))
        assertTrue(Screens.waitFor { intOf(state(WELCOME_LED)) == 1 })
    }

    /** The shown list of the Loads tab. */
    private fun loads(room: Activity): RecyclerView? = Screens.shown(room.window.decorView) { it is RecyclerView && it.id == R.id.recycler_view } as RecyclerView?

    /** Taps [tab] of [room]'s bottom navigation. */
    private fun tab(room: Activity, tab: Int) {
        Screens.tap(room.findViewById<BottomNavigationView>(R.id.bottomNavigation).findViewById(tab))
        idle(2000)
    }

    private fun SelectableTextListItemView.titleText() = findViewById<android.widget.TextView>(R.id.title_text).text.toString()

    companion object {
        private const val LR = "Living Room Lighting.Lighting_controller."
        const val CEILING = LR + "DimmerLevel_1_1"
        const val ACCENT = LR + "SwitchState_1_3"
        const val GARAGE_ON = "Garage.RoomLightsAreOn"
        const val WELCOME_LED = LR + "IsLEDOn_1_9_1"

        fun intOf(value: Any?): Int? = when (value) { is Boolean -> if (value) 1 else 0; null -> null; else -> value.toString().toIntOrNull() }
    }
}
