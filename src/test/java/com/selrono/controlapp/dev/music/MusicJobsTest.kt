package com.selrono.controlapp.dev.music

import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.av.AvDemo
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The music service of the demo home, opened from the Kitchen's music tile. */
@RunWith(RobolectricTestRunner::class)
class MusicJobsTest {

    /** Job 48: the music service opens on its Home and Search tabs, with the Kitchen's song playing. */
    @Test
    fun musicServiceShowsItsTabsAndTheSongPlaying() {
        val launch = AvDemo.start()
        val music = AvDemo.openSliding(launch, "SVC_AV_SAVANTMUSIC", "Kitchen")
        val root = music.window.decorView
        assertTrue("tabs", Screens.waitFor { AvDemo.text(root, "Home") != null && AvDemo.text(root, "Search") != null })
        assertTrue("now playing", Screens.waitFor { AvDemo.text(root, "Morning Light") != null && AvDemo.text(root, "The Demo Band") != null })
        Screens.capture(music, "music-home")
    }
}
