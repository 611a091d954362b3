package com.selrono.controlapp.home.settings

import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.settings.Settings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class HomeSettingsHubTest {

    /** Job 60: the demo home's settings panel lists its rows; "Leave demo" goes back to the landing screen. */
    @Test
    fun settingsPanelListsRowsAndLeavesDemo() {
        val home = Settings.hub()
        val panel = Settings.panel(home).requireView()
        Settings.expect(home, "60-settings", home.getString(R.string.room_settings), home.getString(R.string.providers),
            home.getString(R.string.tutorials), home.getString(R.string.system_info), home.getString(R.string.leave_demo), root = panel)
        Settings.click(panel, home.getString(R.string.leave_demo))
        Demo.next(home, LaunchActivity::class.java)
    }
}
