package com.evrino.mvi.util

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Passes emitted values to [listener] at most once per [bufferMillis]: the first value goes out
 * at once, and of the values emitted during the following window only the latest goes out when
 * the window ends. The listener runs on [scheduler].
 */
class ValueThrottler<T>(
    bufferMillis: Long = 250L,
    scheduler: Scheduler = Schedulers.io(),
    listener: (T) -> Unit
) : Disposable {

    private val values = PublishSubject.create<ValueHolder<T>>().toSerialized()

    private val subscription: Disposable = values
        .throttleLatest(bufferMillis, TimeUnit.MILLISECONDS, scheduler, true)
        .observeOn(scheduler)
        .subscribe { listener(it.value) }

    fun emitValue(value: T) {
        values.onNext(ValueHolder(value))
    }

    override fun isDisposed(): Boolean = subscription.isDisposed

    override fun dispose() {
        subscription.dispose()
    }

    /**
     * Lets null values through the subject.
     */
    private class ValueHolder<T>(val value: T)
}
