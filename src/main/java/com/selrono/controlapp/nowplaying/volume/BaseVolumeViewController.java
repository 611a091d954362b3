/*
 * Builds a list of per-room volume rows and a pinned master row, and passes gestures on the master
 * row to every room's item. Subclasses supply the device, its rooms and the row items. They must
 * call initialize() so the real device provider is in place before the first load. Device, service
 * and group events go through loadRooms, which rebuilds the adapter, refreshes the master row and
 * reports to a weakly held listener. Bus registration is paired across start/stop,
 * onShow/onDismiss and onResume/onPause, and stop and onDismiss also destroy every item's latches.
 */
package com.selrono.controlapp.nowplaying.volume;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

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
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.controlapp.view.listitems.ListViewItem;
import com.selrono.controlapp.view.listitems.nowplaying.DiscreteControlListItemView;
import com.selrono.controlapp.view.listitems.nowplaying.RelativeControlListItemView;
import com.selrono.controlapp.view.slidinglayer.SlidingLayerController;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.state.StateManager;
import com.selrono.layoutmanagers.WrapLinearLayoutManager;
import com.selrono.uielements.dialog.SheetViewController;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseVolumeViewController implements SheetViewController, BaseControlsAdapter.OnVolumeControlsListener, SlidingLayerController, DiscreteControlListItemView.EventListener, RelativeControlListItemView.EventListener {

    /**
     * Returns a null device until initialize() replaces it, so getDevice() and the event handlers
     * see null before then.
     */
    private DeviceProvider deviceProvider = () -> null;

    /**
     * Master seek bar progress captured when a drag starts; proportionallyChangeVolumes measures
     * each move against it.
     */
    private int masterVolumeStartValue = 0;

    /**
     * Null until onCreatePinnedView runs; the master setters check its type first, so before then
     * they only reach the listener.
     */
    ListViewItem masterVolume;

    private VolumeControlsAdapter adapter = new VolumeControlsAdapter();

    /**
     * Weak reference, so this controller does not keep the listener alive; getListener() returns
     * null if none was given or it was collected.
     */
    private WeakReference<EventListener> listenerRef;

    interface DeviceProvider {
        SavantDevice getSavantDevice();
    }

    public interface EventListener {
        void onDiscreteAvailableUpdate(boolean discrete);
        void onVolumeContainerVisibilityUpdate(boolean visible);
        void onMasterMuteUpdate(boolean muteValue);
        void onMasterVolumeUpdate(int volumeValue, boolean animate);
        void onVolumeInteraction();
    }

    /**
     * Registers this as the adapter's listener so row callbacks for power, mute and volume come
     * back here.
     */
    BaseVolumeViewController() {
        adapter.setListener(this);
    }

    BaseVolumeViewController(EventListener listener) {
        this();
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * The provider must be set before reloadRooms, which reads the device from it; subclass state
     * used by the abstract methods must already be ready when this runs.
     */
    protected final void initialize() {
        deviceProvider = createDeviceProvider();
        reloadRooms();
    }

    protected abstract DeviceProvider createDeviceProvider();
    protected abstract boolean isMasterVolumeVisible(int roomCount);
    public abstract int getAverageVolume();

    public void setPowerButtonVisibility(boolean visible) {
        if (adapter != null) {
            adapter.setPowerButtonVisibility(visible);
        }
    }

    // region Sheet View Controller

    @Override
    public void start() {
        Savant.bus.register(this);
    }

    @Override
    public void stop() {
        Savant.bus.unregister(this);
        onDestroy();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Savant.bus.register(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Savant.bus.unregister(this);
        onDestroy();
    }

    public void onResume() {
        Savant.bus.register(this);
    }

    public void onPause() {
        Savant.bus.unregister(this);
    }

    /**
     * Releases each item's latches but leaves the items in the adapter; loadRooms also destroys
     * latches before it clears the list.
     */
    public void onDestroy() {
        if (adapter != null) {
            for (NowPlayingItem item : adapter.getItems()) {
                item.destroyLatches();
            }
        }
    }

    // endregion

    // region Adapter

    @Override
    public RecyclerView.Adapter onCreateAdapter() {
        return adapter;
    }

    @Override
    public View onCreatePinnedView(LayoutInflater inflater, ViewGroup parent) {
        View view;
        // A seek-bar master row is used only when every item allows discrete volume; an empty
        // adapter also counts as all discrete.
        boolean isAllDiscrete = areAllDiscreteVolume();
        if (isAllDiscrete) {
            masterVolume = (DiscreteControlListItemView) inflater.inflate(R.layout.view_discrete_control_row_item, parent, false);
            ((DiscreteControlListItemView) masterVolume).setEventListener(this);
        } else {
            masterVolume = (RelativeControlListItemView) inflater.inflate(R.layout.view_relative_control_row_item, parent, false);
            ((RelativeControlListItemView) masterVolume).setEventListener(this);
        }
        masterVolume.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.color02shade06));
        masterVolume.setItemTitle(parent.getResources().getString(R.string.master));
        masterVolume.setVisibility(isMasterVolumeVisible(adapter.getItemCount()) ? View.VISIBLE : View.GONE);
        // Both calls read the current items, and the low-volume icon choice in setMasterMute
        // depends on the average volume.
        setMasterVolumeProgress(getAverageVolume());
        setMasterMute(isMuteOnInAllRooms());
        view = masterVolume;

        return view;
    }

    @Override
    public View setupWithSlidingLayer(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_bottom_sheet_dialog_container, parent, false);
        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        // The same adapter instance serves this list and onCreateAdapter, so both views show the
        // same items.
        recyclerView.setAdapter(getAdapter());
        recyclerView.setRecyclerListener(holder -> {
            // A holder already removed from the adapter reports a negative position, or one past
            // its emptied list, and has no item to unbind.
            int position = holder.getAdapterPosition();
            if (position >= 0 && position < getAdapter().getItemCount()) {
                getAdapter().getItem(position).unbind();
            }
        });
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(parent.getContext()));

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Change animations are switched off because proportionallyChangeVolumes calls
        // notifyDataSetChanged on every drag step.
        if (animator instanceof SimpleItemAnimator) {
            //noinspection ConstantConditions
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // Any scroll of the room list counts as a volume interaction for the listener.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getListener() != null) {
                    getListener().onVolumeInteraction();
                }
            }
        });

        return view;
    }

    // endregion

    // region Events

    protected void onActiveDeviceUpdate(SavantDeviceUpdateEvent event) {
        // Sonos devices are skipped here because onSonosGroupUpdate reloads them; other devices
        // use the event's device after the subclass completes it.
        if (!ServiceTypes.isSONOS(deviceProvider.getSavantDevice())) {
            SavantDevice device = getCompleteActiveDevice(event.device);
            loadRooms(device);
        }
    }

    protected void onActiveServiceListUpdate(ActiveServiceListStateEvent event) {
        // Reloads for any device type, using the provider's device rather than one from the event.
        loadRooms(deviceProvider.getSavantDevice());
    }

    protected void onSonosGroupUpdate(SonosGroupUpdateEvent event) {
        if (ServiceTypes.isSONOS(deviceProvider.getSavantDevice())) {
            loadRooms(deviceProvider.getSavantDevice());
        }
    }

    protected void onVolumeValueUpdate(VolumeValueStateEvent event) {
        // Finds the row through a probe item built from the event's room; a room with no row gives
        // -1 and is ignored.
        int position = adapter.indexOf(new NowPlayingItem(event.room));
        if (position != -1) {
            // The event volume is doubled before it reaches the latch, so a reported 30 is stored
            // as 60.
            NowPlayingItem item = adapter.getItem(position);
            //noinspection ConstantConditions
            item.volumeLevelLatcher.setStateValue(event.volume * 2);
        }
    }

    protected void onMuteUpdate(MuteStateEvent event) {
        // Same lookup as for volume; only rooms that have a row get the new mute state.
        int position = adapter.indexOf(new NowPlayingItem(event.room));
        if (position != -1) {
            NowPlayingItem item = adapter.getItem(position);
            //noinspection ConstantConditions
            item.muteLatcher.setStateValue(event.isMuted);
        }
    }

    // endregion

    // region UI implementation

    public void onVolumeUp() {

    }

    /**
     * Left empty; a subclass can override it.
     */
    public void onVolumeDown() {

    }

    public void onVolumeMuteToggle() {

    }

    @Override
    public void onRelativeLeftIconPressed() {
        if (adapter != null) {
            // Mutes every room unless all of them are already muted, and then unmutes them all.
            // With A muted and B unmuted, not all are muted, so both get true. Rooms with no known
            // mute value count as muted.
            boolean isMuted = !isMuteOnInAllRooms();

            for (NowPlayingItem item : adapter.getItems()) {
                item.muteLatcher.setUIValue(isMuted);
            }
        }
        if (getListener() != null) {
            getListener().onVolumeInteraction();
        }
    }

    @Override
    public void onRelativeRightIconPressed() {

    }

    @Override
    public void onRelativeButtonPressed(int buttonCode) {
        if (adapter != null) {
            for (NowPlayingItem item : adapter.getItems()) {
                // button code 1 raises the volume, any other lowers it
                item.setRelativeVolume(buttonCode == 1);
            }
        }
        if (getListener() != null) {
            getListener().onVolumeInteraction();
        }
    }

    /**
     * A hold sends the same step to every item as a press; onRelativeButtonReleased then calls
     * repeatStop on each item.
     */
    @Override
    public void onRelativeButtonHold(int buttonCode) {
        if (adapter != null) {
            for (NowPlayingItem item : adapter.getItems()) {
                item.setRelativeVolume(buttonCode == 1);
            }
        }
        if (getListener() != null) {
            getListener().onVolumeInteraction();
        }
    }

    @Override
    public void onRelativeButtonReleased(int buttonCode) {
        // Release stops the repeat on every item and does not report an interaction.
        if (adapter != null) {
            for (NowPlayingItem item : adapter.getItems()) {
                item.repeatStop();
            }
        }
    }

    @Override
    public void onDiscreteLeftIconPressed() {
        if (adapter != null) {
            boolean isMuted = !isMuteOnInAllRooms();

            for (NowPlayingItem item : adapter.getItems()) {
                item.muteLatcher.setUIValue(isMuted);
            }
        }
        if (getListener() != null) {
            getListener().onVolumeInteraction();
        }
    }

    @Override
    public void onDiscreteRightIconPressed() {

    }

    @Override
    public void onSeekBarSingleTap(SeekBar seekBar, int direction) {
        for (NowPlayingItem item : adapter.getItems()) {
            if (direction != 0) {
                item.setRelativeVolume(direction > 0);
                item.repeatStop();
            }
        }
    }

    @Override
    public void onSeekBarLongPress(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are dropped by the fromUser check, so only a drag spreads
        // to the rooms.
        if (fromUser) {
            proportionallyChangeVolumes(seekBar.getProgress());
            if (getListener() != null) {
                getListener().onVolumeInteraction();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Ends latch interaction on every item, pairing with startInteraction in
        // onStartTrackingTouch.
        if (adapter != null) {
            for (NowPlayingItem item : adapter.getItems()) {
                item.volumeLevelLatcher.stopInteraction();
                item.repeatStop();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Must run before onProgressChanged, since the drag is scaled against this value and each
        // item's volumeStartValue.
        masterVolumeStartValue = seekBar.getProgress();
        if (adapter != null) {
            for (NowPlayingItem item : adapter.getItems()) {
                item.resetVolumeStartValue();
                item.volumeLevelLatcher.startInteraction();
            }
            if (getListener() != null) {
                getListener().onVolumeInteraction();
            }
        }
    }

    @Override
    public void onPlayingItemPowerClicked(NowPlayingItem nowPlayingItem) {
        // Toggles power on the item's active service, and does nothing for a null item or a
        // missing service.
        if (nowPlayingItem != null && nowPlayingItem.activeService != null) {
            Service service = nowPlayingItem.activeService;
            //noinspection ConstantConditions
            ServicesUtils.powerToggleService(service, false);
        }
    }

    @Override
    public void onMutePressed(NowPlayingItem item, boolean muted) {
        // Toggle the item's current mute value
        Boolean muteSetting = item.muteLatcher.getValue();
        if (muteSetting != null) {
            item.muteLatcher.setUIValue(!muteSetting);
        }

        if (getListener() != null) {
            getListener().onVolumeInteraction();
        }
    }

    @Override
    public void onVolumeProgressStarted(NowPlayingItem item, int progress) {
        // A row drag follows the same order as the master: startInteraction, UI values while it
        // moves, then stopInteraction.
        item.volumeLevelLatcher.startInteraction();
        if (getListener() != null) {
            getListener().onVolumeInteraction();
        }
    }

    @Override
    public void onVolumeProgressChanged(NowPlayingItem item, int progress) {
        item.volumeLevelLatcher.setUIValue(progress);
        if (getListener() != null) {
            getListener().onVolumeInteraction();
        }
    }

    @Override
    public void onVolumeProgressStopped(NowPlayingItem item, int progress) {
        // Unlike the other row callbacks, stopping a drag does not report an interaction.
        item.volumeLevelLatcher.stopInteraction();
    }

    @Override
    public void onVolumeStepChanged(NowPlayingItem item, boolean increase) {
        // A step on one row affects only that item; onVolumeStepReleased stops its repeat.
        item.setRelativeVolume(increase);
        if (getListener() != null) {
            getListener().onVolumeInteraction();
        }
    }

    @Override
    public void onVolumeStepReleased(NowPlayingItem item) {
        item.repeatStop();
    }

    private void proportionallyChangeVolumes(int progress) {
        // Scales each room by the share of its remaining range that the master moved, assuming a 0
        // to 100 scale. Master from 40 to 70 gives 30/60 = 0.5, so a room at 20 becomes 20 + 80 ×
        // 0.5 = 60 and one at 80 becomes 90.
        float amountAdjusted = progress - masterVolumeStartValue;
        // Moving down divides by the start value instead. From 40 to 20 the ratio is -20/40 =
        // -0.5, so a room at 60 drops to 30. A master at 100 takes every room to 100, and one at 0
        // takes every room to 0.
        float percentageOfMax =  progress - masterVolumeStartValue > 0 ? (float) (100 - masterVolumeStartValue) : masterVolumeStartValue;
        // A zero divisor occurs when the master starts at 0 and does not rise; the ratio is then
        // 0, so every room stays at its start value.
        float ratio = percentageOfMax == 0 ? 0 : amountAdjusted / percentageOfMax;

        int itemCount = adapter.getItems().size();
        for (int i = 0; i < itemCount; i++) {
            NowPlayingItem item = adapter.getItem(i);
            // Rooms with no known volume are skipped instead of being given a computed value.
            if (item != null && item.volumeLevelLatcher.getValue() != null) {
                float amount = amountAdjusted > 0 ? (float) (100 - item.volumeStartValue) * ratio : (float) (item.volumeStartValue) * ratio;
                // The cast truncates toward zero, so a computed 59.9 becomes 59.
                int value = (int) (amount + item.volumeStartValue);
                item.volumeLevelLatcher.setUIValue(value);
            }
        }

        // Refreshes every row because each room's value may have changed.
        adapter.notifyDataSetChanged();
    }

    // endregion

    void setMasterVolumeProgress(int masterVolume) {
        // The parameter shadows the field, so this.masterVolume is the row. Only a discrete row
        // holds a seek bar to move.
        boolean isDiscreteControl = this.masterVolume instanceof DiscreteControlListItemView;
        if (isDiscreteControl) {
            DiscreteControlListItemView discreteControl = (DiscreteControlListItemView) this.masterVolume;
            discreteControl.getSeekBar().setProgress(masterVolume);
            setMasterMute(isMuteOnInAllRooms());
        }
        // The listener hears the level only when every item allows discrete volume, with animate
        // false.
        if (getListener() != null && areAllDiscreteVolume()) {
            getListener().onMasterVolumeUpdate(masterVolume, false);
        }
    }

    void setMasterVolumeProgressImmediate(int masterVolume) {
        boolean isDiscreteControl = this.masterVolume instanceof DiscreteControlListItemView;
        if (isDiscreteControl) {
            DiscreteControlListItemView discreteControl = (DiscreteControlListItemView) this.masterVolume;
            discreteControl.getSeekBar().setProgressImmediate(masterVolume);
            setMasterMute(isMuteOnInAllRooms());
        }
        // Same as setMasterVolumeProgress, but sets the seek bar with setProgressImmediate and
        // passes animate true to the listener.
        if (getListener() != null && areAllDiscreteVolume()) {
            getListener().onMasterVolumeUpdate(masterVolume, true);
        }
    }

    void setMasterMute(boolean muted) {
        if (masterVolume != null) {
            boolean isDiscreteControl = this.masterVolume instanceof DiscreteControlListItemView;
            if (isDiscreteControl) {
                DiscreteControlListItemView discreteControl = (DiscreteControlListItemView) this.masterVolume;
                if (muted) {
                    discreteControl.setLeftIcon(R.drawable.ic_av_mute_48);
                } else {
                    // When unmuted, an average below 50 picks the low-volume icon; 49 shows the
                    // low icon and 50 the full one.
                    discreteControl.setLeftIcon(getAverageVolume() < 50 ? R.drawable.ic_volume_low_48 : R.drawable.ic_volume_48);
                }
                discreteControl.setIconColorRes(muted ? R.color.color04shade01 : R.color.color01shade01);

                discreteControl.setProgressBarTint(muted ? R.color.color01shade04 : 0);
            } else {
                boolean isRelativeControl = this.masterVolume instanceof RelativeControlListItemView;
                if (isRelativeControl) {
                    RelativeControlListItemView relativeControl = (RelativeControlListItemView) this.masterVolume;
                    // The relative row always shows the full-volume icon when unmuted, whatever
                    // the average.
                    relativeControl.setLeftIcon(muted ? R.drawable.ic_av_mute_48 : R.drawable.ic_volume_48);
                    relativeControl.setIconColorRes(muted ? R.color.color04shade01 : R.color.color01shade01);
                }
            }
        }

        // The listener gets the mute state even when no master row exists yet.
        if (getListener() != null) {
            getListener().onMasterMuteUpdate(muted);
        }
    }

    // region Public accessors

    public VolumeControlsAdapter getAdapter() {
        return adapter;
    }

    public boolean isEmpty() {
        // True before the first load and when every created item was null.
        return adapter.getItemCount() == 0;
    }

    public SavantDevice getDevice() {
        return deviceProvider.getSavantDevice();
    }

    public int getCount() {
        return adapter.getItemCount();
    }

    /**
     * The subclass expands the event's device before its rooms are loaded.
     */
    protected abstract SavantDevice getCompleteActiveDevice(SavantDevice activeDevice);
    protected abstract SavantDevice determineVolumeDevice(SavantDevice baseDevice);
    protected abstract NowPlayingItem createNowPlayingItem(SavantDevice device, Room room, StateManager.ServiceValues serviceValues, StateManager.VolumeValues volumeValues);
    protected abstract List<Room> getVolumeDeviceRooms(SavantDevice device);

    public boolean isMuteOnInAllRooms() {
        for (NowPlayingItem value : adapter.getItems()) {
            // Only an explicit false ends the check; rooms with a null value are skipped, and an
            // empty list returns true.
            if (value.muteLatcher.getValue() != null && !value.muteLatcher.getValue()) {
                return false;
            }
        }

        return true;
    }

    public boolean areAllDiscreteVolume() {
        for (NowPlayingItem item : getAdapter().getItems()) {
            // Returns true on an empty list, so a controller with no rooms reports discrete.
            if (!item.discreteAvailable) {
                return false;
            }
        }
        return true;
    }

    // endregion

    private void reloadRooms() {
        // Sonos rooms are loaded on the group update event instead
        if (!ServiceTypes.isSONOS(deviceProvider.getSavantDevice())) {
            loadRooms(deviceProvider.getSavantDevice());
        }
    }

    public void loadRooms(SavantDevice device) {
        // A null volume device leaves the current items and the master row as they were.
        SavantDevice volumeDevice = determineVolumeDevice(device);
        if (volumeDevice != null) {
            for (NowPlayingItem item : adapter.getItems()) {
                // Old items' latches are destroyed before the list is cleared, so replaced items
                // do not keep their latches.
                item.destroyLatches();
            }
            adapter.clear();
            StateManager.VolumeValues volumeValues = Savant.states.getVolumeValues();
            StateManager.ServiceValues serviceValues = Savant.states.getServiceValues();

            List<Room> rooms = getVolumeDeviceRooms(volumeDevice);

            boolean allAreDiscreteVolume = true;

            for (Room room : rooms) {
                // Items the subclass returns as null are left out and do not count toward the
                // discrete check.
                NowPlayingItem item = createNowPlayingItem(volumeDevice, room, serviceValues, volumeValues);
                if (item != null) {
                    if (!item.discreteAvailable) {
                        allAreDiscreteVolume = false;
                    }

                    adapter.add(item);
                }
            }

            if (masterVolume != null) {
                // Visibility here uses the number of rooms, which can differ from the item count
                // when some items were null.
                masterVolume.setVisibility(isMasterVolumeVisible(rooms.size()) ? View.VISIBLE : View.GONE);
            }
            // Runs after the adapter is filled, because the average volume and the all-muted check
            // read the new items.
            setMasterVolumeProgress(getAverageVolume());
            setMasterMute(isMuteOnInAllRooms());

            if (getListener() != null) {
                getListener().onDiscreteAvailableUpdate(allAreDiscreteVolume);
                // The container is reported visible whenever the device has rooms, even if no
                // items were created.
                getListener().onVolumeContainerVisibilityUpdate(rooms.size() > 0);
            }
        }
    }

    protected EventListener getListener() {
        // Callers check this for null each time, because the reference may be cleared at any
        // point.
        return listenerRef == null ? null : listenerRef.get();
    }
}
