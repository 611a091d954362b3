package com.evrino.mvi.views

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.evrino.mvi.MviView

/**
 * Controls one part of a fragment's view and renders view model state into it. The controller
 * has its own lifecycle, which [com.evrino.mvi.extensions.ViewControllerDelegate] moves along with
 * the fragment's view: it starts CREATED, follows the fragment's start, resume, pause and stop,
 * and is DESTROYED with the view, which ends the subscriptions made through [MviView].
 * Controllers must be created on the main thread.
 */
abstract class BaseViewController : MviView {

    private val lifecycleRegistry = LifecycleRegistry(this)

    init {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * Moves the controller's lifecycle to [state].
     */
    fun markState(state: Lifecycle.State) {
        if (lifecycleRegistry.currentState != Lifecycle.State.DESTROYED) {
            lifecycleRegistry.currentState = state
        }
    }

    open fun onRestoreInstanceState(savedInstanceState: Bundle?) {}

    open fun onSaveInstanceState(outState: Bundle) {}

    /**
     * Called after the controller has been moved to DESTROYED, when the fragment's view is gone.
     */
    open fun onDestroyView() {}
}
