/*
 * Starts the demo home, switches on AV sources from room tiles, opens now playing through the home
 * screen's activity feed, and acts on its rows: power, transports, mute, distribution and volume.
 * The shared helper nowPlaying does this setup and waits for exactly two rows. row scrolls a list
 * to the first row whose visible text contains a string. Results are checked through
 * AvDemo.playing, the messages in DemoServices.sent and Savant.states.volumeValues. A
 * Screens.waitFor whose condition is always false is used only to let time pass before the next
 * step.
 */
package com.selrono.controlapp.nowplaying

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.av.AvDemo
import com.selrono.controlapp.nowplaying.volume.view.VolumeControlFragment
import com.selrono.core.data.room.Room
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home's now playing screen, opened from the home's activity feed. */
@RunWith(RobolectricTestRunner::class)
class NowPlayingJobsTest {

    /**
     * Demo home: the [room]'s [serviceId] tile (the Living Room's TV) turns it on beside the Kitchen's music; the home
     * toolbar's centre opens the home's screen, whose activity feed tells what plays; tapped, it opens now playing for the home.
     */
    private fun nowPlaying(room: String = "Living Room", serviceId: String = "SVC_AV_TV", kitchen: String? = null): Pair<NowPlayingActivity, RecyclerView> {
        // Every later step starts from this demo home screen.
        val home = Demo.startHome()
        // When kitchen names a service, that Kitchen tile is tapped first, and the service screen
        // it opens is backed out of, just as for the main tile below.
        kitchen?.let { Screens.tap(HomeScreens.roomRowTile(home, "Kitchen", it)); Demo.back(Demo.open(home, ServiceActivity::class.java)) }
        Screens.tap(HomeScreens.roomRowTile(home, room, serviceId))
        // Backing out of the ServiceActivity the tile opened returns to the home screen, so its
        // toolbar can be tapped.
        Demo.back(Demo.open(home, ServiceActivity::class.java))
        // The source must be playing before the feed is read, or the feed would not list it.
        assertTrue(Screens.waitFor { AvDemo.playing(room, serviceId) })
        Screens.tap(home.findViewById<SavantToolbar>(R.id.tool_bar).centerIcon)
        var feed: View? = null
        // The feed is stored only once it is shown, and the wait succeeds only after the
        // assignment.
        assertTrue("activity feed", Screens.waitFor { home.findViewById<View>(R.id.activity_feed)?.takeIf { it.isShown }?.also { feed = it } != null })
        Screens.capture(home, "now-playing-feed")
        // feed is non-null here, because the assertion above passes only after it was set.
        Screens.tap(feed!!)
        val screen = Demo.open(home, NowPlayingActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // Two rows are expected: the chosen room's source and the Kitchen's music. With kitchen =
        // "SVC_AV_CD" the CD takes the music's place, so there are still two.
        assertTrue("rows", Screens.waitFor { list.adapter?.itemCount == 2 })
        Screens.capture(screen, "now-playing-start")
        // The condition never holds, so this only waits out the 500 limit before the caller acts.
        Screens.waitFor(500) { false }
        return screen to list
    }

    /**
     * scrollTo gives null when no row matches; this becomes an AssertionError that names the
     * missing text.
     */
    private fun row(list: RecyclerView, text: String): View =
        Screens.scrollTo(list) { v -> Screens.visibleTexts(v).any { it.contains(text) } } ?: throw AssertionError("no row shows $text")

    /** Now playing lists every source playing; a row's power button turns that source off. */
    @Test
    fun nowPlayingListsSourcesAndPowersOneOff() {
        val (screen, list) = nowPlaying()
        Screens.capture(screen, "now-playing")
        // getLocationInWindow fills [x, y], and [1] is the list's top in the window.
        val top = IntArray(2).also { list.getLocationInWindow(it) }[1]
        // The list's top plus its height must reach the root's bottom: with a root of 800 and a
        // top of 120, the list must be 680 high.
        assertEquals("the list fills the screen below the header", list.rootView.height, top + list.height)
        // ivNowPlayingIcon is taken as the row's power button.
        Screens.tap(row(list, "Living Room").findViewById<View>(R.id.ivNowPlayingIcon))
        assertTrue("TV off", Screens.waitFor { !AvDemo.playing("Living Room", "SVC_AV_TV") })
        // With the TV off, its row drops out and only the Kitchen's music is left.
        assertTrue(Screens.waitFor { list.adapter?.itemCount == 1 })
    }

    /** A row's transports stand in one line; Pause in the Master Bedroom DVD's row sends Pause to that DVD. */
    @Test
    fun rowTransportsStandInALineAndPauseTheirSource() {
        val (screen, list) = nowPlaying("Master Bedroom", "SVC_AV_DVD")
        val transports = row(list, "Master Bedroom").findViewById<ViewGroup>(R.id.transportsContainer)
        // Every child of transportsContainer is cast to ImageButton, so a child of any other type
        // fails the test.
        val buttons = (0 until transports.childCount).map { transports.getChildAt(it) as ImageButton }
        // An equal top for all buttons means they share one line, and a non-zero width means each
        // was laid out.
        assertTrue("one line", buttons.size > 1 && buttons.all { it.top == buttons[0].top && it.width > 0 })
        Screens.capture(screen, "now-playing-transports")
        // The Pause button is found by the drawable resource it was created from, and single()
        // requires exactly one such button.
        Screens.tap(buttons.single { shadowOf(it.drawable).createdFromResId == R.drawable.ic_av_transport_pause_48 })
        // Only the start of the sent message is compared; it names the Master Bedroom DVD player
        // and the Pause command.
        assertTrue("Pause sent", Screens.waitFor { DemoServices.sent().any { it.startsWith("Sending Message: Service Request: Master Bedroom-DVD Player-DVD_player-1-SVC_AV_DVD-Pause\n") } })
    }

    /** The Kitchen's CD, played in place of its music, tells its track and its disc. */
    @Test
    fun cdRowTellsTrackAndDisc() {
        // The CD tile is tapped in the Kitchen before the Living Room's TV, so the Kitchen row
        // shows the CD.
        val (screen, list) = nowPlaying(kitchen = "SVC_AV_CD")
        val texts = Screens.visibleTexts(row(list, "Kitchen"))
        assertTrue(texts.toString(), texts.contains("Track 1 - Disc 1"))
        Screens.capture(screen, "now-playing-cd")
    }

    /** Distribution from now playing sends the Kitchen's music to the Living Room too. */
    @Test
    fun distributionSendsMusicToAnotherRoom() {
        val (screen, list) = nowPlaying()
        // roomsContainer on the Kitchen row opens the DistributionFragment.
        Screens.tap(row(list, "Kitchen").findViewById<View>(R.id.roomsContainer))
        Screens.waitFor(1_000) { false }
        // single() requires exactly one DistributionFragment on the screen.
        val rooms = screen.supportFragmentManager.fragments.filterIsInstance<DistributionFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)
        // More than one child means the room rows have been bound.
        assertTrue(Screens.waitFor { rooms.childCount > 1 })
        Screens.capture(screen, "distribution")
        // Tapping Backyard's row adds that room to the music.
        Screens.tap(row(rooms, "Backyard"))
        assertTrue("music in Backyard", Screens.waitFor { AvDemo.playing("Backyard", "SVC_AV_SAVANTMUSIC") })
    }

