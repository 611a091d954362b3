/*
 * Shows one row for each device that is playing, for either one room or the whole home. It also
 * turns user actions on those rows into control messages. A loader builds the rows each time the
 * fragment resumes, and onLoadFinished fills the adapter and sets up each row's volume and mute
 * latches. While resumed, the fragment listens on the bus for state events, finds the matching
 * rows and updates them, either directly through their latches or through the NowPlayingHandler,
 * which is built with a reference to this fragment. Until mItemsLoaded is set, the first load has
 * not finished, and every event handler returns without doing anything.
 */
package com.selrono.controlapp.nowplaying;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.Savant;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.control.events.states.global.SonosGroupUpdateEvent;
import com.selrono.control.events.states.media.NowPlayingArtworkEvent;
import com.selrono.control.events.states.media.NowPlayingMetadataEvent;
import com.selrono.control.events.states.media.NowPlayingProgressEvent;
import com.selrono.control.events.states.media.NowPlayingRepeatModeEvent;
import com.selrono.control.events.states.media.NowPlayingRepeatStatusEvent;
import com.selrono.control.events.states.media.NowPlayingShuffleStatusEvent;
import com.selrono.control.events.states.media.NowPlayingSongLikedEvent;
import com.selrono.control.events.states.media.NowPlayingTransportActions;
import com.selrono.control.events.states.media.NowPlayingTransportSetEvent;
import com.selrono.control.events.states.service.ActiveServiceListStateEvent;
import com.selrono.control.events.states.volume.DiscreteAvailableStateEvent;
import com.selrono.control.events.states.volume.GroupVolumeValueStateEvent;
import com.selrono.control.events.states.volume.MuteStateEvent;
import com.selrono.control.events.states.volume.VolumeValueStateEvent;
import com.selrono.control.media.MediaUtils;
import com.selrono.control.messaging.volume.VolumeRequests;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.nowplaying.volume.view.VolumeControlFragment;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.services.requests.AVRequests;
import com.selrono.controlapp.utilities.NowPlayingUtils;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.images.SavantImageManager;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

