/*
 * Delivers an image file to a callback, but only while a lifecycle owner is at least STARTED. On
 * construction it registers on the event bus and on the owner's lifecycle, then requests the file,
 * with optional size and service, and passes the result to onNext. Bus events whose key matches
 * the provider's key and whose eventType is 0 also go to onNext. Lifecycle events open or close a
 * lock, and a value that arrives while the lock is closed is held and replayed when it opens.
 * ON_DESTROY disposes the object, unregistering both observers.
 */
package com.selrono.images

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.selrono.Savant
import com.selrono.control.events.settings.SavantImageEvent
import com.selrono.core.data.service.Service
import com.selrono.core.images.ImageKeyProvider
import com.selrono.core.images.SavantImageManager
import com.squareup.otto.Subscribe
import io.reactivex.disposables.Disposable
import java.io.File

class SavantImageObserver private constructor(
        private val owner: LifecycleOwner,
        provider: ImageKeyProvider,
        size: SavantImageManager.ImageSize?,
        service: Service?,
        private val observer: (File?) -> Unit): Disposable {

    private var disposed = false
    private var value: File? = null
    private var hasUndeliveredValue = false
    /**
     * Starts locked, so no value reaches the callback until a lifecycle event reports the owner at
     * least STARTED; because addObserver replays events up to the current state, the lock may
     * already be open when the first request result arrives.
     */
    private var locked = true

    private val imageEventObserver = object {
        @Subscribe
        fun onImageReceived(event: SavantImageEvent) {
            if (event.imageKey == provider.imageKey && event.eventType == 0) {
                onNext(event.file)
            }
        }
    }

    private val lifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        fun onLifecycleEvent() {
            updateLock()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            dispose()
        }
    }

    init {
        Savant.bus.register(imageEventObserver)
        owner.lifecycle.addObserver(lifecycleObserver)
        val builder = Savant.images.requestFile(provider)

        size?.let {
            builder.size(it)
        }

        service?.let {
            builder.LMQservice(it)
        }

        onNext(builder.send())
    }

    /**
     * The latest value is stored either way, so when several arrive while locked only the last one
     * is replayed by unlock.
     */
    private fun onNext(value: File?) {
        if (!locked) {
            observer.invoke(value)
        }
        else {
            hasUndeliveredValue = true
        }

        this.value = value
    }

    /**
     * Runs on every lifecycle event: STARTED or RESUMED opens the lock, and CREATED or lower
     * closes it.
     */
    private fun updateLock() {
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            unlock()
        }
        else {
            lock()
        }
    }

    private fun unlock() {
        // Returning early when already unlocked keeps a repeated start event from delivering the
        // same value twice.
        if (!locked) {
            return
        }

        locked = false

        // After dispose, a pending value stays undelivered.
        if (!isDisposed) {
            if (hasUndeliveredValue) {
                hasUndeliveredValue = false
                onNext(value)
            }
        }
    }

    private fun lock() {
        locked = true
    }

    override fun isDisposed() = disposed

    override fun dispose() {
        // The guard makes a second dispose call do nothing, for example ON_DESTROY after a manual
        // dispose.
        if (!isDisposed) {
            Savant.bus.unregister(imageEventObserver)
            owner.lifecycle.removeObserver(lifecycleObserver)
            disposed = true
        }
    }

    companion object {
        fun subscribe(owner: LifecycleOwner,
                      provider: ImageKeyProvider,
                      size: SavantImageManager.ImageSize? = null,
                      service: Service? = null,
                      observer: (file: File?) -> Unit): Disposable {
            return SavantImageObserver(owner, provider, size, service, observer)
        }
    }
}
