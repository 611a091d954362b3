/*
 * Marker event with no state; receivers act on its type alone.
 */
package com.selrono.control.events.states.global;

public class UserListUpdateEvent {
}
