package com.selrono.controlapp.services.security

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.discovery.HomeSelectorActivity
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.launch.CloudSignInTest
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.services.entry.EntryActivity
import com.selrono.controlapp.utilities.ServicesUtils
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantDevice
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLog
import stubs.cloud.CloudStandIn
import stubs.cloud.CloudStore
import stubs.controller.HomeController

/** Part 6 tests: LaunchActivity > Phone Demo, then a demo device's screen opened the way the home's service tiles open it. */
object Part6Demo {

    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** Builds and sets up the screen [intent] starts; [close] ends it. */
    fun <T : Activity> build(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()

    /** Leaves every screen the test opened (pause, stop, destroy), so none stays subscribed to the app's event bus. */
    fun close() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
    }

    /** The launch screen once Phone Demo has loaded the demo home and started the home screen. */
    fun start(): LaunchActivity {
        val launch = build(LaunchActivity::class.java)
        launch.findViewById<View>(R.id.btnPhoneDemo).performClick()
        Demo.next(launch, HomeActivity::class.java, 60_000)
        return launch
    }

    /**
     * Landing > Sign in as the cloud stand-in's user sam > his home's card (the [controller] stand-in's home, its door
     * station a linked Ring doorbell; [setUp] adds more) connects > the door station's entry screen, as its tile opens it.
     */
    fun openCloudEntry(cloud: CloudStandIn, controller: HomeController, setUp: (CloudStore.Home) -> Unit = {}): EntryActivity {
        val home = CloudSignInTest.addStandInHome(cloud, controller)
        home.vendorDevices.add(mutableMapOf<String, Any>("manufacturer" to "ring", "partner_id" to "doorbell-1", "component_id" to "Door Station.Entry", "linked" to true))
        setUp(home)

        val picker = CloudSignInTest.openCloudHome(build(LaunchActivity::class.java)) { build(HomeSelectorActivity::class.java, it) }
        assertTrue(Screens.waitFor(30_000) { Savant.control.isReady })
        assertEquals("standin-home-1", Savant.control.homeID)

        ServicesUtils.launchEntryService(picker, device("SVC_ENV_ENTRY").firstService, true, true)
        return build(EntryActivity::class.java, Demo.next(picker, EntryActivity::class.java))
    }

    fun device(serviceId: String): SavantDevice = Savant.control.data.allDevices.first { it.serviceID == serviceId }

    /**
     * Opens [room] (as a room tile does), then its [serviceId] service (as the room's service sheet does); with no room,
     * the home's [serviceId] service (as the home screen's service tiles do). Returns the started [type], set up.
     */
    fun <T : Activity> openService(launch: Activity, serviceId: String, type: Class<T>, room: String? = "Front Entry"): T {
        val device = device(serviceId)
        if (room != null) {
            Savant.context.setRoom(Savant.control.data.allRooms.first { it.name == room })
            ServicesUtils.launchRoomService(launch, device, device, null, false, false, true, false, false)
        } else {
            Savant.context.setRoom(null)
            ServicesUtils.launchHomeService(launch, device, device, device.alias, null, null, false, false, false, false)
        }
        return build(type, Demo.next(launch, type))
    }

    /** The home reports [state] = [value] (a state set the demo home answers with its update). */
    fun hostState(state: String, value: Any) {
        Savant.control.sendMessage(SavantMessages.StateSet().also { it.state = state; it.value = value })
    }

    /** The service requests the app has sent to the demo home, as "component-request" strings. */
    fun sent(): List<String> = ShadowLog.getLogsForTag("SavantControlDEMO")
        .map { it.msg }.filter { it.contains("Service Request: ") }
        .map { m -> m.substringAfter("Service Request: ").substringBefore("\n").split("-").let { "${it[1]}-${it.last()}" } }

    /** Lays the window out at 1080x1920, a phone screen (lists place their rows on layout). */
    fun layout(activity: Activity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /** The shown view [id] once the window is laid out. */
    fun <V : View> view(activity: Activity, id: Int): V { layout(activity); return activity.findViewById<V>(id)!! }

    fun shows(activity: Activity, text: String, timeoutMs: Long = 10_000): Boolean {
        val shown = Screens.waitFor(timeoutMs) { layout(activity); Screens.visibleTexts(activity.window.decorView).contains(text) }
        if (!shown) println("'$text' not in ${Screens.visibleTexts(activity.window.decorView)}")
        return shown
    }

    /** A finger's tap (down, then up) on [v], for views that act on touch rather than click. */
    fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** The first view under [v] (itself included) that [match]es. */
    fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }
}
