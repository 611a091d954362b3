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
        val hub = Settings.hub()
        Settings.expect(hub, "60-settings", hub.getString(R.string.room_settings), hub.getString(R.string.providers),
            hub.getString(R.string.tutorials), hub.getString(R.string.system_info), hub.getString(R.string.leave_demo))
        Settings.click(hub, hub.getString(R.string.leave_demo))
        Demo.next(hub, LaunchActivity::class.java)
    }
}
