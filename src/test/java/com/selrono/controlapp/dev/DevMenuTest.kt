/*
 * Drives the demo home under Robolectric: five taps on the Living Room label bring up the
 * developer menu activity, whose six rows are then tapped one by one, each resulting screen
 * captured and left with back. Each row's failure is caught and collected rather than thrown, so
 * every entry is tried and one final assertion names them all. Only for the Security Service entry
 * do two helpers run, in order: readyDotsAreGreen switches to the Status tab and checks dot
 * colours, then allListsEverySensorAgain filters that same status list by Trouble and All.
 */
package com.selrono.controlapp.dev

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Five taps on a room's label open the developer menu, and each of its entries opens. */
@RunWith(RobolectricTestRunner::class)
class DevMenuTest {

    @Test
    fun fiveTapsOnTheRoomLabelOpenTheDeveloperMenuWhoseEntriesOpen() {
        val home = Demo.startHome()
        val label = HomeScreens.openRoom(home, "Living Room").requireView().findViewById<View>(R.id.room_label)
        repeat(5) { Screens.tap(label) }

        val menu = Demo.open(home, BaseFragmentActivity::class.java)
        val list = menu.findViewById<RecyclerView>(R.id.recyclerView)
        // Six rows are expected here and the loop below visits indices 0 to 5, so a change in the
        // entry count must change both.
        assertTrue("entries listed", Screens.waitFor { list.adapter?.itemCount == 6 })
        Screens.capture(menu, "dev-menu")

        val failed = mutableListOf<String>()
        for (i in 0 until 6) {
            // Rows off screen have no view holder, so the list is scrolled to each row and the
            // wait holds until its holder exists before the non-null assertion on the next lines.
            list.scrollToPosition(i)
            assertTrue(Screens.waitFor { list.findViewHolderForAdapterPosition(i) != null })
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            // The title is read before the tap so the failure message and the Security Service
            // check can both use it.
            val title = row.findViewById<android.widget.TextView>(R.id.label).text.toString()
            // Catching Throwable also takes in assertion errors, so one broken entry does not stop
            // the ones after it.
            try {
                Screens.tap(row)
                val screen = Demo.open(menu, BaseFragmentSlidingActivity::class.java)
                // The condition never holds, so this only lets a second pass before the capture.
                Screens.waitFor(1_000) { false }
                Screens.capture(screen, "dev-entry-$i")
                if (title == "Security Service") { readyDotsAreGreen(screen); allListsEverySensorAgain(screen) }
                // Going back returns to the menu, from which the next row is tapped.
                Demo.back(screen)
            } catch (e: Throwable) {
                e.printStackTrace()
                failed.add("$title: $e")
            }
        }
        // Comparing with an empty list makes the assertion message print every failed entry with
        // its exception.
        assertEquals(emptyList<String>(), failed)
    }

    /** Security's Status tab lists the demo's zones, all Ready once their states come (a closed one says so): each one's dot is green. */
    private fun readyDotsAreGreen(screen: Activity) {
        Screens.tap(screen.findViewById<View>(R.id.bottomNavigation).findViewById(R.id.action_status))
        // rows() looks the list up again on every call: with no shown list holding a status text
        // it yields an empty list, so the wait below keeps polling.
        fun rows() = (Screens.shown(screen.window.decorView) { it is RecyclerView && it.findViewById<View>(R.id.statusTextView) != null } as RecyclerView?)
            ?.let { list -> (0 until list.childCount).map(list::getChildAt) }.orEmpty()
        // States arrive later than the rows, so the check waits until at least one row's status
        // text is filled.
        assertTrue(Screens.waitFor { rows().any { it.findViewById<TextView>(R.id.statusTextView).text.isNotEmpty() } })
        Screens.waitFor(1_000) { false }
        Screens.capture(screen, "dev-security-status")
        for (dot in rows().map { it.findViewById<View>(R.id.iconImageView) }) {
            // The dot is drawn into its own bitmap and only its centre pixel is sampled.
            val pixel = Bitmap.createBitmap(dot.width, dot.height, Bitmap.Config.ARGB_8888).also { dot.draw(Canvas(it)) }.getPixel(dot.width / 2, dot.height / 2)
            // Hue 80 to 160 degrees counts as green: pure green 0xFF00FF00 has hue 120 and passes,
            // pure red has hue 0 and fails.
            assertTrue("Ready's dot is #${Integer.toHexString(pixel)}", FloatArray(3).also { Color.colorToHSV(pixel, it) }[0] in 80f..160f)
        }
    }

    /** Trouble lists none of the Ready zones; All, with its word beside the four others, lists every zone again. */
    private fun allListsEverySensorAgain(screen: Activity) {
        val list = Screens.shown(screen.window.decorView) { it is RecyclerView && it.findViewById<View>(R.id.statusTextView) != null } as RecyclerView
        // The full count is taken before filtering, so All can be checked against it.
        val every = list.adapter!!.itemCount
        Screens.tap(screen.findViewById(R.id.troubleTextView))
        // All zones are Ready, so the Trouble filter must empty the list.
        assertTrue("Trouble lists none", Screens.waitFor { list.adapter!!.itemCount == 0 })
        val all = screen.findViewById<View>(R.id.allFilterContainer)
        Screens.tap(all)
        assertTrue("All lists every zone again", Screens.waitFor { list.adapter!!.itemCount == every })
        // Inside the All container the only visible text must be the word All.
        assertEquals(listOf("All"), Screens.visibleTexts(all))
        Screens.capture(screen, "dev-security-status-all")
    }
}
