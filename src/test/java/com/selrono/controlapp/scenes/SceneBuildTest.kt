package com.selrono.controlapp.scenes

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.view.descendants
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.scenes.fragments.SceneClimateThermostatPicker
import com.selrono.controlapp.scenes.fragments.SceneDoorLockRoomPicker
import com.selrono.controlapp.scenes.fragments.SceneFanRoomPicker
import com.selrono.controlapp.scenes.fragments.SceneGarageDoorRoomPicker
import com.selrono.controlapp.scenes.fragments.SceneLightingRoomPicker
import com.selrono.controlapp.scenes.fragments.SceneShadeControlFragment
import com.selrono.controlapp.scenes.fragments.SceneShadeRoomPicker
import com.selrono.controlapp.scenes.fragments.ScenesClimateControlFragment
import com.selrono.controlapp.scenes.fragments.ScenesDoorLockControlFragment
import com.selrono.controlapp.scenes.fragments.ScenesFanControlFragment
import com.selrono.controlapp.scenes.fragments.ScenesGarageDoorControlFragment
import com.selrono.controlapp.scenes.fragments.ScenesLightingControlFragment
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.setup.scenes.SceneAddServiceSetupActivity
import com.selrono.controlapp.setup.scenes.SceneClimateSetupActivity
import com.selrono.controlapp.setup.scenes.SceneDoorLockSetupActivity
import com.selrono.controlapp.setup.scenes.SceneFanSetupActivity
import com.selrono.controlapp.setup.scenes.SceneGarageDoorSetupActivity
import com.selrono.controlapp.setup.scenes.SceneLightingSetupActivity
import com.selrono.controlapp.setup.scenes.SceneShadeSetupActivity
import com.selrono.controlapp.setup.scenes.SceneOverviewFragment
import com.selrono.controlapp.view.SceneClimatePicker
import com.selrono.controlapp.view.listitems.MultiTextListItemView
import com.selrono.controlapp.view.listitems.scenes.SceneLightingSliderSelectableListItemView
import com.selrono.controlapp.view.listitems.scenes.ScenesRadioGroupSelectableListItemView
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * On the controller stand-in: Scenes > + > Build: the Master Bedroom's fan set (at High) in the scene, then the
 * overview's + adds the Front Entry's door lock, the garage door (to open), the Living Room's shades, its Accent Lights (on) and
 * the Second Floor's thermostat (Heat at 51°); the scene is named and saved, its card counts its rooms, and applying it sets the
 * fan to High, opens the garage door and sets the Second Floor's heat point.
 */
@RunWith(RobolectricTestRunner::class)
class SceneBuildTest {

    @get:Rule
    val home = Settings.OnController()