    /** A row's mute button mutes that room; pressed again it unmutes it. */
    @Test
    fun muteButtonMutesTheRoom() {
        val (screen, list) = nowPlaying()
        val living = Room("Living Room")
        // The room starts unmuted, so the tap's effect can be seen.
        assertFalse(Savant.states.volumeValues.getMuteStatus(living))
        // btnLeft, found shown within the Living Room row, is taken as its mute button.
        Screens.tap(DemoServices.shown<View>(row(list, "Living Room"), com.selrono.controlapp.pro.R.id.btnLeft)!!)
        assertTrue("muted", Screens.waitFor { Savant.states.volumeValues.getMuteStatus(living) })
        // The Kitchen stays unmuted, which shows that mute acts on one room only.
        assertFalse(Savant.states.volumeValues.getMuteStatus(Room("Kitchen")))
        Screens.capture(screen, "now-playing-muted")
        // A second tap on the same button is expected to undo the mute.
        Screens.tap(DemoServices.shown<View>(row(list, "Living Room"), com.selrono.controlapp.pro.R.id.btnLeft)!!)
        assertTrue("unmuted", Screens.waitFor { !Savant.states.volumeValues.getMuteStatus(living) })
    }

    /**
     * After the Living Room's Blu-ray screen was used, the volume screen of the Kitchen's music, sent to the Backyard
     * too, turns the Backyard off and keeps listing the Kitchen, whose bar and Off act on the Kitchen.
     */
    @Test
    fun volumeScreenKeepsTheMusicsOtherRoom() {
        // The Living Room's SVC_AV_ENHANCEDDVD source is the Blu-ray; it must still be playing at
        // the end.
        val (screen, list) = nowPlaying("Living Room", "SVC_AV_ENHANCEDDVD")
        Screens.tap(row(list, "Kitchen").findViewById<View>(R.id.roomsContainer))
        Screens.waitFor(1_000) { false }
        val rooms = screen.supportFragmentManager.fragments.filterIsInstance<DistributionFragment>().single().requireView()
        assertTrue(Screens.waitFor { rooms.findViewById<RecyclerView>(R.id.recycler_view).childCount > 1 })
        Screens.tap(row(rooms.findViewById(R.id.recycler_view), "Backyard"))
        assertTrue("music in Backyard", Screens.waitFor { AvDemo.playing("Backyard", "SVC_AV_SAVANTMUSIC") })
        // The positive button closes the distribution page once Backyard plays.
        Screens.tap(rooms.findViewById(com.selrono.controlapp.pro.R.id.positive_button))
        Screens.waitFor(1_000) { false }
        // This time the Kitchen's roomsContainer is expected to lead to a VolumeControlFragment,
        // which the next lines look for.
        Screens.tap(row(screen.findViewById(R.id.recycler_view), "Kitchen").findViewById<View>(R.id.roomsContainer))
        Screens.waitFor(1_000) { false }
        val volume = screen.supportFragmentManager.fragments.filterIsInstance<VolumeControlFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)
        // Two children: the Kitchen and the Backyard.
        assertTrue(Screens.waitFor { volume.childCount == 2 })
        Screens.capture(screen, "volume-rooms")
        // btnRight in a volume row is taken as that room's Off.
        Screens.tap(row(volume, "Backyard").findViewById(com.selrono.controlapp.pro.R.id.btnRight))
        assertTrue("Backyard off", Screens.waitFor { !AvDemo.playing("Backyard", "SVC_AV_SAVANTMUSIC") })
        // Turning the Backyard off must leave the Kitchen's music playing.
        assertTrue("Kitchen still plays", AvDemo.playing("Kitchen", "SVC_AV_SAVANTMUSIC"))
        Screens.waitFor(1_000) { false }
        // The first visible text of each remaining row must leave only the Kitchen.
        assertEquals(listOf("Kitchen"), (0 until volume.childCount).map { Screens.visibleTexts(volume.getChildAt(it)).first() })
        Screens.capture(screen, "volume-rooms-after-off")
        // The Kitchen's bar is dragged, and the volume state is then expected to read 10.
        Screens.drag(row(volume, "Kitchen").findViewById(R.id.seek_bar), 20)
        assertTrue("Kitchen volume", Screens.waitFor { Savant.states.volumeValues.getVolume(Room("Kitchen")) == 10 })
        Screens.tap(row(volume, "Kitchen").findViewById(com.selrono.controlapp.pro.R.id.btnRight))
        // Off in the Kitchen row turns off the music there.
        assertTrue("Kitchen off", Screens.waitFor { !AvDemo.playing("Kitchen", "SVC_AV_SAVANTMUSIC") })
        assertTrue("Living Room's Blu-ray plays on", AvDemo.playing("Living Room", "SVC_AV_ENHANCEDDVD"))
    }
}
