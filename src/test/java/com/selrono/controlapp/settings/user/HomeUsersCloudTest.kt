package com.selrono.controlapp.settings.user

import android.app.Activity
import android.view.View
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.launch.CloudSignInTest
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.view.listitems.UserListItemView
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.cloud.CloudStandIn
import stubs.cloud.CloudStore

/** On a home that is on both stand-ins, signed in as its admin alex, whose email the cloud has verified. */
@RunWith(RobolectricTestRunner::class)
class HomeUsersCloudTest {

    @get:Rule
    val home = Settings.OnController()
    private val cloud = CloudStandIn.startForSetting()

    @After
    fun close() = cloud.stop()

    private fun users(): HomeUsersActivity =
        Settings.row(Settings.hubOnCloud("alex@example.invalid", "Alex-pass42"), R.string.users, HomeUsersActivity::class.java)

    /** The users list's row of [name]. */
    private fun row(users: Activity, name: String): View? =
        Screens.shown(users.window.decorView) { it is UserListItemView && Screens.visibleTexts(it).contains(name) }

    /** Settings > Users lists the home's users; alex, verified at the cloud, is not shown as unverified. */
    @Test
    fun usersShowTheAdminVerified() {
        CloudSignInTest.addStandInHome(cloud, home.controller, "alex@example.invalid", "Alex-pass42", "Alex", "Admin")
        val users = users()
        Settings.expect(users, "home-users", "Alex")
        assertFalse(Settings.shows(users, users.getString(R.string.unverified)))
    }

    /**
     * Jamie asked to join the home: Settings > Users lists the request as a Guest; opened, it shows a guest's rights (no
     * user management, remote access or notifications); Accept makes jamie one of the home's users, a Guest.
     */
    @Test
    fun aGuestRequestIsAcceptedAsGuest() {
        val cloudHome = CloudSignInTest.addStandInHome(cloud, home.controller, "alex@example.invalid", "Alex-pass42", "Alex", "Admin")
        val jamie = cloud.store().addUser("jamie@example.invalid", "Jamie-pass42", "Jamie", "Rowe", 0, true)
        cloudHome.accessRequests.add(CloudStore.AccessRequest().apply { id = "request-1"; homeId = cloudHome.id; requesterId = jamie.id })
        val users = users()
        Settings.expect(users, "user-request", "User requests", "Jamie Rowe")
        assertTrue(Screens.visibleTexts(row(users, "Jamie Rowe")!!).contains("Guest"))

        Screens.tap(row(users, "Jamie Rowe")!!)
        val editor = Demo.open(users, EditUserActivity::class.java)
        val rights = listOf(R.id.manage_users, R.id.access_remote, R.id.notifications).map { editor.findViewById<SelectableTextListItemView>(it) }
        assertTrue(Screens.waitFor { rights.all { it.isShown } })
        assertEquals(listOf(false, false, false), rights.map { it.compoundButton.isChecked })
        Screens.capture(editor, "user-request-opened")
        Screens.tap(editor.findViewById(com.selrono.controlapp.pro.R.id.positive_button)) // Accept
        assertTrue(Screens.waitFor { editor.isFinishing })
        Demo.back(editor)

        assertTrue(Screens.waitFor { !Settings.shows(users, "User requests") && row(users, "Jamie Rowe")?.let { Screens.visibleTexts(it) }?.contains("Guest") == true
            && ShadowDialog.getShownDialogs().none { it.isShowing } }) // the list reloaded, its loader gone
        Screens.capture(users, "user-request-accepted")
    }

    /**
     * Two access requests and four users run below the screen: the list scrolls, and each request, each user and Manage
     * profile (alex's own way to the PIN codes) takes a tap and opens the user editor.
     */
    @Test
    fun everyRequestUserAndManageProfileCanBeTapped() {
        val cloudHome = CloudSignInTest.addStandInHome(cloud, home.controller, "alex@example.invalid", "Alex-pass42", "Alex", "Admin")
        val requests = listOf("Jamie Rowe", "Kai Moss")
        val members = listOf("Casey Park", "Drew Lane", "Emery Stone")
        for (name in requests + members) {
            val (first, last) = name.split(' ')
            val user = cloud.store().addUser("${first.lowercase()}@example.invalid", "$first-pass42", first, last, 0, true)
            if (name in requests) cloudHome.accessRequests.add(CloudStore.AccessRequest().apply { id = "request-$first"; homeId = cloudHome.id; requesterId = user.id })
            else cloudHome.members[user.id] = mapOf("admin" to false, "remote" to true, "notifications" to true, "zoneBlacklist" to listOf<String>(), "serviceBlacklist" to listOf<String>())
        }
        val users = users()
        Settings.expect(users, "users-scroll", *(requests + members).toTypedArray())
        for (name in requests + members) {
            Screens.tap(row(users, name)!!)
            Demo.back(Demo.open(users, EditUserActivity::class.java))
        }
        Screens.tap(users.findViewById(R.id.manage_profile))
        Settings.expect(Demo.open(users, EditUserActivity::class.java), "manage-profile", "Alex")
    }
}
