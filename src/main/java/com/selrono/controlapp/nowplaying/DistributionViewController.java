/*
 * Builds and drives a sliding-layer panel that lists rooms and lets the user switch the current
 * source on or off in each, with two modes chosen by whether the active device is SONOS. start
 * registers on the event bus and, outside SONOS mode, fills the adapter at once; in SONOS mode the
 * list waits for a group update event, which sets the current group and reloads the items. Each
 * row's on/off state and icon come from updateRoomStatus, and a toggled row comes back through
 * onDistributionStateChanged, which either sends a group message or powers services up or down.
 * setupWithSlidingLayer attaches the adapter and image helper, and stop unregisters from the bus.
 */
package com.selrono.controlapp.nowplaying;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.Savant;
import com.selrono.control.events.states.global.SonosGroupUpdateEvent;
import com.selrono.control.events.states.service.ActiveServiceListStateEvent;
import com.selrono.control.media.MediaUtils;
import com.selrono.control.media.SonosGroup;
import com.selrono.control.messaging.media.SonosGroupMessage;
import com.selrono.control.utility.RoomUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.adapters.AVDistributionAdapter;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.utilities.OrderUtils;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.controlapp.utilities.ToolBarUtils;
import com.selrono.controlapp.view.slidinglayer.SlidingLayerController;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.state.StateManager;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.BottomSheetSimple;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DistributionViewController implements SavantToolbar.OnToolbarItemClickedListener,
        SlidingLayerController, AVDistributionAdapter.OnDistributionStateChanged {

    /**
     * Called by both the Done button and the toolbar's center item; when null, both do nothing.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * Set lazily by getActiveDevice from the app context on first use and never reassigned
     * afterwards, so a later change of the context's device is not picked up.
     */
    private SavantDevice mActiveDevice;
    /**
     * The device given to the constructor; its room set feeds the non-SONOS room list and its
     * services are the ones powered on or off.
     */
    private SavantDevice mCompleteDevice;
    private WeakReference<FragmentActivity> mActivityRef;
    private AVDistributionAdapter mAdapter;
    /**
     * Written only by getContextRoom in SONOS mode; onDistributionStateChanged uses its name as
     * the group leader, and the constructor's call to getContextRoom fills it before any toggle
     * can arrive.
     */
    private Room mRoom;
    /**
     * Group holding the context room, set on each SONOS group update and cleared when a toggle is
     * sent; while it is null, updateRoomStatus leaves SONOS rows untouched.
     */
    private SonosGroup mCurrentSonosGroup;
    /**
     * Created in setupWithSlidingLayer and dropped in stop.
     */
    private HomeImageHelper homeImageHelper;


    /**
     * The adapter is built here from the context room, so getContextRoom runs (and in SONOS mode
     * fills mRoom) before any item is loaded; the controller registers itself as the adapter's
     * toggle listener.
     */
    public DistributionViewController(FragmentActivity activity, SavantDevice device, View.OnClickListener mOnClickListener) {
        this.mActivityRef = new WeakReference<>(activity);
        this.mAdapter = new AVDistributionAdapter(getContextRoom());
        this.mAdapter.setOnSwitchItemChangedListener(this);
        this.mOnClickListener = mOnClickListener;
        this.mCompleteDevice = device;
    }

    /**
     * Shorthand with no click listener, so Done and the toolbar center item do nothing.
     */
    DistributionViewController(FragmentActivity activity, SavantDevice device) {
        this(activity, device, null);
    }

    //**************************************
    // Lifecycle
    //**************************************

    public void start() {
        Savant.bus.register(this);

        // In SONOS mode the list is left unfilled because getRoomsList returns no rooms until
        // onSonosGroupUpdate supplies the current group.
        if(!ServiceTypes.isSONOS(getActiveDevice())) {
            getAdapter().setItems(loadItems());
        }
    }

    public void stop() {
        Savant.bus.unregister(this);
        // The image helper is released, so setupWithSlidingLayer must run again to get a new one.
        homeImageHelper = null;
    }

    //**************************************
    // Setup View
    //**************************************

    public View setupWithSlidingLayer(LayoutInflater inflater, ViewGroup slidingLayerAnimated) {
        // Inflated without attaching; the caller adds the returned view to the sliding layer.
        View view = inflater.inflate(R.layout.layout_room_distribution, slidingLayerAnimated, false);

        View pinnedView = view.findViewById(R.id.pinned_view);
        pinnedView.setVisibility(View.VISIBLE);

        Button actionButton = (SavantFontButton) pinnedView.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        actionButton.setText(R.string.done);
        actionButton.setOnClickListener(view1 -> {if (mOnClickListener != null) mOnClickListener.onClick(view1);});

        SavantToolbar toolbar = view.findViewById(R.id.tool_bar);
        ToolBarUtils.bindAVDistribution(toolbar);
        toolbar.setListener(this);
        toolbar.setVisibility(View.VISIBLE);

        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(slidingLayerAnimated.getContext()));

        // Change animations are turned off so each notifyItemChanged from a bus event redraws the
        // row in place instead of cross-fading it.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recyclerView.setHasFixedSize(true);

        homeImageHelper = new HomeImageHelper(1,true);
        ImageView cover = view.findViewById(com.selrono.controlapp.pro.R.id.background_image);
        homeImageHelper.setImageTarget(cover);
        return view;
    }

    //**************************************
    // Bus subscription
    //**************************************

    @Subscribe
    public void onActiveServiceStateEvent(ActiveServiceListStateEvent event) {
        // Recomputes only the first row whose room equals the event's room, from the current
        // global service values; if no row matches, nothing changes.
        if (mAdapter == null || mCompleteDevice == null) return;

        for (int i=0; i<mAdapter.getItemCount(); i++) {
            NowPlayingItem item = mAdapter.getRoomItem(i);
            if (item.room.equals(event.room)) {
                // updateRoomStatus returns false only in SONOS mode with no current group, and
                // then the row is not redrawn.
                if (updateRoomStatus(item, Savant.states.getServiceValues())) {
                    mAdapter.notifyItemChanged(i);
                }
                break; // Room was found, no needed for loop continue
            }
        }
    }

    @Subscribe
    public void onSonosGroupUpdate(SonosGroupUpdateEvent event) {
        // Ignored outside SONOS mode; the whole list is rebuilt because the group decides both
        // which rooms appear and which are switched on.
        if (ServiceTypes.isSONOS(getActiveDevice())) {
            mCurrentSonosGroup = MediaUtils.getSonosGroupForRoom(event.groups, getContextRoom());
            if (getAdapter() != null) {
                getAdapter().setItems(loadItems());
            }
        }
    }

    //**************************************
    // Helper Methods
    //**************************************

    private boolean updateRoomStatus(NowPlayingItem item, StateManager.ServiceValues values) {
        if (ServiceTypes.isSONOS(getActiveDevice())) {
            if (mCurrentSonosGroup == null) return false;

            item.activeService = null;
            item.activeServiceIcon = 0;

            Service activeService = values.getActiveService(item.room);
            if (activeService != null && activeService.isValid()) {
                item.activeService = activeService;
            }

            // The first of this device's AV services in the room is kept as the row's selected
            // variant; an empty list leaves the previous variant.
            List<Service> services = mCompleteDevice.getAVServicesForRoom(item.room);
            if (!services.isEmpty()) {
                item.selectedServiceVariant = services.get(0);
            }

            // A SONOS row is on when the room's name is among the current group's followers.
            item.status = mCurrentSonosGroup.followers.contains(item.room.name);
        } else {
            item.activeService = null;
            item.status = false;
            item.activeServiceIcon = 0;

            List<Service> services = values.getActiveServiceList(item.room);
            if (services != null) {
                // A service whose identifier matches the active device switches the row on and
                // wins; before such a match each other service overwrites activeService, so [A,
                // this, B] yields this and [A, B] yields B.
                for (Service service : services) {
                    if (getActiveDevice().identifier.equals(service.getIdentifier())) {
                        item.status = true;
                        item.activeService = service;
                    } else if (!item.status) {
                        item.activeService = service;
                    }
                }
            }
        }

        // An icon is set only for a row that is off but has another active service, marking that
        // other source.
        if (!item.status && item.activeService != null) {
            item.activeServiceIcon = SavantUtils.getIconResourceForService(getContext(), item.activeService);
        }
        return true;
    }

    private Set<String> getRoomsList() {
        // SONOS gives the union of followers of every known group in the current group's
        // household, empty when there is no current group or no group list; otherwise the device's
        // own room set is returned itself.
        if (ServiceTypes.isSONOS(getActiveDevice())) {
            Set<String> rooms = new HashSet<>();
            if (mCurrentSonosGroup != null) {
                List<SonosGroup> groups = Savant.states.getGlobalValues().getSonosGroups();
                if (groups != null) {
                    for (SonosGroup sonosGroup : groups) {
                        if (sonosGroup.houseHoldId.equals(mCurrentSonosGroup.houseHoldId)) {
                            rooms.addAll(sonosGroup.followers);
                        }
                    }
                }
            }
            return rooms;
        } else {
            return mCompleteDevice.rooms;
        }
    }

    /**
     * In SONOS mode, when the app context has no room, it falls back to the device's SONOS leader
     * name or else the zone of its first service, and caches the result in mRoom; otherwise the
     * context room is returned uncached.
     */
    private Room getContextRoom() {
        if (ServiceTypes.isSONOS(getActiveDevice())) {
            mRoom = Savant.context.getRoom();

            if (mRoom == null && getActiveDevice() != null) {
                if (!TextUtils.isEmpty(getActiveDevice().sonosLeader)) {
                    mRoom = new Room(getActiveDevice().sonosLeader);
                } else {
                    mRoom = new Room(getActiveDevice().getFirstService().zone);
                }
            }
            return mRoom;
        } else {
            return Savant.context.getRoom();
        }
    }

    private List<NowPlayingItem> loadItems() {
        List<NowPlayingItem> items = new ArrayList<>();
        SavantData data = Savant.control.getData();
        // With no complete device or no loaded data the list is empty.
        if (mCompleteDevice == null || data == null) {
            return items;
        }

        Set<String> roomNames = getRoomsList();
        List<Room> rooms = new ArrayList<>();
        SavantPermissions permissions = Savant.control.getPermissions();
        for (String roomName : roomNames) {
            // With no permissions every room is kept; otherwise restricted rooms are dropped.
            if (permissions == null) {
                rooms.add(new Room(roomName));
            } else {
                if (!permissions.roomIsRestricted(roomName)) {
                    rooms.add(new Room(roomName));
                }
            }
        }

        // After sorting, the context room is moved to the front by Room equality, so sorted [Den,
        // Kitchen, Patio] with context Kitchen becomes [Kitchen, Den, Patio].
        RoomUtils.sortRooms(rooms);

        // Move the current room to the top of the list, if it is present.
        if (rooms.remove(getContextRoom())) {
            rooms.add(0, getContextRoom());
        }

        // An empty name set already leaves rooms empty, so this guard only skips reading the
        // service values.
        if (!roomNames.isEmpty()) {
            StateManager.ServiceValues serviceValues = Savant.states.getServiceValues();
            for (Room room : rooms) {
                NowPlayingItem item = new NowPlayingItem(room);
                updateRoomStatus(item, serviceValues);
                items.add(item);
            }
        }

        return items;
    }

    //**************************************
    // Getters
    //**************************************

    private SavantDevice getActiveDevice() {
        if (mActiveDevice == null) {
            mActiveDevice = Savant.context.getSavantDevice();
        }

        return mActiveDevice;
    }

    /**
     * The activity is held weakly, so this returns null once it has been collected.
     */
    private FragmentActivity getContext() {
        return mActivityRef == null ? null : mActivityRef.get();
    }

    public AVDistributionAdapter getAdapter() {
        return mAdapter;
    }

    //**************************************
    // Event
    //**************************************

    @Override
    public void onDistributionStateChanged(NowPlayingItem item, boolean status) {
        // Called by the adapter when a row's switch changes. In SONOS mode the current group is
        // cleared so service events stop refreshing rows until the next group update, then a
        // message asks to join or leave the group led by the context room.
        if (ServiceTypes.isSONOS(getActiveDevice())) {
            if (item != null) {
                mCurrentSonosGroup = null;

                SonosGroupMessage groupMessage = new SonosGroupMessage(item.room.name, mRoom.name, status);
                Savant.control.sendMessage(groupMessage);
            }
        } else {
            if (item == null || mCompleteDevice == null) {
                return;
            }

            if (status) {
                List<Service> services = mCompleteDevice.getServicesForRoom(item.room);
                // Exactly one service is powered on directly; any other count, including zero,
                // opens a sheet to choose from, sorted by this device's order when ordering
                // applies.
                if (services.size() == 1) {
                    ServicesUtils.powerToggleService(services.get(0), true);
                } else {
                    if (OrderUtils.shouldOrderServices()) {
                        Collections.sort(services, OrderUtils.getServiceComparator(mCompleteDevice.identifier));
                    }

                    new BottomSheetSimple<BottomSheetSimple.SimpleSheetItem>().setItemHeight(DimenUtils.rows(getContext(), 6f))
                            .setItemImageSize(getContext().getResources().getDimensionPixelSize(R.dimen.row01))
                            .setItemTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.body))
                            .setItemActiveImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.light_circle_indicator, null))
                            .setItemPartiallyActiveImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.light_halo_indicator, null))
                            .setListDividerMargin(DimenUtils.columns(getContext(), 4f))
                            .setListFadeLength(DimenUtils.rows(getContext(), 2f))
                            .setListMarginTop(DimenUtils.rows(getContext(), 28f))
                            .setListMarginBottom(DimenUtils.rows(getContext(), 3f))
                            .setSheetItems(sheetItemsFromServices(services))
                            .setOnDismissListener(dialog -> {
                                if (mAdapter != null) {
                                    // The row is redrawn from the item's state on dismiss, since
                                    // the switch may have flipped without any service being
                                    // powered; the item is found by equality, and if the list was
                                    // reloaded and nothing matches, nothing is redrawn.
                                    int position = mAdapter.getItems().indexOf(item);
                                    if (position != -1) {
                                        mAdapter.notifyItemChanged(position);
                                    }
                                }
                            })
                            .setListener(bottomSheetSimple -> ServicesUtils.powerToggleService((Service) bottomSheetSimple.object, true))
                            .showDialog(getContext().getSupportFragmentManager());
                }
            } else {
                // Switching off powers down the service that updateRoomStatus recorded for the
                // room when it belongs to this source. Otherwise the row has not caught up yet,
                // so this source's services in the room are powered down.
                if (item.activeService != null && getActiveDevice().identifier.equals(item.activeService.getIdentifier())) {
                    ServicesUtils.powerToggleService(item.activeService, false);
                } else {
                    for (Service service : mCompleteDevice.getServicesForRoom(item.room)) {
                        ServicesUtils.powerToggleService(service, false);
                    }
                }
            }
        }
    }

    /**
     * One sheet item per service in the given order, labeled by its alias and carrying the service
     * as its object so the sheet's listener can cast it back and power it on.
     */
    private List<BottomSheetSimple.SimpleSheetItem> sheetItemsFromServices(List<Service> services) {
        List<BottomSheetSimple.SimpleSheetItem> bottomSheetItems = new ArrayList<>();
        BottomSheetSimple.SimpleSheetItem sheetItem;
        for (Service service : services) {
            sheetItem = new BottomSheetSimple.SimpleSheetItem(service.alias);
            sheetItem.object = service;

            bottomSheetItems.add(sheetItem);
        }

        return bottomSheetItems;
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        // Only the center item is handled, forwarding to the same listener as Done; other button
        // types are ignored.
        switch (type) {
            case CENTER:
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
                break;

        }
    }
}
