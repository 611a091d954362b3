/*
 * Event with no state; its constructor takes a topology string but does not keep it.
 */
package com.selrono.control.events.debug;

public class WakeSignalEvent {

    public WakeSignalEvent(String topology) {
    }
}
