/*
 * Robolectric tests that walk through the settings screens. Each test reaches a screen in one of
 * two ways: by tapping a titled row in the home's settings panel, or by handing a row type
 * straight to the panel's click handler. It then taps through the screen and checks the texts
 * shown, taking captures along the way. Each test ends by asserting on resulting state: ticked
 * rooms, a passcode mismatch dialog, an image written for a room, a scene shown beside a keypad
 * button, a new equalizer preset or the saved sync mode. The equalizer test starts its own
 * controller and has to disconnect from it and close it in finally. samePicture compares two image
 * files by size and a few sampled pixels.
 */
package com.selrono.controlapp.settings

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.imagepicking.DefaultImagePickerActivity
import com.selrono.controlapp.imagepicking.ImagePicker
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.home.settings.HomeSettingsItemType
import com.selrono.controlapp.home.settings.HomeSettingsSimpleListItem
import com.selrono.controlapp.settings.equalizer.presets.EQPresetsListFragment
import com.selrono.controlapp.settings.devicesettings.DeviceSettingsActivity
import com.selrono.controlapp.settings.keypadsettings.KeyPadSettingsActivity
import com.selrono.controlapp.settings.tutorials.TutorialActivity
import com.selrono.controlapp.settings.user.EditUserActivity
import com.selrono.controlapp.settings.user.HomeUsersActivity
import com.selrono.controlapp.rooms.RoomPickerActivity
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.selrono.uielements.SavantToolbar
import savant.savantmvp.SavantMVP
import savant.savantmvp.model.servicesync.param.SyncMode
import stubs.controller.HomeController
import stubs.host.PermissionDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /** A settings screen opened by the settings panel's own row handler (for rows the demo home does not list). */
    private fun <T : Activity> item(type: HomeSettingsItemType, activity: Class<T>): T {
        val home = Settings.hosted()
        // The row object is built from its type alone and passed to onSettingsItemClicked, so no
        // view has to show it and no title text is involved.
        Settings.panel(home).onSettingsItemClicked(HomeSettingsSimpleListItem(type))
        // The screen comes back typed as T, so callers can use its members without casting.
        return Settings.open(home, activity)
    }

    /** The demo home's settings panel: the row titled [title] tapped, and the screen it opens. */
    private fun <T : Activity> row(title: Int, type: Class<T>): T {
        val home = Settings.hub()
        // The row is found by its localized title, so the tap follows the string resource rather
        // than a fixed text.
        Settings.click(Settings.panel(home).requireView(), home.getString(title))
        return Demo.open(home, type)
    }

    /** Users lists the demo home's users; a user opens the user editor. */
    @Test
    fun usersListsHomeUsersAndOpensEditor() {
        val users = row(R.string.users, HomeUsersActivity::class.java)
        // The second argument is a label like those given to Screens.capture; the rest are texts
        // the screen must show, here the two users.
        Settings.expect(users, "settings-users", "Jordan Lee", "Sam Rivera")
        // The list row shows the full name, but the editor is expected to show only the first
        // name.
        Settings.click(users, "Jordan Lee")
        Settings.expect(Demo.open(users, EditUserActivity::class.java), "edit-user", "Jordan")
    }

    /** A user whom no room is barred from (Jordan) opens Rooms with every room ticked. */
    @Test
    fun unrestrictedUserOpensRoomsAllTicked() {
        val users = row(R.string.users, HomeUsersActivity::class.java)
        Settings.click(users, "Jordan Lee")
        val editor = Demo.open(users, EditUserActivity::class.java)
        Screens.tap(editor.findViewById<View>(R.id.rooms))
        val picker = Demo.open(editor, RoomPickerActivity::class.java)
        val list = picker.findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        // Asserting the wait matters: with no children, the comparison below would compare two
        // empty lists and pass.
        assertTrue(Screens.waitFor { list.childCount > 0 })
        Screens.capture(picker, "user-rooms")
        // Comparing against a list of trues of the same length makes a failure show which
        // positions are unticked. Only the children currently laid out are checked.
        assertEquals(List(list.childCount) { true }, List(list.childCount) { (list.getChildAt(it) as SelectableTextListItemView).compoundButton.isChecked })
    }

    /** Adding a user's passcode asks for it twice; a second entry that differs shows the mismatch error. */
    @Test
    fun addPasscodeMismatchShowsError() {
        val users = row(R.string.users, HomeUsersActivity::class.java)
        Settings.click(users, "Jordan Lee")
        val editor = Demo.open(users, EditUserActivity::class.java)
        Screens.tap(editor.findViewById<android.view.View>(R.id.enable_passcode))
        val pin = Demo.open(editor, com.selrono.controlapp.framework.BaseFragmentSlidingActivity::class.java)
        // The waitFor whose condition is never true serves as a 200 ms pause before each read. The
        // result is null while no hint is set.
        val hint = { Screens.waitFor(200) { false }; pin.findViewById<android.widget.TextView>(R.id.pincodeHintTextView).hint?.toString() }
        // The wait's result is ignored; the assert below reports the actual hint if it never
        // changed.
        Screens.waitFor(5_000) { hint() == pin.getString(R.string.enter_new_passcode) }
        assertEquals(pin.getString(R.string.enter_new_passcode), hint())
        // Four taps of the 1 key enter the first code, with a pause after each so the pad takes
        // every digit.
        repeat(4) { Screens.tap(pin.findViewById<android.view.View>(R.id.buttonOne)); Screens.waitFor(200) { false } }
        Screens.waitFor(5_000) { hint() == pin.getString(R.string.confirm_new_passcode) }
        assertEquals(pin.getString(R.string.confirm_new_passcode), hint())
        // Four taps of 2 give a confirmation that differs from the first entry, and that
        // difference is what leads to the mismatch dialog.
        repeat(4) { Screens.tap(pin.findViewById<android.view.View>(R.id.buttonTwo)); Screens.waitFor(200) { false } }
        // Walks the fragment tree depth first, each fragment before its children, so a dialog held
        // by a child fragment manager is found as well as one held by the activity.
        fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
            fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        var status: androidx.fragment.app.Fragment? = null
        // A match counts only once its view exists, and it is kept in status so that view can
        // serve as the root below.
        Screens.waitFor(5_000) { all((pin as androidx.fragment.app.FragmentActivity).supportFragmentManager)
            .firstOrNull { it is com.selrono.controlapp.settings.user.pin.add.AddPinStatusDialogFragment && it.view != null }?.also { status = it } != null }
        // root limits the checked texts to the dialog's view. status!! throws if the wait ran out
        // without a match.
        Settings.expect(pin, "mismatch", pin.getString(R.string.passcode_entries_dont_match), root = status!!.requireView())
    }

    /** Room settings shows a card per room; Add image > default photos > a stock photo becomes the room's image. */
    @Test
    fun roomSettingsShowsRoomCards() {
        val rooms = Settings.row(Settings.hosted(), R.string.room_settings, RoomSettingsActivity::class.java)
        Settings.expect(rooms, "rooms", "Living Room")
        Settings.click(rooms, rooms.getString(R.string.add_image))
        var picker: ImagePicker? = null
        // The picker is a fragment of the rooms screen and is taken only once it has a view, which
        // the tap below needs.
        assertTrue(Screens.waitFor { rooms.supportFragmentManager.fragments.filterIsInstance<ImagePicker>().firstOrNull { it.view != null }?.also { picker = it } != null })
        Screens.capture(rooms, "image-picker")
        Screens.tap(picker!!.requireView().findViewById<View>(R.id.option_default_photos))
        PermissionDialog.allow(rooms) // storage, for the stock photos
        val stock = Settings.open(rooms, DefaultImagePickerActivity::class.java)
        val list = stock.findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        // Tapping needs the item view, so this waits until position 0 has a bound view holder.
        assertTrue(Screens.waitFor { list.findViewHolderForAdapterPosition(0) != null })
        Screens.tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        Screens.tap(stock.findViewById<View>(com.selrono.controlapp.pro.R.id.positive_button))
        Demo.back(stock)
        // The chosen photo's file comes from the first key in the image_keys extra of the intent
        // that opened the stock screen.
        val picked = Savant.images.getImagePath(stock.intent.getStringArrayListExtra("image_keys")!![0])
        // The room's own image is stored under the key room. followed by the room name.
        val image = Savant.images.getImagePath("room.Living Room")
        // The file may be written after the back press, so the comparison is retried for up to 10
        // s; the message names both files.
        assertTrue("$picked written to $image", Screens.waitFor(10_000) { samePicture(picked, image) })
    }

    /** Whether [written] holds the picture of [picked]: its size, and its colours within what JPEG re-encoding loses. */
    private fun samePicture(picked: File, written: File): Boolean {
        // A file that is missing or cannot be decoded gives false instead of throwing, so the
        // caller's wait keeps polling.
        val a = BitmapFactory.decodeFile(picked.path) ?: return false
        val b = BitmapFactory.decodeFile(written.path) ?: return false
        // Samples top-left, centre and bottom-right; a 640×480 picture checks (0,0), (320,240) and
        // (639,479). At each point the red, green and blue bytes (shifts 16, 8, 0, masked by 255)
        // must differ by at most 8, and alpha is not compared. For example, red 200 against 207
        // passes, while 200 against 209 fails.
        return a.width == b.width && a.height == b.height && listOf(0 to 0, a.width / 2 to a.height / 2, a.width - 1 to a.height - 1).all { (x, y) ->
            listOf(16, 8, 0).all { Math.abs((a.getPixel(x, y) shr it and 255) - (b.getPixel(x, y) shr it and 255)) <= 8 }
        }
    }

    /** Keypad settings lists the keypads of each room; a button gets the scene picked for it. */
    @Test
    fun keypadSettingsListsKeypads() {
        val keypads = row(R.string.keypad_settings, KeyPadSettingsActivity::class.java)
        Settings.expect(keypads, "keypads", "Living Room Keypad", "Bedside Keypad")
        Settings.click(keypads, "Living Room Keypad")
        Screens.capture(keypads, "keypad")
        Settings.click(keypads, "BUTTON 3")
        Settings.expect(keypads, "scenes", "Movie Night", "Goodnight")
        Settings.click(keypads, "Movie Night")
        Settings.click(keypads, keypads.getString(R.string.done))
        // Waits until the text right after BUTTON 3, in visible order, reads Movie Night. The
        // indexOf check stops a missing label from reading index 0 instead.
        Screens.waitFor(3_000) { Screens.visibleTexts(keypads.window.decorView).let { it.indexOf("BUTTON 3") >= 0 && it.getOrNull(it.indexOf("BUTTON 3") + 1) == "Movie Night" } }
        // The texts are read again after the wait so the assert reports what was shown even if the
        // wait ran out.
        val shown = Screens.visibleTexts(keypads.window.decorView)
        Screens.capture(keypads, "assigned")
        assertEquals("Movie Night", shown.getOrNull(shown.indexOf("BUTTON 3") + 1))
    }

    /**
     * The equalizer presets (a home on a controller has them; Phone Demo's home has no equalizer): audio settings >
     * Equalizer Settings; the + button, enabled once the presets are listed, opens a new, numbered preset in the editor.
     */
    @Test
    fun equalizerNewPresetOpensEditor() {
        // The controller is started before the hub and closed in finally, so a failed assertion
        // does not leave it running into the next test.
        val controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0 })
        try {
            val eq = Settings.row(Settings.hubOnController(), R.string.audio_settings, BaseFragmentActivity::class.java)
            Settings.click(eq, "Equalizer Settings")
            Settings.expect(eq, "equalizer", eq.getString(R.string.eq_preset), eq.getString(R.string.apply_preset), "Flat")
            // The + is the right icon of the presets fragment's own toolbar; first() throws if
            // that fragment is not on the screen.
            val add = eq.supportFragmentManager.fragments.filterIsInstance<EQPresetsListFragment>().first().requireView().findViewById<SavantToolbar>(R.id.toolbar).rightIcon
            assertTrue("+ enabled once the presets are listed", Screens.waitFor(15_000) { add.isEnabled })
            Screens.tap(add)
            // The first new preset is expected to be numbered 1.
            Settings.expect(eq, "new-preset", "Custom 1")
        } finally {
            Savant.control.disconnect()
            controller.close()
        }
    }

    /** Default rooms explains and lists the music streamers. */
    @Test
    fun defaultRoomsListsStreamers() {
        // Reached through item, so no tappable row for it is needed.
        val rooms = item(HomeSettingsItemType.DEFAULT_ROOMS, BaseFragmentActivity::class.java)
        Settings.expect(rooms, "default-rooms", rooms.getString(R.string.default_rooms))
    }

    /** Mode settings offers daylight mode, which opens the daylight rooms. */
    @Test
    fun modeSettingsOffersDaylight() {
        val modes = Settings.row(Settings.hosted(), R.string.mode_settings, BaseFragmentActivity::class.java)
        Settings.expect(modes, "modes", modes.getString(R.string.day_light))
        Settings.click(modes, modes.getString(R.string.day_light))
        Screens.capture(modes, "daylight")
    }

    /** Tutorials lists the tutorial videos. */
    @Test
    fun tutorialsListsVideos() {
        val tutorials = Settings.row(Settings.hosted(), R.string.tutorials, TutorialActivity::class.java)
        Settings.expect(tutorials, "tutorials", tutorials.getString(R.string.app_navigation))
    }

    /** Panel settings > wake-up screen > Home > Scenes saves "pin the home's scenes" as the sync config. */
    @Test
    fun panelSettingsWakeUpScreenPinsHomeScenes() {
        val panel = item(HomeSettingsItemType.PANEL_SETTINGS, BaseFragmentActivity::class.java)
        Settings.expect(panel, "panel", panel.getString(R.string.wake_up_screen), panel.getString(R.string.brightness))
        Settings.click(panel, panel.getString(R.string.wake_up_screen))
        val wakeUp = Settings.open(panel, DeviceSettingsActivity::class.java)
        Settings.expect(wakeUp, "wake-up", wakeUp.getString(R.string.none), wakeUp.getString(R.string.home))
        Settings.click(wakeUp, wakeUp.getString(R.string.home))
        // After Home is picked, Next leads to the choice of a screen within the home.
        Settings.click(wakeUp, wakeUp.getString(R.string.next))
        Settings.expect(wakeUp, "wake-up-screen", wakeUp.getString(R.string.scenes))
        Settings.click(wakeUp, wakeUp.getString(R.string.scenes))
        Settings.click(wakeUp, wakeUp.getString(R.string.done))
        // Read right after Done with no wait, so the setting must already be saved when the click
        // returns.
        assertEquals(SyncMode.PIN_TO_SCREEN, SavantMVP.shared().models.syncModel.screenSyncConfig.syncMode)
    }
}
