package com.selrono.controlapp.services.entry

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.security.Part6Demo
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EntryVideoHistoryJobTest {

    @After
    fun close() = Part6Demo.close()

    /** Job 40: the entry screen's history icon lists the door station's clips; a clip opens its player. */
    @Test
    fun historyListsTheClipsAndPlaysOne() {
        val screen = Part6Demo.openService(Part6Demo.start(), "SVC_ENV_ENTRY", EntryActivity::class.java)
        assertTrue(Part6Demo.shows(screen, "Entry talk"))
        Part6Demo.view<View>(screen, R.id.rightButton).performClick()
        assertTrue(Part6Demo.shows(screen, "Video history"))
        assertTrue(Part6Demo.shows(screen, "Ring detected."))
        val texts = Screens.visibleTexts(screen.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Motion detected.", "Button press detected.")))
        Screens.capture(screen, "job40-entry-history")

        val first = Part6Demo.view<RecyclerView>(screen, R.id.recycler_view).getChildAt(0)
        first.performClick()
        assertTrue(Part6Demo.shows(screen, "Video playback"))
        assertTrue(Screens.visibleTexts(screen.window.decorView).contains("May 01, 5:30 PM"))
        Screens.capture(screen, "job40-entry-clip-player")
    }
}
