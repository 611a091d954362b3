/*
 * Runs updaters through a throttler on sendScheduler and delivers incoming states to onChange
 * through a suppressor on restoreScheduler. Both are disposed together.
 */
package com.evrino.mvi.util

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class StateLatch<T>(
    suppressDuration: Long = 3000L,
    throttleDuration: Long = 250L,
    restoreScheduler: Scheduler = AndroidSchedulers.mainThread(),
    sendScheduler: Scheduler = Schedulers.io(),
    onChange: ((T) -> Unit)? = null
) : Disposable {

    private val throttler = ValueThrottler<(() -> Unit)>(
        bufferMillis = throttleDuration,
        listener = {
            it.invoke()
        },
        scheduler = sendScheduler
    )

    /**
     * Its window spans the throttle delay plus the suppression time: with defaults 250 + 3000 =
     * 3250 ms.
     */
    private val suppressor = ValueSuppressor<T>(
        bufferMillis = throttleDuration + suppressDuration,
        listener = {
            onChange?.invoke(it)
        },
        scheduler = restoreScheduler
    )

    private val disposables = CompositeDisposable()

    init {
        disposables.addAll(
            throttler,
            suppressor
        )
    }

    fun setState(state: T) {
        suppressor.setValue(state)
    }

    /**
     * Starts suppression before queuing the updater, so incoming states are held back from the
     * moment a send begins.
     */
    fun sendState(updater: () -> Unit) {
        suppressor.startSuppression()
        throttler.emitValue(updater)
    }

    override fun isDisposed(): Boolean = disposables.isDisposed

    override fun dispose() {
        disposables.dispose()
    }

}