    @Test
    fun aSceneBuiltFromItsFanSetsTheFanWhenApplied() {
        val homeScreen = Settings.homeOnController()
        val scenes = ScenesDemo.openScenes(homeScreen)
        // The scenes page must be in place before its right button is tapped.
        shown(homeScreen, scenes.requireView())
        Screens.tap(scenes.requireView().findViewById(R.id.rightButton))
        var add: DialogFragment? = null
        assertTrue("add dialog", Screens.waitFor {
            // The dialog is looked up by tag; the nullable cast leaves null until it is added, and
            // the wait ends once its view exists.
            add = homeScreen.supportFragmentManager.findFragmentByTag("AddScenesDialogFragment") as DialogFragment?; add?.view != null
        })
        // The dialog's bottom button is taken as Build, which opens SceneAddServiceSetupActivity.
        Screens.tap(add!!.requireView().findViewById(R.id.if_bottom_button))

        val build = Demo.open(homeScreen, SceneAddServiceSetupActivity::class.java)
        Screens.capture(build, "scene-build-services")
        // Fans is picked by its string resource, and the positive button confirms the pick.
        Settings.click(build, build.getString(R.string.fans))
        Screens.tap(build.findViewById(com.selrono.controlapp.pro.R.id.positive_button))

        val fans = Demo.open(build, SceneFanSetupActivity::class.java)
        val rooms = ScenesDemo.page(fans, SceneFanRoomPicker::class.java).requireView()
            .findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        // A view holder at position 0 exists only once the first row is bound.
        assertTrue("rooms listed", Screens.waitFor { rooms.findViewHolderForAdapterPosition(0) != null })
        Screens.tap(rooms.findViewHolderForAdapterPosition(0)!!.itemView)
        val speeds = ScenesDemo.page(fans, ScenesFanControlFragment::class.java)
        shown(fans, speeds.requireView())
        val fanList = speeds.requireView().findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        assertTrue("fans listed", Screens.waitFor { fanList.findViewHolderForAdapterPosition(0) != null })
        // Taps the "Ceiling Fan" text in the first fan row; the fan's High speed is checked only
        // after the scene is applied.
        Screens.tap(DemoServices.findText(fanList.findViewHolderForAdapterPosition(0)!!.itemView, "Ceiling Fan")!!)
        Screens.capture(fans, "scene-build-fan")
        Screens.tap(ScenesDemo.positive(speeds))
        // Done slides back to the room page, which must be in place again before its own Done is
        // tapped.
        shown(fans, rooms)
        Screens.tap(ScenesDemo.positive(ScenesDemo.page(fans, SceneFanRoomPicker::class.java)))
        // The room page's Done finishes the setup activity, which is then backed out of.
        assertTrue(fans.isFinishing)
        Demo.back(fans)

        // The build screen opens the scene's overview once the fan setup closes.
        val fanOverview = Demo.open(build, SceneOverviewSetupActivity::class.java)
        Settings.expect(fanOverview, "scene-build-overview", "Master Bedroom")
        val lockOverview = addService(fanOverview, "Door Locks", SceneDoorLockSetupActivity::class.java, SceneDoorLockRoomPicker::class.java,
            ScenesDoorLockControlFragment::class.java) { locks, page ->
            Settings.click(page, "Front Door")
            Screens.capture(locks, "scene-build-lock")
        }
        Settings.expect(lockOverview, "scene-build-overview-lock", "Master Bedroom", "Front Entry")
        val garageOverview = addService(lockOverview, "Garage Doors", SceneGarageDoorSetupActivity::class.java, SceneGarageDoorRoomPicker::class.java,
            ScenesGarageDoorControlFragment::class.java) { garage, page ->
            // the door's Close and Open stand in its group, shown once the door is in the scene; Open is marked when tapped
            pickSecond(page.findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view).getChildAt(0), "Garage Door", "Close", "Open")
            Screens.capture(garage, "scene-build-garage")
        }
        val shadeOverview = addService(garageOverview, "Shades", SceneShadeSetupActivity::class.java, SceneShadeRoomPicker::class.java,
            SceneShadeControlFragment::class.java) { shades, page ->
            // a shade row shows its one check control beside its title; once picked, Close and Open stand at its bar's ends
            val title = DemoServices.findText(page, "Window Shades")!!
            // Walks up the parents from the title to the first
            // SceneLightingSliderSelectableListItemView, which is the shade's row.
            val row = generateSequence(title) { it.parent as? View }.filterIsInstance<SceneLightingSliderSelectableListItemView>().first()
            // Of the three possible controls, only the shown ones count, and exactly one must be
            // shown.
            val controls = listOf(R.id.radioButton, R.id.toggleButton, R.id.checkButton).map { row.findViewById<View>(it) }.filter { it.isShown }
            assertEquals(1, controls.size)
            // Axis 1 gives vertical extents; for example, a title at y 200 with height 40 gives
            // 200 until 240 and a control at 210 with height 24 gives 210 until 234, so they
            // overlap and share a line.
            assertTrue("beside its title", span(controls[0], 1).intersect(span(title, 1)).isNotEmpty())
            Screens.tap(title)
            val (bar, close, open) = listOf(R.id.seek_bar, R.id.textLeft, R.id.textRight).map { row.findViewById<View>(it) }
            // Once the bar is shown and laid out, the single control must also be checked.
            assertTrue("bar shown, shade marked", Screens.waitFor { bar.isShown && bar.height > 0 } && (controls[0] as Checkable).isChecked)
            assertEquals(listOf("Close", "Open"), listOf(close, open).map { (it as TextView).text.toString() })
            // Close must end left of the bar and the bar left of Open: with close at 16 until 80
            // (last 79) and the bar starting at 96, the first check holds.
            assertTrue("at the bar's ends", span(close, 0).last < span(bar, 0).first && span(bar, 0).last < span(open, 0).first &&
                listOf(close, open).all { span(it, 1).intersect(span(bar, 1)).isNotEmpty() })
            Screens.capture(shades, "scene-build-shades")
        }
        val lightsOverview = addService(shadeOverview, "Lighting", SceneLightingSetupActivity::class.java, SceneLightingRoomPicker::class.java,
            ScenesLightingControlFragment::class.java) { lights, page ->
            // a switched load's Off and On stand in its group, shown once the load is picked; On is marked when tapped
            pickSecond(generateSequence(DemoServices.findText(page, "Accent Lights")!!) { it.parent as? View }.filterIsInstance<ScenesRadioGroupSelectableListItemView>().first(), "Accent Lights", "Off", "On")
            Screens.capture(lights, "scene-build-lighting")
        }
        val overview = addService(lightsOverview, "Climate", SceneClimateSetupActivity::class.java, SceneClimateThermostatPicker::class.java,
            ScenesClimateControlFragment::class.java, "Second Floor") { climate, page ->
            // every picker starts closed, each row the code shows names what it sets; Mode turned to Heat leaves the Heat row,
            // whose wheel opens below it (the page scrolls to it), its numbers and the rows' arrows readable
            fun rows() = (page as ViewGroup).descendants.filterIsInstance<MultiTextListItemView>().filter { it.isShown }.map { it.titleView.text.toString() }.toList()
            assertFalse("pickers closed", (page as ViewGroup).descendants.any { it is SceneClimatePicker && it.isShown })
            assertEquals(listOf("Mode", "Cool", "Heat"), rows())
            Screens.tap(page.findViewById(R.id.mode))
            Screens.tap(DemoServices.findText(page.findViewById(R.id.mode_picker), "Heat")!!)
            // Once Heat is picked, the Cool row is hidden.
            assertTrue(Screens.waitFor { rows() == listOf("Mode", "Heat") })
            Screens.tap(page.findViewById(R.id.heat_point))
            val wheel = page.findViewById<SceneClimatePicker>(R.id.heat_point_picker)
            Screens.tap(DemoServices.findText(wheel, "51°")!!)
            assertEquals("51°", page.findViewById<MultiTextListItemView>(R.id.heat_point).rightTextView.text.toString())
            Screens.capture(climate, "scene-build-climate")
            // Every shown number on the wheel must reach a contrast of at least 4.5.
            for (number in wheel.descendants.filter { it is TextView && it.isShown }) assertTrue("number readable", Screens.contrast(number) >= 4.5)
            val value = page.findViewById<MultiTextListItemView>(R.id.heat_point).rightTextView
            // The range from width minus totalPaddingEnd to width covers the end padding and any
            // end compound drawable, where the arrow sits: a width of 300 with 48 of end padding
            // checks 252 until 300.
            assertTrue("arrow readable", Screens.contrast(value, value.width - value.totalPaddingEnd until value.width) >= 3.0)
        }
        Settings.expect(overview, "scene-build-overview-shades", "Master Bedroom", "Front Entry", "Garage", "Living Room")
        // Names the scene "Living Room Evening" and saves it.
        ScenesDemo.finishNewScene(overview, "Living Room Evening")
        assertTrue(Screens.waitFor { overview.isFinishing })
        // opened holds fanOverview, add1, lockOverview, add2 … lightsOverview, add5; reversed and
        // placed between overview and build, the screens are backed out of from the newest to the
        // oldest.
        for (screen in listOf(overview) + opened.reversed() + build) Demo.back(screen)

