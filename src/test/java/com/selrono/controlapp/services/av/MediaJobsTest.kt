package com.selrono.controlapp.services.av

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.av.media.MediaLibraryFragment
import com.selrono.controlapp.utilities.MediaLibraryPathMap
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The media server screen of the demo home (its media library). */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {

    /** The media server's library menus lead from Artists to an artist's albums. */
    @Test
    fun mediaLibraryBrowsesArtistsToAlbums() {
        val launch = AvDemo.start()
        val media = AvDemo.open(launch, "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO", "Master Bedroom")
        browse(media.findViewById(R.id.media_anchor), "Artists", "The Demo Band", "First Light")
        Screens.capture(media, "media-library")
    }

    /** A track picked in a playlist plays in the room; the screen's now playing shows it. */
    @Test
    fun mediaLibraryPlaysATrackOfAPlaylist() {
        val launch = AvDemo.start()
        val media = AvDemo.open(launch, "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO", "Master Bedroom")
        browse(media.findViewById(R.id.media_anchor), "Playlists", "Dinner Party", "Late Set")
        AvDemo.clickText(media.findViewById(R.id.media_anchor), "Late Set")
        val nowPlaying = media.findViewById<View>(R.id.now_playing_anchor)
        assertTrue("now playing: " + Screens.visibleTexts(nowPlaying), Screens.waitFor {
            Screens.visibleTexts(nowPlaying).containsAll(listOf("Late Set", "Blue Trio"))
        })
        Screens.capture(media, "media-library-playing")
    }

    /** Leaving the library screen leaves none of its menus' paths behind in the shared path map. */
    @Test
    fun leavingTheLibraryReleasesItsPaths() {
        val launch = AvDemo.start()
        val media = AvDemo.open(launch, "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO", "Master Bedroom")
        browse(media.findViewById(R.id.media_anchor), "Artists", "The Demo Band")
        val keys = fragments(media.supportFragmentManager).filterIsInstance<MediaLibraryFragment>().map { it.requireArguments().getString("uuid_for_instance") }
        assertTrue(keys.isNotEmpty() && keys.all { it in MediaLibraryPathMap.mediaPathMap })
        Demo.back(media)
        assertTrue(keys.none { it in MediaLibraryPathMap.mediaPathMap })
    }

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** Clicks each menu in turn, waiting for the next one to be listed. */
    private fun browse(root: View, vararg menus: String) {
        for (i in 0 until menus.size - 1) {
            assertTrue(menus[i], Screens.waitFor { listed(root, menus[i]) })
            AvDemo.clickText(root, menus[i])
            assertTrue(menus[i + 1] + " in " + Screens.visibleTexts(root), Screens.waitFor { listed(root, menus[i + 1]) })
        }
    }

    /** Whether [text] is listed, the menu's list scrolled down to it as a finger scrolls it. */
    private fun listed(root: View, text: String): Boolean = AvDemo.text(root, text) != null ||
        (Screens.shown(root) { it is RecyclerView } as RecyclerView?)?.let { list -> Screens.scrollTo(list) { AvDemo.text(it, text) != null } } != null
}
