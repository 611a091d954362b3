/*
 * Provides an activity base that plays an optional enter animation, attaches a connection monitor
 * and finishes itself whenever the auto-finish view model emits an event. Calls made through
 * AutoFinishHost and ConnectionMonitorHost are passed straight to that view model and monitor.
 * connectionMonitor is lateinit and is used in onCreate, so it must be assigned before
 * super.onCreate returns. The finish-event subscription lives from onCreate until onDestroy.
 */
package com.selrono.controlapp.framework

import android.os.Bundle
import android.util.Log
import com.selrono.controlapp.application.ControlActivity
import com.selrono.controlapp.framework.autofinish.AutoFinishHost
import com.selrono.controlapp.framework.autofinish.AutoFinishKey
import com.selrono.controlapp.framework.autofinish.AutoFinishViewModel
import com.selrono.controlapp.framework.connection.ConnectionMonitor
import com.selrono.controlapp.framework.connection.ConnectionMonitorHost
import com.evrino.mvi.MviView
import com.evrino.mvi.di.MviViewModelFactory
import com.evrino.mvi.di.MviViewModelFactoryOwner
import com.evrino.mvi.extensions.viewModel
import io.reactivex.disposables.Disposable

abstract class BaseActivity : ControlActivity(), MviView, MviViewModelFactoryOwner, AutoFinishHost, ConnectionMonitorHost {

    override lateinit var viewModelFactory: MviViewModelFactory
    lateinit var connectionMonitor: ConnectionMonitor
    private val autoFinishViewModel: AutoFinishViewModel by viewModel()

    /**
     * Holds the finish-event subscription so that onDestroy can dispose it.
     */
    private var autoFinishEventDisposable: Disposable? = null
    /**
     * Uses the runtime class name, so log lines name the concrete subclass.
     */
    protected val tag: String = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only animate an enter if we're not resuming a previous state
        if (savedInstanceState == null) {
            animateActivityEnter()
        }
        super.onCreate(savedInstanceState)

        // Accessing connectionMonitor before it is assigned throws
        // UninitializedPropertyAccessException.
        connectionMonitor.attach(this)
        observeAutoFinishEvents()
    }

    /**
     * Always answers false, so this activity opts out of the reconnect manager unless a subclass
     * overrides it.
     */
    override fun allowReconnectManager(): Boolean {
        return false
    }

    protected open fun animateActivityEnter() {}

    protected open fun animateActivityPopExit() {}

    override fun finish() {
        super.finish()
        // The pop-exit hook runs after super.finish(), so any transition it sets applies to this
        // closing activity.
        animateActivityPopExit()
    }

    private fun observeAutoFinishEvents() {
        autoFinishEventDisposable = autoFinishViewModel.observeFinishEvents()
                .subscribe {
                    Log.d(tag, "Received auto finish event: $it")
                    finish()
                }
    }

    override fun registerKey(key: AutoFinishKey) {
        // Registration, emission and enabling are all handled by the view model, which decides
        // when a finish event fires.
        autoFinishViewModel.registerKey(key)
    }

    override fun unregisterKey(key: AutoFinishKey) {
        autoFinishViewModel.unregisterKey(key)
    }

    override fun emitKey(key: AutoFinishKey) {
        autoFinishViewModel.emitKey(key)
    }

    override fun setEnabled(enabled: Boolean) {
        autoFinishViewModel.setEnabled(enabled)
    }

    override fun setConnectionMonitorEnabled(enabled: Boolean) {
        connectionMonitor.setEnabled(enabled)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops finish events from reaching an activity that has already been destroyed.
        autoFinishEventDisposable?.dispose()
    }
}
