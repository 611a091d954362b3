/*
 * Robolectric tests for the scenes widget along two paths. In a fresh app state, the widget's
 * login button starts LaunchActivity with a navigation bundle whose type is "scenes". Once the
 * demo home is ready, the list factory counts as many rows as Savant.scenes holds. A WidgetService
 * start carrying a scene id then makes the demo connection log an ApplyScene for that id.
 * ScenesDemo.startReady() has to run first so the scenes exist before the factory reads them.
 */
package com.selrono.controlapp.scenes

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.widgets.ScenesWidget
import com.selrono.controlapp.widgets.ScenesWidgetService
import com.selrono.controlapp.widgets.WidgetService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The home-screen scenes widget (its AppWidgetProvider, list service and WidgetService). */
@RunWith(RobolectricTestRunner::class)
class ScenesWidgetTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun loginButtonOpensLaunchActivityWhenNoConnectionIsStored() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // The shadow manager inflates scenes_widget for the ScenesWidget provider and returns the
        // id that getViewFor later resolves.
        val id = widgets.createWidget(ScenesWidget::class.java, R.layout.scenes_widget)
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get() // the phone's home screen, which shows the widget
        launcher.setContentView(widgets.getViewFor(id))
        val login = launcher.findViewById<View>(R.id.scenes_widget_login_button)
        // A tap only lands on a button that is shown and laid out, so this polls until the button
        // has a height.
        assertTrue(Screens.waitFor { login.isShown && login.height > 0 })

        Screens.tap(login)
        // This pops the intent the tap started from the shadow application.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, started.component!!.className)
        assertEquals("scenes", started.getBundleExtra("navigation_bundle_available")!!.getString("type"))
    }

    @Test
    fun widgetListsTheDemoScenesAndAppliesThePickedOne() {
        ScenesDemo.startReady()
        val factory = Robolectric.buildService(ScenesWidgetService::class.java).create().get()
            .onGetViewFactory(Intent())
        // onCreate is called by hand before count is read, since the factory is driven directly
        // here.
        factory.onCreate()
        assertEquals(Savant.scenes.scenesList.size, factory.count)
        assertTrue(factory.count > 0)

        // Index 1 takes the second scene, so this throws unless the demo holds at least two
        // scenes.
        val scene = Savant.scenes.scenesList[1]
        val click = Intent(app, WidgetService::class.java).putExtra("scene_id", scene.id)
        // This runs onStartCommand with the click intent, flags 0 and start id 1.
        Robolectric.buildService(WidgetService::class.java, click).create().startCommand(0, 1)
        // The request goes out asynchronously, so this polls the demo log for up to 5000 ms.
        assertTrue("ApplyScene sent", Screens.waitFor(5_000) {
            ShadowLog.getLogsForTag("SavantControlDEMO").any {
                it.msg.contains("DIS Request: ApplyScene") && it.msg.contains("id=${scene.id}")
            }
        })
    }
}
