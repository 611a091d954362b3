package com.selrono.controlapp.services

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dialogs.MicroInteractionClimateFragment
import com.selrono.controlapp.dialogs.MicroInteractionDialogFragment
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.security.DeviceDemo
import com.selrono.controlapp.services.security.locks.DoorLockMicroInteractionFragment
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.room.Room
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MicroInteractionTest {

    /**
     * Long-pressing the climate tile opens the setpoint control; its up arrow raises the demo heat point, and
     * after a cool change its down arrow lowers the heat point again.
     */
    @Test
    fun climateLongPressRaisesTheHeatPoint() {
        val home = Demo.startHome()
        val room = HomeScreens.openRoom(home, "Living Room")
        Screens.tap(HomeScreens.dockTile(room, "SVC_ENV_HVAC"), holdMs = 1_000)

        var dialog: MicroInteractionClimateFragment? = null
        assertTrue("climate quick control shown", Screens.waitFor {
            dialog = home.supportFragmentManager.fragments.filterIsInstance<MicroInteractionClimateFragment>().firstOrNull()
            dialog?.view != null
        })
        val entity = dialog!!.requireArguments()
            .getParcelableArrayList<MicroInteractionClimateFragment.EntityItem>("model")!![0].entity
        val heatPoint = { Savant.states.getContentStateValue(entity.stateFromType(SavantEntities.HVACEntity.STATE_HEAT_POINT))?.toString()?.toDouble()?.toInt() }
        assertTrue("heat point known", Screens.waitFor { heatPoint() != null })
        val before = heatPoint()!!
        // its label and its arrows' words read on the quick control's buttons
        assertTrue("label reads", Screens.contrast(DemoServices.findText(dialog!!.requireView(), "Heat at")!!) >= 4.5)
        assertTrue("arrow reads", Screens.contrast(dialog!!.requireView().findViewWithTag("right_view")) >= 3.0)

        Screens.tap(dialog!!.requireView().findViewWithTag<View>("right_view").parent as View)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue("heat point raised", Screens.waitFor { heatPoint() == before + 1 })
        assertEquals(before + 1, heatPoint())

        // a cool change, then a heat change through the same quick control: it keeps taking taps
        val button = { tag: String -> dialog!!.requireView().findViewWithTag<View>(tag).parent as View }
        val cool = Savant.states.getContentStateValue(entity.stateFromType(SavantEntities.HVACEntity.STATE_COOL_POINT)).toString().toDouble().toInt()
        Screens.tap(button("center_set_point_view"))
        assertTrue("cool side shown", Screens.waitFor { DemoServices.findText(dialog!!.requireView(), "Cool at") != null })
        Screens.tap(button("right_view"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue("cool point raised", Screens.waitFor { DemoServices.findText(dialog!!.requireView(), "${cool + 1}°") != null })
        Screens.tap(button("center_set_point_view"))
        assertTrue("heat side shown", Screens.waitFor { DemoServices.findText(dialog!!.requireView(), "Heat at") != null })
        Screens.tap(button("left_view"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue("heat point lowered after the cool change", Screens.waitFor {
            heatPoint() == before && DemoServices.findText(dialog!!.requireView(), "$before°") != null
        })

        // lowering cool past its floor stops at min plus buffer and pushes heat down to the minimum
        val floor = entity.tempMinRange + entity.tempBuffer
        Screens.tap(button("center_set_point_view"))
        assertTrue("cool side shown again", Screens.waitFor { DemoServices.findText(dialog!!.requireView(), "Cool at") != null })
        repeat(cool + 2 - floor) { Screens.tap(button("left_view")) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue("cool stops at min plus buffer", Screens.waitFor {
            heatPoint() == entity.tempMinRange && DemoServices.findText(dialog!!.requireView(), "$floor°") != null
        })
    }

    /**
     * Long-pressing lit Front Entry's Lighting tile opens its quick control (Off, Dim, Med, Bright, all on screen);
     * Bright sets the room to full at the demo, and Off, long-pressed again, turns it off.
     */
    @Test
    fun lightingLongPressSetsTheRoomLevel() {
        val home = Demo.startHome()
        val level = { Savant.states.environmentalValues.getRoomBrightness(Room("Front Entry")) }
        fun quickControl(shot: String): List<View> {
            Screens.tap(HomeScreens.dockTile(HomeScreens.openRoom(home, "Front Entry"), "SVC_ENV_LIGHTING"), holdMs = 1_000)
            var dialog: MicroInteractionDialogFragment? = null
            assertTrue("lighting quick control shown", Screens.waitFor {
                dialog = home.supportFragmentManager.fragments.filterIsInstance<MicroInteractionDialogFragment>().firstOrNull { it.view != null }
                dialog != null
            })
            Screens.capture(home, shot)
            val buttons = mutableListOf<View>()
            fun walk(v: View) { if (v is ImageButton) buttons.add(v.parent as View) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
            walk(dialog!!.requireView())
            return buttons
        }
        assertTrue("Front Entry lit", Screens.waitFor { level() in 1..99 })
        // a room whose lights are off offers no quick control: Bright first, then Off
        Screens.tap(quickControl("lighting-quick-control").also { assertEquals(4, it.size) }.last())
        assertTrue("Bright reached the demo", Screens.waitFor { level() == 100 })
        Screens.waitFor(1_000) { false } // a moment later, once the quick control has gone
        Screens.tap(quickControl("lighting-quick-control-bright").first())
        assertTrue("Off reached the demo", Screens.waitFor { level() == 0 })
    }

    /**
     * Long-pressing Front Entry's door lock tile opens its quick control, whose Lock and Unlock read on their
     * buttons; a tap on each sends its request to the demo.
     */
    @Test
    fun lockLongPressLocksAndUnlocks() {
        val home = Demo.startHome()
        for ((word, request) in listOf("Lock" to "LockDoorLock", "Unlock" to "UnlockDoorLock")) {
            Screens.tap(HomeScreens.dockTile(HomeScreens.openRoom(home, "Front Entry"), "SVC_ENV_DOORLOCK"), holdMs = 1_000)
            var label: View? = null
            assertTrue("lock quick control shown", Screens.waitFor {
                val dialog = home.supportFragmentManager.fragments.filterIsInstance<DoorLockMicroInteractionFragment>().firstOrNull { it.view != null }
                label = dialog?.let { DemoServices.findText(it.requireView(), word) }
                label != null
            })
            Screens.capture(home, "lock-quick-control")
            assertTrue("$word reads", Screens.contrast(label!!) >= 4.5)
            Screens.tap(label!!.parent as View)
            assertTrue("$word sent", Screens.waitFor { DeviceDemo.sent().any { it.endsWith("-$request") } })
        }
    }

}
