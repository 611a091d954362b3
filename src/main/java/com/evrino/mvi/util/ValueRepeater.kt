package com.evrino.mvi.util

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Repeats a value while a control is held: [startEmissions] calls [callback] with the value after
 * [initialDelay] milliseconds and then every [REPEAT_INTERVAL_MILLIS] on [scheduler], together
 * with the count of calls made before, until [stopEmissions] (or a new start) ends it.
 */
class ValueRepeater<T>(
    private val initialDelay: Long,
    private val scheduler: Scheduler,
    private val callback: (value: T, count: Long) -> Unit
) : Disposable {

    companion object {
        const val REPEAT_INTERVAL_MILLIS = 250L
    }

    private var emissions: Disposable? = null
    private var disposed = false

    /**
     * Starts repeating [value], ending any repetition already running; a null value only ends it.
     */
    fun startEmissions(value: T?) {
        stopEmissions()
        if (disposed || value == null) return
        emissions = Observable.interval(initialDelay, REPEAT_INTERVAL_MILLIS, TimeUnit.MILLISECONDS, scheduler)
            .subscribe { count -> callback(value, count) }
    }

    fun stopEmissions() {
        emissions?.dispose()
        emissions = null
    }

    override fun isDisposed(): Boolean = disposed

    override fun dispose() {
        disposed = true
        stopEmissions()
    }
}
