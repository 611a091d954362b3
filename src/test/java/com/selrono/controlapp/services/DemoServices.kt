package com.selrono.controlapp.services

import android.app.Activity
import android.view.View
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.home.HomeActivity
import com.selrono.core.data.SavantDevice
import org.junit.Assert.assertNotNull
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowLog

/** LaunchActivity > Phone Demo up to the loaded demo home, then the service screens it opens. */
object DemoServices {

    /** The home screen that Phone Demo opens once the demo home is loaded. */
    fun start(): HomeActivity = Demo.startHome()

    /** The demo home's device of [serviceId], as the home lists it. */
    fun device(serviceId: String): SavantDevice {
        val device = Savant.control.data.allDevices.firstOrNull { it.serviceId == serviceId }
        assertNotNull("demo device $serviceId", device)
        return device!!
    }

    /** Shows the next [type] screen that [from] started. */
    fun <T : Activity> open(from: Activity, type: Class<T>): T = Demo.open(from, type)

    /** The requests the demo home was sent so far, as the demo connection logs them. */
    fun sent(): List<String> = ShadowLog.getLogsForTag("SavantControlDEMO").map { it.msg }

    /** The first shown view under [root] whose text is [text]. */
    fun findText(root: View, text: String): View? {
        if (!root.isShown) return null
        if (root is TextView && root.text?.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The first shown view under [root] with [id]. */
    fun <T : View> shown(root: View, id: Int): T? {
        if (!root.isShown) return null
        @Suppress("UNCHECKED_CAST")
        if (root.id == id) return root as T
        if (root is ViewGroup) for (i in 0 until root.childCount) shown<T>(root.getChildAt(i), id)?.let { return it }
        return null
    }

    /** The list row (the RecyclerView's child) that holds [view]. */
    fun row(view: View): View {
        var row = view
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    /** Lays [activity]'s window out at 480x800 (as the screenshots do), then finds the first shown view with [text]. */
    fun find(activity: Activity, text: String): View? {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        return findText(root, text)
    }
}
