/*
 * Event object with no fields, so an instance conveys only its type.
 */
package com.selrono.control.events.states.osd;

public class OSDReachableStateEvent {

    public OSDReachableStateEvent(boolean isReachable) {}
}
