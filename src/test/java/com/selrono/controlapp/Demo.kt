package com.selrono.controlapp

import android.app.Activity
import android.content.Intent
import android.view.View
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.launch.LaunchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as a user does: LaunchActivity > Phone Demo, then the screens it opens, with the screens' lifecycle
 * a phone gives them: a screen that an opaque one covers is paused and stopped, a start that clears the task closes
 * the screens under it, and of the starts made one after the other the last one is what the user sees.
 */
object Demo {

    /** The screens open, oldest first. */
    private val stack = mutableListOf<ActivityController<out Activity>>()

    /** LaunchActivity as the launcher (or a notification, with [intent]) starts it, in a new task. */
    fun launch(intent: Intent? = null): LaunchActivity {
        stack.clear()
        stopped.clear()
        pending.clear()
        return Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().also { stack.add(it) }.get()
    }

    /** The home screen that Phone Demo opens once the demo home is loaded. */
    fun startHome(): HomeActivity {
        val launch = launch()
        Screens.tap(launch.findViewById<View>(R.id.btnPhoneDemo))
        return open(launch, HomeActivity::class.java, 60_000)
    }

    /**
     * Shows the screen that the app starts next as a [type] (after a tap on [from]) as a phone does: the screen in front
     * pauses, the new one is created and resumed, and the screens under it stop unless its window is translucent or
     * floating; a start that clears the task closes them all, and the starts made before it. Starts that follow within
     * [settleMs] count too: where a later one clears the task, that is the screen shown, and it must be a [type]; the
     * others stay for [next].
     */
    fun <T : Activity> open(from: Activity, type: Class<T>, timeoutMs: Long = 10_000, settleMs: Long = 1_000): T {
        val at = find(from, type, timeoutMs)
        Screens.waitFor(settleMs) { take(from); false }
        val starts = pending.drop(at)
        val intent = starts.drop(1).lastOrNull { clearsTask(it) } ?: starts[0]
        pending.subList(if (clearsTask(intent)) 0 else at, pending.size).clear() // a cleared task drops the starts before it
        pending.addAll(starts.drop(starts.indexOf(intent) + 1))
        assertEquals("the screen shown after ${starts.map { it.component?.shortClassName }}", type.name, intent.component?.className)
        return show(type, intent)
    }

    /**
     * Leaves [screen] as Back or its own finish() does: the screen under it comes back to the front, and where it started
     * [screen] for a result, it gets the result [screen] set.
     */
    fun back(screen: Activity) {
        val top = stack.firstOrNull { it.get() === screen } ?: return
        if (!screen.isFinishing) screen.finish()
        top.pause()
        stack.remove(top)
        stack.lastOrNull()?.let { under ->
            if (stopped.remove(under.get())) under.restart() // restart() starts it too
            try {
                shadowOf(under.get()).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
            } catch (notForResult: RuntimeException) {
                if (notForResult.message?.startsWith("No intent matches") != true) throw notForResult
            }
            under.resume()
        }
        top.stop().destroy()
    }

    /** Leaves the app as a user does: Back on each open screen, the one in front first. */
    fun backOut() {
        stack.removeAll { it.get().application !== RuntimeEnvironment.getApplication() } // a former test's screens
        while (stack.isNotEmpty()) back(stack.last().get())
    }

    /** Screens that are stopped, and starts seen but not shown yet (oldest first). */
    private val stopped = mutableSetOf<Activity>()
    private val pending = mutableListOf<Intent>()

    private fun <T : Activity> show(type: Class<T>, intent: Intent): T {
        stack.removeAll { it.get().application !== RuntimeEnvironment.getApplication() } // a former test's screens
        stack.lastOrNull()?.pause()
        val shown = Robolectric.buildActivity(type, intent).setup()
        if (clearsTask(intent)) {
            stack.forEach { if (stopped.add(it.get())) it.stop(); it.destroy() }
            stack.clear()
            stopped.clear()
        } else if (opaque(shown.get())) {
            stack.forEach { if (stopped.add(it.get())) it.stop() }
        }
        stack.add(shown)
        return shown.get()
    }

    private fun clearsTask(intent: Intent) = intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0

    private fun opaque(activity: Activity): Boolean {
        val window = activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating))
        return try { !window.getBoolean(0, false) && !window.getBoolean(1, false) } finally { window.recycle() }
    }

    /** The next activity [from] started that is a [type] (the others it started stay for later calls). */
    fun next(from: Activity, type: Class<*>, timeoutMs: Long = 10_000): Intent = pending.removeAt(find(from, type, timeoutMs))

    /** Where the first start of a [type] is among the starts seen, oldest first. */
    private fun find(from: Activity, type: Class<*>, timeoutMs: Long): Int {
        var at = -1
        assertTrue("${type.simpleName} started", Screens.waitFor(timeoutMs) {
            take(from)
            at = pending.indexOfFirst { it.component?.className == type.name }
            at >= 0
        })
        return at
    }

    /** Moves the starts Robolectric recorded (it hands them back newest first) to [pending], oldest first. */
    private fun take(from: Activity) {
        if (pendingApp !== RuntimeEnvironment.getApplication()) pending.clear() // a former test's starts
        pendingApp = RuntimeEnvironment.getApplication()
        pending.addAll(generateSequence { shadowOf(from).nextStartedActivity }.toList().asReversed())
    }
    private var pendingApp: Any? = null
}
