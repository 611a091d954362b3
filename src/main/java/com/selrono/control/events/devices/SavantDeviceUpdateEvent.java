/*
 * Event wrapping a single SavantDevice, set by the constructor and exposed as a public field.
 */
package com.selrono.control.events.devices;

import com.selrono.core.data.SavantDevice;

public class SavantDeviceUpdateEvent {
    public SavantDevice device;

    public SavantDeviceUpdateEvent(SavantDevice device) {
        this.device = device;
    }
}