public class MultiNowPlayingFragment extends SavantFragment
    implements LoaderManager.LoaderCallbacks<List<NowPlayingItem>>, NowPlayingAdapter.OnPlayingItemClickListener {

    /**
     * Identifies this fragment's single loader; onResume restarts it under this id so each resume
     * replaces the previous result.
     */
    private static final int LOADER_ID = 114;

    private RecyclerView mRecyclerView;
    private NowPlayingAdapter mAdapter;
    /**
     * Holds the RecyclerView's own animator so it can be put back after the appearance animator
     * has played the insertion of the first rows.
     */
    private RecyclerView.ItemAnimator mDefaultAnimator;
    /**
     * Plays the animation when rows are first inserted, and again when onFinishActivity removes
     * every row before the screen closes.
     */
    private NowPlayingItemAnimator mAppearanceAnimator = new NowPlayingItemAnimator();
    private ContentLoadingProgressBar mProgressBar;
    private SavantToolbar mToolbar;
    private View mToolbarGradientBackground;
    private NowPlayingHandler mHandler;

    /**
     * Records whether the toolbar background is already at full alpha, so scrolling past the
     * toolbar height sets the alpha only once.
     */
    private boolean mIsToolbarBackgroundVisible;

    /**
     * Stays false until the first list is shown and its animation is settled; every bus handler
     * and updateItem return early while it is false.
     */
    private boolean mItemsLoaded;
    /**
     * Holds the room scope from the arguments; null means the list covers the whole home, which
     * changes the toolbar title, the loader and how events are matched.
     */
    private Room mRoom;

    /**
     * A null room is allowed and gives the whole-home list, because every later use of mRoom
     * checks for null.
     */
    public static MultiNowPlayingFragment newInstance(Room room) {
        Bundle args = new Bundle();
        args.putParcelable("room_scope", room);

        MultiNowPlayingFragment fragment = new MultiNowPlayingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler gets this fragment so it can call back into it; onDestroy shuts it down.
        mHandler = new NowPlayingHandler(this);
        mRoom = getArguments().getParcelable("room_scope");

        // The adapter is created here rather than in onCreateView, so it survives view recreation
        // and its isEmpty check in onLoadFinished can tell a first load from a reload.
        mAdapter = new NowPlayingAdapter(getContext());
        mAdapter.setOnPlayingItemListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_multi_now_playing, container, false);
        mToolbar = v.findViewById(R.id.header);
        mToolbar.withTitle(R.string.now_playing);
        mToolbar.withCenterTextClickable(false);
        mToolbar.withLeftText(R.string.close, true);
        // Only the left "close" button acts; it goes back through the activity, and does nothing
        // if the fragment is detached.
        mToolbar.setListener((savantToolbar, buttonType) -> {
            if (buttonType == SavantToolbar.ButtonType.LEFT) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // With no room scope, the title above the main title falls back to the home string.
        String surTitle = mRoom != null ? mRoom.name : getString(R.string.home);
        mToolbar.withSurTitle(surTitle);

        mToolbarGradientBackground = v.findViewById(R.id.header_background);
        mProgressBar = v.findViewById(com.selrono.controlapp.pro.R.id.progressBar);
        mRecyclerView = v.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // A new view has not shown its rows yet, so event handlers must wait until onLoadFinished
        // or setupDefaultAnimator sets this flag again.
        mItemsLoaded = false;
        mDefaultAnimator = mRecyclerView.getItemAnimator();
        // Turning off change animations on the default animator means notifyItemChanged redraws a
        // row in place instead of cross-fading it, which matters because state events refresh rows
        // often.
        if (mDefaultAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mDefaultAnimator).setSupportsChangeAnimations(false);
        }
        // The appearance animation runs only on a fresh start; on recreation from saved state the
        // default animator is kept and the rows appear without it.
        if (savedInstanceState == null) {
            mRecyclerView.setItemAnimator(mAppearanceAnimator);
        }
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling before the rows are loaded leaves the gradient untouched.
                if (!mItemsLoaded) return;

                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                // Within the first toolbar height of scroll, the alpha works out to offset divided
                // by height; for example, a 200 px toolbar scrolled 50 px gives 1 - 150/200 =
                // 0.25. Beyond that height, alpha is set to 1 once.
                if (verticalOffset < mToolbar.getHeight()) {
                    float alpha = 1 - ((float) (mToolbar.getHeight() - verticalOffset) * 1) / (float) mToolbar.getHeight();
                    mToolbarGradientBackground.setAlpha(alpha);
                    mIsToolbarBackgroundVisible = false;
                } else if (!mIsToolbarBackgroundVisible) {
                    mToolbarGradientBackground.setAlpha(1f);
                    mIsToolbarBackgroundVisible = true;
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader is restarted, not just initialised, so the rows are rebuilt from current
        // state every time the fragment comes back to the foreground.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
        // The bus is registered only between onResume and onPause, so state events that arrive
        // while paused are not delivered here; the restarted loader makes up for them.
        Savant.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mHandler.shutdown();

        if (mRecyclerView != null) {
            mRecyclerView.clearOnScrollListeners();
        }
    }

    @NonNull
    @Override
    public Loader<List<NowPlayingItem>> onCreateLoader(int id, Bundle args) {
        // The loader receives the room scope, which may be null for the whole home.
        return new NowPlayingLoader(getContext(), mRoom);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<NowPlayingItem>> loader, List<NowPlayingItem> data) {

        // When nothing is playing there is nothing to show, so the whole activity is closed
        // instead of showing an empty list.
        if (mAdapter == null || data.isEmpty()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        mProgressBar.setVisibility(View.GONE);
        // This must be read before clear(): an adapter that is still empty means this is the first
        // result for this fragment instance.
        boolean isFirstLoadAndEmptyLoader = mAdapter.isEmpty();
        mAdapter.clear();
        for (NowPlayingItem item : data) {
            // Latches are wired before the rows reach the adapter, so every row can forward volume
            // and mute changes from the start.
            setupLatchForNowPlayingItem(item);
        }
        mAdapter.addAll(data);

        // If the fragment is not resumed, no notify call is made and mItemsLoaded stays unchanged,
        // so events are still ignored.
        if (isResumed()) {
            // On a first load that is not restored, the rows are inserted as a range so the
            // appearance animator plays; the handler then calls setupDefaultAnimator, which puts
            // back the normal animator and sets mItemsLoaded. Otherwise the list is simply redrawn
            // and marked loaded at once.
            if (isFirstLoadAndEmptyLoader && !isRestored()) {
                mAdapter.notifyItemRangeInserted(0, mAdapter.getItemCount());
                mHandler.setupDefaultAnimator();
            } else {
                mAdapter.notifyDataSetChanged();
                mItemsLoaded = true;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<NowPlayingItem>> loader) {
        // Clearing drops the references to the loader's list once the loader is reset.
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }

    @Override
    public void onPlayingItemClicked(NowPlayingItem nowPlayingItem) {
        if (getActivity() == null) {
            return;
        }
        // A Sonos row opens the service scoped to its group leader's room; other rows open the
        // room or home service depending on whether this list has a room scope.
        if (ServiceTypes.isSONOS(nowPlayingItem.device)) {
            Room leader = new Room(nowPlayingItem.device.sonosLeader);
            ServicesUtils.launchSonosService(getActivity(), leader, nowPlayingItem.device);
        } else {
            if (mRoom != null) {
                ServicesUtils.launchRoomService(getActivity(), nowPlayingItem.device, nowPlayingItem.completeDevice, null, true, false, false, true, false);
            } else {
                ServicesUtils.launchHomeService(getActivity(), nowPlayingItem.device, nowPlayingItem.completeDevice, nowPlayingItem.device.alias, null, null, true, false, false, false);
            }
        }
        // The activity is closed after any launch, so the now-playing screen does not stay behind
        // the service screen.
        getActivity().finish();
    }

    @Override
    public void onPlayingItemDistributionClicked(NowPlayingItem item) {
        // Returns early when clickAllowed reports false.
        if (!ScreenUtils.clickAllowed()) {
            return;
        }
        // Distribution makes sense only when the complete device spans more than one room. A row
        // whose own device already covers several rooms opens the volume control screen; a
        // single-room row opens the distribution screen and logs an analytics event.
        if (item.completeDevice.rooms.size() > 1) {
            // Committing a fragment transaction after state has been saved throws an exception, so
            // the transaction is committed only while the fragment is resumed.
            if (isResumed()) {
                SavantFragment fragment;
                if (item.device.rooms.size() > 1) {
                    fragment = VolumeControlFragment.newInstance(mRoom, item.device, item.completeDevice);

                } else {
                    fragment = DistributionFragment.newInstance(item.device, item.completeDevice);
                    AppAnalytics.getSavantAnalytics().recordServiceEvent("Distribution Navigation", item.device);
                }

                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.scale_in, R.anim.scale_out, R.anim.scale_in_pop, R.anim.scale_out_pop)
                        .replace(R.id.fragment_anchor, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    @Override
    public void onPlayingItemPowerClicked(NowPlayingItem nowPlayingItem) {
        // Power off goes to every service of the row's device, not just the first.
        for (Service service : nowPlayingItem.device.services) {
            SavantMessages.ServiceRequest request = new SavantMessages.ServiceRequest(service);
            request.request = AVRequests.POWER_OFF.request;
            Savant.control.sendMessage(request);
        }
    }

    @Override
    public void onMutePressed(NowPlayingItem nowPlayingItem, boolean isMuted) {
        // The isMuted argument is ignored; the new value is the latch's current value inverted,
        // and nothing happens while the latch has no value yet.
        Boolean currentValue = nowPlayingItem.muteLatcher.getValue();
        if (currentValue != null) {
            // The latch's value sender, set in setupLatchForNowPlayingItem, sends mute to each
            // service of the device.
            nowPlayingItem.muteLatcher.setUIValue(!currentValue);
        }
    }

    @Override
    public void onVolumeProgressStarted(NowPlayingItem nowPlayingItem, int value) {
        // Starting an interaction on the latch marks the slider as being under the user's control
        // for the drag that follows.
        nowPlayingItem.volumeLevelLatcher.startInteraction();
    }

    @Override
    public void onVolumeProgressChanged(NowPlayingItem nowPlayingItem, int value) {
        // Each slider move goes into the latch as a UI value; its value sender sends the discrete
        // volume to the device's first service.
        nowPlayingItem.volumeLevelLatcher.setUIValue(value);
    }

    @Override
    public void onVolumeProgressStopped(NowPlayingItem nowPlayingItem, int value) {
        // When the drag ends, a repeat-stop goes to every service so no repeating volume command
        // stays active.
        nowPlayingItem.volumeLevelLatcher.stopInteraction();
        for (Service service : nowPlayingItem.device.services) {
            VolumeRequests.repeatStop(service);
        }
    }

    @Override
    public void onVolumeStepChanged(NowPlayingItem nowPlayingItem, boolean isVolumeUp) {
        // Volume step buttons send one relative step to each service; the matching stop is sent
        // when the button is released.
        for (Service service : nowPlayingItem.device.services) {
            VolumeRequests.setRelativeVolume(service, isVolumeUp);
        }
    }

    @Override
    public void onVolumeStepReleased(NowPlayingItem nowPlayingItem) {
        for (Service service : nowPlayingItem.device.services) {
            VolumeRequests.repeatStop(service);
        }
    }
	
	@Override
    public void onPlayingItemTransportClicked(NowPlayingItem nowPlayingItem, NowPlayingTransportItem transportItem) {
        // Transport commands go only to the device's first service.
        SavantMessages.ServiceRequest request = new SavantMessages.ServiceRequest(nowPlayingItem.device.getFirstService());

        // Stateful commands that are currently off send their "off" request
        if (!transportItem.status && !TextUtils.isEmpty(transportItem.stateType)) {
            request.request = transportItem.requestOff;
        } else {
            request.request = transportItem.requestOn;
        }

        // Attach request arguments if present
        if (transportItem.arguments != null && !transportItem.arguments.isEmpty()) {
            request.requestArguments = transportItem.arguments;
        }
        Savant.control.sendMessage(request);
		
        // The secondary request reuses the same request object, so it carries the same arguments
        // as the first message.
        if (!TextUtils.isEmpty(transportItem.secondaryRequest)) {
            request.request = transportItem.secondaryRequest;
            Savant.control.sendMessage(request);
        }
    }

    @Subscribe
    public void onGroupVolumeUpdate(GroupVolumeValueStateEvent groupVolumeValueStateEvent) {
        if (!mItemsLoaded) {
            return;
        }

        List<NowPlayingItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            NowPlayingItem item = items.get(i);
            if (item.device != null) {
                // A group volume applies to a multi-room row that includes the event's room and
                // supports discrete volume, or to a Sonos row whose group leader is that room.
                boolean isInRoomMultiZone = item.device.rooms.size() > 1 && item.device.rooms.contains(groupVolumeValueStateEvent.room.name) && item.discreteAvailable;
                boolean isSonosLeader = ServiceTypes.isSONOS(item.device) && item.device.sonosLeader != null && item.device.sonosLeader.equals(groupVolumeValueStateEvent.room.name);
                if (isInRoomMultiZone || isSonosLeader) {
                    // The event volume is doubled before it goes to the latch; for example, an
                    // event volume of 30 is stored as 60.
                    int visualVolume = groupVolumeValueStateEvent.volume * 2;
                    // setStateValue marks a change that did not come from the user, so the latch's
                    // update listener refreshes the row.
                    item.volumeLevelLatcher.setStateValue(visualVolume);
                }
            }
        }
    }

    @Subscribe
    public void onVolumeValueUpdate(VolumeValueStateEvent volumeValueStateEvent) {
        if (!mItemsLoaded) {
            return;
        }

        List<NowPlayingItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            NowPlayingItem item = items.get(i);
            // Single-room volume events apply only to non-Sonos rows with exactly one room, that
            // room being the event's room, and with discrete volume available; multi-room and
            // Sonos rows are left to onGroupVolumeUpdate.
            if (item.device != null && !ServiceTypes.isSONOS(item.device) && item.device.rooms.size() == 1 && item.device.rooms.contains(volumeValueStateEvent.room.name) && item.discreteAvailable) {
                int visualVolume = volumeValueStateEvent.volume * 2;
                item.volumeLevelLatcher.setStateValue(visualVolume);
            }
        }
    }

    @Subscribe
    public void onDiscreteAvailableUpdate(DiscreteAvailableStateEvent discreteAvailableStateEvent) {
        if (!mItemsLoaded) {
            return;
        }

        List<NowPlayingItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            NowPlayingItem item = items.get(i);
            // Only the first row containing the event's room is refreshed, because the loop stops
            // at the first match.
            if (item.device.rooms.contains(discreteAvailableStateEvent.room.name)) {
                mHandler.updateNowPlayingInfo(item);
                break;
            }
        }
    }

    @Subscribe
    public void onMuteUpdate(MuteStateEvent muteStateEvent) {
        if (!mItemsLoaded) {
            return;
        }

        List<NowPlayingItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            NowPlayingItem item = items.get(i);
            if (item.device.rooms.contains(muteStateEvent.room.name)) {
                // A row counts as muted only if every room of its device is muted: it starts as
                // true and becomes false at the first room reported as unmuted.
                item.isMuted = true;
                for (String deviceRoom : item.device.rooms) {
                    if (!Savant.states.getVolumeValues().getMuteStatus(new Room(deviceRoom))) {
                        item.isMuted = false;
                        break;
                    }
                }
                item.muteLatcher.setStateValue(item.isMuted);
            }
        }
    }

    @Subscribe
    public void onSonosGroupUpdate(SonosGroupUpdateEvent sonosGroupUpdateEvent) {
        if (!mItemsLoaded) {
            return;
        }

        // Add Sonos devices that became active after the list was created,
        // and remove Sonos items whose group is no longer active.
        if (!mAdapter.isEmpty() && mItemsLoaded) {

            SavantDevice singleActiveDevice = null;
            Map<String, SavantDevice> deviceMap = null;
            // With a room scope, only the Sonos device active for that room is considered; for the
            // whole home, all active Sonos devices keyed by identifier are considered.
            if (mRoom != null) {
                singleActiveDevice = MediaUtils.getActiveSonosDeviceForRoom(sonosGroupUpdateEvent.groups, mRoom);
            } else {
                deviceMap = MediaUtils.getActiveSonosDevicesById(sonosGroupUpdateEvent.groups);
            }

            if (deviceMap != null) {
                for (SavantDevice device : deviceMap.values()) {
                    mHandler.addNewItemFromDevice(device);
                }
            } else if (singleActiveDevice != null) {
                mHandler.addNewItemFromDevice(singleActiveDevice);
            }

            SavantDevice finalSingleActiveDevice = singleActiveDevice;
            Map<String, SavantDevice> finalDeviceMap = deviceMap;
            List<NowPlayingItem> items = mAdapter.getItems();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                NowPlayingItem item = items.get(i);
                // Only Sonos rows are checked for removal. A row goes when its identifier matches
                // no active Sonos device; if no active device was found at all, every Sonos row is
                // removed.
                if (ServiceTypes.isSONOS(item.device)) {
                    boolean remove = false;
                    if (finalSingleActiveDevice != null) {
                        if (!finalSingleActiveDevice.identifier.equals(item.device.identifier)) {
                            remove = true;
                        }
                    } else if (finalDeviceMap != null) {
                        if (!finalDeviceMap.containsKey(item.device.identifier)) {
                            remove = true;
                        }
                    } else {
                        remove = true;
                    }

                    if (remove) {
                        mHandler.removeItem(item);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onActiveServicesListUpdate(ActiveServiceListStateEvent activeServiceListStateEvent) {
        // Finish when nothing is active anymore; otherwise add, update or remove the items of the changed room
        if (mAdapter.isEmpty() || !mItemsLoaded) {
            return;
        }

        // For a room-scoped list, only events for that room are applied; the whole-home list
        // applies every room's event.
        if (mRoom == null || mRoom.equals(activeServiceListStateEvent.room)) {

            Map<String, SavantDevice> deviceMap = SavantDevice.devicesForServicesById(activeServiceListStateEvent.services);
            // Active devices across all rooms are needed as well as the changed room's, because a
            // device may stop in this room but keep playing elsewhere.
            Map<String, SavantDevice> allActiveDevices = SavantDevice.devicesForServicesById(Savant.states.getServiceValues().getAllActiveServices());
            // The screen closes when nothing is left to show: for the whole home, no active
            // service anywhere; for one room, none in that room.
            if ((mRoom == null && allActiveDevices.isEmpty()) || (mRoom != null && deviceMap.isEmpty())) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }

            List<NowPlayingItem> items = mAdapter.getItems();
            for (SavantDevice newDevice : deviceMap.values()) {
                SavantDevice device;
                // A Sonos device is resolved through the current Sonos groups for the room; others
                // are taken from the all-rooms map so the row gets the device with all its active
                // rooms.
                if (ServiceTypes.isSONOS(newDevice)) {
                    device = MediaUtils.getActiveSonosDeviceForRoom(Savant.states.getGlobalValues().getSonosGroups(), activeServiceListStateEvent.room);
                } else {
                    device = allActiveDevices.get(newDevice.identifier);
                }

                boolean newItem = true;
                for (NowPlayingItem item : items) {
                    // Rows are matched by device identifier: a match is updated with the resolved
                    // device, and a device with no matching row is added as a new row.
                    if (newDevice.identifier.equals(item.device.identifier)) {
                        newItem = false;
                        mHandler.updateItemWithDevice(item, device);
                        break;
                    }
                }

                if (newItem) mHandler.addNewItemFromDevice(device);
            }

            for (NowPlayingItem item : items) {
                // This second pass removes rows of the changed room that are no longer active
                // there. A non-Sonos row still active in another room is updated rather than
                // removed.
                if (item.device.rooms.contains(activeServiceListStateEvent.room.name)) {
                    if (ServiceTypes.isSONOS(item.device)) {
                        SavantDevice mediaDevice = MediaUtils.getActiveSonosDeviceForRoom(Savant.states.getGlobalValues().getSonosGroups(), activeServiceListStateEvent.room);
                        if (mediaDevice == null) {
                            mHandler.removeItem(item);
                        }
                    } else if (!deviceMap.containsKey(item.device.identifier)) {
                        SavantDevice updatedDevice = allActiveDevices.get(item.device.identifier);
                        if (updatedDevice != null) {
                            mHandler.updateItemWithDevice(item, updatedDevice);
                        } else {
                            mHandler.removeItem(item);
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onSavantImageEventReceived(SavantImageEvent imageEvent) {
        if (!mItemsLoaded) {
            return;
        }

        // Only image events of type LMQ with event type 0 can refresh artwork; all others are
        // ignored.
        if (imageEvent.imageType != SavantImageManager.ImageType.LMQ || imageEvent.eventType != 0)
            return;

        List<NowPlayingItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            NowPlayingItem item = items.get(i);
            // The image key is compared with the row's artwork URL, and only the first matching
            // row is refreshed.
            if (imageEvent.imageKey.equals(item.artworkUrl)) {
                mHandler.updateItem(item);
                break;
            }
        }
    }

    @Subscribe
    public void onProgressUpdated(NowPlayingProgressEvent progressEvent) {
        if (!mItemsLoaded) {
            return;
        }

        // Only progress events of type 3 are handled; they set the status of the row's
        // "CurrentPauseStatus" transport command.
        if (progressEvent.type == 3) {
            List<NowPlayingItem> items = mAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                NowPlayingItem item = items.get(i);
                if (item.device.containsServiceScope(progressEvent.serviceScope)) {
                    for (NowPlayingTransportItem transportEvent : item.transportCommands) {
                        if (TextUtils.equals("CurrentPauseStatus", transportEvent.stateType)) {
                            transportEvent.status = progressEvent.status;
                            mHandler.updateItem(item);
                            break;
                        }
                    }
                    // The search stops at the first row whose device contains the scope, even if
                    // that row has no matching transport command.
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onRepeatStatusUpdated(NowPlayingRepeatStatusEvent statusEvent) {
        if (!mItemsLoaded) {
            return;
        }

        List<NowPlayingItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            NowPlayingItem item = items.get(i);
            // Transport-related events are matched against the complete device rather than the
            // row's device, and only the first matching row is passed to the handler.
            if (item.completeDevice.containsServiceScope(statusEvent.serviceScope)) {
                mHandler.updateTransportItem(items.get(i));
                break;
            }
        }
    }

    @Subscribe
    public void onRepeatModeUpdated(NowPlayingRepeatModeEvent nowPlayingRepeatModeEvent) {
        if (!mItemsLoaded) {
            return;
        }

        List<NowPlayingItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            NowPlayingItem item = items.get(i);
            if (item.completeDevice.containsServiceScope(nowPlayingRepeatModeEvent.serviceScope)) {
                mHandler.updateTransportItem(items.get(i));
                break;
            }
        }

    }

    @Subscribe
    public void onTransportActionsUpdate(NowPlayingTransportActions transportActionsEvent) {
        if (!mItemsLoaded) {
            return;
        }

        List<NowPlayingItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            NowPlayingItem item = items.get(i);
            if (item.completeDevice.containsServiceScope(transportActionsEvent.serviceScope)) {
                mHandler.updateTransportItem(items.get(i));
                break;
            }
        }
    }

    @Subscribe
    public void onShuffleUpdated(NowPlayingShuffleStatusEvent shuffleStatusEvent) {
        if (!mItemsLoaded) {
            return;
        }

        List<NowPlayingItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            NowPlayingItem item = items.get(i);
            if (item.completeDevice.containsServiceScope(shuffleStatusEvent.serviceScope)) {
                mHandler.updateTransportItem(items.get(i));
                break;
            }
        }

    }

    @Subscribe
    public void onPlayTypeUpdated(NowPlayingTransportSetEvent transportSetEvent) {
        if (!mItemsLoaded) {
            return;
        }

        List<NowPlayingItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            NowPlayingItem item = items.get(i);
            if (item.completeDevice.containsServiceScope(transportSetEvent.serviceScope)) {
                mHandler.updateTransportItem(items.get(i));
                break;
            }
        }
    }

    @Subscribe
    public void onArtworkUpdateEvent(NowPlayingArtworkEvent artworkEvent) {
        if (!mItemsLoaded) {
            return;
        }

        List<NowPlayingItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            NowPlayingItem item = items.get(i);
            // Artwork events are matched against the row's device; the new URI is stored on the
            // row before it is refreshed, so a later image event can find the row by that URI.
            if (item.device.containsServiceScope(artworkEvent.serviceScope)) {
                item.artworkUrl = artworkEvent.artworkURI;
                mHandler.updateItem(item);
                break;
            }
        }
    }

    @Subscribe
    public void onNowPlayingMetadataUpdate(NowPlayingMetadataEvent metadataEvent) {
        if (!mItemsLoaded) {
            return;
        }

        // Only metadata events of type 0 or 2 rebuild the row's text; other types are ignored.
        if (metadataEvent.type == 0 || metadataEvent.type == 2) {
            List<NowPlayingItem> items = mAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                NowPlayingItem item = items.get(i);
                if (item.device.containsServiceScope(metadataEvent.serviceScope)) {
                    // The text is rebuilt from the device's current state rather than taken from
                    // the event.
                    item.nowPlayingInfo = NowPlayingUtils.getNowPlayingStringForService(getContext(), item.device);
                    mHandler.updateItem(item);
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onSongLikedUpdate(NowPlayingSongLikedEvent songLikedEvent) {
        if (!mItemsLoaded) {
            return;
        }

        List<NowPlayingItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            NowPlayingItem item = items.get(i);
            if (item.completeDevice.containsServiceScope(songLikedEvent.serviceScope)) {
                mHandler.updateTransportItem(items.get(i));
                break;
            }
        }
    }

    public void onFinishActivity() {
        if (mRecyclerView != null) {
            // Animate the removal of the items below
            mRecyclerView.setItemAnimator(mAppearanceAnimator);
        }

        if (mAdapter != null) {
            // The count is taken before clear(), because notifyItemRangeRemoved needs the number
            // of rows that were there.
            int itemCount = mAdapter.getItemCount();
            for (NowPlayingItem item : mAdapter.getItems()) {
                // Latches are destroyed before the rows are dropped, so they stop sending values
                // and calling listeners.
                item.destroyLatches();
            }
            mAdapter.clear();
            mAdapter.notifyItemRangeRemoved(0, itemCount);
        }

        if (mHandler != null) {
            mHandler.finishActivity();
        }
    }

    @Override
    public boolean isSavantObserver() {
        return false;
    }

    void instantFinish() {
        if (getActivity() != null) {
            ((NowPlayingActivity) getActivity()).instantFinish();
        }
    }

    void updateItem(NowPlayingItem item) {
        // Before the first load has settled, single-row refreshes are skipped because the full
        // refresh in onLoadFinished or setupDefaultAnimator will cover them.
        if (mAdapter == null || !mItemsLoaded) return;

        int position = mAdapter.indexOf(item);
        // An indexOf result of -1 means the item is not in the list, for example because it was
        // already removed, so nothing is redrawn.
        if (position != -1) {
            mAdapter.notifyItemChanged(position);
        }
    }

    void setupDefaultAnimator() {
        if (mRecyclerView != null) {
            // This restores the normal animator after the first insertion animation, redraws every
            // row, and only then lets the bus handlers act by setting mItemsLoaded.
            mRecyclerView.setItemAnimator(mDefaultAnimator);
            mAdapter.notifyDataSetChanged();
            mItemsLoaded = true;
        }
    }

    void addNewItem(NowPlayingItem newItem) {
        if (mAdapter != null) {
            // Latches are wired before the row is added, the same order onLoadFinished uses; this
            // method makes no notify call itself.
            setupLatchForNowPlayingItem(newItem);
            mAdapter.add(newItem);
        }
    }

    void removeItem(NowPlayingItem item) {
        // Removal happens only for an item still in the adapter, so a second call for the same
        // item does not tear down its latches again.
        if (mAdapter != null && mAdapter.indexOf(item) != -1) {
            teardownLatchesForNowPlayingItem(item);
            mAdapter.remove(item);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setupLatchForNowPlayingItem(NowPlayingItem item) {
        item.initializeLatches();
        item.volumeLevelLatcher.setUpdateListener((newValue, manualChange) -> {
            // Volume changes from the user skip the row refresh, while changes from system state
            // redraw the row.
            if (!manualChange) {
                updateItem(item);
            }
        });
        // The latch sends discrete volume only to the device's first service, unlike mute, which
        // goes to every service.
        item.volumeLevelLatcher.setValueSender((newValue) ->
            VolumeRequests.setDiscreteVolume(item.device.getFirstService(), newValue, true));

        // Mute changes redraw the row whether or not they came from the user.
        item.muteLatcher.setUpdateListener((newValue, manualChange) -> updateItem(item));
        item.muteLatcher.setValueSender((newValue) -> {
            for (Service service : item.device.services) {
                VolumeRequests.setServiceMute(service, newValue);
            }
        });
    }

    private void teardownLatchesForNowPlayingItem(NowPlayingItem item) {
        // Latch teardown is kept in one method, called from removeItem.
        item.destroyLatches();
    }


}
