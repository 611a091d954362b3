package com.selrono.controlapp

import android.os.Looper
import android.provider.Settings
import androidx.core.content.FileProvider
import com.selrono.Savant
import com.selrono.control.SavantControl
import com.selrono.control.events.SavantBus
import com.selrono.controlapp.application.AppUtils
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.notifications.NotificationManager
import com.selrono.controlapp.scenes.ScenesController
import com.selrono.elements.utillities.ScreenUtils
import com.squareup.otto.Bus
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.TestLifecycleApplication
import savant.savantmvp.SavantMVP
import java.lang.reflect.Method

/**
 * The app under test (robolectric.properties names it). Robolectric builds a new Application for each
 * test but keeps the classes' statics, so the SDK's once-per-process singletons are dropped here
 * first, as a new process would have them.
 */
class TestControl : Control(), TestLifecycleApplication {
    override fun onCreate() {
        if (Savant.initialized()) {
            Savant.control.disconnect()
            // every subscriber of the last test (SDK parts and screens left open) leaves the bus
            listOf("handlersByType", "producersByType").forEach {
                (Bus::class.java.getDeclaredField(it).apply { isAccessible = true }.get(SavantBus.shared) as MutableMap<*, *>).clear()
            }
            set(Savant::class.java, "mInitialized", false)
            set(SavantControl::class.java, "mSharedInstance", null)
        }
        mainThreadRetrofitCallbacks()
        crashesFailTheTest()
        set(SavantMVP::class.java, "mainComponent", null)
        set(SavantMVP::class.java, "previousModelsComponent", null)
        set(ScreenUtils::class.java, "mLastClickTime", 0L)
        // a device has an Android id (the app names itself to the home by it); Robolectric leaves it unset
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        set(ScenesController::class.java, "instance", null)
        set(AppUtils::class.java, "mLoader", null) // a loading overlay the last test left shown belongs to its closed screen
        set(NotificationManager::class.java, "sharedNotifications", null) // its token set-up may still be running
        set(FileProvider::class.java, "sCache", HashMap<String, Any>()) // its roots are the last test's folders
        super.onCreate()
        // Robolectric doesn't start the manifest's content providers as Android does
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * On a device Retrofit hands cloud replies to the main thread; it picks that platform only when it sees the
     * Dalvik VM, so under Robolectric it would call back on OkHttp's threads. Its platform is chosen once, here.
     */
    private fun mainThreadRetrofitCallbacks() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, javaClass.classLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }

    /**
     * On a phone an exception that no code catches closes the app, on any thread, and so does an Rx error with no
     * handler (RxJava hands it to the thread's uncaught-exception handler). Here it fails the test that caused it: on
     * the main thread it is thrown out of the looper call that ran it (the test's own idle or [Screens.waitFor]); from
     * another thread it is kept, and the next [Screens.waitFor] or [afterTest] throws it.
     */
    private fun crashesFailTheTest() {
        synchronized(crashes) { crashes.clear() }
        val main = Looper.getMainLooper().thread
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            // a last test's subscriber leaving the bus that onCreate emptied (a new process has neither)
            if (generateSequence(error) { it.cause }.any { it.message?.startsWith("Missing event handler for an annotated method") == true }) return@setDefaultUncaughtExceptionHandler
            val crash = Crash(thread, error)
            if (thread === main) throw crash
            synchronized(crashes) { crashes.add(crash) }
        }
    }

    /** An exception that would have closed the app on a phone. */
    class Crash(thread: Thread, error: Throwable) : AssertionError("the app would close: uncaught in thread \"${thread.name}\": $error", error)

    companion object {
        private val crashes = mutableListOf<Crash>()

        /** Throws the first crash another thread had since the last call. */
        fun rethrowCrash() {
            val crash = synchronized(crashes) { crashes.firstOrNull().also { crashes.clear() } }
            if (crash != null) throw crash
        }
    }

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    /**
     * Work the test left running (image loads) lands while its screens still stand, not in the next test. What
     * fails in it belongs to screens the test has already closed, but a crash in it is the test's own.
     */
    override fun afterTest(method: Method) {
        try {
            Screens.waitFor(1_000) { false }
        } catch (other: Throwable) {
            if (other is Crash) throw other
        }
        rethrowCrash()
    }

    private fun set(type: Class<*>, name: String, value: Any?) =
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
}
