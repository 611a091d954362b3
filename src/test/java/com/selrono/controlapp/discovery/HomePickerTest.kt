package com.selrono.controlapp.discovery

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.dialogs.LoadingOverlay
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.launch.CloudSignInTest
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.settings.user.pin.login.LoginCodeStatusDialogFragment
import com.selrono.uielements.views.PasswordEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.cloud.CloudStandIn
import stubs.controller.HomeController
import java.net.ServerSocket

/**
 * Landing > systems found > the home picker shows the controller stand-in's home; its card connects,
 * the controller asks for a local user, and signing in opens the home screen.
 */
@RunWith(RobolectricTestRunner::class)
class HomePickerTest {

    private lateinit var controller: HomeController
    private val settings = HomeController.Settings().apply { webSocketPort = ServerSocket(0).use { it.localPort } }

    @Before
    fun setUp() {
        controller = HomeController.start(settings)
    }

    @After
    fun tearDown() {
        Savant.control.disconnect()
        controller.close()
    }

    /** Pick the discovered home, connect (a first connect), choose a user without a password: the home screen opens. */
    @Test
    fun pickedHomeConnectsAndOpensHomeScreen() {
        val users = connectFromLanding()
        click(users, "Guest")
        home(users)
        assertTrue(Savant.control.isReady)
        assertEquals(controller.hostUID, Savant.control.currentHome.hostUID)
    }

    /**
     * The settings panel's Switch homes, back to the home the app knows (no new configuration this time): signing
     * in opens the home screen.
     */
    @Test
    fun switchingBackToTheKnownHomeOpensHomeScreen() {
        val first = connectFromLanding()
        click(first, "Guest")
        val home = Settings.settingsPanel(home(first))
        var switch: TextView? = null
        assertTrue(Screens.waitFor { home.findViewById<TextView>(R.id.cardButton)
            ?.takeIf { it.text.toString() == home.getString(R.string.switch_homes) }?.also { switch = it } != null })
        Screens.tap(switch!!)
        val users = users(Demo.open(home, HomeSelectorActivity::class.java))
        click(users, "Guest")
        Demo.open(users, HomeActivity::class.java, 30_000)
        assertTrue(Savant.control.isReady)
    }

    /** A user with a password: a wrong one is refused with its error, the right one opens the home screen. */
    @Test
    fun localLoginRefusesWrongPasswordThenOpensHomeScreen() {
        val users = connectFromLanding()
        click(users, "Robin Owner")
        var password: PasswordEditText? = null
        assertTrue(Screens.waitFor { users.findViewById<PasswordEditText>(R.id.passwordEditText)?.takeIf { it.isShown }?.also { password = it } != null })

        password!!.setText("wrong")
        Screens.tap(users.findViewById<View>(R.id.passwordSubmitButton))
        assertTrue(Screens.waitFor(15_000) { statusDialog(users) != null })
        assertFalse(Savant.control.isReady)
        Screens.tap(statusDialog(users)!!.requireView().findViewById<View>(R.id.positiveButton))

        assertTrue(Screens.waitFor { users.findViewById<PasswordEditText>(R.id.passwordEditText)?.isShown == true })
        users.findViewById<PasswordEditText>(R.id.passwordEditText).setText("owner-pass")
        Screens.tap(users.findViewById<View>(R.id.passwordSubmitButton))
        home(users)
        assertTrue(Savant.control.isReady)
    }

    /** PIN: a household user signs in with the PIN pad. */
    @Test
    fun localLoginWithPinOpensHomeScreen() {
        val users = connectFromLanding()
        click(users, "Sam Household")
        assertTrue(Screens.waitFor { users.findViewById<View>(R.id.pinNumpad)?.isShown == true })
        for (id in intArrayOf(R.id.buttonTwo, R.id.buttonFour, R.id.buttonSix, R.id.buttonEight)) Screens.tap(users.findViewById<View>(id))
        home(users)
        assertEquals("sam@example.invalid", Savant.control.currentUser.email)
    }

    /** The controller drops out: the home screen shows the reconnect loader, and the connection comes back once it answers again. */
    @Test
    fun droppedConnectionReconnectsBehindTheLoader() {
        val users = connectFromLanding()
        click(users, "Guest")
        val home = home(users)
        controller.close()
        assertTrue(Screens.waitFor(30_000) { LoadingOverlay.isActive(home.supportFragmentManager) })
        assertFalse(Savant.control.isReady)

        controller = HomeController.start(settings)
        assertTrue(Screens.waitFor(60_000) { Savant.control.isReady && !LoadingOverlay.isActive(home.supportFragmentManager) })
    }

