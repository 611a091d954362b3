package com.evrino.mvi

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.ArrayDeque

/**
 * Delivers the values of an observable to a view on the main thread, but only while the view's
 * lifecycle is at least STARTED, and ends the subscription when the lifecycle is DESTROYED.
 *
 * With [redeliverOnStart] only the latest value is kept: a value that arrives while the view is
 * stopped replaces the one before it, and each new start delivers the latest value again so a
 * recreated view is filled in. Without it every value is queued while the view is stopped and
 * delivered once, in order, on the next start (used for one-shot messages).
 */
internal class LifecycleAwareSubscription<T : Any>(
    private val owner: LifecycleOwner,
    private val redeliverOnStart: Boolean,
    private val onValue: (T) -> Unit
) : LifecycleEventObserver, Disposable {

    private var upstream: Disposable? = null
    private var latest: T? = null
    private val pending = ArrayDeque<T>()
    private var disposed = false

    fun subscribe(source: Observable<T>): Disposable {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            disposed = true
            return this
        }
        owner.lifecycle.addObserver(this)
        upstream = source.observeOn(AndroidSchedulers.mainThread()).subscribe(::receive)
        return this
    }

    private fun isStarted() = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    private fun receive(value: T) {
        if (disposed) return
        if (redeliverOnStart) {
            latest = value
            if (isStarted()) onValue(value)
        } else if (isStarted()) {
            onValue(value)
        } else {
            pending.add(value)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                if (redeliverOnStart) {
                    latest?.let(onValue)
                } else {
                    while (!disposed && isStarted() && pending.isNotEmpty()) onValue(pending.poll()!!)
                }
            }
            Lifecycle.Event.ON_DESTROY -> dispose()
            else -> Unit
        }
    }

    override fun isDisposed(): Boolean = disposed

    override fun dispose() {
        if (disposed) return
        disposed = true
        upstream?.dispose()
        pending.clear()
        latest = null
        owner.lifecycle.removeObserver(this)
    }
}

/**
 * Holders for selected state properties. Properties may be null, which an observable cannot carry
 * on its own, and equality of the holder tells whether any selected property changed.
 */
internal data class MviTuple1<A>(val a: A)
internal data class MviTuple2<A, B>(val a: A, val b: B)
internal data class MviTuple3<A, B, C>(val a: A, val b: B, val c: C)
internal data class MviTuple4<A, B, C, D>(val a: A, val b: B, val c: C, val d: D)
internal data class MviTuple5<A, B, C, D, E>(val a: A, val b: B, val c: C, val d: D, val e: E)
