package com.selrono.controlapp.dev.music

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dev.music.search.MusicSearchFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The music service of the demo home, opened from the Kitchen's music tile. */
@RunWith(RobolectricTestRunner::class)
class MusicJobsTest {

    /** Taps the shown [text] on [screen] (its nearest clickable view). */
    private fun tap(screen: Activity, text: String) {
        var view: View? = DemoServices.find(screen, text)
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    /**
     * Job 48: the music service opens on its Home tab, with the Kitchen's song playing; Home's Recently Played lists
     * the recent albums, and a search for a title finds its album.
     */
    @Test
    fun musicHomeRecentlyPlayedAndSearch() {
        val home = Demo.startHome()
        HomeScreens.dockTile(HomeScreens.openRoom(home, "Kitchen"), "SVC_AV_SAVANTMUSIC").performClick()
        val music = Demo.open(home, BaseFragmentSlidingActivity::class.java)
        assertTrue("tabs", Screens.waitFor { DemoServices.find(music, "Home") != null && DemoServices.find(music, "Search") != null })
        assertTrue("now playing", Screens.waitFor { DemoServices.find(music, "Morning Light") != null && DemoServices.find(music, "The Demo Band") != null })
        assertTrue("home", Screens.waitFor { DemoServices.find(music, "Recently Played") != null })
        Screens.capture(music, "music-home")

        tap(music, "Recently Played")
        assertTrue("recent albums", Screens.waitFor { DemoServices.find(music, "First Light") != null && DemoServices.find(music, "Late Set") != null })
        Screens.capture(music, "music-recently-played")

        tap(music, "Search")
        var query: EditText? = null
        assertTrue(Screens.waitFor { music.findViewById<EditText>(R.id.queryEditText)?.takeIf { it.isShown }?.also { query = it } != null })
        query!!.setText("Late")
        fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        val search = fragments(music.supportFragmentManager).filterIsInstance<MusicSearchFragment>().single().requireView()
        assertTrue("found", Screens.waitFor { DemoServices.find(music, "Late Set") != null && Screens.visibleTexts(search).containsAll(listOf("Late Set", "Blue Trio")) })
        Screens.capture(music, "music-search")
    }
}
