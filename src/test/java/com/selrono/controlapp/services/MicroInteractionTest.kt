package com.selrono.controlapp.services

import android.os.Looper
import android.view.View
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dialogs.MicroInteractionClimateFragment
import com.selrono.controlapp.home.HomeScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MicroInteractionTest {

    /** Job 16: long-pressing the climate tile opens the setpoint control; its up arrow raises the demo heat point. */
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
        val heatPoint = { Savant.states.getContentStateValue(entity.stateFromType(2))?.toString()?.toDouble()?.toInt() }
        assertTrue("heat point known", Screens.waitFor { heatPoint() != null })
        val before = heatPoint()!!

        Screens.tap(dialog!!.requireView().findViewWithTag<View>("right_view").parent as View)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue("heat point raised", Screens.waitFor { heatPoint() == before + 1 })
        assertEquals(before + 1, heatPoint())
    }
}
