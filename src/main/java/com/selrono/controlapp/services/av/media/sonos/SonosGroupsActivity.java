/*
 * Lists the current media groups as rows, each showing its rooms, the song, artist and artwork of
 * its leader's active service, and its pause state. Rows come only from group update events on the
 * app bus; until the first non-empty list arrives the progress bar stays up. Metadata, progress
 * and image events refresh single rows or the whole list without rebuilding it, and a row tap
 * launches the service for the leader's room and closes this screen. Each row's data is resolved
 * by building a Room from the leader name and taking the first active service of the matching
 * type.
 */
package com.selrono.controlapp.services.av.media.sonos;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.Savant;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.control.events.states.global.SonosGroupUpdateEvent;
import com.selrono.control.events.states.media.NowPlayingMetadataEvent;
import com.selrono.control.events.states.media.NowPlayingProgressEvent;
import com.selrono.control.media.SonosGroup;
import com.selrono.control.utility.ListUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.controlapp.view.listitems.nowplaying.SonosGroupListItemView;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.images.KeyProviderItem;
import com.selrono.core.images.SavantImageManager;
import com.selrono.core.state.NowPlayingValues;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SonosGroupsActivity extends ControlActivity
{
    private RecyclerView mRecyclerView;
    private GroupAdapter mAdapter;

    /**
     * Shown from the layout until onSonosGroupUpdate receives a non-empty list; an empty list
     * leaves it showing.
     */
    private ContentLoadingProgressBar mProgressBar;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sonos_groups);

        SavantToolbar mToolbar = findViewById(R.id.header);
        mToolbar.withTitle(R.string.groups);
        mToolbar.withSurTitle(R.string.sonos);
        mToolbar.withLeftText(R.string.close, true);

        // The only toolbar button added is the left close text, so any toolbar click finishes the
        // activity.
        mToolbar.setListener((view, whichButton) -> finish());

        new HomeImageHelper((ImageView) findViewById(com.selrono.controlapp.pro.R.id.backgroundImage));

        mProgressBar = findViewById(com.selrono.controlapp.pro.R.id.progressBar);

        mAdapter = new GroupAdapter();
        mRecyclerView = findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Turning off change animations stops notifyItemChanged from cross-fading a row each time
        // its metadata or artwork refresh arrives.
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override protected void onResume()
    {
        super.onResume();
        Savant.bus.register(this);
    }

    @Override protected void onPause()
    {
        super.onPause();
        Savant.bus.unregister(this);
    }

    @Subscribe
    public void onSonosGroupUpdate(SonosGroupUpdateEvent event)
    {
        // Every event rebuilds all row items, which re-reads metadata and re-sorts, even when the
        // list is empty.
        mAdapter.setGroups(event.groups);

        if (!ListUtils.isEmpty(event.groups))
        {
            mRecyclerView.setVisibility(View.VISIBLE);

            if (mProgressBar.getVisibility() == View.VISIBLE)
            {
                mProgressBar.hide();
            }
        }
    }

    @Subscribe public void onProgressUpdated(NowPlayingProgressEvent event)
    {
        // Only progress events of type 3 are handled; others return at once.
        if (event.type != 3) return;

        // Each row's pause state is re-read from its leader's active service, then the whole list
        // redraws at once.
        for (SonosGroupItem item : mAdapter.groups)
        {
            Room room = new Room(item.group.leader);
            Service sonos = getActiveSonosForRoom(room);
            item.isPaused = NowPlayingValues.getCurrentPauseStatus(sonos);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Subscribe public void onNowPlayingUpdate(NowPlayingMetadataEvent event)
    {
        switch (event.type)
        {
            // Only metadata event types 0 and 2 trigger row refreshes; other types are ignored.
            case 0:
            case 2:
                int size = mAdapter.getItemCount();
                for (int i = 0; i < size; i++)
                {
                    SonosGroup group = mAdapter.getItem(i).group;

                    // Every row whose leader matches one of the event rooms is refreshed. Its song
                    // and artist are read again in bind, but its position in the sort is not
                    // updated.
                    for (Room room : event.rooms)
                    {
                        if (room.name.equals(group.leader))
                        {
                            // Update only this row.
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Subscribe public void onSavantImageEventReceived(SavantImageEvent event)
    {
        if (event.imageType != SavantImageManager.ImageType.LMQ) return;

        // Now Playing constantly fires off image events from the Zone, check if they match a row
        int size = mAdapter.getItemCount();
        // Stops at the first row whose stored artwork key matches; later rows with the same key
        // are not refreshed by this event.
        for (int i = 0; i < size; i++)
        {
            SonosGroupItem item = mAdapter.getItem(i);
            if (event.imageKey.equals(item.artworkUrl))
            {
                mAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Returns the first service in the room's active list that matches the type check, or null
     * when the list is null or holds none.
     */
    public Service getActiveSonosForRoom(Room room)
    {
        List<Service> serviceList = Savant.states.getServiceValues().getActiveServiceList(room);

        if (serviceList != null)
        {
            for (Service service : serviceList)
            {
                if (ServiceTypes.isSONOS(service))
                {
                    return service;
                }
            }
        }

        return null;
    }

    /**
     * containsMetadata and artworkUrl are fixed when setGroups builds the item; only isPaused is
     * later refreshed, by onProgressUpdated.
     */
    private class SonosGroupItem
    {
        public SonosGroup group;
        public boolean containsMetadata;

        public String artworkUrl;
        public boolean isPaused;

        public SonosGroupItem(SonosGroup group)
        {
            this.group = group;

            Room room = new Room(group.leader);
            Service sonos = getActiveSonosForRoom(room);

            String song = NowPlayingValues.getCurrentSongName(sonos);
            String artist = NowPlayingValues.getCurrentArtistName(sonos);

            // True when either song or artist is non-empty; for example an empty song with artist
            // "X" still counts as having metadata.
            this.containsMetadata = !(TextUtils.isEmpty(song) && TextUtils.isEmpty(artist));

            this.artworkUrl = NowPlayingValues.getArtworkURI(sonos);
            this.isPaused = NowPlayingValues.getCurrentPauseStatus(sonos);
        }
    }

    private class GroupAdapter extends SavantRecyclerAdapter<GroupAdapter.ViewHolder>
    {
        private List<SonosGroupItem> groups = new ArrayList<>();

        public void setGroups(List<SonosGroup> groups)
        {
            this.groups.clear();

            if (groups != null)
            {
                for (SonosGroup group : groups)
                {
                    this.groups.add(new SonosGroupItem(group));
                }
            }

            sort();
        }

        public void sort()
        {
            // Collections.sort is stable, so rows with metadata move ahead and ties keep their
            // order: [A no, B yes, C no, D yes] becomes [B, D, A, C].
            Collections.sort(this.groups, (group1, group2) -> {
                if (group1.containsMetadata == group2.containsMetadata)
                {
                    return 0;
                }
                else
                {
                    return group2.containsMetadata ? 1 : -1;
                }
            });

            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sonos_group_list_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            holder.bind(groups.get(position));
        }

        @Override public int getItemCount()
        {
            return groups.size();
        }

        public SonosGroupItem getItem(int position)
        {
            return groups.get(position);
        }

        @Override public void onHolderClicked(RecyclerView.ViewHolder holder)
        {
            // The position is NO_POSITION while the adapter is being changed, so such clicks are
            // dropped instead of reading a wrong row.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Room room = new Room(groups.get(holder.getAdapterPosition()).group.leader);
            // Launches the service for the leader's room, passing on the service_group extra this
            // activity was started with, then closes this list.
            ServicesUtils.launchSonosService(SonosGroupsActivity.this, room, getIntent().getParcelableExtra("service_group"));
            finish();
        }

        public class ViewHolder extends ClickHolder
        {
            public ViewHolder(View itemView)
            {
                super(itemView);
            }

            public void bind(SonosGroupItem groupItem)
            {
                final SonosGroupListItemView itemView = (SonosGroupListItemView) this.itemView;
                List<String> rooms = groupItem.group.followers;

                itemView.setRooms(rooms);

                Room room = new Room(groupItem.group.leader);
                Service sonos = getActiveSonosForRoom(room);

                // Song and artist are read fresh on each bind rather than taken from the item, so
                // a metadata refresh redraws the current values.
                String song = NowPlayingValues.getCurrentSongName(sonos);
                String artist = NowPlayingValues.getCurrentArtistName(sonos);

                if (TextUtils.isEmpty(song) && TextUtils.isEmpty(artist))
                {
                    itemView.showMetadataInfo(false);
                }
                else
                {
                    itemView.showMetadataInfo(true);
                    itemView.setNowPlayingInfo(song, artist);
                    // Artwork is set only when there is metadata to show; rows without it keep no
                    // artwork update.
                    itemView.setArtwork(new KeyProviderItem(NowPlayingValues.getArtworkURI(sonos), SavantImageManager.ImageType.LMQ, false));
                }

                // The pause state comes from the item, as last set by its constructor or
                // onProgressUpdated.
                itemView.updateNowPlayingPauseState(groupItem.isPaused);
            }
        }
    }
}
