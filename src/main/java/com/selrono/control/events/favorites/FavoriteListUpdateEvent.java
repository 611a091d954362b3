/*
 * Pairs a service ID with a list of favorite channels; both public fields keep the given
 * references, so the list is shared with whoever built the event.
 */
package com.selrono.control.events.favorites;

import com.selrono.core.data.SavantFavoriteChannel;

import java.util.List;

public class FavoriteListUpdateEvent {
    public String serviceID;
    public List<SavantFavoriteChannel.Channel> channelItems;

    public FavoriteListUpdateEvent(String serviceID, List<SavantFavoriteChannel.Channel> channelItems) {
        this.serviceID = serviceID;
        this.channelItems = channelItems;
    }
}
