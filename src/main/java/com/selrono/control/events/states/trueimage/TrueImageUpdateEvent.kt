/*
 * Base event taking TrueImage values; subclasses copy out the parts they expose.
 */
package com.selrono.control.events.states.trueimage

import com.selrono.core.state.StateManager

open class TrueImageUpdateEvent(trueImageValues: StateManager.TrueImageValues)
