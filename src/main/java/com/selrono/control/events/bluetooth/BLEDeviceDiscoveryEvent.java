/*
 * Discovery event for a Bluetooth device, adding an integer type to the inherited device field.
 */
package com.selrono.control.events.bluetooth;

public class BLEDeviceDiscoveryEvent extends BLEDeviceEvent {
    public int type;
}
