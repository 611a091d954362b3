package com.selrono.data.states

import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantDevice
import io.reactivex.Observable

/**
 * Single-state overloads delegate to the set-based functions, so implementations only need to
 * provide observeContentStates and observeDeviceContentStates.
 */
interface ContentStateModel {
    /**
     *  Registers for an observable for a content state.
     *
     * @param state The name of the state to observe
     * @param unregisterImmediately Should the state be unregistered with the server immediately after no subscribers remain?
     *                              Defaults to false.
     * @param skipCache Skip emitting the cached value on subscribe
     * @return An observable that emits every time a value is updated
     */
    fun observeContentState(
        state: String,
        unregisterImmediately: Boolean = false,
        skipCache: Boolean = false
    ): Observable<SavantMessages.StateUpdate> {
        // Wraps the name in a one-element set. The emitted updates carry the state name exactly as
        // passed here.
        return observeContentStates(setOf(state), unregisterImmediately, skipCache)
    }

    /**
     *  Registers for an observable on a set of content states.
     *
     * @param states The names of the states to observe
     * @param unregisterImmediately Should the states be unregistered with the server immediately after no subscribers remain?
     *                              Defaults to false.
     * @param skipCache Skip emitting the cached values on subscribe
     * @return An observable that emits every time a value is updated
     */
    fun observeContentStates(
        states: Set<String>,
        unregisterImmediately: Boolean = false,
        skipCache: Boolean = false
    ): Observable<SavantMessages.StateUpdate>

    /**
     *  Registers for an observable on a state for a device.
     *  If the device is not active, nothing is emitted until it becomes active.
     *
     * @param device The device for whose services the state will be inferred
     * @param state The state, without namespacing, found in the service definition in metadata.
     *             (As opposed to putting the full state name - e.g. myService.power)
     * @param unregisterImmediately Should the state be unregistered with the server immediately after no subscribers remain?
     *                              Defaults to false.
     * @param skipCache Skip emitting the cached value on subscribe
     * @return Emits the state every time it changes
     */
    fun observeDeviceContentState(
        device: SavantDevice,
        state: String,
        unregisterImmediately: Boolean = false,
        skipCache: Boolean = false
    ): Observable<SavantMessages.StateUpdate> {
        // The name stays un-namespaced here. The set variant prefixes it with the device's active
        // scope, so "power" under scope "myService" is observed as "myService.power".
        return observeDeviceContentStates(device, setOf(state), unregisterImmediately, skipCache)
    }

    /**
     *  Registers for an observable on a set of states for a device. The device may have multiple services.
     *  Only the service with an active state scope will have state subscriptions created.
     *
     * @param device The device for whose services the states will be inferred
     * @param states The set of states, without namespacing, found in the service definition in metadata.
     *             (As opposed to putting the full state name - e.g. myService.power)
     * @param unregisterImmediately Should the states be unregistered with the server immediately after no subscribers remain?
     *                              Defaults to false.
     * @param skipCache Skip emitting the cached values on subscribe
     * @return Emits the states every time they change
     */
    fun observeDeviceContentStates(
        device: SavantDevice,
        states: Set<String>,
        unregisterImmediately: Boolean = false,
        skipCache: Boolean = false
    ): Observable<SavantMessages.StateUpdate>
}
