package com.selrono.controlapp.services.av

import android.view.View
import android.view.ViewGroup
import android.widget.TabHost
import android.widget.TextView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.core.data.room.Room

/** Phone Demo, then a room's AV source opened from the room screen's dock. */
internal object AvDemo {

    /** The home screen that Phone Demo opens once the demo home is loaded. */
    fun start(): HomeActivity = Demo.startHome()

    /** Opens [room] and taps its [serviceId] source in the dock; returns the screen it opens. */
    fun open(home: HomeActivity, serviceId: String, room: String): ServiceActivity =
        HomeScreens.openService(home, room, serviceId, ServiceActivity::class.java)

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
        Screens.tap(row ?: text(root, text)!!)
    }

    /** Taps the screen's tabs one after the other until [found] holds (the tab a user would pick). */
    fun showTab(activity: android.app.Activity, found: () -> Boolean): Boolean {
        if (Screens.waitFor(1_000, found)) return true
        val tabs = find(activity.window.decorView, TabHost::class.java) ?: return false
        for (i in 0 until tabs.tabWidget.tabCount) {
            Screens.tap(tabs.tabWidget.getChildTabViewAt(i))
            if (Screens.waitFor(1_000, found)) return true
        }
        return false
    }

    /** Whether [room] plays a source of [serviceId] (the room's active services). */
    fun playing(room: String, serviceId: String): Boolean =
        Savant.states.serviceValues.getActiveServiceList(Room(room)).orEmpty().any { it.serviceID == serviceId }

    /** Opens [room] and taps its [serviceId] when it has a dedicated screen (BaseFragmentSlidingActivity). */
    fun openSliding(home: HomeActivity, serviceId: String, room: String): BaseFragmentSlidingActivity =
        HomeScreens.openService(home, room, serviceId, BaseFragmentSlidingActivity::class.java)
}
