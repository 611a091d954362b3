package com.selrono.controlapp.scenes

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.scenes.fragments.SceneDoorLockRoomPicker
import com.selrono.controlapp.scenes.fragments.SceneFanRoomPicker
import com.selrono.controlapp.scenes.fragments.ScenesDoorLockControlFragment
import com.selrono.controlapp.scenes.fragments.ScenesFanControlFragment
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.setup.scenes.SceneAddServiceSetupActivity
import com.selrono.controlapp.setup.scenes.SceneDoorLockSetupActivity
import com.selrono.controlapp.setup.scenes.SceneFanSetupActivity
import com.selrono.controlapp.setup.scenes.SceneOverviewFragment
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 56 on the controller stand-in: Scenes > + > Build: the Master Bedroom's fan set (at High) in the scene, then the
 * overview's + adds the Front Entry's door lock; the scene is named and saved, its card counts its two rooms, and applying
 * it sets the fan to High.
 */
@RunWith(RobolectricTestRunner::class)
class SceneBuildTest {

    @get:Rule
    val home = Settings.OnController()

    @Test
    fun aSceneBuiltFromItsFanSetsTheFanWhenApplied() {
        val homeScreen = Settings.homeOnController()
        val scenes = ScenesDemo.openScenes(homeScreen)
        shown(homeScreen, scenes.requireView())
        Screens.tap(scenes.requireView().findViewById(R.id.rightButton))
        var add: DialogFragment? = null
        assertTrue("add dialog", Screens.waitFor {
            add = homeScreen.supportFragmentManager.findFragmentByTag("AddScenesDialogFragment") as DialogFragment?; add?.view != null
        })
        Screens.tap(add!!.requireView().findViewById(R.id.if_bottom_button))

        val build = Demo.open(homeScreen, SceneAddServiceSetupActivity::class.java)
        Screens.capture(build, "scene-build-services")
        Settings.click(build, build.getString(R.string.fans))
        Screens.tap(build.findViewById(com.selrono.controlapp.pro.R.id.positive_button))

        val fans = Demo.open(build, SceneFanSetupActivity::class.java)
        val rooms = ScenesDemo.page(fans, SceneFanRoomPicker::class.java).requireView()
            .findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        assertTrue("rooms listed", Screens.waitFor { rooms.findViewHolderForAdapterPosition(0) != null })
        Screens.tap(rooms.findViewHolderForAdapterPosition(0)!!.itemView)
        val speeds = ScenesDemo.page(fans, ScenesFanControlFragment::class.java)
        shown(fans, speeds.requireView())
        val fanList = speeds.requireView().findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        assertTrue("fans listed", Screens.waitFor { fanList.findViewHolderForAdapterPosition(0) != null })
        Screens.tap(DemoServices.findText(fanList.findViewHolderForAdapterPosition(0)!!.itemView, "Ceiling Fan")!!)
        Screens.capture(fans, "scene-build-fan")
        Screens.tap(ScenesDemo.positive(speeds))
        shown(fans, rooms)
        Screens.tap(ScenesDemo.positive(ScenesDemo.page(fans, SceneFanRoomPicker::class.java)))
        assertTrue(fans.isFinishing)
        Demo.back(fans)

        val fanOverview = Demo.open(build, SceneOverviewSetupActivity::class.java)
        Settings.expect(fanOverview, "scene-build-overview", "Master Bedroom")
        Screens.tap(ScenesDemo.page(fanOverview, SceneOverviewFragment::class.java).requireView().findViewById<SavantToolbar>(R.id.header).rightIcon)
        val addLock = Demo.open(fanOverview, SceneAddServiceSetupActivity::class.java)
        Settings.click(addLock, "Door Locks")
        Screens.tap(addLock.findViewById(com.selrono.controlapp.pro.R.id.positive_button))
        val locks = Demo.open(addLock, SceneDoorLockSetupActivity::class.java)
        val lockRooms = ScenesDemo.page(locks, SceneDoorLockRoomPicker::class.java).requireView()
            .findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        assertTrue("lock rooms listed", Screens.waitFor { lockRooms.findViewHolderForAdapterPosition(0) != null })
        Screens.tap(lockRooms.findViewHolderForAdapterPosition(0)!!.itemView)
        val lockList = ScenesDemo.page(locks, ScenesDoorLockControlFragment::class.java)
        shown(locks, lockList.requireView())
        Settings.click(lockList.requireView(), "Front Door")
        Screens.capture(locks, "scene-build-lock")
        Screens.tap(ScenesDemo.positive(lockList))
        shown(locks, lockRooms)
        Screens.tap(ScenesDemo.positive(ScenesDemo.page(locks, SceneDoorLockRoomPicker::class.java)))
        assertTrue(locks.isFinishing)
        Demo.back(locks)

        val overview = Demo.open(addLock, SceneOverviewSetupActivity::class.java)
        Settings.expect(overview, "scene-build-overview-lock", "Master Bedroom", "Front Entry")
        ScenesDemo.finishNewScene(overview, "Living Room Evening")
        assertTrue(Screens.waitFor { overview.isFinishing })
        for (screen in listOf(overview, addLock, fanOverview, build)) Demo.back(screen)

        assertTrue("new scene listed", Screens.waitFor { "Living Room Evening" in ScenesDemo.titles(scenes) })
        assertTrue("its rooms counted", Screens.waitFor {
            ScenesDemo.row(scenes, "Living Room Evening").itemView.findViewById<TextView>(R.id.num_room).text.toString() == homeScreen.getString(R.string.rooms_count, 2)
        })
        Screens.capture(homeScreen, "scene-build-listed")
        Screens.tap(ScenesDemo.row(scenes, "Living Room Evening").itemView)
        val fanScreen = HomeScreens.openService(homeScreen, "Master Bedroom", "SVC_ENV_FAN", ServiceActivity::class.java)
        val root = fanScreen.window.decorView
        assertTrue("fan speed shown", Screens.waitFor { (DemoServices.findText(root, "High") as Checkable?)?.isChecked == true })
        Screens.capture(fanScreen, "scene-build-fan-applied")
    }

    /** Draws [screen] frame by frame (its pages slide as it is drawn) until [page] is in place. */
    private fun shown(screen: Activity, page: View) {
        val frame = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        assertTrue(Screens.waitFor { screen.window.decorView.draw(frame); IntArray(2).also { page.getLocationInWindow(it) }[0] == 0 })
    }
}
