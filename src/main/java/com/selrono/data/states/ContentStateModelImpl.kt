package com.selrono.data.states

import com.selrono.control.events.states.content.ContentStateEvent
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantDevice
import com.selrono.core.state.StateManager
import com.selrono.data.async.AppSchedulers
import com.selrono.data.facade.StateManagerFacade
import com.selrono.data.service.ActiveServiceRepository
import com.selrono.logger.logD
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

internal class ContentStateModelImpl(
    bus: Bus,
    private val schedulers: AppSchedulers,
    private val stateManager: StateManagerFacade,
    private val activeServiceRepo: ActiveServiceRepository
) : ContentStateModel {

    companion object {
        private val TAG = ContentStateModel::class.java.simpleName
    }

    /**
     * Holds no current value, so a new subscriber only sees later events. The cache replay in
     * observeContentStates fills that gap.
     */
    private val contentStates = PublishSubject.create<SavantMessages.StateUpdate>()

    init {
        // Every ContentStateEvent posted on the bus is pushed into contentStates, whether or not
        // anything is observing it.
        bus.register(object {
            @Subscribe
            fun onContentStateEvent(event: ContentStateEvent) {
                contentStates.onNext(event.update)
            }
        })
    }

    override fun observeContentStates(states: Set<String>, unregisterImmediately: Boolean, skipCache: Boolean): Observable<SavantMessages.StateUpdate> {
        // The same provider instance is passed to both register and unregister, which pairs each
        // registration with its own removal.
        val provider = object : StateManager.ContentStateProvider {
            override fun getStates(): Set<String> {
                return states
            }
        }
        // subscribeOn and unsubscribeOn below run registration and disposal on the main scheduler.
        // Live updates are delivered on io.
        return contentStates.observeOn(schedulers.io)
                .filter { it.state in states }
                .startWith(Observable.defer {
                    if (skipCache) {
                        Observable.empty()
                    } else {
                        Observable.fromIterable(loadCachedContentStates(states))
                    }
                })
                .doOnSubscribe {
                    stateManager.registerContentStates(provider)
                    logD(TAG) { "Registered states: $states (skipCache=$skipCache)" }
                }
                .doFinally {
                    // doFinally runs once, on completion, error or disposal.
                    stateManager.unregisterContentStates(provider, unregisterImmediately)
                    logD(TAG) { "Unregistering states: $states (immediate=$unregisterImmediately)" }
                }
                .subscribeOn(schedulers.main)
                .unsubscribeOn(schedulers.main)
    }

    override fun observeDeviceContentStates(device: SavantDevice, states: Set<String>, unregisterImmediately: Boolean, skipCache: Boolean): Observable<SavantMessages.StateUpdate> {

        // Gather all scopes that this device could ever potentially set as active
        val deviceScopes: Set<String> = device.services
                .mapNotNull { service -> service.stateScope }
                .toSet()

        // An empty string means no scope is registered.
        var registeredScope: String = ""

        // Observe active services for this device. The observer will unregister/re-register the state observables
        // on the device's active service (determined by matching scopes), and only registers for one service at a time.
        // If the service state scope changes, registers again for the new scope.
        // If the service state scope is removed (empty), should be no subscriptions to any states. The observer will keep
        // the subscription open for detecting if the state comes back
        return activeServiceRepo.observeActiveServices(false) // An emission occurs anytime the active services update
                .observeOn(schedulers.io)
                .map { activeServices ->
                    activeServices.mapNotNullTo(HashSet()) { service -> service.stateScope }
                            .filter { scope -> scope.isNotBlank() }
                }
                .map {
                    // The current scope is kept while it stays active, even if another scope of
                    // this device is also active. When several device scopes match, find takes
                    // whichever comes first in set iteration order. Example: device scopes {A, B},
                    // registered A, active {A, B} keeps A. Active {B} switches to B, and active {}
                    // gives "".
                    synchronized(registeredScope) {
                        // Only change states to register for if this scope was lost (not in the set)
                        if (registeredScope !in it) {
                            // Note: This could be empty if it cant find a registered scope, this unregisters the states.
                            registeredScope = it.find { scope -> scope in deviceScopes } ?: ""
                        }
                        // Blank scopes were filtered out, so an empty registeredScope is never in
                        // the set and a match is searched again on every emission.
                        registeredScope
                    }
                }
                .distinctUntilChanged()
                .switchMap { stateScope: String ->
                    if (stateScope.isBlank()) {
                        logD(TAG) { "Device '$device' is not active, unregistering content states." }
                        // Emits nothing and stays open. switchMap disposes the previous inner
                        // observable, which unregisters its states, while the outer stream waits
                        // for the scope to return.
                        Observable.never()
                    } else {
                        // Each state is namespaced with the scope, e.g. "power" becomes
                        // "myService.power".
                        logD(TAG) { "Device '$device' active scope has been updated to '$stateScope'." }
                        // Registers for the states from the active scope
                        observeContentStates(states.mapTo(HashSet()) { "$stateScope.$it" }, unregisterImmediately, skipCache)
                    }
                }
    }

    /**
     * Retrieves the state updates from the internal state cache.
     */
    private fun loadCachedContentStates(states: Set<String>): List<SavantMessages.StateUpdate> {
        // States with no cached value are dropped, so an empty cache produces no startup emission.
        return states.map {
            SavantMessages.StateUpdate().apply {
                this.state = it
                this.value = stateManager.getCachedContentState(it)
            }
        }.filter { it.value != null }
    }
}
