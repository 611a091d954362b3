/*
 * Now-playing event pairing an integer type code with a metadata string, on top of the base rooms
 * and service scope.
 */
package com.selrono.control.events.states.media;

import com.selrono.core.data.room.Room;

import java.util.List;

public class NowPlayingMetadataEvent extends NowPlayingBaseEvent {

    public int type;
    public String metadata;

    public NowPlayingMetadataEvent(List<Room> rooms, String serviceScope, int type, String metadata) {
        super(rooms, serviceScope);
        this.type = type;
        this.metadata = metadata;
    }
}
