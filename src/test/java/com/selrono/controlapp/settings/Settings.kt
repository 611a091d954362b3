package com.selrono.controlapp.settings

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.discovery.HomeSelectorActivity
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.home.settings.HomeSettingsFragment
import com.selrono.controlapp.launch.CloudSignInTest
import com.selrono.uielements.SavantToolbar
import com.selrono.uielements.views.PasswordEditText
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import stubs.controller.HomeController

/** Reaches the settings screens of Parts 9 and 12 from LaunchActivity, the way a user does. */
object Settings {

    /** Phone Demo's home screen turned to its Settings panel. */
    fun hub(): HomeActivity = settingsPanel(Demo.startHome())

    /** The settings panel of Phone Demo's home (as [hub]). */
    fun hosted(): HomeActivity = hub()

    /** The controller stand-in, started before each test and closed (the app's connection first) after it. */
    class OnController : ExternalResource() {
        lateinit var controller: HomeController

        override fun before() {
            controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0 })
        }

        override fun after() {
            Savant.control.disconnect()
            controller.close()
        }
    }

    /**
     * The home on the controller stand-in: Landing > systems found > the home's card > "Robin Owner" (an admin)
     * with the password > the home screen, turned to its Settings panel.
     */
    fun hubOnController(): HomeActivity = settingsPanel(homeOnController())

    /** Landing > systems found > the controller stand-in's home > "Robin Owner" with the password > the home screen. */
    fun homeOnController(): HomeActivity {
        val launch = Demo.launch()
        val found = launch.findViewById<TextView>(R.id.btnSystemsFound)
        assertTrue(Screens.waitFor(15_000) { found.visibility == View.VISIBLE })
        Screens.tap(found)
        val picker = Demo.open(launch, HomeSelectorActivity::class.java)
        tapHomeCard(picker)
        val users = Demo.open(picker, BaseFragmentSlidingActivity::class.java, 30_000)
        click(users.window.decorView, "Robin Owner")
        var password: PasswordEditText? = null
        assertTrue(Screens.waitFor { users.findViewById<PasswordEditText>(R.id.passwordEditText)?.takeIf { it.isShown }?.also { password = it } != null })
        password!!.setText("owner-pass")
        Screens.tap(users.findViewById<View>(R.id.passwordSubmitButton))
        return CloudSignInTest.homeAfterFirstConnect(users)
    }

    /**
     * Taps the home's card on [picker]. The picker re-reads the homes found every 5 s and builds its cards anew each time
     * (and hides them while none is found): as a user does, wait for the card to be shown and stand still, tap it, and
     * where the list was rebuilt under the finger, take the card shown now (a loaded machine may need several tries, and
     * up to a minute before the picker, which stops and restarts discovery as screens change, shows the card).
     */
    fun tapHomeCard(picker: Activity) {
        var tries = 0
        while (true) {
            var card: View? = null
            var still = 0
            assertTrue("the home's card shown", Screens.waitFor(60_000) {
                val now = Screens.shown(picker.window.decorView) { it.id == com.selrono.controlapp.pro.R.id.button }
                still = if (now != null && now === card) still + 1 else 0
                card = now
                still >= 5
            })
            try { Screens.tap(card!!); return } catch (rebuilt: AssertionError) {
                if (++tries >= 10) throw rebuilt
            }
        }
    }

    /** Landing > Sign in with a cloud account > the home's card > the home screen, turned to its Settings panel. */
    fun hubOnCloud(email: String, password: String): HomeActivity =
        settingsPanel(CloudSignInTest.homeAfterFirstConnect(CloudSignInTest.openCloudHome(Demo.launch(), email, password)))

    /** A room opened on [home], then its toolbar's Settings button turns the panel to Settings. */
    fun settingsPanel(home: HomeActivity): HomeActivity {
        Screens.tap(HomeScreens.openRoom(home, "Living Room").requireView().findViewById<SavantToolbar>(R.id.tool_bar).leftText)
        Screens.waitFor(10_000) { home.homePanelFragment.childFragmentManager.fragments.any { it is HomeSettingsFragment && it.view != null } }
        Screens.waitFor(5_000) { shows(panel(home).requireView(), home.getString(R.string.system_info)) }
        // the panels slide (and scale) across; a user waits until the Settings panel stands whole on the screen
        assertTrue("settings panel slid in", Screens.waitFor(10_000) { IntArray(2).also { panel(home).requireView().getLocationOnScreen(it) }[0] == 0 })
        return home
    }

    /** The settings panel in [activity] (the home screen, or the activity hosting it). */
    fun panel(activity: Activity): HomeSettingsFragment {
        val fm = if (activity is HomeActivity) activity.homePanelFragment.childFragmentManager
            else (activity as BaseFragmentActivity).supportFragmentManager
        return fm.fragments.filterIsInstance<HomeSettingsFragment>().first()
    }

    /** Clicks the settings row titled [title] and opens the activity it starts. */
    fun <T : Activity> row(home: Activity, title: Int, type: Class<T>): T {
        click(panel(home).requireView(), home.getString(title))
        return open(home, type)
    }

    /** Shows the next activity of [type] that [from] started. */
    fun <T : Activity> open(from: Activity, type: Class<T>): T = Demo.open(from, type).also { Screens.waitFor(1_000) { false } }

    fun shows(root: View, text: String) = Screens.visibleTexts(root).contains(text)
    fun shows(activity: Activity, text: String) = shows(activity.window.decorView, text)

    /**
     * Waits until [activity] (or its [root] view) shows every one of [texts], its list scrolled down to those below the
     * shown part as a user scrolls it; fails with what it shows otherwise.
     */
    fun expect(activity: Activity, name: String, vararg texts: String, root: View = activity.window.decorView) {
        Screens.waitFor(10_000) { texts.all { shows(root, it) } }
        Screens.capture(activity, name)
        val shown = Screens.visibleTexts(root).toMutableSet()
        (Screens.shown(root) { it is RecyclerView } as RecyclerView?)?.let { list ->
            repeat(20) { if (!shown.containsAll(texts.toList())) { list.scrollBy(0, list.height / 2); Screens.waitFor(200) { false }; shown += Screens.visibleTexts(root) } }
        }
        assertTrue("$name shows ${texts.toList()} in $shown", shown.containsAll(texts.toList()))
    }

    fun click(activity: Activity, text: String) = click(activity.window.decorView, text)

    /** Clicks the shown view with [text] under [root] (or the nearest clickable parent holding it). */
    fun click(root: View, text: String) {
        Screens.waitFor(5_000) { shows(root, text) }
        // a row below the shown part of its list: scroll down to it, as a user does
        (Screens.shown(root) { it is RecyclerView } as RecyclerView?)?.let { list ->
            repeat(20) { if (!shows(root, text)) { list.scrollBy(0, list.height / 2); Screens.waitFor(200) { false } } }
        }
        var view: View? = Screens.shown(root) { it is TextView && it.text?.toString() == text } ?: throw AssertionError("no '$text' shown in ${Screens.visibleTexts(root)}")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        Screens.tap(requireNotNull(view) { "'$text' is not clickable" })
        Screens.waitFor(500) { false }
    }
}
