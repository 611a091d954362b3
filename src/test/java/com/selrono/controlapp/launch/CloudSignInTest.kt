package com.selrono.controlapp.launch

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.discovery.HomeSelectorActivity
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.view.cards.InputCardView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.cloud.CloudStandIn
import stubs.cloud.CloudStore
import stubs.controller.HomeController

/** Landing > Sign in against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class CloudSignInTest {

    private lateinit var cloud: CloudStandIn

    @Before
    fun setUp() {
        cloud = CloudStandIn.startForSetting()
        cloud.store().addUser("robin@example.invalid", "Correct-horse9", "Robin", "Owner", 0, true)
    }

    @After
    fun tearDown() = cloud.stop()

    /**
     * The card shows the e-mail and password fields, each with its hint, in that order and the Sign In button
     * below them; a wrong password shows its error; the right one stores the cloud user and opens the home picker.
     */
    @Test
    fun signInRefusesWrongPasswordThenOpensHomePicker() {
        val activity = Demo.launch()
        val card = signInCard(activity)
        val email = card.findViewById<EditText>(R.id.email)
        val password = Screens.shown(card.findViewById(R.id.password)) { it is EditText } as EditText
        val button = card.findViewById<TextView>(com.selrono.controlapp.pro.R.id.button)
        Screens.capture(activity, "sign-in")
        assertEquals(listOf(activity.getString(R.string.email_label), activity.getString(R.string.password), activity.getString(R.string.sign_in)),
            listOf(email.hint, password.hint, button.text).map { it.toString() })
        fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
        assertTrue("e-mail, password, then Sign In, one below the other",
            top(email) + email.height <= top(password) && top(password) + password.height <= top(button))
        Screens.tap(email)
        email.setText("robin@example.invalid")
        Screens.tap(password)
        password.setText("Wrong-password9")
        // the show-password button reads on the card (its lightest and darkest drawn pixels); a tap shows the password
        // as typed, a second hides it again
        Screens.capture(activity, "sign-in-password")
        val show = Screens.shown(card.findViewById(R.id.password)) { it is ImageButton }!!
        assertTrue("show-password button reads", Screens.contrast(show) >= 4.5)
        Screens.tap(show)
        assertEquals("Wrong-password9", password.layout.text.toString())
        Screens.tap(show)
        assertEquals("\u2022".repeat(15), password.layout.text.toString())
        Screens.tap(button)
        val error = activity.getString(R.string.credentialError)
        var dialog: Dialog? = null
        assertTrue(Screens.waitFor { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing &&
            error in Screens.visibleTexts(it.window!!.decorView) }?.also { dialog = it } != null })
        Screens.capture(activity, "sign-in-error")
        Screens.tap(dialog!!.findViewById(android.R.id.button1))
        assertFalse(dialog!!.isShowing)

        password.setText("Correct-horse9")
        Screens.tap(button)
        Demo.open(activity, HomeSelectorActivity::class.java)
        assertEquals("robin@example.invalid", Savant.context.cloudUser.email)
        assertTrue(Savant.context.isLoggedInToCloud)
    }

    /**
     * Forgot password without an e-mail asks for it, naming the link as it reads; with one it asks first, saying
     * what it will send; Send email has the cloud mail the reset link.
     */
    @Test
    fun forgotPasswordSaysWhatItWillSendThenSendsIt() {
        val activity = Demo.launch()
        val card = signInCard(activity)
        val link = card.findViewById<TextView>(R.id.link1)
        Screens.tap(link)
        var dialog: Dialog? = null
        assertTrue(Screens.waitFor { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing }?.also { dialog = it } != null })
        val ask = dialog!!.findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(ask, ask.startsWith("Enter your email address first") && "tap ${link.text}." in ask)
        Screens.tap(dialog!!.findViewById(android.R.id.button1))
        assertFalse(dialog!!.isShowing)
        Screens.tap(card.setEmailText("robin@example.invalid").findViewById(R.id.link1))
        assertTrue(Screens.waitFor { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing }?.also { dialog = it } != null })
        Screens.capture(activity, "forgot-password")
        assertEquals("We will send you an email with a link to reset your password.",
            dialog!!.findViewById<TextView>(android.R.id.message).text.toString())
        Screens.tap(dialog!!.findViewById(android.R.id.button1))
        assertTrue(Screens.waitFor { cloud.store().outbox().any { it.to == "robin@example.invalid" } })
    }

    /** The signed-in home picker shows the homes the cloud lists for the user as cards. */
    @Test
    fun signedInHomePickerShowsTheCloudsHomes() {
        cloud.seed("sam@example.invalid", "Sam-pass42", "home-1", "cloud-host-uid", "http://127.0.0.1:9/cell", "host-secret")
        val launch = Demo.launch()
        Screens.tap(signInCard(launch).setEmailText("sam@example.invalid").setPasswordText("Sam-pass42")
            .findViewById<View>(com.selrono.controlapp.pro.R.id.button))
        val picker = Demo.open(launch, HomeSelectorActivity::class.java)
        assertTrue(Screens.waitFor(15_000) { "Stand-in Home" in Screens.visibleTexts(picker.window.decorView) })
        Screens.capture(picker, "home-picker-cloud")
    }

    /** Sign out on the signed-in home picker, once confirmed, drops the cloud user and returns to the landing screen. */
    @Test
    fun signOutFromHomePickerReturnsToLanding() {
        val launch = Demo.launch()
        Screens.tap(signInCard(launch).setEmailText("robin@example.invalid").setPasswordText("Correct-horse9")
            .findViewById<View>(com.selrono.controlapp.pro.R.id.button))
        val picker = Demo.open(launch, HomeSelectorActivity::class.java)
        val signOut = picker.getString(R.string.sign_out)
        var item: View? = null
        assertTrue(Screens.waitFor { textView(picker.window.decorView, signOut)?.also { item = it } != null })
        Screens.tap(item!!)
        var confirm: View? = null
        assertTrue(Screens.waitFor { ShadowDialog.getShownDialogs().filter { it.isShowing }
            .firstNotNullOfOrNull { textView(it.window!!.decorView, signOut) }?.also { confirm = it } != null })
        Screens.tap(confirm!!)
        Demo.open(picker, LaunchActivity::class.java)
        assertFalse(Savant.context.isLoggedInToCloud)
    }

    private fun textView(view: View, text: String): View? {
        if (!view.isShown) return null
        if (view is TextView && view.isClickable && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) textView(view.getChildAt(i), text)?.let { return it }
        return null
    }

    companion object {
        /** Landing > Sign in, and the sign-in card it shows (the log upload test signs in the same way). */
        fun signInCard(activity: Activity): InputCardView {
            Screens.tap(activity.findViewById<View>(R.id.btnSignIn))
            var card: InputCardView? = null
            assertTrue(Screens.waitFor { findCard(activity.window.decorView)?.also { card = it } != null })
            return card!!
        }

        /** A cloud account whose home is the controller stand-in's (which knows its user with the same password). */
        fun addStandInHome(cloud: CloudStandIn, controller: HomeController, email: String = "sam@example.invalid",
                           password: String = "Sam-pass42", first: String = "Sam", last: String = "Household"): CloudStore.Home {
            val user = cloud.store().addUser(email, password, first, last, 0, true)
            return cloud.store().addHome("standin-home-1", "Stand-in Home", controller.hostUID,
                "wss://127.0.0.1:${controller.webSocketPort}/", "onboard-key", "host-secret", user)
        }

        /** Landing > Sign in > the account's home card on the picker it opens, which connects; the picker. */
        fun openCloudHome(launch: Activity, email: String = "sam@example.invalid", password: String = "Sam-pass42"): Activity {
            Screens.tap(signInCard(launch).setEmailText(email).setPasswordText(password)
                .findViewById<View>(com.selrono.controlapp.pro.R.id.button))
            val picker = Demo.open(launch, HomeSelectorActivity::class.java)
            Settings.tapHomeCard(picker)
            return picker
        }

        /**
         * The home screen a first connect to a home ends on (after [from]'s sign-in): the home's configuration comes with
         * it, so the app starts the home screen and also goes back to the launcher to reconnect; the later start is the
         * screen shown, and the launcher goes on to the ready home's screen.
         */
        fun homeAfterFirstConnect(from: Activity): HomeActivity {
            assertTrue("home ready", Screens.waitFor(30_000) { Savant.control.isReady && shadowOf(from).peekNextStartedActivity() != null })
            Screens.waitFor(1_000) { false }
            return if (shadowOf(from).peekNextStartedActivity()?.component?.className == LaunchActivity::class.java.name)
                Demo.open(Demo.open(from, LaunchActivity::class.java), HomeActivity::class.java)
            else Demo.open(from, HomeActivity::class.java)
        }

        private fun findCard(view: View): InputCardView? {
            if (view is InputCardView && view.isShown) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) findCard(view.getChildAt(i))?.let { return it }
            return null
        }
    }
}
