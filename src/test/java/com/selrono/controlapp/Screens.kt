package com.selrono.controlapp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.uielements.BottomSheetSimple
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

/** Test helpers: run the main looper, read what a screen shows, and save it as a picture. */
object Screens {

    /** Runs the main looper (and its delayed messages) until [done] holds or [timeoutMs] passes. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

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

    /** Lays the activity's window out at 480x800, writes target/screens/[name].png and prints its texts. */
    fun capture(activity: Activity, name: String): List<String> {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = visibleTexts(root)
        println("[$name] ${activity.javaClass.simpleName} -> ${file.path}\n  " + texts.joinToString("\n  "))
        return texts
    }

    /**
     * Picks row [position] of the bottom sheet shown in [fm]; the sheet slides out (drawn frames run its animation), hands on
     * the pick and is gone once [picked] holds.
     */
    fun pickFromSheet(fm: FragmentManager, position: Int, picked: () -> Boolean) {
        var sheet: BottomSheetSimple<BottomSheetSimple.SheetItem>? = null
        val frame = Canvas(Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888))
        fun drawn() = sheet!!.dialog?.window?.decorView?.run {
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 1600)
            draw(frame)
        }
        assertTrue("sheet shown", Screens.waitFor(5_000) { sheet = BottomSheetSimple.getActiveDialog(fm); sheet?.view != null })
        val list = sheet!!.requireView().findViewById<RecyclerView>(com.selrono.controlapp.R.id.service_list)
        assertTrue(Screens.waitFor { drawn(); list.findViewHolderForAdapterPosition(position) != null })
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        assertTrue("sheet pick handed on", Screens.waitFor(10_000) {
            drawn(); picked() && BottomSheetSimple.getActiveDialog<BottomSheetSimple.SheetItem>(fm) == null
        })
    }
}
