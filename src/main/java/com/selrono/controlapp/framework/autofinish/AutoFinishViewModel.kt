package com.selrono.controlapp.framework.autofinish

import com.selrono.controlapp.framework.BaseViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Provider

/**
 * Activity-scoped: holds the keys registered by the activity and its fragments and turns the
 * app-wide key stream into finish events for this activity.
 */
class AutoFinishViewModel(
    initialState: AutoFinishViewState,
    private val autoFinishStream: AutoFinishStream
) : BaseViewModel<AutoFinishViewState>(initialState) {

    fun registerKey(key: AutoFinishKey) {
        setState { copy(keys = keys + key) }
    }

    fun unregisterKey(key: AutoFinishKey) {
        setState { copy(keys = keys - key) }
    }

    fun emitKey(key: AutoFinishKey) {
        autoFinishStream.emitKey(key)
    }

    fun setEnabled(enabled: Boolean) {
        setState { copy(enabled = enabled) }
    }

    /**
     * Emits each key that this activity registered, while enabled, on the main thread.
     */
    fun observeFinishEvents(): Observable<AutoFinishKey> {
        return autoFinishStream.observeKeys()
            .filter { key -> withState { state -> state.enabled && key in state.keys } }
            .observeOn(AndroidSchedulers.mainThread())
    }

    class Factory(
        private val autoFinishStream: Provider<AutoFinishStream>
    ) : InjectableViewModelFactory<AutoFinishViewModel, AutoFinishViewState, MviArgs> {

        override fun create(initialState: AutoFinishViewState, arguments: MviArgs?) =
            AutoFinishViewModel(initialState, autoFinishStream.get())
    }
}
