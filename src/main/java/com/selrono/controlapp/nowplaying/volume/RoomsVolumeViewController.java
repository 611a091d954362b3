/*
 * Shows a volume panel with a master row, one row per room with an active service, and a pinned
 * row for a local Android audio stream. Room rows are built by the base controller through
 * createNowPlayingItem, and their mute and volume latches push changes back to the master row. The
 * local row is a LocalDeviceNowPlayingItem whose values come from a LocalStreamAudioProvider. That
 * provider scales the stream's device steps to a 1 to 100 display range. Hardware volume and mute
 * keys act only on local items currently held in the shared bound set, which each item joins on
 * bind and leaves on unbind.
 */
package com.selrono.controlapp.nowplaying.volume;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.Savant;
import com.selrono.control.events.devices.SavantDeviceUpdateEvent;
import com.selrono.control.events.states.global.SonosGroupUpdateEvent;
import com.selrono.control.events.states.service.ActiveServiceListStateEvent;
import com.selrono.control.events.states.volume.MuteStateEvent;
import com.selrono.control.events.states.volume.VolumeValueStateEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.view.listitems.nowplaying.DiscreteControlListItemView;
import com.selrono.controlapp.view.listitems.nowplaying.RelativeControlListItemView;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.state.StateManager;
import com.selrono.layoutmanagers.WrapLinearLayoutManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RoomsVolumeViewController extends BaseVolumeViewController {

    // The local device items currently bound to an audio provider; volume and mute actions are applied to these.
    private final Set<LocalDeviceNowPlayingItem> boundNowPlayingItems = new HashSet<>();

    private final int audioStream;
    private Service service;
    private LocalDeviceControlsAdapter localDeviceAdapter;

    public RoomsVolumeViewController(@IntRange(from=AudioManager.STREAM_VOICE_CALL, to=AudioManager.STREAM_NOTIFICATION) int audioStream, @Nullable Service service) {
        this.audioStream = audioStream;
        this.service = service;
        // The adapter exists before initialize() runs so the listener is set before any rows
        // arrive.
        localDeviceAdapter = new LocalDeviceControlsAdapter();
        localDeviceAdapter.setListener(this);
        initialize();
    }

    public RoomsVolumeViewController(@IntRange(from=AudioManager.STREAM_VOICE_CALL, to=AudioManager.STREAM_NOTIFICATION) int audioStream) {
        this(audioStream, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Iterates a copy because unbind() removes the item from boundNowPlayingItems, which would
        // otherwise break the loop over the live set.
        for (LocalDeviceNowPlayingItem item : new HashSet<>(boundNowPlayingItems)) {
            item.unbind();
        }
        boundNowPlayingItems.clear();
    }

    @NonNull
    @Override
    protected DeviceProvider createDeviceProvider() {
        // With a service, each call builds a new SavantDevice from it; without one, it returns the
        // global context's current device.
        return (service != null) ? () -> new SavantDevice(service) : () -> Savant.context.getSavantDevice();
    }

    @NonNull
    @Override
    protected List<Room> getVolumeDeviceRooms(@NonNull SavantDevice device) {
        // A TreeSet drops duplicate zones and sorts them, so active services in zones "Kitchen",
        // "Den" and "Kitchen" yield rooms Den then Kitchen.
        Set<String> zoneSet = new TreeSet<>();
        for (Service service : Savant.states.getServiceValues().getAllActiveServices()) {
            zoneSet.add(service.zone);
        }
        List<Room> roomList = new ArrayList<>();
        for (String zone : zoneSet) {
            roomList.add(new Room(zone));
        }
        return roomList;
    }

    @Override
    public View onCreatePinnedView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        LinearLayout pinnedViewGroup = (LinearLayout)inflater.inflate(R.layout.view_device_room_control_row_item, root, false);
        // Uses the discrete slider row when areAllDiscreteVolume() holds, otherwise the relative
        // up/down row; both live in the same inflated layout.
        if (areAllDiscreteVolume()) {
            masterVolume = pinnedViewGroup.findViewById(R.id.device_room_control_discrete);
            ((DiscreteControlListItemView) masterVolume).setEventListener(this);
        } else {
            masterVolume = pinnedViewGroup.findViewById(R.id.device_room_control_relative);
            ((RelativeControlListItemView) masterVolume).setEventListener(this);
        }
        //Set content
        masterVolume.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.color02shade06));
        masterVolume.setItemTitle(root.getResources().getString(R.string.master));

        // The master row appears only when the room adapter has more than one item.
        masterVolume.setVisibility(isMasterVolumeVisible(getAdapter().getItemCount()) ? View.VISIBLE : View.GONE);
        // Determine initial values
        setMasterVolumeProgress(getAverageVolume());
        setMasterMute(isMuteOnInAllRooms());

        // The local item is added to its adapter before the adapter is attached to the list below.
        createLocalDeviceNowPlayingItems();
        RecyclerView recyclerView = pinnedViewGroup.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setAdapter(localDeviceAdapter);
        // When a row view is recycled, its item is unbound, which drops it from the bound set so
        // volume keys stop reaching it.
        recyclerView.setRecyclerListener(item -> {
            int position = item.getAdapterPosition();
            if (position >= 0) {
                LocalDeviceNowPlayingItem nowPlayingItem = localDeviceAdapter.getItem(position);
                if (nowPlayingItem != null)
                    nowPlayingItem.unbind();
            }
        });
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(root.getContext()));
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations lets notifyItemChanged rebind the row in place without a
        // cross-fade on each volume update.
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        // Report scrolling of the list as volume interaction to the listener.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getListener() != null)
                    getListener().onVolumeInteraction();
            }
        });
        return pinnedViewGroup;
    }

    @Override
    @NonNull
    protected NowPlayingItem createNowPlayingItem(@NonNull SavantDevice device, @NonNull Room room, @NonNull StateManager.ServiceValues serviceValues, @NonNull StateManager.VolumeValues volumeValues) {
        NowPlayingItem nowPlayingItem = new NowPlayingItem(room);
        Service activeService = serviceValues.getActiveService(room);
        nowPlayingItem.initializeLatches();
        nowPlayingItem.activeService = activeService;
        // The mute latch starts from the room's reported state, sends user changes through
        // setServiceMute, and on every update refreshes the row and recomputes the master mute.
        nowPlayingItem.muteLatcher.setStateValue(volumeValues.getMuteStatus(room));
        nowPlayingItem.muteLatcher.setValueSender(nowPlayingItem::setServiceMute);
        nowPlayingItem.muteLatcher.setUpdateListener((mute, animated) -> {
            getAdapter().notifyItemChanged(getAdapter().indexOf(nowPlayingItem));
            setMasterMute(isMuteOnInAllRooms());
        });
        // The stored room volume is doubled before it seeds the latch; setDiscreteVolume then
        // sends later user changes.
        nowPlayingItem.volumeLevelLatcher.setStateValue(volumeValues.getVolume(room) * 2);
        nowPlayingItem.volumeLevelLatcher.setValueSender(nowPlayingItem::setDiscreteVolume);
        nowPlayingItem.volumeLevelLatcher.setUpdateListener((level, animated) -> {
            // A non-animated update refreshes the room row and sets master progress normally; an
            // animated one only moves the master slider immediately.
            if (!animated) {
                getAdapter().notifyItemChanged(getAdapter().indexOf(nowPlayingItem));
                setMasterVolumeProgress(getAverageVolume());
            } else {
                setMasterVolumeProgressImmediate(getAverageVolume());
            }
        });
        // Discrete control is offered only when the room has an active service that reports
        // discrete volume.
        nowPlayingItem.discreteAvailable = (activeService != null && activeService.hasDiscreteVolume);
        nowPlayingItem.isMuted = volumeValues.getMuteStatus(room);
        return nowPlayingItem;
    }

    @Override
    public int getAverageVolume() {
        int averageVolume = 0;
        BaseControlsAdapter adapter = getAdapter();
        // With zero or one item, 0 is returned.
        if (adapter != null && adapter.getItemCount() > 1) {
            for (NowPlayingItem nowPlayingItem : (List<NowPlayingItem>) adapter.getItems()) {
                if (nowPlayingItem.volumeLevelLatcher.getValue() != null) {
                    // Null latch values add nothing but still count in the divisor, so values 40,
                    // 60 and null give 100 / 3 = 33 by integer division.
                    averageVolume += nowPlayingItem.volumeLevelLatcher.getValue();
                }
            }
            averageVolume /= adapter.getItemCount();
        }
        return averageVolume;
    }

    @Subscribe
    @Override
    public void onActiveDeviceUpdate(SavantDeviceUpdateEvent event) {
        // Re-declared with @Subscribe so Otto, which looks for annotated methods on the registered
        // class, delivers these events; the handling itself is in the base class.
        super.onActiveDeviceUpdate(event);
    }

    @Subscribe
    @Override
    public void onActiveServiceListUpdate(ActiveServiceListStateEvent event) {
        super.onActiveServiceListUpdate(event);
    }

    @Subscribe
    @Override
    public void onSonosGroupUpdate(SonosGroupUpdateEvent event) {
        super.onSonosGroupUpdate(event);
    }

    @Subscribe
    @Override
    public void onVolumeValueUpdate(VolumeValueStateEvent event) {
        super.onVolumeValueUpdate(event);
    }

    @Subscribe
    @Override
    public void onMuteUpdate(MuteStateEvent event) {
        super.onMuteUpdate(event);
    }

    @Override
    public void onVolumeDown() {
        // Each bound local item steps its stream down once, then its row is refreshed at the
        // position its provider reports.
        for (LocalDeviceNowPlayingItem nowPlayingItem : new HashSet<>(boundNowPlayingItems)) {
            nowPlayingItem.setRelativeVolume(false);
            localDeviceAdapter.notifyItemChanged(nowPlayingItem.getAdapterPosition());
        }
    }

    @Override
    public void onVolumeUp() {
        for (LocalDeviceNowPlayingItem nowPlayingItem : new HashSet<>(boundNowPlayingItems)) {
            nowPlayingItem.setRelativeVolume(true);
            localDeviceAdapter.notifyItemChanged(nowPlayingItem.getAdapterPosition());
        }
    }

    @Override
    public void onVolumeMuteToggle() {
        for (LocalDeviceNowPlayingItem nowPlayingItem : new HashSet<>(boundNowPlayingItems)) {
            nowPlayingItem.toggleServiceMute();
            localDeviceAdapter.notifyItemChanged(nowPlayingItem.getAdapterPosition());
        }
    }

    /**
     * Slider moves on a local item go straight to its latch, whose sender is setDiscreteVolume
     * with the backoff set in the item's constructor.
     */
    @Override
    public void onVolumeProgressChanged(@NonNull NowPlayingItem item, int progress) {
        if (item instanceof LocalDeviceNowPlayingItem) {
            /* Local device items set the UI value on their latch
             * directly instead of going through the base handling.
             */
            item.volumeLevelLatcher.setUIValue(progress);
            if (getListener() != null)
                getListener().onVolumeInteraction();
        } else
            super.onVolumeProgressChanged(item, progress);
    }

    @Override
    protected boolean isMasterVolumeVisible(int itemCount) {
        // One room needs no master row because its own row already controls it.
        return itemCount > 1;
    }

    @Override
    protected SavantDevice determineVolumeDevice(@Nullable SavantDevice savantDevice) {
        // The given device is used as is, null included.
        return savantDevice;
    }

    @Override
    protected SavantDevice getCompleteActiveDevice(@Nullable SavantDevice savantDevice) {
        return savantDevice;
    }

    private void createLocalDeviceNowPlayingItems() {
        // Creates the single local-stream row and passes the shared bound set so the item can
        // register itself when bound.
        LocalDeviceNowPlayingItem item = new LocalDeviceNowPlayingItem(new LocalDeviceRoom(getDevice()), getDevice(), audioStream, boundNowPlayingItems);
        localDeviceAdapter.add(item);
    }


    /**
     * A now-playing row backed by an ExternalAudioProvider instead of a room service; it has no
     * mute control and always uses a discrete slider.
     */
    public static class LocalDeviceNowPlayingItem extends NowPlayingItem {
        public static final Parcelable.Creator<LocalDeviceNowPlayingItem> CREATOR = new Parcelable.Creator<LocalDeviceNowPlayingItem>() {
            @Override
            public LocalDeviceNowPlayingItem createFromParcel(Parcel in) {
                return new LocalDeviceNowPlayingItem(in);
            }

            @Override
            public LocalDeviceNowPlayingItem[] newArray(int size) {
                return new LocalDeviceNowPlayingItem[size];
            }
        };

        private final int audioStream;
        private final Set<LocalDeviceNowPlayingItem> boundNowPlayingItems;
        // The local name or null if the item has yet to be bound.
        private String name;

        LocalDeviceNowPlayingItem(@NonNull Room room, SavantDevice device, @IntRange(from = AudioManager.STREAM_VOICE_CALL, to = AudioManager.STREAM_NOTIFICATION) int audioStream, @NonNull Set<LocalDeviceNowPlayingItem> boundNowPlayingItems) {
            super(room, device);
            // Latches must exist before the sender and backoff delay are set on the volume latch.
            initializeLatches();
            this.volumeLevelLatcher.setValueSender(this::setDiscreteVolume);
            // The latch waits this backoff of 200 between sends, so slider moves do not each reach
            // the audio stream at once.
            this.volumeLevelLatcher.setBackoffDelay(200);
            this.boundNowPlayingItems = boundNowPlayingItems;
            this.audioStream = audioStream;
            this.canBeMuted = false;
            this.discreteAvailable = true;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: the parent's fields first,
         * then audioStream.
         */
        private LocalDeviceNowPlayingItem(Parcel in) {
            super(in);
            this.audioStream = in.readInt();
            // A restored item gets its own empty set, so it is not tied to any controller's bound
            // set.
            this.boundNowPlayingItems = new HashSet<>();
        }

        @Override
        @NonNull
        public String getName() {
            // Until bound, the room name is shown, which for a LocalDeviceRoom is a string
            // resource id written as digits.
            return (name == null) ? room.name : name;
        }

        /*
         * Binds the NowPlayingItem to the specified audio provider and reads the initial name, volume and mute state.
         */
        @Override
        public void bind(ExternalAudioProvider provider) {
            super.bind(provider);
            if (externalAudioProvider != null) {
                // The provider must be bound to the stream before name, volume and mute are read
                // from it.
                externalAudioProvider.bind(audioStream);
                // The parent's name is parsed as a string resource id, so it must be the decimal
                // text set by LocalDeviceRoom or parseInt throws.
                this.name = externalAudioProvider.getName(Integer.parseInt(super.getName()));
                volumeLevelLatcher.setStateValue(externalAudioProvider.getVolume());
                isMuted = externalAudioProvider.isMuted();
                boundNowPlayingItems.add(this);
            } else {
                // Without a provider, the item falls back to its room name, a zero volume and
                // unmuted.
                this.name = null;
                volumeLevelLatcher.setStateValue(0);
                isMuted = false;
            }
        }

        @Override
        public void unbind() {
            // Removal depends on the provider being set, matching bind(), which adds the item only
            // when one is present.
            if (externalAudioProvider != null) {
                boundNowPlayingItems.remove(this);
            }
            this.name = null;
            this.isMuted = false;
            super.unbind();
        }

        int getAdapterPosition() {
            // Unbound items report NO_POSITION, so the notifyItemChanged calls above then target
            // no row.
            return (externalAudioProvider != null) ? externalAudioProvider.getAdapterPosition() : RecyclerView.NO_POSITION;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(audioStream);
        }
    }

    private static class LocalDeviceRoom extends Room {
        LocalDeviceRoom(@NonNull SavantDevice device) {
            // The id combines the device's state scope with a fixed suffix so the local row has
            // its own identity.
            this.id = device.getStateScope() + "._local-proxy";
            this.name = Integer.toString(R.string.call_volume);
        }
    }

    /**
     * Maps one Android audio stream to the item interface, converting between device volume steps
     * and a display volume capped at 100.
     */
    public static class LocalStreamAudioProvider implements NowPlayingItem.ExternalAudioProvider {

        private static final int MIN_DISPLAY_VOLUME = 1;
        private static final int MAX_DISPLAY_VOLUME = 100;
        private final Context context;
        /**
         * Stays -1 and audioManager stays null until bind(), so volume and mute calls need bind()
         * first.
         */
        private int audioStream = -1;
        /**
         * Remains 1 when no AudioManager is returned, so display and device values are then the
         * same.
         */
        private float volumeScale = 1;
        private AudioManager audioManager;
        private int adapterPosition;

        LocalStreamAudioProvider(@NonNull Context context, int adapterPosition) {
            this.context = context;
            this.adapterPosition = adapterPosition;
        }

        @Override
        public void bind(@IntRange(from = AudioManager.STREAM_VOICE_CALL, to = AudioManager.STREAM_NOTIFICATION) int audioStream) {
            this.audioStream = audioStream;
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                /* This value must always be >= 1 */
                int deviceMaximum = audioManager.getStreamMaxVolume(audioStream) + 1;
                // For a stream maximum of 15, deviceMaximum is 16 and the scale is 101 / 16 =
                // 6.3125 display units per step.
                this.volumeScale = ((float) MAX_DISPLAY_VOLUME + 1) / deviceMaximum;
            }
        }

        @Override
        public int getAdapterPosition() {
            return adapterPosition;
        }

        @Override
        public void repeatStop() {

        }

        @Override
        @NonNull
        public String getName(@StringRes int titleResourceId) {
            return context.getString(titleResourceId);
        }

        @Override
        public int getVolume() {
            int deviceVolume = audioManager.getStreamVolume(audioStream);
            // With scale 6.3125, step 14 checks round(15 × 6.3125) = 95, which is at most 100, and
            // returns round(88.375) = 88; step 15 checks 101 and returns 100; step 0 returns 0.
            return Math.round((deviceVolume + 1) * volumeScale) <= MAX_DISPLAY_VOLUME ? Math.round(deviceVolume * volumeScale) : MAX_DISPLAY_VOLUME;
        }

        @Override
        public boolean isMuted() {
            // Before API 23 there is no per-stream mute query, so a stream at volume 0 counts as
            // muted.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? audioManager.isStreamMute(audioStream) : getVolume() == 0;
        }

        @Override
        public void setServiceMute(boolean muted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 mute goes through adjustStreamVolume; older releases use
                // setStreamMute, and flags of 0 show no system volume UI.
                audioManager.adjustStreamVolume(audioStream, muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(audioStream, muted);
            }
        }

        @Override
        public void setRelativeVolume(boolean up) {
            // Each call moves the stream by a single device step.
            audioManager.adjustStreamVolume(audioStream, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        }

        @Override
        public void setDiscreteVolume(int volume) {
            // Converts back by flooring, so display 100 with scale 6.3125 gives step 15, and any
            // value below one step, such as 3, is raised to step 1.
            int deviceVolume = (int) Math.floor(volume / volumeScale);
            audioManager.setStreamVolume(audioStream, deviceVolume > 0 ? deviceVolume : 1, 0);
        }

        @Override
        public int getMaximumVolume() {
            // Display units, not device steps; getVolume never returns more than this.
            return MAX_DISPLAY_VOLUME;
        }

        @Override
        public int getMinimumVolume() {
            return MIN_DISPLAY_VOLUME;
        }
    }
}
