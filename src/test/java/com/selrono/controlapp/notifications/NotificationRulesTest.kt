package com.selrono.controlapp.notifications

import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 82 (its start): Settings > Notifications opens the rules screen on its overview. */
@RunWith(RobolectricTestRunner::class)
class NotificationRulesTest {

    @Test
    fun settingsNotificationsOpensTheRulesOverview() {
        val hub = Settings.hub()
        val rules = Settings.row(hub, R.string.notifications, NotificationsActivity::class.java)
        Screens.waitFor(2_000) { false }
        Screens.capture(rules, "notifications-overview")
        assertEquals(NotificationSetupState.OVERVIEW, rules.uiHandler.state)

    }
}
