package com.selrono.controlapp.dev.music

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.evrino.mvi.views.MviListViewHolder
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dev.music.model.TransportAction
import com.selrono.controlapp.dev.music.queue.MusicQueueFragment
import com.selrono.controlapp.dev.music.search.MusicSearchFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertEquals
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
        Screens.tap(view!!)
    }

    /**
     * The music service opens on its Home tab, with the Kitchen's song playing in the bar above the tabs; the bar
     * opens now playing with the song's times, Close puts it back; Home's Recently Played lists the recent albums, and
     * the Search tab finds an album by its title.
     */
    @Test
    fun musicHomeRecentlyPlayedAndSearch() {
        val home = Demo.startHome()
        Screens.tap(HomeScreens.dockTile(HomeScreens.openRoom(home, "Kitchen"), "SVC_AV_SAVANTMUSIC"))
        val music = Demo.open(home, BaseFragmentSlidingActivity::class.java)
        assertTrue("tabs", Screens.waitFor { DemoServices.find(music, "Home") != null && DemoServices.find(music, "Search") != null })
        assertTrue("now playing", Screens.waitFor { DemoServices.find(music, "Morning Light") != null && DemoServices.find(music, "The Demo Band") != null })
        assertTrue("home", Screens.waitFor { DemoServices.find(music, "Recently Played") != null })
        Screens.capture(music, "music-home")

        val times = music.findViewById<TextView>(R.id.elapsedTimeTextView)
        fun onScreen(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1].let { it >= 0 && it + view.height <= 800 }
        Screens.tap(music.findViewById(R.id.headerCollapsedContainer))
        assertTrue("song times", Screens.waitFor { times.text.toString() == "0:42 - 3:00" && onScreen(times) })
        assertTrue(Screens.capture(music, "music-now-playing").contains("0:42 - 3:00"))
        Screens.tap(music.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).leftText)
        assertTrue("now playing closed", Screens.waitFor { !onScreen(times) })
        Screens.capture(music, "music-now-playing-closed")
        // the collapsed bar hides the song's page that lies under it, so only its own song and artist show there
        assertEquals(255, (music.findViewById<View>(R.id.headerCollapsedContainer).background as? ColorDrawable)?.alpha)

        tap(music, "Recently Played")
        assertTrue("recent albums", Screens.waitFor { DemoServices.find(music, "First Light") != null && DemoServices.find(music, "Late Set") != null })
        Screens.capture(music, "music-recently-played")
        val second = DemoServices.find(music, "Late Set")!!
        assertEquals("the second album's title whole", second.height, Rect().also { second.getGlobalVisibleRect(it) }.height())
        tap(music, "First Light")
        assertTrue("album's tracks", Screens.waitFor { DemoServices.find(music, "Open Road") != null })
        Screens.capture(music, "music-album")

        tap(music, "Search")
        var query: EditText? = null
        assertTrue(Screens.waitFor { music.findViewById<EditText>(R.id.queryEditText)?.takeIf { it.isShown }?.also { query = it } != null })
        query!!.setText("Late")
        val search = fragments(music.supportFragmentManager).filterIsInstance<MusicSearchFragment>().single().requireView()
        assertTrue("found", Screens.waitFor { DemoServices.find(music, "Late Set") != null && Screens.visibleTexts(search).containsAll(listOf("Late Set", "Blue Trio")) })
        Screens.capture(music, "music-search")
    }

    /**
     * Now playing's Queue shows the queue, which lists its songs (the Spotify Connect pieces hidden, as the demo
     * plays from its library); a tap on one plays it, a drag on a song's handle moves it.
     */
    @Test
    fun queueListsItsSongsAndPlaysOne() {
        val home = Demo.startHome()
        Screens.tap(HomeScreens.dockTile(HomeScreens.openRoom(home, "Kitchen"), "SVC_AV_SAVANTMUSIC"))
        val music = Demo.open(home, BaseFragmentSlidingActivity::class.java)
        assertTrue("now playing", Screens.waitFor { DemoServices.find(music, "Morning Light") != null })
        Screens.tap(music.findViewById(R.id.headerCollapsedContainer))
        assertTrue(Screens.waitFor { DemoServices.find(music, "Queue") != null })
        tap(music, "Queue")
        val queue = fragments(music.supportFragmentManager).filterIsInstance<MusicQueueFragment>().single().requireView()
        assertTrue("songs", Screens.waitFor { Screens.visibleTexts(queue).containsAll(listOf("Morning Light", "Open Road")) })
        Screens.capture(music, "music-queue")
        assertTrue("no Spotify Connect pieces", !queue.findViewById<View>(R.id.spotifyConnectImageView).isShown
            && Screens.visibleTexts(queue).none { it in listOf("End Session", "Get Spotify free", "Learn more") })
        var song: View? = DemoServices.findText(queue, "Open Road")
        while (song != null && !song.hasOnClickListeners()) song = song.parent as? View
        Screens.tap(song!!)
        assertTrue("Open Road played", Screens.waitFor { DemoServices.sent().any { it.contains("queue-2") && it.contains("play") } })

        fun row(song: String) = generateSequence(Screens.shown(queue) { it.id == R.id.titleTextView && (it as TextView).text.toString() == song }) { it.parent as? View }.first { it.id == R.id.swipeMenu }
        // a drag down on Morning Light's handle, by one and a half rows, moves it below Open Road, and the move is sent
        Screens.swipe(row("Morning Light").findViewById(R.id.dragContainer), 0, row("Morning Light").height * 3 / 2)
        assertTrue("move sent", Screens.waitFor { DemoServices.sent().any { it.contains("move") && it.contains("queue-1") } })
        assertEquals(listOf("Open Road", "Morning Light"), Screens.visibleTexts(queue).filter { it == "Open Road" || it == "Morning Light" })
        Screens.capture(music, "music-queue-moved")

        // a closed row shows its song alone: its front covers Remove and More, which a swipe to the left uncovers
        val row = row("Open Road")
        val list = generateSequence(row) { it.parent as? View }.first { it is RecyclerView } as RecyclerView
        val songs = list.adapter!!.itemCount
        val front = row.findViewById<View>(R.id.container)
        val options = listOf(R.id.removeButton, R.id.moreButton).map { row.findViewById<TextView>(it) }
        fun covered(v: View) = Rect().also { front.getGlobalVisibleRect(it) }.contains(Rect().also { v.getGlobalVisibleRect(it) })
        assertTrue("closed", (front.background as? ColorDrawable)?.alpha == 255 && options.all { it.parent != front && covered(it) })
        Screens.swipe(front, -240)
        assertTrue("swiped open", Screens.waitFor { options.none(::covered) })
        Screens.capture(music, "music-queue-row-open")
        Screens.tap(options[0])
        assertTrue("Open Road removed", Screens.waitFor { list.adapter!!.itemCount == songs - 1 && "Open Road" !in Screens.visibleTexts(list) })
    }

    /** Now playing offers the song's transports (play/pause, previous, next); Next is sent to the music player. */
    @Test
    fun nowPlayingTransportsSendNext() {
        val home = Demo.startHome()
        Screens.tap(HomeScreens.dockTile(HomeScreens.openRoom(home, "Kitchen"), "SVC_AV_SAVANTMUSIC"))
        val music = Demo.open(home, BaseFragmentSlidingActivity::class.java)
        assertTrue("now playing", Screens.waitFor { DemoServices.find(music, "Morning Light") != null })
        Screens.tap(music.findViewById(R.id.headerCollapsedContainer))
        val transports = music.findViewById<RecyclerView>(R.id.transportSetActionsRecyclerView)
        fun shown() = (0 until transports.childCount).map { transports.getChildViewHolder(transports.getChildAt(it)) as MviListViewHolder<*> }
        assertTrue("transports shown", Screens.waitFor {
            shown().mapNotNull { it.boundItem }.containsAll(listOf(TransportAction.PLAY_PAUSE, TransportAction.PREVIOUS, TransportAction.NEXT))
        })
        Screens.capture(music, "music-transports")
        Screens.tap(shown().first { it.boundItem == TransportAction.NEXT }.itemView)
        assertTrue("Next sent", Screens.waitFor { DemoServices.sent().any { it.contains("Music Server-Music_player") && it.contains("SkipUp") } })
    }

    /** The fragments shown on a screen, nested ones included. */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
}
