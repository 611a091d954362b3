/*
 * Global home event exposing the keypad room definitions read from the global state values.
 */
package com.selrono.control.events.states.global

import com.selrono.control.keypad.KeyPadRoomDefinition
import com.selrono.core.state.StateManager

class KeyPadRoomUpdateEvent constructor(globalValues: StateManager.GlobalValues) : GlobalHomeEvent(globalValues) {
    /**
     * Captured once, when the event is constructed.
     */
    val keyPadRoomDefinitions: List<KeyPadRoomDefinition> = globalValues.keyPadRoomDefinitions
}
