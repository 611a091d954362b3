package com.selrono.controlapp.notifications

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.launch.CloudSignInTest
import com.selrono.controlapp.notifications.fragments.NotificationDeliveryFragment
import com.selrono.controlapp.notifications.fragments.NotificationOverviewFragment
import com.selrono.controlapp.notifications.fragments.NotificationRulePickerFragment
import com.selrono.controlapp.notifications.fragments.NotificationTimeFragment
import com.selrono.controlapp.notifications.fragments.service.NotificationServicePickerFragment
import com.selrono.controlapp.notifications.fragments.type.NotificationTypePickerFragment
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.view.DatePicker
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.cloud.CloudStandIn
import stubs.cloud.CloudStore
import stubs.controller.HomeController

/**
 * The notification rules of a home that the cloud stand-in lists for its user (sam@example.invalid, whom
 * the controller stand-in also knows), reached through Landing > Sign in > the home's card > Settings > Notifications.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationRulesCloudTest {

    private lateinit var controller: HomeController
    private lateinit var cloud: CloudStandIn
    private lateinit var home: CloudStore.Home

    @Before
    fun setUp() {
        // Port 0 makes both servers bind free ports; addStandInHome reads the bound web-socket
        // port into the home's address, so the controller must be started before the home is
        // added.
        controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0; restPort = 0 })
        cloud = CloudStandIn.startForSetting()
        home = CloudSignInTest.addStandInHome(cloud, controller)
    }

    @After
    fun tearDown() {
        // The app connection is dropped first, while the servers it talks to are still up.
        Savant.control.disconnect()
        controller.close()
        cloud.stop()
    }

    private fun openRules(): NotificationsActivity {
        // Signs in with the credentials that addStandInHome gave the account, then opens the
        // home's settings hub.
        val hub = Settings.hubOnCloud("sam@example.invalid", "Sam-pass42")
        return Settings.row(hub, R.string.notifications, NotificationsActivity::class.java)
    }

    /** The step the rules screen shows now, once it is a [type]. */
    private fun <T : Fragment> step(rules: NotificationsActivity, type: Class<T>): T {
        var fragment: Fragment? = null
        assertTrue("${type.simpleName} shown", Screens.waitFor {
            // A step counts only once the fragment under the content tag has the requested type
            // and a view, so callers can use requireView; while the previous step is still in
            // place, polling goes on.
            rules.supportFragmentManager.findFragmentByTag("content_fragment_tag")?.takeIf { type.isInstance(it) && it.view != null }?.also { fragment = it } != null
        })
        // Not null here: the assertion above passed only after fragment was set.
        return type.cast(fragment)!!
    }

    private fun positive(fragment: Fragment) = Screens.tap(fragment.requireView().findViewById(com.selrono.controlapp.pro.R.id.positive_button))

    /** The overview's first rule, once the cloud's list has [count] rules. */
    private fun firstRule(rules: NotificationsActivity, count: Int): View {
        val list = step(rules, NotificationOverviewFragment::class.java)
            .requireView().findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        // Both the count and row 0's holder are needed, since the holder stays null until the
        // RecyclerView lays out that row. The wait's result is ignored and the assertion checks
        // again, so a timeout fails with the count in its message.
        Screens.waitFor(10_000) { list.adapter?.itemCount == count && list.findViewHolderForAdapterPosition(0) != null }
        assertTrue("$count rules listed", list.adapter?.itemCount == count && list.findViewHolderForAdapterPosition(0) != null)
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun ruleIsCreatedEditedSwitchedOffAndDeletedAtTheCloud() {
        val rules = openRules()
        step(rules, NotificationOverviewFragment::class.java)
        Screens.tap(rules.findViewById(R.id.rightButton))
        step(rules, NotificationServicePickerFragment::class.java)
        Screens.capture(rules, "notification-services")
        Settings.click(rules, rules.getString(R.string.lighting))
        positive(step(rules, NotificationTypePickerFragment::class.java))
        positive(step(rules, NotificationRulePickerFragment::class.java))
        // The cloud receives the rule asynchronously, so the triggers map is polled until it holds
        // exactly one entry.
        assertTrue("created at the cloud", Screens.waitFor(10_000) { home.triggers.size == 1 })
        val id = home.triggers.keys.first()
        // Each stored trigger is a map whose rule entry is itself a map carrying the type.
        assertEquals("lighting", (home.triggers[id]!!["rule"] as Map<*, *>)["type"])

        Screens.tap(firstRule(rules, 1))
        // its time window: each row named, the date rows and their wheels shown only once All year is off
        val picker = step(rules, NotificationRulePickerFragment::class.java).requireView()
        assertTrue(Screens.capture(rules, "rule").containsAll(listOf("Where", "When", "Notify by")))
        Screens.tap(picker.findViewById(R.id.select_when))
        val time = step(rules, NotificationTimeFragment::class.java).requireView()
        // This tap switches All year off, so the date rows checked below appear.
        Screens.tap(time.findViewById(R.id.all_year))
        Screens.waitFor(1_000) { false }
        val texts = Screens.capture(rules, "time-window")
        val titles = listOf(R.string.schedule, R.string.type, R.string.all_day, R.string.all_year, R.string.start_date, R.string.end_date, R.string.days)
        assertTrue(texts.toString(), texts.containsAll(titles.map { rules.getString(it) }))
        // Screens.shown returns null while no DatePicker is shown under the time step; the wheels
        // appear only after a date row is tapped.
        assertNull("no date wheel until a date row is tapped", Screens.shown(time) { it is DatePicker })
        positive(step(rules, NotificationTimeFragment::class.java))
        val rule = step(rules, NotificationRulePickerFragment::class.java)
        Screens.tap(rule.requireView().findViewById(R.id.select_delivery))
        val delivery = step(rules, NotificationDeliveryFragment::class.java)
        Screens.tap(delivery.requireView().findViewById(R.id.option_email))
        positive(delivery)
        positive(step(rules, NotificationRulePickerFragment::class.java))
        // Matches the trigger map's string form, so an email entry set to true at any depth
        // passes.
        assertTrue("edited at the cloud", Screens.waitFor(10_000) { home.triggers[id]!!.toString().contains("email=true") })

        // Waits for the overview to list the one rule again before the screenshot is taken.
        firstRule(rules, 1)
        Screens.capture(rules, "notification-rules")
        // The condition never holds, so this waits a full second before the row is used again.
        Screens.waitFor(1_000) { false }
        // The row is a SelectableListItemView; tapping its compound button toggles the rule's
        // enabled state without opening the rule.
        Screens.tap((firstRule(rules, 1) as SelectableListItemView).compoundButton)
        // The comparison needs the Boolean false itself; a missing enabled entry gives null and
        // keeps the poll going.
        assertTrue("switched off at the cloud", Screens.waitFor(10_000) { home.triggers[id]!!["enabled"] == false })

        Screens.tap(firstRule(rules, 1))
        // On the rule picker of an existing rule, the negative button is expected to delete the
        // rule at the cloud, leaving the triggers map empty.
        Screens.tap(step(rules, NotificationRulePickerFragment::class.java)
            .requireView().findViewById(com.selrono.controlapp.pro.R.id.negative_button))
        assertTrue("deleted at the cloud", Screens.waitFor(10_000) { home.triggers.isEmpty() })
    }
}
