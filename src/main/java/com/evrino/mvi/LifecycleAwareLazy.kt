package com.evrino.mvi

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A lazy value tied to [owner]: it is made on first access, or at the latest when the owner is
 * created, so a view model exists (and starts its work) by the time its view has been created.
 * Must be built and first read on the main thread.
 */
class LifecycleAwareLazy<out T>(
    owner: LifecycleOwner,
    initializer: () -> T
) : Lazy<T> {

    private var initializer: (() -> T)? = initializer
    private var storedValue: Any? = UninitializedValue

    init {
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_CREATE) {
                    if (!isInitialized()) this@LifecycleAwareLazy.value
                    source.lifecycle.removeObserver(this)
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                }
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() {
            if (storedValue === UninitializedValue) {
                storedValue = initializer!!()
                initializer = null
            }
            return storedValue as T
        }

    override fun isInitialized(): Boolean = storedValue !== UninitializedValue

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    private object UninitializedValue
}
