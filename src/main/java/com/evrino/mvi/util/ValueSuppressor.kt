package com.evrino.mvi.util

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Holds the latest [value] and passes each new one straight to [listener], except during a
 * suppression window: values set during the window are only stored, and when the window ends the
 * latest stored value is passed on. A window starts with [startSuppression], lasts [bufferMillis]
 * (a new start restarts it) and ends early with [stopSuppression]. The end of a window is handled
 * on [scheduler].
 */
class ValueSuppressor<T>(
    private val bufferMillis: Long = 3000L,
    private val scheduler: Scheduler = AndroidSchedulers.mainThread(),
    private val listener: (T) -> Unit
) : Disposable {

    private val lock = Any()
    private var suppressing = false
    private var hasValue = false
    private var windowTimer: Disposable? = null
    private var disposed = false

    /**
     * The latest value set, including values held back during a suppression window; null until
     * one is set.
     */
    var value: T? = null
        set(newValue) {
            val deliver = synchronized(lock) {
                field = newValue
                hasValue = true
                !suppressing && !disposed
            }
            @Suppress("UNCHECKED_CAST")
            if (deliver) listener(newValue as T)
        }

    /**
     * Same as assigning [value].
     */
    @JvmName("putValue")
    fun setValue(value: T) {
        this.value = value
    }

    fun startSuppression() {
        synchronized(lock) {
            if (disposed) return
            suppressing = true
            windowTimer?.dispose()
            windowTimer = Observable.timer(bufferMillis, TimeUnit.MILLISECONDS, scheduler)
                .subscribe { stopSuppression() }
        }
    }

    fun stopSuppression() {
        val latest = synchronized(lock) {
            windowTimer?.dispose()
            windowTimer = null
            val wasSuppressing = suppressing
            suppressing = false
            if (wasSuppressing && hasValue && !disposed) Holder(value) else null
        }
        @Suppress("UNCHECKED_CAST")
        latest?.let { listener(it.value as T) }
    }

    override fun isDisposed(): Boolean = disposed

    override fun dispose() {
        synchronized(lock) {
            disposed = true
            windowTimer?.dispose()
            windowTimer = null
        }
    }

    private class Holder<T>(val value: T)
}
