/*
 * Event object that carries an integer type code describing a device state change to whoever
 * receives it.
 */
package com.selrono.control.events.states.global;

import com.selrono.config.components.EDMComponent;

/**
 * update event content state change
 */
public class DeviceStateUpdateEvent {
    public int type;

    public DeviceStateUpdateEvent(EDMComponent component, int type) {
        this.type = type;
    }
}
