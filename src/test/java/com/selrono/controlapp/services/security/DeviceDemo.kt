package com.selrono.controlapp.services.security

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.launch.CloudSignInTest
import com.selrono.controlapp.services.entry.EntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLog
import stubs.cloud.CloudStandIn
import stubs.cloud.CloudStore
import stubs.controller.HomeController

/** For the device tests: LaunchActivity > Phone Demo, then a demo device's screen opened the way the home's service tiles open it. */
object DeviceDemo {

    /** Leaves the screens the test opened as a user does (Back on each), so none stays subscribed to the app's event bus. */
    fun close() = Demo.backOut()

    /** The home screen that Phone Demo opens once the demo home is loaded. */
    fun start(): HomeActivity = Demo.startHome()

    /**
     * Landing > Sign in as the cloud stand-in's user sam > his home's card (the [controller] stand-in's home, whose Porch
     * camera is a Ring doorbell, linked at the cloud; [setUp] adds more) connects > the home screen > Front Entry's
     * Cameras > the Porch camera's feed, which opens the doorbell's entry screen.
     */
    fun openCloudEntry(cloud: CloudStandIn, controller: HomeController, setUp: (CloudStore.Home) -> Unit = {}): EntryActivity {
        val home = CloudSignInTest.addStandInHome(cloud, controller)
        home.vendorDevices.add(mutableMapOf<String, Any>("manufacturer" to "ring", "partner_id" to "doorbell-1", "component_id" to PORCH, "linked" to true))
        setUp(home)

        val picker = CloudSignInTest.openCloudHome(Demo.launch())
        val cameras = HomeScreens.openService(CloudSignInTest.homeAfterFirstConnect(picker), "Front Entry", "SVC_ENV_SECURITYCAMERA", BaseFragmentSlidingActivity::class.java)
        assertEquals("standin-home-1", Savant.control.homeID)
        var porch: View? = null
        assertTrue("Porch in ${Screens.visibleTexts(cameras.window.decorView)}", Screens.waitFor {
            layout(cameras)
            porch = find(cameras.window.decorView) { it is TextView && it.isShown && it.text.toString() == "Porch" }
            porch != null
        })
        var row = porch!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        Screens.tap(row)
        return Demo.open(cameras, EntryActivity::class.java)
    }

    /** The stand-in home's Ring doorbell camera (Porch), as the cloud names it: its component and logical component. */
    const val PORCH = "Front Door Camera.Camera"

    /**
     * Opens [room] (as a room tile does; with no room, the whole home, as the home toolbar's centre icon does), then taps
     * its [serviceId] tile in the dock. Returns the started [type].
     */
    fun <T : Activity> openService(home: HomeActivity, serviceId: String, type: Class<T>, room: String? = "Front Entry"): T =
        HomeScreens.openService(home, room, serviceId, type)

    /** The service requests the app has sent to the demo home, as "component-request" strings. */
    fun sent(): List<String> = ShadowLog.getLogsForTag("SavantControlDEMO")
        .map { it.msg }.filter { it.contains("Service Request: ") }
        .map { m -> m.substringAfter("Service Request: ").substringBefore("\n").split("-").let { "${it[1]}-${it.last()}" } }

    /** Lays the window out at 480x800, the phone screen the tests run at (lists place their rows on layout). */
    fun layout(activity: Activity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
    }

    /** The shown view [id] once the window is laid out. */
    fun <V : View> view(activity: Activity, id: Int): V { layout(activity); return activity.findViewById<V>(id)!! }

    fun shows(activity: Activity, text: String, timeoutMs: Long = 10_000): Boolean {
        val shown = Screens.waitFor(timeoutMs) { layout(activity); Screens.visibleTexts(activity.window.decorView).contains(text) }
        if (!shown) println("'$text' not in ${Screens.visibleTexts(activity.window.decorView)}")
        return shown
    }

    /** The first view under [v] (itself included) that [match]es. */
    fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }
}
