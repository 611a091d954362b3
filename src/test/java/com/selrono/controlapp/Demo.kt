package com.selrono.controlapp

import android.app.Activity
import android.content.Intent
import android.view.View
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.launch.LaunchActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app as a user does: LaunchActivity > Phone Demo, then the screens it opens. */
object Demo {

    /** The home screen that Phone Demo opens once the demo home is loaded. */
    fun startHome(): HomeActivity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        launch.findViewById<View>(R.id.btnPhoneDemo).performClick()
        return Robolectric.buildActivity(HomeActivity::class.java, next(launch, HomeActivity::class.java, 60_000)).setup().get()
    }

    /** The next activity [from] started that is a [type] (others it started are skipped). */
    fun next(from: Activity, type: Class<*>, timeoutMs: Long = 10_000): Intent {
        var found: Intent? = null
        assertTrue("${type.simpleName} started", Screens.waitFor(timeoutMs) {
            var intent = shadowOf(from).nextStartedActivity
            while (intent != null && found == null) {
                if (intent.component?.className == type.name) found = intent
                intent = if (found == null) shadowOf(from).nextStartedActivity else null
            }
            found != null
        })
        return found!!
    }
}
