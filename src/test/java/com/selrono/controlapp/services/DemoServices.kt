package com.selrono.controlapp.services

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.core.data.SavantDevice
import org.junit.Assert.assertNotNull
import android.view.ViewGroup
import android.widget.TextView
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

/** LaunchActivity > Phone Demo up to the loaded demo home, then the service screens it opens. */
object DemoServices {

    /** Phone Demo, waited for until it opens the home; the launch screen is the context that opens services. */
    fun start(): Activity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        launch.findViewById<View>(R.id.btnPhoneDemo).performClick()
        Demo.next(launch, HomeActivity::class.java, 60_000)
        return launch
    }

    /** The demo home's device of [serviceId], as the home lists it. */
    fun device(serviceId: String): SavantDevice {
        val device = Savant.control.data.allDevices.firstOrNull { it.serviceId == serviceId }
        assertNotNull("demo device $serviceId", device)
        return device!!
    }

    /** Builds the next [type] screen that [from] started. */
    fun <T : AppCompatActivity> open(from: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, Demo.next(from, type)).setup().get()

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

    /** A finger press and release on [view]. */
    fun press(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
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
