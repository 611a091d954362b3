/*
 * Event with no fields; only its type reaches whoever receives it.
 */
package com.selrono.control.events.systemstatus;

public class TransportFailureEvent {

    public TransportFailureEvent(int reason, String message) {}
}
