/*
 * Abstract base for Bluetooth device events, holding the SavantBTDevice each event concerns in a
 * public field.
 */
package com.selrono.control.events.bluetooth;

import com.selrono.core.discovery.bluetooth.SavantBTDevice;

public abstract class BLEDeviceEvent {
    public SavantBTDevice device;
}
