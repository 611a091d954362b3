package com.selrono.controlapp.services.av

import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The media server screen of the demo home (its media library). */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {

    /** Job 46: the media server's library menus lead from Artists to an artist's albums. */
    @Test
    fun mediaLibraryBrowsesArtistsToAlbums() {
        val launch = AvDemo.start()
        val media = AvDemo.open(launch, "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO", "Master Bedroom")
        browse(media.findViewById(R.id.media_anchor), "Artists", "The Demo Band", "First Light")
        Screens.capture(media, "media-library")
    }

    /** Clicks each menu in turn, waiting for the next one to be listed. */
    private fun browse(root: View, vararg menus: String) {
        for (i in 0 until menus.size - 1) {
            assertTrue(menus[i], Screens.waitFor { AvDemo.text(root, menus[i]) != null })
            AvDemo.clickText(root, menus[i])
            assertTrue(menus[i + 1] + " in " + Screens.visibleTexts(root), Screens.waitFor { AvDemo.text(root, menus[i + 1]) != null })
        }
    }
}
