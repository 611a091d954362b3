/*
 * Event carrying the TrueImage definitions list, copied from the given TrueImage values when the
 * event is constructed.
 */
package com.selrono.control.events.states.trueimage

import com.selrono.control.trueimage.TrueImageDefinition
import com.selrono.core.state.StateManager

class TrueImageDefinitionsUpdateEvent (trueImageValues: StateManager.TrueImageValues) : TrueImageUpdateEvent (trueImageValues) {
    val trueImageDefinitions: List<TrueImageDefinition> = trueImageValues.trueImageDefinitions
}
