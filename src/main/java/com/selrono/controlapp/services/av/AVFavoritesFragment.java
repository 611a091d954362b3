/*
 * Lists the favorite channels of the current service in a three-column grid and tunes the source
 * when one is tapped. While the fragment is resumed it is registered on the bus, and each resume
 * and each FavoriteListUpdateEvent reloads the list through loadFavorites and hands it to the
 * adapter, which swaps its list and redraws every tile. A tap builds a Station from the tapped
 * channel and applies it to the current service.
 */
package com.selrono.controlapp.services.av;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.control.events.favorites.FavoriteListUpdateEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.view.tiles.GenericGridTile;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantFavoriteChannel;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.stations.Station;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites tab of an AV source: the favorite channels of the service type, in the home's
 * favorite order. Choosing one tunes the source to it.
 */
public class AVFavoritesFragment extends SavantServiceFragment {

    private static final int NUMBER_COLUMNS = 3;

    /**
     * Created once with the fragment and set on each new RecyclerView, so it outlives view
     * recreation; it starts with an empty list, so no tiles show until the first resume loads the
     * favorites.
     */
    private final FavoritesAdapter adapter = new FavoritesAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_relative_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), NUMBER_COLUMNS));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Savant.bus.register(this);
        // The list is reloaded on every resume because updates that arrive while the fragment is
        // paused are not received, as it is off the bus then.
        adapter.setChannels(loadFavorites());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so update events never reach a paused fragment.
        Savant.bus.unregister(this);
    }

    @Subscribe
    public void onFavoriteListUpdate(FavoriteListUpdateEvent event) {
        adapter.setChannels(loadFavorites());
    }

    /**
     * Favorites are kept per generic service type, e.g. every FM radio shares one list.
     */
    private List<SavantFavoriteChannel.Channel> loadFavorites() {
        Service service = getCurrentService();
        // With no service or no service ID the grid is emptied rather than left showing an older
        // list.
        if (service == null || service.serviceID == null) {
            return new ArrayList<>();
        }
        // The lookup uses the generic service ID, so every service that maps to the same generic
        // ID gets the same channels.
        List<SavantFavoriteChannel.Channel> channels = Savant.states.getFavoriteChannelValues()
                .getFavoriteChannels(SavantDevice.getGenericServiceIdForServiceId(service.serviceID));
        return Savant.states.getFavoriteChannelValues().getGlobalOrderedList(channels, true);
    }

    /**
     * Sends the channel as a station of the favorite's service type (frequency, satellite channel
     * or TV channel).
     */
    private void onFavoriteSelected(SavantFavoriteChannel.Channel channel) {
        Service service = getCurrentService();
        if (service == null) {
            return;
        }
        // The channel's own service type wins; the current service's generic ID is used only when
        // the channel carries none.
        String serviceType = channel.svcType != null ? channel.svcType : SavantDevice.getGenericServiceIdForServiceId(service.serviceID);
        new Station(channel.callsign, channel.channelNum, serviceType, channel.affiliateCallsign, channel.imageRef, false).apply(service);
    }

    private class FavoritesAdapter extends RecyclerView.Adapter<FavoriteViewHolder> {
        private List<SavantFavoriteChannel.Channel> channels = new ArrayList<>();

        void setChannels(List<SavantFavoriteChannel.Channel> channels) {
            // The given list is kept as is, not copied, and the whole grid is redrawn.
            this.channels = channels;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            GenericGridTile tile = new GenericGridTile(parent.getContext());
            tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tile.setIsAvNumberGridTile(true);
            return new FavoriteViewHolder(tile);
        }

        @Override
        public void onBindViewHolder(@NonNull FavoriteViewHolder holder, int position) {
            SavantFavoriteChannel.Channel channel = channels.get(position);
            // Tiles are recycled, so each bind sets every field, the icon included, passing 0 for
            // it.
            holder.tile.setIconImageResource(0);
            holder.tile.setTextLabel(channel.channelDescription);
            holder.tile.setSubText(channel.channelNum);
            // The listener captures this position's channel; a rebind replaces it, so a recycled
            // tile never tunes to the channel it showed before.
            holder.tile.setOnClickListener(v -> onFavoriteSelected(channel));
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }
    }

    private static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        final GenericGridTile tile;

        FavoriteViewHolder(GenericGridTile tile) {
            super(tile);
            this.tile = tile;
        }
    }
}
