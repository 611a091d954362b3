package com.selrono.controlapp.services.entry

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dev.ring.RingCallFragment
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.launch.CloudSignInTest
import com.selrono.controlapp.services.security.DeviceDemo
import com.selrono.controlapp.view.listitems.MultiIconListItemView
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubs.cloud.CloudStandIn
import stubs.controller.HomeController
import stubs.host.PermissionDialog
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class EntryVideoHistoryJobTest {

    @After
    fun close() = DeviceDemo.close()

    /** LaunchActivity > Phone Demo > the entry screen > its history icon: the door station's clips. */
    private fun history(): Activity {
        val screen = DeviceDemo.openService(DeviceDemo.start(), "SVC_ENV_ENTRY", EntryActivity::class.java)
        assertTrue(shows(screen, "Talk"))
        Screens.tap(historyIcon(screen))
        assertTrue(shows(screen, "Video history"))
        assertTrue(shows(screen, "Ring detected."))
        return screen
    }

    private fun shows(screen: Activity, text: String) = Screens.waitFor { Screens.visibleTexts(screen.window.decorView).contains(text) }

    /** The history icon of the entry screen's call view (a Ring doorbell's live view shows it once its video plays). */
    private fun historyIcon(screen: Activity): View {
        var history: View? = null
        assertTrue(Screens.waitFor(15_000) {
            ((screen as FragmentActivity).supportFragmentManager.fragments.lastOrNull { it is RingCallFragment || it is EntryCallFragment })
                ?.view?.findViewById<View>(R.id.rightButton)?.takeIf { it.isShown }?.also { history = it } != null })
        return history!!
    }

    /** The shown fragment of [type] on [screen]. */
    private fun <F : Fragment> shown(screen: Activity, type: Class<F>): F {
        var found: F? = null
        assertTrue(Screens.waitFor {
            found = (screen as FragmentActivity).supportFragmentManager.fragments.filterIsInstance(type).lastOrNull { it.view?.isShown == true }
            found != null })
        return found!!
    }

    private fun <V : View> viewIn(screen: Activity, type: Class<out Fragment>, id: Int): V = shown(screen, type).requireView().findViewById(id)

    private fun row(screen: Activity, label: String): View {
        val list = viewIn<RecyclerView>(screen, EntryVideoHistoryFragment::class.java, R.id.recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { Screens.visibleTexts(it).contains(label) }
    }

    /** The player's share dialog, once shown, after a tap on its Download button. */
    private fun tapDownload(): Dialog {
        var download: View? = null
        assertTrue(Screens.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
            ?.let { d -> DeviceDemo.find(d) { it is TextView && it.text == "Save to phone" } }?.also { download = it } != null })
        Screens.tap(download!!)
        return ShadowDialog.getLatestDialog()
    }

    /** The clips the platform's download service was asked for: (id, address, file to write). */
    private fun downloads(screen: Activity): List<Triple<Long, String, String>> =
        screen.getSystemService(DownloadManager::class.java).query(DownloadManager.Query()).use { c ->
            generateSequence { if (c.moveToNext()) Triple(c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)),
                c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)), c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))) else null }.toList()
        }

    /** The stream of the next share chooser [screen] started. */
    private fun sharedStream(screen: Activity): Uri? {
        var shared: Intent? = null
        assertTrue(Screens.waitFor { generateSequence { shadowOf(screen).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }?.also { shared = it } != null })
        val send = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "video/mp4", send.action to send.type)
        return send.getParcelableExtra(Intent.EXTRA_STREAM)
    }

    /** The history icon lists the door station's clips; a clip opens its player. */
    @Test
    fun historyListsTheClipsAndPlaysOne() {
        val screen = history()
        val texts = Screens.visibleTexts(screen.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Motion detected.", "Button press detected.")))
        Screens.capture(screen, "entry-history")

        Screens.tap(row(screen, "Ring detected."))
        assertTrue(shows(screen, "Video playback"))
        // the clip's name and date lie on screen with the player, and its delete and share buttons show what they do
        val player = shown(screen, EntryVideoPlayerFragment::class.java).requireView()
        assertEquals(listOf("Doorbell rang", "May 01, 5:30 PM"), listOf(R.id.videoClipName, R.id.videoClipDate).map { player.findViewById<TextView>(it)
            .takeIf { v -> Rect().let { r -> v.getGlobalVisibleRect(r) && r.height() == v.height } }?.text.toString() })
        assertTrue(listOf(R.id.deleteVideo, R.id.shareVideo).all { player.findViewById<ImageButton>(it).drawable != null })
        Screens.capture(screen, "entry-clip-player")
    }

    /** A clip of [camera] (the door station's, unless given) at the cloud stand-in: [event] at [start] (an ISO time). */
    private fun clip(id: String, event: String, start: String, camera: String = "Door Station.Entry") = mutableMapOf<String, Any>("clipId" to id,
        "localEventId" to event, "cameraId" to camera, "clipSize" to 1024, "thumbUrl" to "",
        "viewUrl" to "https://video.example.invalid/$id-view.mp4", "downloadUrl" to "https://video.example.invalid/$id.mp4",
        "startTime" to start, "endTime" to start.replace(":00Z", ":20Z"), "expireTime" to "2099-01-01T00:00:00Z", "protected" to false)

    /**
     * Landing > cloud sign-in as sam (made the home's admin: the history is offered to admins) > the door station (a
     * linked Ring doorbell's live view, or with [ring] false the station's own call screen) > its history icon, with
     * [clips] at the cloud stand-in; [test] runs on that screen, and (on the station's own screen) may [reopen] it: Back
     * to the home, the door station opened again and its history icon tapped.
     */
    private fun onCloudHistory(vararg clips: Map<String, Any>, ring: Boolean = true, test: (screen: Activity, reopen: () -> Activity) -> Unit) {
        val cloud = CloudStandIn.startForSetting()
        val data = File.createTempFile("home", ".json").apply { writeText(File("stubs/server/stubs/controller/home.json").readText()
            .replace(Regex("(\"user\": \"sam\".*?\"admin\": )false"), "$1true")) }
        val controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0; restPort = 0; homeData = data })
        try {
            var home: HomeActivity? = null
            val screen = if (ring) DeviceDemo.openCloudEntry(cloud, controller) { it.clips.addAll(clips) }.also { PermissionDialog.allow(it) } else { // the live view asks for the microphone
                CloudSignInTest.addStandInHome(cloud, controller).clips.addAll(clips)
                home = CloudSignInTest.homeAfterFirstConnect(CloudSignInTest.openCloudHome(Demo.launch()))
                DeviceDemo.openService(home, "SVC_ENV_ENTRY", EntryActivity::class.java)
            }
            Screens.tap(historyIcon(screen))
            test(screen) {
                Demo.back(screen)
                DeviceDemo.openService(home!!, "SVC_ENV_ENTRY", EntryActivity::class.java).also { Screens.tap(historyIcon(it)) }
            }
        } finally {
            DeviceDemo.close()
            com.selrono.Savant.control.disconnect()
            controller.close()
            cloud.stop()
        }
    }

    /**
     * On a cloud home (the Ring doorbell's history): the share icon of a cloud clip's player downloads it. The
     * platform's download service is asked for the clip's download address into Downloads/Savant; once it has written
     * the file and reports it done, the file goes to the share chooser. A second download shares the file on disk.
     */
    @Test
    fun downloadACloudClipAndShareIt() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(20_000, 0) } // the platform player decodes the clip
        // as on a device, the public Downloads folder lies in the shared storage (the file provider's "external" root)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        onCloudHistory(clip("clip-9", "EntryRing", "2024-05-02T08:00:00Z", DeviceDemo.PORCH)) { screen, _ ->
            assertTrue(shows(screen, "Ring detected."))
            Screens.tap(row(screen, "Ring detected."))
            assertTrue(shows(screen, "Video playback"))
            assertTrue(Screens.waitFor { !viewIn<View>(screen, EntryVideoPlayerFragment::class.java, R.id.expiry_warning).isShown }) // a Ring clip: no expiry warning

            Screens.tap(viewIn(screen, EntryVideoPlayerFragment::class.java, R.id.rightButton)) // share
            val dialog = tapDownload()
            PermissionDialog.allow(screen) // storage, to save the clip
            val (id, address, destination) = downloads(screen).single()
            assertEquals("https://video.example.invalid/clip-9.mp4", address)
            val file = File(Uri.parse(destination).path!!)
            assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Savant/Entry-clip-9.mp4").canonicalFile, file.canonicalFile)
            // the download service writes the clip and reports it complete
            file.parentFile!!.mkdirs()
            file.writeBytes(ByteArray(1024))
            screen.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            val stream = sharedStream(screen)
            assertEquals("content://com.selrono.controlapp.pro.fileprovider/external/Download/Savant/Entry-clip-9.mp4", stream.toString())
            assertFalse(dialog.isShowing)

            Screens.tap(viewIn(screen, EntryVideoPlayerFragment::class.java, R.id.rightButton))
            tapDownload()
            assertEquals(stream, sharedStream(screen))
            assertEquals("This clip is already saved.", ShadowToast.getTextOfLatestToast())
            assertEquals(1, downloads(screen).size)
            Screens.capture(screen, "entry-clip-downloaded")
        }
    }

    /** On a cloud home: the filter's event types are named; one narrows the door station's clips to that type. */
    @Test
    fun filterNarrowsTheCloudClipsToTheEventType() {
        val hour = Instant.now().truncatedTo(ChronoUnit.HOURS) // the filter's date range ends today
        onCloudHistory(clip("clip-9", "EntryRing", hour.minus(2, ChronoUnit.HOURS).toString()),
            clip("clip-10", "EntryMotionEvent", hour.minus(1, ChronoUnit.HOURS).toString()), ring = false) { screen, _ ->
            assertTrue(shows(screen, "Ring detected.") && shows(screen, "Motion detected."))
            Screens.tap(viewIn(screen, EntryVideoHistoryFragment::class.java, R.id.rightButton)) // filter
            Screens.tap(viewIn(screen, EntryVideoHistoryFilterFragment::class.java, R.id.event_type))
            val types = Screens.visibleTexts(shown(screen, EventTypePickerFragment::class.java).requireView())
            assertTrue(types.toString(), types.containsAll(listOf("Button press", "Motion", "Noise", "Tampering")))
            Screens.capture(screen, "entry-history-event-types")
            Screens.tap(viewIn(screen, EventTypePickerFragment::class.java, R.id.motion))
            Screens.tap(viewIn(screen, EventTypePickerFragment::class.java, com.selrono.controlapp.pro.R.id.positive_button))
            assertTrue(Screens.waitFor { Screens.visibleTexts(screen.window.decorView).any { it.trim() == screen.getString(R.string.entry_event_type_motion) } })
            // back from the picker each row ticks the filter's own value (locked clips off, all day on), and a tap sets what it shows
            fun ticks() = listOf(R.id.locked_clips_only, R.id.all_day).map { viewIn<SelectableTextListItemView>(screen, EntryVideoHistoryFilterFragment::class.java, it).isChecked }
            assertEquals(listOf(false, true), ticks())
            Screens.tap(viewIn(screen, EntryVideoHistoryFilterFragment::class.java, R.id.locked_clips_only))
            assertEquals(listOf(true, true), ticks())
            Screens.tap(viewIn(screen, EntryVideoHistoryFilterFragment::class.java, R.id.locked_clips_only)) // off again: Motion stays listed
            assertEquals(listOf(false, true), ticks())
            Screens.capture(screen, "entry-history-filter")
            Screens.tap(viewIn(screen, EntryVideoHistoryFilterFragment::class.java, R.id.doneButton))
            assertTrue(Screens.waitFor { Screens.visibleTexts(screen.window.decorView).let { "Motion detected." in it && "Ring detected." !in it } })
            Screens.capture(screen, "entry-history-filtered")
        }
    }

    /**
     * On a cloud home: a row swiped open deletes its clip with its own Delete; in edit mode a selected clip is
     * locked, and a delete of it with another, once confirmed, keeps the locked one and takes the other from the list.
     * Reopened, the history (from the cloud again) keeps the first locked and the others gone.
     */
    @Test
    fun lockOneClipAndDeleteAnother() {
        val hour = Instant.now().truncatedTo(ChronoUnit.HOURS)
        onCloudHistory(clip("clip-9", "EntryRing", hour.minus(3, ChronoUnit.HOURS).toString()),
            clip("clip-10", "EntryKeyEvent", hour.minus(2, ChronoUnit.HOURS).toString()),
            clip("clip-11", "EntryMotionEvent", hour.minus(1, ChronoUnit.HOURS).toString()),
            clip("clip-12", "EntryNoiseEvent", hour.minus(4, ChronoUnit.HOURS).toString()), ring = false) { screen, reopen ->
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(20_000, 0) } // the platform player decodes the clips
            // in edit mode a locked clip's row shows the lock icon
            fun locked(on: Activity, label: String) = row(on, label).findViewById<MultiIconListItemView>(R.id.video_clip_info_container).rightImage.isShown
            /** The shown dialog's button [text], once it shows, tapped; the dialog's texts. */
            fun confirm(text: String): List<String> {
                var button: View? = null
                assertTrue(Screens.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView
                    ?.let { d -> DeviceDemo.find(d) { it is TextView && it.isClickable && it.text == text } }?.also { button = it } != null })
                return Screens.visibleTexts(button!!.rootView).also { Screens.capture(screen, "entry-history-confirm-" + text.replace(' ', '-')); Screens.tap(button!!) }
            }
            assertTrue(shows(screen, "Button press detected."))
            // before Edit no Lock/Unlock/Delete bar shows, and a row's Delete lies under the row until it is swiped
            val ring = row(screen, "Ring detected.")
            val delete = Rect()
            assertTrue(!ring.findViewById<View>(R.id.video_clip_delete_option).getGlobalVisibleRect(delete) ||
                Rect().also { ring.findViewById<View>(R.id.video_clip_holder_view).getGlobalVisibleRect(it) }.contains(delete))
            assertFalse(viewIn<View>(screen, EntryVideoHistoryFragment::class.java, R.id.left_button).isShown)
            Screens.capture(screen, "entry-history")
            Screens.tap(viewIn(screen, EntryVideoHistoryFragment::class.java, R.id.rightText)) // Edit
            assertFalse(Screens.waitFor(1_000) { locked(screen, "Ring detected.") })
            Screens.tap(row(screen, "Ring detected.").findViewById(R.id.video_clip_select_checkbox))
            Screens.tap(viewIn(screen, EntryVideoHistoryFragment::class.java, R.id.left_button)) // Lock
            assertTrue(Screens.waitFor { locked(screen, "Ring detected.") })

            // the locked Ring clip and the Button press clip selected: the dialog says the locked one is kept
            Screens.tap(row(screen, "Ring detected.").findViewById(R.id.video_clip_select_checkbox))
            Screens.tap(row(screen, "Button press detected.").findViewById(R.id.video_clip_select_checkbox))
            Screens.tap(viewIn(screen, EntryVideoHistoryFragment::class.java, R.id.right_button)) // Delete
            val texts = confirm("Delete unlocked clips")
            assertTrue(texts.toString(), texts.containsAll(listOf("Some of these clips are locked", "Locked clips are kept. Only the unlocked clips are deleted.")))
            assertTrue(Screens.waitFor { !Screens.visibleTexts(screen.window.decorView).contains("Button press detected.") })
            assertTrue(Screens.visibleTexts(screen.window.decorView).contains("Ring detected."))
            // out of edit mode, a row swiped left shows its own Delete (its dialog's button reads Delete), which deletes that clip
            Screens.tap(DeviceDemo.find(screen.window.decorView) { it is TextView && it.isShown && it.text == "Cancel" }!!)
            Screens.swipe(row(screen, "Noise detected."), -240)
            Screens.capture(screen, "entry-history-row-swiped")
            Screens.tap(row(screen, "Noise detected.").findViewById(R.id.video_clip_delete_option))
            confirm("Delete")
            assertTrue(Screens.waitFor { !Screens.visibleTexts(screen.window.decorView).contains("Noise detected.") })

            val again = reopen()
            assertTrue(shows(again, "Ring detected.") && shows(again, "Motion detected."))
            assertFalse(Screens.visibleTexts(again.window.decorView).let { "Button press detected." in it || "Noise detected." in it })
            // the locked clip's player warns of no expiry; unlocked there it warns (text and icon), locked again it does not
            Screens.tap(row(again, "Ring detected."))
            fun warning() = viewIn<TextView>(again, EntryVideoPlayerFragment::class.java, R.id.expiry_warning).takeIf { it.isShown }?.text?.toString()
            assertTrue(Screens.waitFor { warning() == null })
            Screens.tap(viewIn(again, EntryVideoPlayerFragment::class.java, R.id.rightButton)) // Locked
            confirm("Unlock clip")
            assertTrue(Screens.waitFor { warning() == "This clip is deleted on Jan 01, 2099. Lock it to keep it." })
            Screens.capture(again, "entry-clip-player-unlocked")
            Screens.tap(viewIn(again, EntryVideoPlayerFragment::class.java, R.id.rightButton)) // Unlocked
            confirm("Lock clip")
            assertTrue(Screens.waitFor { warning() == null })
            Screens.capture(again, "entry-clip-player-locked")
            Screens.tap(viewIn(again, EntryVideoPlayerFragment::class.java, R.id.leftButton)) // Back to the history
            Screens.tap(viewIn(again, EntryVideoHistoryFragment::class.java, R.id.rightText)) // Edit
            assertTrue(Screens.waitFor { locked(again, "Ring detected.") })
            assertFalse(locked(again, "Motion detected."))
            Screens.capture(again, "entry-history-locked-deleted")
        }
    }
}
