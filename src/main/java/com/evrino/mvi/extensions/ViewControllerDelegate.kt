/*
 * Exposes a view controller as a read-only fragment property and ties its life to the fragment's
 * view. When the fragment reaches ON_CREATE, callbacks are registered with its fragment manager.
 * They build the controller when the view is created, forward save and restore, mirror start,
 * resume, pause and stop as lifecycle states, and drop the controller when the view is destroyed.
 * ON_DESTROY unregisters them.
 */
package com.evrino.mvi.extensions

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.evrino.mvi.views.BaseViewController
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ViewControllerDelegate<out VC : BaseViewController>(
    fragment: Fragment,
    private val initializer: () -> VC
) : ReadOnlyProperty<Fragment, VC> {

    /**
     * Shared by getValue and the callbacks; non-null only from its creation until the view is
     * destroyed.
     */
    private var controller: VC? = null

    private val lifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            // Registered callbacks fire for every fragment in that manager, so each one handles
            // only the owning fragment.
            if (f == fragment) {
                // Reuses a controller already built by an earlier getValue, so the saved state
                // reaches that same instance.
                if (controller == null) controller = initializer()
                controller?.onRestoreInstanceState(savedInstanceState)
            }
        }
        override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
            if (f == fragment) {
                controller?.onSaveInstanceState(outState)
            }
        }
        override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
            if (f == fragment) {
                controller?.markState(Lifecycle.State.STARTED)
            }
        }
        // Stopping steps back to CREATED, and pausing steps back to STARTED, reversing the upward
        // moves.
        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
            if (f == fragment) {
                controller?.markState(Lifecycle.State.CREATED)
            }
        }
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            if (f == fragment) {
                controller?.markState(Lifecycle.State.RESUMED)
            }
        }
        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            if (f == fragment) {
                controller?.markState(Lifecycle.State.STARTED)
            }
        }
        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            if (f == fragment) {
                // Marks DESTROYED before onDestroyView, then clears the reference so the next view
                // gets a fresh controller from initializer.
                controller?.markState(Lifecycle.State.DESTROYED)
                controller?.onDestroyView()
                controller = null
            }
        }
    }

    init {
        val observer = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            fun onCreate() {
                // Waits for ON_CREATE so fragmentManager is likely set; false means fragments of
                // nested child managers are not reported.
                fragment.fragmentManager?.registerFragmentLifecycleCallbacks(lifecycleCallbacks, false)
            }
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                fragment.fragmentManager?.unregisterFragmentLifecycleCallbacks(lifecycleCallbacks)
            }
        }
        fragment.lifecycle.addObserver(observer)
    }

    /**
     * Builds the controller on demand if no callback has yet, and throws IllegalAccessException
     * when none exists.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): VC {
        if (controller == null) {
            val lifecycle = thisRef.viewLifecycleOwner.lifecycle
            // Only create controller when you have access to viewLifecycleOwner
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
                controller = initializer()
            }
        }
        return controller ?: throw IllegalAccessException("Attempted to access view controller outside the lifecycle of the view")
    }

}
