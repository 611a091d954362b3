/*
 * Lists the rooms an audio/video device can play in, with a switch for each room, and turns
 * distribution on or off when a switch changes. The active device and a complete device that
 * carries per-room services arrive as arguments. onCreate picks the reference room, and loadItems
 * builds one NowPlayingItem per permitted room, placing that room first and filling each row
 * through updateRoomStatus. Bus events refresh the rows while the fragment is resumed: for most
 * devices, service state changes update the matching rows. For a Sonos device, the list is built
 * only after a group update identifies the current group. A switch change either sends a Sonos
 * group message or powers services on or off.
 */
package com.selrono.controlapp.nowplaying;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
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
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.state.StateManager;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.BottomSheetSimple;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DistributionFragment extends SavantFragment implements AVDistributionAdapter.OnDistributionStateChanged {

    private AVDistributionAdapter mAdapter;
    private SavantDevice mCompleteDevice;
    private SavantDevice mActiveDevice;
    private Room mRoom;
    @Nullable private SonosGroup mCurrentSonosGroup;

    /**
     * Both devices are stored as parcelables under fixed keys that onCreate reads back.
     */
    public static DistributionFragment newInstance(SavantDevice device, SavantDevice completeDevice) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("service_group", device);
        bundle.putParcelable("service_group_complete", completeDevice);

        DistributionFragment fragment = new DistributionFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        mActiveDevice = getArguments().getParcelable("service_group");
        //This device is the complete device, with the source types for distribution
        mCompleteDevice = getArguments().getParcelable("service_group_complete");

        //Get the active room
        mRoom = Savant.context.getRoom();
        // For Sonos, the reference room is the group leader's room when one is named, or else the
        // zone of the device's first service, instead of the app's current room.
        if (ServiceTypes.isSONOS(mActiveDevice)) {
            //If there is a sonos leader, it might not be in the same room as the current one
            if(!TextUtils.isEmpty(mActiveDevice.sonosLeader)) {
                mRoom = new Room(mActiveDevice.sonosLeader);
            } else {
                mRoom = new Room(mActiveDevice.getFirstService().zone);
            }
        }

        // The adapter is created before any view exists, so the event handlers and loadItems only
        // need a null check to know it is ready.
        mAdapter = new AVDistributionAdapter(mRoom);
        mAdapter.setOnSwitchItemChangedListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_now_playing_distribution, container, false);

        SavantToolbar toolbar = v.findViewById(R.id.header);
        toolbar.withTitle(R.string.distribution);
        toolbar.withSurTitle(mActiveDevice.alias);

        RecyclerView mRecyclerView = v.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();

        // Change animations are turned off so notifyItemChanged redraws a row in place instead of
        // cross-fading it.
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator)itemAnimator;
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        SavantFontButton positive = v.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        positive.setText(R.string.done);
        // Done only leaves the screen; each change was already sent when its switch moved.
        positive.setOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so bus events that arrive while paused are not delivered
        // here.
        Savant.bus.register(this);
        // Sonos rows wait for onSonosGroupUpdate, because their status depends on the current
        // group.
        if (!ServiceTypes.isSONOS(mActiveDevice)) {
            loadItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
    }

    @Override
    public void onDistributionStateChanged(NowPlayingItem item, boolean isChecked) {
        // For Sonos, a switch sends one message naming the row's room, the reference room and the
        // new state. Clearing the current group makes updateRoomStatus leave rows unchanged until
        // the next group update sets it again.
        if(ServiceTypes.isSONOS(mActiveDevice)) {
            if(item != null) {
                mCurrentSonosGroup = null;
                SonosGroupMessage groupMessage = new SonosGroupMessage(item.room.name,mRoom.name,isChecked);
                Savant.control.sendMessage(groupMessage);
            }
        } else {
            if(item != null && mCompleteDevice != null) {
                // When a switch is turned on, a room with exactly one service for this device
                // powers it on directly; a room with several opens a bottom sheet to choose one.
                if (isChecked) {
                    List<Service> services = mCompleteDevice.getServicesForRoom(item.room);
                    if (services.size() == 1) {
                        ServicesUtils.powerToggleService(services.get(0), true);
                    } else {

                        new BottomSheetSimple<BottomSheetSimple.SimpleSheetItem>()
                                .setItemHeight(DimenUtils.rows(getContext(), 6))
                                .setItemImageSize(getResources().getDimensionPixelSize(R.dimen.row01))
                                .setItemTextSize(getResources().getDimensionPixelSize(R.dimen.body))
                                .setItemActiveImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.light_circle_indicator, null))
                                .setItemPartiallyActiveImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.light_halo_indicator, null))
                                .setListDividerMargin(DimenUtils.columns(getContext(), 4))
                                .setListFadeLength(DimenUtils.rows(getContext(), 2))
                                .setListMarginTop(DimenUtils.rows(getContext(), 28))
                                .setListMarginBottom(DimenUtils.rows(getContext(), 3))
                                .setSheetItems(sheetItemsFromServices(services))
                                .setOnDismissListener(dialog -> {
                                    // On dismiss the row is rebound from its stored item, so a
                                    // switch turned on without a choice in the sheet shows the
                                    // row's recorded state again.
                                    if(mAdapter!= null) {
                                        int index = mAdapter.getItems().indexOf(item);
                                        if(index !=-1) {
                                            mAdapter.notifyItemChanged(index);
                                        }
                                    }
                                })
                                .setListener(sheetItem -> {
                                    // The sheet item's object holds the Service attached in
                                    // sheetItemsFromServices.
                                    Service service = (Service)sheetItem.object;
                                    ServicesUtils.powerToggleService(service, true);
                                })
                                .showDialog(getFragmentManager());
                    }
                } else {
                    // Unchecking powers off the service the row recorded as active in that room
                    // when it belongs to this device. Otherwise the row has not caught up yet, so
                    // this device's services in the room are powered off.
                    if (item.activeService != null && mActiveDevice.identifier.equals(item.activeService.getIdentifier())) {
                        ServicesUtils.powerToggleService(item.activeService, false);
                    } else {
                        for (Service service : mCompleteDevice.getServicesForRoom(item.room)) {
                            ServicesUtils.powerToggleService(service, false);
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onActiveServiceStateEvent(ActiveServiceListStateEvent event) {
        // Events that arrive before setup, or for a fragment with no complete device, are ignored.
        if (mAdapter == null || mCompleteDevice == null) {
            return;
        }

        // Stays true only if there are rows and none has status true after the loop.
        boolean sourceOffCheck = mAdapter.getItemCount() > 0;

        // Only rows for the event's room are recomputed, but every row's status feeds the check.
        // Example: if all three rows are off after the update, sourceOffCheck stays true and the
        // back stack is popped; one row on sets it false.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            NowPlayingItem item = mAdapter.getRoomItem(i);
            if (item.room.equals(event.room)) {
                updateRoomStatus(item, Savant.states.getServiceValues());
                mAdapter.notifyItemChanged(i);
            }

            if (sourceOffCheck && item.status) {
                sourceOffCheck = false;
            }
        }
        //Once the last source is removed from the room,
        // close the fragment
        if (sourceOffCheck && getActivity() != null) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on this fragment
            // manager's back stack, not just this fragment.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Subscribe
    public void onSonosGroupUpdate(SonosGroupUpdateEvent event) {
        if(ServiceTypes.isSONOS(mActiveDevice)) {
            // Each group update replaces the current group with the one found for the reference
            // room and rebuilds the whole list.
            mCurrentSonosGroup = MediaUtils.getSonosGroupForRoom(event.groups,mRoom);
            loadItems();
        }
    }

    /**
     * Sets status, activeService and activeServiceIcon for one row from the current service state.
     * An icon is set only for a row that is off but still running some other service, so the row
     * can show what else plays in that room.
     */
    private void updateRoomStatus(NowPlayingItem item, StateManager.ServiceValues serviceValues) {
        if(ServiceTypes.isSONOS(mActiveDevice)) {
            // Without a current group the row's fields are left as they were.
            if(mCurrentSonosGroup == null) return;
            item.activeService = null;
            item.activeServiceIcon = 0;
            Service activeService = serviceValues.getActiveService(item.room);
            if(activeService!= null && activeService.isValid()) {
                item.activeService = activeService;
            }

            //Select the first audio service
            List<Service> services = mCompleteDevice.getAVServicesForRoom(item.room);
            if(!services.isEmpty()) {
                // selectedServiceVariant is set only here, to the room's first AV service of the
                // complete device.
                item.selectedServiceVariant = services.get(0);
            }

            // A Sonos row is on when its room name is among the current group's followers.
            item.status = mCurrentSonosGroup.followers.contains(item.room.name);

        } else {
            item.activeService = null;
            item.status = false;
            item.activeServiceIcon = 0;
            // Example: for the list [other X, device service D, other Y], X sets activeService, D
            // sets status true and activeService to D, and Y is skipped because status is already
            // true. If D is absent, activeService ends as the last service, Y.
            List<Service> serviceList = serviceValues.getActiveServiceList(item.room);
            if (serviceList != null) {
                for (Service service : serviceList) {

                    //The room is active when it runs a service of the active device
                    if (mActiveDevice.identifier.equals(service.getIdentifier())) {
                        item.status = true;
                        item.activeService = service;
                        continue;
                    }

                    //Fall back to another active service until the device's own service is found
                    if (!item.status) {
                        item.activeService = service;
                    }
                }
            }
        }

        // This step applies to both branches and runs after status is final.
        if (!item.status && item.activeService != null) {
            item.activeServiceIcon = SavantUtils.getIconResourceForService(getContext(), item.activeService);
        }
    }

    private List<BottomSheetSimple.SimpleSheetItem> sheetItemsFromServices(List<Service> services) {
        List<BottomSheetSimple.SimpleSheetItem> items = new ArrayList<>();

        for (Service service : services) {
            // The service alias becomes the sheet label.
            BottomSheetSimple.SimpleSheetItem sheetItem = new BottomSheetSimple.SimpleSheetItem(service.alias);
            sheetItem.object = service;
            items.add(sheetItem);
        }

        return items;
    }

    @Override
    public boolean isSavantObserver() {
        return false;
    }

    private void loadItems() {
        if (mAdapter == null) {
            return;
        }

        List<NowPlayingItem> list = new ArrayList<>();

        if (mCompleteDevice != null) {
            // Rooms restricted by permissions are dropped; when there is no permissions object,
            // every room is kept.
            Set<String> roomsList = getRoomsList();
            List<Room> rooms =  new ArrayList<>();
            SavantPermissions permissions = Savant.control.getPermissions();
            for(String roomName : roomsList) {
                if(permissions == null) {
                    rooms.add(new Room(roomName));
                } else if(!permissions.roomIsRestricted(roomName)){
                    rooms.add(new Room(roomName));
                }
            }

            // After sorting, the reference room moves to the top if it is in the list; Room
            // equality decides the match.
            RoomUtils.sortRooms(rooms);

            if (rooms.remove(mRoom)) {
                rooms.add(0, mRoom);
            }

            // An empty room set gives an empty list, which still replaces any earlier rows in the
            // adapter.
            if (!roomsList.isEmpty()) {
                StateManager.ServiceValues serviceValues = Savant.states.getServiceValues();

                for (Room room : rooms) {
                    NowPlayingItem item = new NowPlayingItem(room);
                    updateRoomStatus(item, serviceValues);
                    list.add(item);
                }
            }
        }

        mAdapter.setItems(list);
    }

    private Set<String> getRoomsList() {
        Set<String> rooms;
        // Sonos rooms are the followers of every known group in the current group's household; the
        // set stays empty until a group update sets mCurrentSonosGroup.
        if(ServiceTypes.isSONOS(mActiveDevice)) {
            //Grab all the rooms of the sonos groups in the current group's household.
            rooms = new HashSet<>();
            if (mCurrentSonosGroup != null ) {
                List<SonosGroup> groups = Savant.states.getGlobalValues().getSonosGroups();
                if (groups != null) {
                    for (SonosGroup group : groups) {
                        if (group.houseHoldId.equals(mCurrentSonosGroup.houseHoldId)) {
                            rooms.addAll(group.followers);
                        }
                    }
                }
            }
        } else {
            // For other devices this returns the complete device's own room set.
            rooms = mCompleteDevice.rooms;
        }
        return rooms;
    }

}
