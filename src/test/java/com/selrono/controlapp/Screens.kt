package com.selrono.controlapp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsSeekBar
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.uielements.BottomSheetSimple
import com.selrono.uielements.progressbars.VerticalProgressBar
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit

/** Test helpers: run the main looper, read what a screen shows, and save it as a picture. */
object Screens {

    /**
     * Runs the main looper (and its delayed messages) until [done] holds or [timeoutMs] passes; throws a crash that
     * another thread had meanwhile (TestControl).
     */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            frame()
            TestControl.rethrowCrash()
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        TestControl.rethrowCrash()
        return done()
    }

    /**
     * Draws each window once, as a phone draws a frame at the frame's time: pagers and sliding panels move on in their
     * draw (computeScroll), and a view's own animation (View.startAnimation) by that time; Robolectric does neither by itself.
     */
    private fun frame() {
        val windows = Class.forName("android.view.WindowManagerGlobal").let { type ->
            type.getDeclaredField("mViews").apply { isAccessible = true }.get(type.getMethod("getInstance").invoke(null)) as List<*>
        }
        for (root in windows.toList()) if (root is View && root.isAttachedToWindow && root.width > 0 && root.height > 0) {
            attachInfo.get(root)?.let { drawingTime(it).setLong(it, SystemClock.uptimeMillis()) } // a frame's time, as ViewRootImpl sets it
            root.draw(frameCanvas)
        }
    }
    private val attachInfo by lazy { View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true } }
    private fun drawingTime(info: Any) = info.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }
    private val frameCanvas by lazy { Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) }

    /** The texts of every shown TextView (buttons included) under [root], in layout order. */
    /** The first shown view under [view] that [match] accepts. */
    fun shown(view: View, match: (View) -> Boolean): View? {
        if (!view.isShown) return null
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) shown(view.getChildAt(i), match)?.let { return it }
        return null
    }

    fun visibleTexts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && !v.text.isNullOrBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /**
     * Lays the activity's window out at 480x800 and draws it, then the dialogs and bottom sheets shown over it (their
     * windows placed as their size and gravity ask, the screen dimmed behind where they dim it); writes
     * target/screens/[name].png and prints the texts, the dialogs' after the activity's.
     */
    fun capture(activity: Activity, name: String): List<String> {
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val windows = listOf(activity.window) + ShadowDialog.getShownDialogs().filter { it.isShowing && it.ownerActivity == activity }.map { it.window!! }
        for (window in windows) {
            val attributes = window.attributes
            if (window != activity.window && attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((attributes.dimAmount * 255).toInt(), 0, 0, 0))
            }
            fun spec(size: Int, screen: Int) = when {
                window == activity.window || size == ViewGroup.LayoutParams.MATCH_PARENT -> View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY)
                size > 0 -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                else -> View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST)
            }
            val root = window.decorView
            root.measure(spec(attributes.width, 480), spec(attributes.height, 800))
            val frame = Rect()
            Gravity.apply(attributes.gravity, root.measuredWidth, root.measuredHeight, Rect(0, 0, 480, 800), frame)
            root.layout(0, 0, frame.width(), frame.height())
            canvas.save()
            canvas.translate(frame.left.toFloat(), frame.top.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = windows.flatMap { visibleTexts(it.decorView) }
        println("[$name] ${activity.javaClass.simpleName} -> ${file.path}\n  " + texts.joinToString("\n  "))
        return texts
    }

    /** How the lightest and darkest pixels drawn in [view]'s window across [xs] of it (all of it unless told) stand apart. */
    fun contrast(view: View, xs: IntRange = 0 until view.width): Double {
        val root = view.rootView
        val frame = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val light = xs.flatMap { x -> (0 until view.height).map { y -> ColorUtils.calculateLuminance(frame.getPixel(at[0] + x, at[1] + y)) } }
        return (light.maxOf { it } + 0.05) / (light.minOf { it } + 0.05)
    }

    /**
     * Picks row [position] of the bottom sheet shown in [fm]; the sheet slides out (drawn frames run its animation), hands on
     * the pick and is gone once [picked] holds.
     */
    fun pickFromSheet(fm: FragmentManager, position: Int, picked: () -> Boolean) {
        var sheet: BottomSheetSimple<BottomSheetSimple.SheetItem>? = null
        val frame = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        fun drawn() = sheet!!.dialog?.window?.decorView?.run {
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 800)
            draw(frame)
        }
        assertTrue("sheet shown", Screens.waitFor(5_000) { sheet = BottomSheetSimple.getActiveDialog(fm); sheet?.view != null })
        val list = sheet!!.requireView().findViewById<RecyclerView>(com.selrono.controlapp.R.id.service_list)
        list.scrollToPosition(position)
        assertTrue(Screens.waitFor { drawn(); list.findViewHolderForAdapterPosition(position) != null })
        Screens.tap(list.findViewHolderForAdapterPosition(position)!!.itemView)
        assertTrue("sheet pick handed on", Screens.waitFor(10_000) {
            drawn(); picked() && BottomSheetSimple.getActiveDialog<BottomSheetSimple.SheetItem>(fm) == null
        })
    }
    /** The row of [list] that [match] accepts, scrolled to as a finger scrolls the list (row by row from the top). */
    fun scrollTo(list: RecyclerView, match: (View) -> Boolean): View? {
        for (i in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(i)
            var row: View? = null
            waitFor(2_000) { list.findViewHolderForAdapterPosition(i)?.itemView.also { row = it } != null }
            row?.takeIf(match)?.let { return it }
        }
        return null
    }

    /**
     * Taps [view] as a finger does: a scrolling parent first brings it into the window (as a finger scrolls to it), then
     * a touch goes down and up at the centre of its shown part, through the window that holds it, and whatever lies
     * there takes it; held for [holdMs] (a long press) before it lifts. Fails for a view that is not shown, has no size of
     * its own, lies outside the 480x800 screen or shows only in part (cut by the screen's edge or a parent), as a finger
     * cannot press it; a view larger than the screen itself is judged by its shown part.
     */
    fun tap(view: View, holdMs: Long = 0) {
        val at = reach(view)
        val down = SystemClock.uptimeMillis()
        touch(view, down, MotionEvent.ACTION_DOWN, at.x, at.y)
        if (holdMs > 0) shadowOf(Looper.getMainLooper()).idleFor(holdMs, TimeUnit.MILLISECONDS)
        touch(view, down, MotionEvent.ACTION_UP, at.x, at.y)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Drags [bar]'s thumb to [progress] as a finger does: down on the thumb, moves along the track, lifts; along its height,
     * its minimum at the bottom, for a bar that draws vertically (VerticalProgressBar).
     */
    fun drag(bar: AbsSeekBar, progress: Int) {
        val at = reach(bar)
        val upright = bar is VerticalProgressBar
        val track = if (upright) bar.height - bar.paddingTop - bar.paddingBottom else bar.width - bar.paddingLeft - bar.paddingRight
        val origin = IntArray(2).also { bar.getLocationInWindow(it) }
        fun along(value: Int) = track * (value - bar.min).toFloat() / (bar.max - bar.min)
        // a track's far end (the minimum of an upright bar) lies on the bar's edge: the finger stays just inside it
        fun x(value: Int) = if (upright) at.x.toFloat() else minOf(origin[0] + bar.paddingLeft + along(value), origin[0] + bar.width - 0.5f)
        fun y(value: Int) = if (upright) minOf(origin[1] + bar.paddingTop + track - along(value), origin[1] + bar.height - 0.5f) else at.y.toFloat()
        val from = bar.progress
        val down = SystemClock.uptimeMillis()
        touch(bar, down, MotionEvent.ACTION_DOWN, x(from), y(from))
        for (step in 1..10) touch(bar, down, MotionEvent.ACTION_MOVE, x(from) + (x(progress) - x(from)) * step / 10, y(from) + (y(progress) - y(from)) * step / 10)
        touch(bar, down, MotionEvent.ACTION_UP, x(progress), y(progress))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The point, in its window, where a finger reaches [view]: the centre of its part shown on the screen, once it stands
     * still. A screen still sliding or laying out settles first (up to 2 s), as a user waits for it.
     */
    private fun reach(view: View): Point {
        var at: Point? = null
        var last: Point? = null
        var why = ""
        waitFor(2_000) {
            last = at.also { at = null }
            why = when {
                !view.isShown -> "not shown, a finger cannot reach it"
                view.width <= 0 || view.height <= 0 -> "no size of its own (${view.width}x${view.height})"
                else -> {
                    view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height).apply { offset(view.translationX.toInt(), view.translationY.toInt()) }, true) // where it is drawn
                    shadowOf(Looper.getMainLooper()).idle()
                    val part = Rect()
                    val root = view.rootView
                    val location = IntArray(2).also { view.getLocationInWindow(it) }
                    if (view.getGlobalVisibleRect(part) && part.intersect(0, 0, minOf(root.width, 480), minOf(root.height, 800))) {
                        if (part.width() < minOf(view.width, 480) || part.height() < minOf(view.height, 800)) {
                            "cut to ${part.width()}x${part.height()} of ${view.width}x${view.height} by the screen's edge or a parent at (${location[0]}, ${location[1]})"
                        } else {
                            at = Point(part.centerX(), part.centerY())
                            "still moving at (${location[0]}, ${location[1]})"
                        }
                    } else "outside the 480x800 screen at (${location[0]}, ${location[1]}) ${view.width}x${view.height}"
                }
            }
            at != null && at == last
        }
        return at?.takeIf { it == last } ?: throw AssertionError("$why: $view")
    }

    /**
     * Swipes across [view] by [dx] px (and down by [dy] px) as a finger does (down at its centre, moves, lifts), e.g. to turn
     * a pager's page, open a row or drag a row's handle; the screen is drawn a frame after each move, as a phone draws.
     * Held still [holdMs] before it moves, it drags what a long press picks up (e.g. a card of a list).
     */
    fun swipe(view: View, dx: Int, dy: Int = 0, holdMs: Long = 0) {
        val at = reach(view)
        val down = SystemClock.uptimeMillis()
        touch(view, down, MotionEvent.ACTION_DOWN, at.x, at.y)
        if (holdMs > 0) shadowOf(Looper.getMainLooper()).idleFor(holdMs, TimeUnit.MILLISECONDS)
        for (step in 1..10) {
            touch(view, down, MotionEvent.ACTION_MOVE, at.x + dx * step / 10, at.y + dy * step / 10)
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS)
            frame()
        }
        touch(view, down, MotionEvent.ACTION_UP, at.x + dx, at.y + dy)
        frame() // drawn as it lifts, before what it lets go settles (a row's options snap open, a dropped card lands)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun touch(view: View, down: Long, action: Int, x: Number, y: Number) {
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x.toFloat(), y.toFloat(), 0)
        view.rootView.dispatchTouchEvent(event)
        event.recycle()
    }
}
