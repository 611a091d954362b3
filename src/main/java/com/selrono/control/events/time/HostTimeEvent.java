/*
 * Time event with no fields, so an instance carries only its type.
 */
package com.selrono.control.events.time;

import java.util.Calendar;

public class HostTimeEvent {

    public HostTimeEvent(Calendar time) {}
}