    /**
     * An offline home: sam's cloud home, whose controller is off (the cloud has lost it too), shows its card's
     * Retry connection, which tells that the home is offline; once the controller answers again, its card connects it.
     */
    @Test
    fun offlineHomeRetriesThenConnectsOnceItsControllerAnswers() {
        val cloud = CloudStandIn.startForSetting()
        try {
            val cloudHome = CloudSignInTest.addStandInHome(cloud, controller)
            controller.close()
            cloudHome.online = false
            val launch = Demo.launch()
            Screens.tap(CloudSignInTest.signInCard(launch).setEmailText("sam@example.invalid").setPasswordText("Sam-pass42")
                .findViewById<View>(com.selrono.controlapp.pro.R.id.button))
            val picker = Demo.open(launch, HomeSelectorActivity::class.java)
            fun cardButton(label: Int) = Screens.shown(picker.window.decorView) {
                it.id == com.selrono.controlapp.pro.R.id.button && (it as TextView).text.toString() == picker.getString(label) }
            assertTrue("retry shown", Screens.waitFor(30_000) { cardButton(R.string.retry_connection) != null })
            Screens.capture(picker, "home-picker-offline")
            Settings.tapHomeCard(picker)
            val offline = picker.getString(R.string.system_offline_message, "Stand-in Home")
            var told: Dialog? = null
            assertTrue("offline told", Screens.waitFor { ShadowDialog.getLatestDialog()
                ?.takeIf { it.isShowing && Screens.visibleTexts(it.window!!.decorView).contains(offline) }.also { told = it } != null })
            Screens.tap(told!!.findViewById<View>(android.R.id.button1))

            controller = HomeController.start(settings)
            cloudHome.online = true
            assertTrue("connect shown", Screens.waitFor(30_000) { cardButton(R.string.connect) != null })
            Settings.tapHomeCard(picker)
            CloudSignInTest.homeAfterFirstConnect(picker)
            assertEquals(controller.hostUID, Savant.control.currentHome.hostUID)
        } finally {
            cloud.stop()
        }
    }

    /** No home answers: the picker signed in to an account without homes searches, then says that no home was found. */
    @Test
    fun pickerWithNoHomeFoundSaysSoAfterSearching() {
        controller.close()
        val cloud = CloudStandIn.startForSetting()
        try {
            cloud.store().addUser("kim@example.invalid", "Kim-pass42", "Kim", "Lee", 0, true)
            val launch = Demo.launch()
            Screens.tap(CloudSignInTest.signInCard(launch).setEmailText("kim@example.invalid").setPasswordText("Kim-pass42")
                .findViewById<View>(com.selrono.controlapp.pro.R.id.button))
            val picker = Demo.open(launch, HomeSelectorActivity::class.java)
            assertTrue(Screens.waitFor(60_000) { picker.getString(R.string.no_host_found) in Screens.visibleTexts(picker.window.decorView) })
            Screens.capture(picker, "no-host")
        } finally {
            cloud.stop()
        }
    }

    /** Landing counts the found home and opens the picker; the user list for its home. */
    private fun connectFromLanding(): Activity {
        val launch = Demo.launch()
        val found = launch.findViewById<TextView>(R.id.btnSystemsFound)
        assertTrue(Screens.waitFor(15_000) { found.visibility == View.VISIBLE })
        Screens.tap(found)
        return users(Demo.open(launch, HomeSelectorActivity::class.java))
    }

    /** The home's card on the picker connects; the user list the controller asks for opens over it. */
    private fun users(picker: Activity): Activity {
        assertTrue(Screens.waitFor { Screens.shown(picker.window.decorView) { it.id == com.selrono.controlapp.pro.R.id.button } != null })
        Screens.capture(picker, "home-picker")
        Settings.tapHomeCard(picker)
        val users = Demo.open(picker, BaseFragmentSlidingActivity::class.java, 30_000)
        assertTrue(Screens.waitFor { Screens.shown(users.window.decorView) { it is TextView && it.text.toString().trim() == "Guest" } != null })
        Screens.capture(users, "users") // lays the list out at full size
        return users
    }

    /**
     * The screen a sign-in ends on: the first connect brings the home's configuration, which sends the app back to the
     * launcher to reconnect; the launcher goes on to the ready home's screen.
     */
    private fun home(users: Activity): HomeActivity =
        Demo.open(Demo.open(users, LaunchActivity::class.java, 30_000), HomeActivity::class.java)

    private fun click(activity: Activity, name: String) {
        var row: View = Screens.shown(activity.window.decorView) { it is TextView && it.text.toString().trim() == name }!!
        while (row.parent !is RecyclerView) row = row.parent as View
        Screens.tap(row)
    }

    private fun statusDialog(activity: Activity): LoginCodeStatusDialogFragment? {
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        return all((activity as BaseFragmentSlidingActivity).supportFragmentManager)
            .firstOrNull { it is LoginCodeStatusDialogFragment } as LoginCodeStatusDialogFragment?
    }
}
