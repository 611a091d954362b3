package com.selrono.controlapp.services.av

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TabHost
import android.widget.TextView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.utilities.ServicesUtils
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import org.robolectric.Robolectric

/** Phone Demo, then a room's AV source opened the way the room screen opens it (ServicesUtils.launchRoomService). */
internal object AvDemo {

    /** LaunchActivity after Phone Demo has loaded the demo home and started the home screen. */
    fun start(): Activity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        launch.findViewById<View>(R.id.btnPhoneDemo).performClick()
        Demo.next(launch, HomeActivity::class.java, 60_000)
        return launch
    }

    /** The demo device of [serviceId] in [room]. */
    fun device(serviceId: String, room: String): SavantDevice =
        SavantDevice.devicesForServices(Savant.control.data.allServices.filter { it.serviceID == serviceId && it.zone == room }).first()

    /** Selects [room] and opens its [serviceId] source as the room's service tile does; returns the built screen. */
    fun open(from: Activity, serviceId: String, room: String): ServiceActivity {
        Savant.context.setRoom(Room(room))
        val device = device(serviceId, room)
        ServicesUtils.launchRoomService(from, device, device, null, false, false, true, false, false)
        return Robolectric.buildActivity(ServiceActivity::class.java, Demo.next(from, ServiceActivity::class.java)).setup().get()
    }

    /** The first view of [type] under [root] that is shown. */
    fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root) && root.isShown) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    /** The shown TextView under [root] whose text is [text]. */
    fun text(root: View, text: String): View? {
        if (root is TextView && root.isShown && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) text(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Clicks the row that shows [text] (the nearest clickable view around it). */
    fun clickText(root: View, text: String) {
        var row: View? = text(root, text)
        while (row != null && !row.isClickable) row = row.parent as? View
        (row ?: text(root, text)!!).performClick()
    }

    /** Goes through the screen's tabs until [found] holds (the tab a user would pick). */
    fun showTab(activity: Activity, found: () -> Boolean): Boolean {
        if (Screens.waitFor(1_000, found)) return true
        val tabs = find(activity.window.decorView, TabHost::class.java) ?: return false
        for (i in 0 until tabs.tabWidget.tabCount) {
            tabs.currentTab = i
            if (Screens.waitFor(1_000, found)) return true
        }
        return false
    }

    /** Whether [room] plays a source of [serviceId] (the room's active services). */
    fun playing(room: String, serviceId: String): Boolean =
        Savant.states.serviceValues.getActiveServiceList(Room(room)).orEmpty().any { it.serviceID == serviceId }

    /** Opens the room's [serviceId] when it has a dedicated screen (BaseFragmentSlidingActivity). */
    fun openSliding(from: Activity, serviceId: String, room: String): BaseFragmentSlidingActivity {
        Savant.context.setRoom(Room(room))
        val device = device(serviceId, room)
        ServicesUtils.launchRoomService(from, device, device, null, false, false, true, false, false)
        return Robolectric.buildActivity(BaseFragmentSlidingActivity::class.java, Demo.next(from, BaseFragmentSlidingActivity::class.java)).setup().get()
    }
}
