/*
 * Now-playing event that adds an artwork URI string to the rooms and service scope held by
 * NowPlayingBaseEvent.
 */
package com.selrono.control.events.states.media;

import com.selrono.core.data.room.Room;

import java.util.List;

public class NowPlayingArtworkEvent extends NowPlayingBaseEvent {

    public String artworkURI;

    public NowPlayingArtworkEvent(List<Room> rooms, String serviceScope, String artworkURI) {
        super(rooms, serviceScope);
        this.artworkURI = artworkURI;
    }
}
