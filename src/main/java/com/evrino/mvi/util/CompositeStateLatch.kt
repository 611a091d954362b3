package com.evrino.mvi.util

import io.reactivex.disposables.Disposable

/**
 * One [StateLatch] per key, for lists whose items each send and receive their own state. States
 * received for a key through [setState] reach [updateCallback] unless that key is inside the
 * suppression window (of [timeout] milliseconds) that follows a [sendState] for it; the latest
 * state then arrives when the window ends.
 */
class CompositeStateLatch<K, T>(
    private val timeout: Long = 3000L,
    private val updateCallback: (K, T) -> Unit
) : Disposable {

    private val latches = HashMap<K, StateLatch<T>>()
    private var disposed = false

    fun setState(key: K, state: T) {
        latch(key)?.setState(state)
    }

    fun sendState(key: K, updater: () -> Unit) {
        latch(key)?.sendState(updater)
    }

    private fun latch(key: K): StateLatch<T>? = synchronized(latches) {
        if (disposed) null else latches.getOrPut(key) {
            StateLatch(suppressDuration = timeout, onChange = { state -> updateCallback(key, state) })
        }
    }

    override fun isDisposed(): Boolean = disposed

    override fun dispose() {
        synchronized(latches) {
            disposed = true
            latches.values.forEach { it.dispose() }
            latches.clear()
        }
    }
}
