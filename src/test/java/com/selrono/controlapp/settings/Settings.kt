package com.selrono.controlapp.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.home.settings.HomeSettingsFragment
import com.selrono.controlapp.launch.LaunchActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Reaches the settings screens of Part 9/12 from LaunchActivity > Phone Demo. */
object Settings {

    /**
     * The demo home's settings panel (HomeSettingsFragment, the Settings page of HomeActivity's panel pager),
     * hosted the way the app hosts its fragment screens.
     */
    fun hub(): BaseFragmentActivity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        launch.findViewById<View>(R.id.btnPhoneDemo).performClick()
        Demo.next(launch, HomeActivity::class.java, 60_000)
        screen<HomeSettingsFragment> { setActivity<BaseFragmentActivity>() }.startActivity(launch)
        val hub = open(launch, BaseFragmentActivity::class.java)
        Screens.waitFor(5_000) { shows(hub, hub.getString(R.string.system_info)) }
        return hub
    }

    /**
     * The settings panel of the home on the controller stand-in: Landing > systems found > the home's card >
     * "Robin Owner" (an admin) with the password > HomeActivity's intent; then the panel as in [hub].
     */
    fun hubOnController(): BaseFragmentActivity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val found = launch.findViewById<TextView>(R.id.btnSystemsFound)
        assertTrue(Screens.waitFor(15_000) { found.visibility == View.VISIBLE })
        found.performClick()
        val picker = open(launch, com.selrono.controlapp.discovery.HomeSelectorActivity::class.java)
        var card: View? = null
        assertTrue(Screens.waitFor { shown(picker.window.decorView) { it.id == com.selrono.controlapp.pro.R.id.button }?.also { card = it } != null })
        card!!.performClick()
        val users = show(Demo.next(picker, com.selrono.controlapp.framework.BaseFragmentSlidingActivity::class.java, 30_000),
            com.selrono.controlapp.framework.BaseFragmentSlidingActivity::class.java)
        click(users, "Robin Owner")
        var password: android.widget.EditText? = null
        assertTrue(Screens.waitFor { users.findViewById<android.widget.EditText>(R.id.passwordEditText)?.takeIf { it.isShown }?.also { password = it } != null })
        password!!.setText("owner-pass")
        users.findViewById<View>(R.id.passwordSubmitButton).performClick()
        Demo.next(users, HomeActivity::class.java, 30_000)
        screen<HomeSettingsFragment> { setActivity<BaseFragmentActivity>() }.startActivity(users)
        val hub = open(users, BaseFragmentActivity::class.java)
        Screens.waitFor(5_000) { shows(hub, hub.getString(R.string.system_info)) }
        return hub
    }

    private fun shown(view: View, match: (View) -> Boolean): View? {
        if (!view.isShown) return null
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) shown(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Clicks the settings row titled [title] and opens the activity it starts. */
    fun <T : Activity> row(hub: Activity, title: Int, type: Class<T>): T {
        click(hub, hub.getString(title))
        return open(hub, type)
    }

    /** Builds and shows the next activity of [type] that [from] started. */
    fun <T : Activity> open(from: Activity, type: Class<T>): T = show(Demo.next(from, type), type)

    fun <T : Activity> show(intent: Intent, type: Class<T>): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        Screens.waitFor(1_000) { false }
        return activity
    }

    fun shows(activity: Activity, text: String) = Screens.visibleTexts(activity.window.decorView).contains(text)

    /** Waits until [activity] shows every one of [texts]; fails with what it shows otherwise. */
    fun expect(activity: Activity, name: String, vararg texts: String) {
        Screens.waitFor(10_000) { texts.all { shows(activity, it) } }
        val shown = Screens.visibleTexts(activity.window.decorView)
        Screens.capture(activity, name)
        assertTrue("$name shows ${texts.toList()} in $shown", shown.containsAll(texts.toList()))
    }

    /** Clicks the shown view with [text] (or the nearest clickable parent holding it). */
    fun click(activity: Activity, text: String) {
        Screens.waitFor(5_000) { shows(activity, text) }
        var view: View? = find(activity.window.decorView, text) ?: throw AssertionError("no '$text' shown")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        requireNotNull(view) { "'$text' is not clickable" }.performClick()
        Screens.waitFor(500) { false }
    }

    private fun find(v: View, text: String): View? {
        if (!v.isShown) return null
        if (v is TextView && v.text?.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
