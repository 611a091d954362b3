/*
 * Now-playing event with three constructors that each set type plus one payload chosen by argument
 * type: int fills progress, String fills time, boolean fills status.
 */
package com.selrono.control.events.states.media;

import com.selrono.core.data.room.Room;

import java.util.List;

public class NowPlayingProgressEvent extends NowPlayingBaseEvent {

    public int type;
    public String time;
    public boolean status;
    public int progress;

    /**
     * The payload fields that the chosen constructor doesn't set keep Java defaults, so the String
     * form leaves progress at 0 and status at false.
     */
    public NowPlayingProgressEvent(List<Room> rooms, String serviceScope, int type, int progress) {
        super(rooms, serviceScope);
        this.type = type;
        this.progress = progress;
    }

    public NowPlayingProgressEvent(List<Room> rooms, String serviceScope, int type, String time) {
        super(rooms, serviceScope);
        this.type = type;
        this.time = time;
    }

    public NowPlayingProgressEvent(List<Room> rooms, String serviceScope, int type, boolean status) {
        super(rooms, serviceScope);
        this.type = type;
        this.status = status;
    }
}
