/*
 * Walks from the settings hub to its notifications row, then polls the opened activity until its
 * tagged content fragment is a NotificationOverviewFragment with a view, and captures that screen.
 */
package com.selrono.controlapp.notifications

import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.notifications.fragments.NotificationOverviewFragment
import com.selrono.controlapp.settings.Settings
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings > Notifications opens the rules screen on its overview. */
@RunWith(RobolectricTestRunner::class)
class NotificationRulesTest {

    @Test
    fun settingsNotificationsOpensTheRulesOverview() {
        val hub = Settings.hub()
        val rules = Settings.row(hub, R.string.notifications, NotificationsActivity::class.java)
        // The safe cast gives null while the tagged fragment is missing or of another type, so the
        // poll keeps going instead of throwing.
        assertTrue("overview shown", Screens.waitFor {
            (rules.supportFragmentManager.findFragmentByTag("content_fragment_tag") as? NotificationOverviewFragment)?.view != null
        })
        Screens.capture(rules, "notifications-overview")
    }
}