        assertTrue("new scene listed", Screens.waitFor { "Living Room Evening" in ScenesDemo.titles(scenes) })
        assertTrue("its rooms counted", Screens.waitFor {
            // The card's room count must read as rooms_count formatted with 4, the same count of
            // names the overview check above expects.
            ScenesDemo.row(scenes, "Living Room Evening").itemView.findViewById<TextView>(R.id.num_room).text.toString() == homeScreen.getString(R.string.rooms_count, 4)
        })
        Screens.capture(homeScreen, "scene-build-listed")
        // Tapping the card applies the scene; its effects are then read from the fan screen and
        // the controller.
        Screens.tap(ScenesDemo.row(scenes, "Living Room Evening").itemView)
        val fanScreen = HomeScreens.openService(homeScreen, "Master Bedroom", "SVC_ENV_FAN", ServiceActivity::class.java)
        val root = fanScreen.window.decorView
        // The "High" view is cast to Checkable, and the safe call treats a missing view as not yet
        // checked.
        assertTrue("fan speed shown", Screens.waitFor { (DemoServices.findText(root, "High") as Checkable?)?.isChecked == true })
        Screens.capture(fanScreen, "scene-build-fan-applied")
        assertEquals("Open", home.controller.getState("Garage Door Opener.GarageDoor.GarageDoorStatus_1"))
        assertEquals(51, home.controller.getState("HVAC Controller.HVAC_controller.ThermostatCurrentHeatPoint_2"))
    }

    /** Editing: Goodnight saved from its settings counts every room it touches, those whose power it turns off too. */
    @Test
    fun aSavedSceneCountsTheRoomsItTurnsOff() {
        val homeScreen = Settings.homeOnController()
        // Goodnight is saved from its settings without changes, so only its saved room count is
        // tested.
        ScenesDemo.save(ScenesDemo.openSettings("Goodnight", homeScreen))
        val scenes = ScenesDemo.openScenes(homeScreen)
        fun rooms() = ScenesDemo.row(scenes, "Goodnight").itemView.findViewById<TextView>(R.id.num_room).text.toString()
        // The result is not asserted here, so that the assertEquals below reports the actual text
        // if the count never matches.
        Screens.waitFor(5_000) { rooms() == homeScreen.getString(R.string.rooms_count, 6) }
        assertEquals(homeScreen.getString(R.string.rooms_count, 6), rooms()) // its services' 3 rooms and, turned off, all 6
    }

    /**
     * Screens opened by addService, in order; the initializer runs when the test instance is
     * built, before any test method runs.
     */
    private val opened = mutableListOf<Activity>()

    /**
     * The overview's + with [service] picked: its [setup] opens on its rooms ([rooms]); the first room's page ([control])
     * is shown and handed to [pick], then its Done and the rooms' Done close the setup; the overview that follows.
     */
    private fun <A : FragmentActivity> addService(from: SceneOverviewSetupActivity, service: String, setup: Class<A>, rooms: Class<out Fragment>,
                                                  control: Class<out Fragment>, room: String? = null, pick: (A, View) -> Unit): SceneOverviewSetupActivity {
        // The header's right icon on the overview page is taken as its +.
        Screens.tap(ScenesDemo.page(from, SceneOverviewFragment::class.java).requireView().findViewById<SavantToolbar>(R.id.header).rightIcon)
        val add = Demo.open(from, SceneAddServiceSetupActivity::class.java)
        // Both screens are recorded so the test can back out of them later.
        opened += listOf(from, add)
        Settings.click(add, service)
        Screens.tap(add.findViewById(com.selrono.controlapp.pro.R.id.positive_button))
        val screen = Demo.open(add, setup)
        val roomList = ScenesDemo.page(screen, rooms).requireView().findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        assertTrue("$service rooms listed", Screens.waitFor { roomList.findViewHolderForAdapterPosition(0) != null })
        // When room is given, its row is found by its text; otherwise the first bound row is
        // tapped.
        Screens.tap(room?.let { DemoServices.findText(roomList, it) } ?: roomList.findViewHolderForAdapterPosition(0)!!.itemView)
        val page = ScenesDemo.page(screen, control)
        shown(screen, page.requireView())
        // A control page with no recycler_view skips the wait for its first row.
        page.requireView().findViewById<RecyclerView?>(com.selrono.controlapp.pro.R.id.recycler_view)?.let { list ->
            assertTrue("$service listed", Screens.waitFor { list.findViewHolderForAdapterPosition(0) != null }) }
        pick(screen, page.requireView())
        // Done on the control page slides back to the room page, which must be in place before its
        // Done finishes the setup.
        Screens.tap(ScenesDemo.positive(page))
        shown(screen, roomList)
        Screens.tap(ScenesDemo.positive(ScenesDemo.page(screen, rooms)))
        assertTrue(screen.isFinishing)
        Demo.back(screen)
        // The add screen is the one that opens the following overview, once its setup activity
        // closes.
        return Demo.open(add, SceneOverviewSetupActivity::class.java)
    }

    /** [row]'s two choices, hidden until [title] is tapped, then [first] and [second] in its group; [second] is marked when tapped. */
    private fun pickSecond(row: View, title: String, first: String, second: String) {
        // btnLeft and btnRight are the row's two choice buttons, in that order.
        val (left, right) = listOf(com.selrono.controlapp.pro.R.id.btnLeft, com.selrono.controlapp.pro.R.id.btnRight).map { row.findViewById<CompoundButton>(it) }
        // Neither choice may be shown before the title is tapped.
        assertFalse("no choice before $title is picked", left.isShown || right.isShown)
        Screens.tap(DemoServices.findText(row, title)!!)
        // A non-zero height means the shown button has been laid out.
        assertTrue("choices shown", Screens.waitFor { right.isShown && right.height > 0 })
        assertEquals(listOf(first, second), listOf(left, right).map { it.text.toString() })
        // Both buttons' parent must carry the radio_group id.
        assertTrue("in the group", listOf(left, right).all { (it.parent as View).id == R.id.radio_group })
        Screens.tap(right)
        // Checked right after the tap, with no wait: the right button must be on and the left
        // button off.
        assertTrue("$second marked", right.isChecked && !left.isChecked)
    }

    /** [view]'s extent in its window, across ([axis] 0) or down (1). */
    private fun span(view: View, axis: Int) = IntArray(2).also { view.getLocationInWindow(it) }[axis].let { it until it + if (axis == 0) view.width else view.height }

    /** Draws [screen] frame by frame (its pages slide as it is drawn) until [page] is in place. */
    private fun shown(screen: Activity, page: View) {
        // The 480 by 800 bitmap is only a drawing target and is never read.
        val frame = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        // Each poll draws the whole window once, then passes when the page's x in the window is 0.
        assertTrue(Screens.waitFor { screen.window.decorView.draw(frame); IntArray(2).also { page.getLocationInWindow(it) }[0] == 0 })
    }
}
