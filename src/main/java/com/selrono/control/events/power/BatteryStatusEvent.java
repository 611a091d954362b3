/*
 * Event type with no stored fields; instances convey only their class.
 */
package com.selrono.control.events.power;

public class BatteryStatusEvent {

    public BatteryStatusEvent(float level, boolean isCharging, boolean isPlugged, long serverTime) {
    }
}
