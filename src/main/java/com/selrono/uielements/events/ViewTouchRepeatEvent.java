/*
 * Adds the hold delay and repeat interval, in milliseconds, that the repeating touch wiring uses.
 */
package com.selrono.uielements.events;

public interface ViewTouchRepeatEvent extends ViewTouchEvent {
    
    int getDelay();
    
    int getRepeatInterval();
    
    interface Listener extends ViewTouchRepeatEvent, ViewTouchEvent.Listener {
    }
}
