/*
 * Pairs the room with the remaining time as an unparsed String, so any parsing falls to the
 * receivers.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class SleepTimerRemainingTimeEvent extends EnvStateEvent {
    public String timeRemaining;

    public SleepTimerRemainingTimeEvent(Room room, String timeRemaining) {
        super(room);
        this.timeRemaining = timeRemaining;
    }
}
