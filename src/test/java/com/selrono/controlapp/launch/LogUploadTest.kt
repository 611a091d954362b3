/*
 * Drives log upload from sign-in to the cloud's reply. The test signs in with the account that
 * setUp adds, opens the home picker, swipes up on it, and then takes the LogUploadService start
 * from the services the picker started. Robolectric records service starts rather than running
 * them, so the test builds the service itself and calls onHandleIntent directly. Success is read
 * only from the latest toast text.
 */
package com.selrono.controlapp.launch

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.diagnostics.LogUploadService
import com.selrono.controlapp.discovery.HomeSelectorActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.cloud.CloudStandIn

/** Log upload from the signed-in home picker to the cloud stand-in (needs stubs/bin/logcat on the PATH). */
@RunWith(RobolectricTestRunner::class)
class LogUploadTest {

    private lateinit var cloud: CloudStandIn

    @Before
    fun setUp() {
        cloud = CloudStandIn.startForSetting()
        cloud.store().addUser("robin@example.invalid", "Correct-horse9", "Robin", "Owner", 0, true)
    }

    @After
    fun tearDown() = cloud.stop()

    /** A swipe up on the signed-in home picker makes the log bundle and uploads it to the cloud's upload URL. */
    @Test
    fun swipeUpOnHomePickerUploadsLogs() {
        val launch = Demo.launch()
        Screens.tap(CloudSignInTest.signInCard(launch).setEmailText("robin@example.invalid").setPasswordText("Correct-horse9")
            .findViewById<View>(com.selrono.controlapp.pro.R.id.button))
        val picker = Demo.open(launch, HomeSelectorActivity::class.java)

        swipeUp(picker)
        var upload: Intent? = null
        // services the app started before (its data migration) are passed over
        assertTrue(Screens.waitFor {
            // Each nextStartedService call takes one recorded start off the queue, so starts of
            // other services are used up and skipped until the upload's start comes up.
            shadowOf(picker).nextStartedService?.takeIf { it.component?.className == LogUploadService::class.java.name }?.also { upload = it } != null
        })
        // create() runs only onCreate; onHandleIntent is protected, so it is reached through
        // reflection and runs on the test thread.
        val service = Robolectric.buildIntentService(LogUploadService::class.java, upload).create().get()
        LogUploadService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, upload)
        assertTrue(Screens.waitFor(15_000) { ShadowToast.getTextOfLatestToast() == picker.getString(R.string.upload_successful) })
    }

    /**
     * The three events share down time t and x = 240: down at y = 700, a move to y = 400 after 20
     * ms, and up at y = 100 after 40 ms. That is 600 pixels upward, sent through the activity so
     * its own touch handling sees them.
     */
    private fun swipeUp(activity: Activity) {
        val t = SystemClock.uptimeMillis()
        val events = listOf(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240f, 700f, 0),
            MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 240f, 400f, 0),
            MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 240f, 100f, 0))
        events.forEach { activity.dispatchTouchEvent(it) }
    }
}
