/*
 * Screen listing per-room volume controls for one device, backed by a VolumeViewController whose
 * adapter feeds the recycler view. onCreate stores the screen's device in Savant.context, which is
 * where the controller's device provider reads it. While resumed, the fragment is registered on
 * the bus and re-resolves the active device: non-Sonos devices on active service list changes and
 * on resume, Sonos devices on group changes. A changed device reloads the controller's rooms, and
 * a device that can no longer be resolved closes the screen. The Rooms button opens
 * DistributionFragment only when a complete service group was passed in.
 */
package com.selrono.controlapp.nowplaying.volume.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.Savant;
import com.selrono.control.events.states.global.SonosGroupUpdateEvent;
import com.selrono.control.events.states.service.ActiveServiceListStateEvent;
import com.selrono.control.media.MediaUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.nowplaying.DistributionFragment;
import com.selrono.controlapp.nowplaying.volume.VolumeViewController;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;

public class VolumeControlFragment extends SavantFragment implements View.OnClickListener {
    private VolumeViewController mVolumeController;
    private SavantDevice mActiveDevice;
    private Room mRoom;

    /**
     * activeDevice is the device to control, and serviceGroup is kept only for the Rooms button,
     * which does nothing when it is null.
     */
    public static VolumeControlFragment newInstance(Room room, SavantDevice activeDevice, SavantDevice serviceGroup) {
        Bundle args = new Bundle();
        args.putParcelable("room_scope", room);
        args.putParcelable("service_group", activeDevice);
        args.putParcelable("service_group_complete", serviceGroup);
        VolumeControlFragment fragment = new VolumeControlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The saved device wins over the argument because updateCurrentActiveDevice may have
            // replaced it, while the room is always read from the arguments.
            mActiveDevice = savedInstanceState.getParcelable("service_group");
        } else {
            mActiveDevice = getArguments().getParcelable("service_group");
        }
        mRoom = getArguments().getParcelable("room_scope");
        // The volume rows are rebuilt from the current device, so this screen's device becomes it.
        Savant.context.setSavantDevice(mActiveDevice);

        // Created without a listener and kept for the whole fragment lifetime; it is released only
        // in onDestroy.
        mVolumeController = new VolumeViewController();
        mVolumeController.setPowerButtonVisibility(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_now_playing_distribution, container, false);

        SavantToolbar headerView = view.findViewById(R.id.header);
        headerView.withTitle(R.string.volume);
        // The header needs mActiveDevice to be non-null here.
        headerView.withSurTitle(mActiveDevice.alias);

        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setAdapter(mVolumeController.getAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations lets rows refreshed by notifyDataSetChanged rebind without
        // a crossfade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        Button positiveButton = (SavantFontButton) view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        positiveButton.setText(R.string.rooms);
        positiveButton.setOnClickListener(this);

        Button negativeButton = (SavantFontButton) view.findViewById(com.selrono.controlapp.pro.R.id.negative_button);
        negativeButton.setText(R.string.close);
        negativeButton.setOnClickListener(this);
        negativeButton.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setup the volume device based on what the room passed in.
        if (!ServiceTypes.isSONOS(mActiveDevice)) {
            updateCurrentActiveDevice();
        }

        // Registering after the device is resolved pairs with the unregister in onPause, so no bus
        // events arrive while paused.
        Savant.bus.register(this);
        mVolumeController.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the possibly replaced device so that onCreate can restore it ahead of the
        // argument.
        outState.putParcelable("service_group", mActiveDevice);
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
        mVolumeController.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVolumeController.onDestroy();
        // The controller is dropped after its own onDestroy and is not reused.
        mVolumeController = null;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored whenever ScreenUtils.clickAllowed() returns false.
        if (!ScreenUtils.clickAllowed()) {
            return;
        }

        int id = v.getId();
        if (id == com.selrono.controlapp.pro.R.id.positive_button) {
            // The complete service group is read only from the arguments and is never saved with
            // the instance state.
            SavantDevice serviceGroup = (SavantDevice) getArguments().getParcelable("service_group_complete");
            if(serviceGroup != null) {
                AppAnalytics.getSavantAnalytics().recordServiceEvent("Distribution Navigation", mActiveDevice);

                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.scale_in, R.anim.scale_out, R.anim.scale_in_pop, R.anim.scale_out_pop)
                        .replace(R.id.fragment_anchor, DistributionFragment.newInstance(mActiveDevice, serviceGroup)).addToBackStack(null).commit();
            }
        } else if (id == com.selrono.controlapp.pro.R.id.negative_button) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Subscribe
    public void onActiveServiceListStateEvent(ActiveServiceListStateEvent event) {
        // Only non-Sonos devices react to service list changes, which mirrors the check in
        // onResume.
        if (!ServiceTypes.isSONOS(mActiveDevice))
            updateCurrentActiveDevice();
    }


    @Subscribe
    public void onSonosGroupUpdate(SonosGroupUpdateEvent event) {
        if (ServiceTypes.isSONOS(mActiveDevice))
            updateCurrentActiveDevice();
    }

    private void updateCurrentActiveDevice() {
        SavantDevice newActiveDevice;

        if (ServiceTypes.isSONOS(mActiveDevice)) {
            // A Sonos device's room comes from its group leader when one is named, otherwise from
            // its first service's zone, and it overwrites mRoom.
            if (!TextUtils.isEmpty(mActiveDevice.sonosLeader)) {
                mRoom = new Room(mActiveDevice.sonosLeader);
            } else {
                mRoom = new Room(mActiveDevice.getFirstService().zone);
            }

            newActiveDevice = MediaUtils.getActiveSonosDeviceForRoom(Savant.states.getGlobalValues().getSonosGroups(), mRoom);
        } else {
            // Non-Sonos devices are re-resolved for the room passed in, starting from the current
            // device.
            newActiveDevice = ServicesUtils.getActiveDevice(mRoom, mActiveDevice);
        }

        if (newActiveDevice != null) {
            // Rooms are reloaded if either the controller's device or the screen's own device
            // differs from the resolved one, so an unchanged device causes no reload.
            if (!newActiveDevice.equals(mVolumeController.getDevice()) || !newActiveDevice.equals(mActiveDevice)) {
                mActiveDevice = newActiveDevice;
                mVolumeController.loadRooms(mActiveDevice);
            }
        } else {
            // When no device can be resolved, the screen is closed through the activity's back
            // handling.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public boolean isSavantObserver() {
        return false;
    }
}
