package com.selrono.controlapp.settings

import android.app.Activity
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.home.settings.HomeSettingsFragment
import com.selrono.controlapp.home.settings.HomeSettingsItemType
import com.selrono.controlapp.home.settings.HomeSettingsSimpleListItem
import com.selrono.controlapp.settings.devicesettings.DeviceSettingsActivity
import com.selrono.controlapp.settings.keypadsettings.KeyPadSettingsActivity
import com.selrono.controlapp.settings.tutorials.TutorialActivity
import com.selrono.controlapp.settings.user.EditUserActivity
import com.selrono.controlapp.settings.user.HomeUsersActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import savant.savantmvp.SavantMVP
import savant.savantmvp.model.servicesync.param.SyncMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class SettingsJobsTest {

    /** A settings screen opened by the settings panel's own row handler (for rows the demo home does not list). */
    private fun <T : Activity> item(type: HomeSettingsItemType, activity: Class<T>): T {
        val hub = Settings.hub()
        hub.supportFragmentManager.fragments.filterIsInstance<HomeSettingsFragment>().first()
            .onSettingsItemClicked(HomeSettingsSimpleListItem(type))
        return Settings.open(hub, activity)
    }

    /** Job 61: Users lists the demo home's users; a user opens the user editor. */
    @Test
    fun usersListsHomeUsersAndOpensEditor() {
        val users = item(HomeSettingsItemType.USERS, HomeUsersActivity::class.java)
        Settings.expect(users, "61-users", "Jordan Lee", "Sam Rivera")
        Settings.click(users, "Jordan Lee")
        Settings.expect(Settings.open(users, EditUserActivity::class.java), "61-edit-user", "Jordan")
    }

    /** Job 63: Room settings shows a card for each room of the demo home. */
    @Test
    fun roomSettingsShowsRoomCards() {
        val rooms = Settings.row(Settings.hub(), R.string.room_settings, RoomSettingsActivity::class.java)
        Settings.expect(rooms, "63-rooms", "Living Room")
    }

    /** Job 64: keypad settings lists the keypads of each room. */
    @Test
    fun keypadSettingsListsKeypads() {
        val keypads = item(HomeSettingsItemType.KEYPAD, KeyPadSettingsActivity::class.java)
        Settings.expect(keypads, "64-keypads", "Living Room Keypad", "Bedside Keypad")
        Settings.click(keypads, "Living Room Keypad")
        Screens.capture(keypads, "64-keypad")
    }

    /** Job 66: the equalizer presets screen; its + button opens a new preset in the preset editor. */
    @Test
    fun equalizerNewPresetOpensEditor() {
        val eq = item(HomeSettingsItemType.EQUALIZER, BaseFragmentActivity::class.java)
        Settings.expect(eq, "66-equalizer", eq.getString(R.string.eq_preset), eq.getString(R.string.apply_preset))
        eq.findViewById<android.view.View>(R.id.rightButton).performClick()
        Screens.waitFor(2_000) { false }
        Screens.capture(eq, "66-new-preset")
    }

    /** Job 69: default rooms explains and lists the music streamers. */
    @Test
    fun defaultRoomsListsStreamers() {
        val rooms = item(HomeSettingsItemType.DEFAULT_ROOMS, BaseFragmentActivity::class.java)
        Settings.expect(rooms, "69-default-rooms", rooms.getString(R.string.default_rooms))
    }

    /** Job 72: mode settings offers daylight mode, which opens the daylight rooms. */
    @Test
    fun modeSettingsOffersDaylight() {
        val modes = Settings.row(Settings.hub(), R.string.mode_settings, BaseFragmentActivity::class.java)
        Settings.expect(modes, "72-modes", modes.getString(R.string.day_light))
        Settings.click(modes, modes.getString(R.string.day_light))
        Screens.capture(modes, "72-daylight")
    }

    /** Job 73: tutorials lists the tutorial videos. */
    @Test
    fun tutorialsListsVideos() {
        val tutorials = Settings.row(Settings.hub(), R.string.tutorials, TutorialActivity::class.java)
        Settings.expect(tutorials, "73-tutorials", tutorials.getString(R.string.app_navigation))
    }

    /** Jobs 74 and 75: panel settings > wake-up screen > Home > Scenes saves "pin the home's scenes" as the sync config. */
    @Test
    fun panelSettingsWakeUpScreenPinsHomeScenes() {
        val panel = item(HomeSettingsItemType.PANEL_SETTINGS, BaseFragmentActivity::class.java)
        Settings.expect(panel, "74-panel", panel.getString(R.string.wake_up_screen), panel.getString(R.string.brightness))
        Settings.click(panel, panel.getString(R.string.wake_up_screen))
        val wakeUp = Settings.open(panel, DeviceSettingsActivity::class.java)
        Settings.expect(wakeUp, "75-wake-up", wakeUp.getString(R.string.none), wakeUp.getString(R.string.home))
        Settings.click(wakeUp, wakeUp.getString(R.string.home))
        Settings.click(wakeUp, wakeUp.getString(R.string.next))
        Settings.expect(wakeUp, "75-wake-up-screen", wakeUp.getString(R.string.scenes))
        Settings.click(wakeUp, wakeUp.getString(R.string.scenes))
        Settings.click(wakeUp, wakeUp.getString(R.string.done))
        assertEquals(SyncMode.PIN_TO_SCREEN, SavantMVP.shared().models.syncModel.screenSyncConfig.syncMode)
    }
}
