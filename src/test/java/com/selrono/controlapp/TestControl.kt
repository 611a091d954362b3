package com.selrono.controlapp

import com.selrono.BaseSavantComponent
import com.selrono.Savant
import com.selrono.control.SavantControl
import com.selrono.controlapp.application.Control
import com.selrono.elements.utillities.ScreenUtils
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import savant.savantmvp.SavantMVP

/**
 * The app under test (robolectric.properties names it). Robolectric builds a new Application for each
 * test but keeps the classes' statics, so the SDK's once-per-process singletons are dropped here
 * first, as a new process would have them.
 */
class TestControl : Control() {
    override fun onCreate() {
        if (Savant.initialized()) {
            Savant.control.disconnect()
            listOf(Savant.control, Savant.context, Savant.states, Savant.config, Savant.images, Savant.media,
                Savant.settings, Savant.scenes).forEach { (it as BaseSavantComponent).unregisterBus() }
            set(Savant::class.java, "mInitialized", false)
            set(SavantControl::class.java, "mSharedInstance", null)
        }
        set(SavantMVP::class.java, "mainComponent", null)
        set(SavantMVP::class.java, "previousModelsComponent", null)
        set(ScreenUtils::class.java, "mLastClickTime", 0L)
        super.onCreate()
        // Robolectric doesn't start the manifest's content providers as Android does
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    private fun set(type: Class<*>, name: String, value: Any?) =
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
}
