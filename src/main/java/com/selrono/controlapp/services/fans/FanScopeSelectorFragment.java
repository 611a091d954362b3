/*
 * Shows the rooms that have fans as a list and lets the user switch each room's fans on or off, or
 * open one room's fan controls. The room list comes from a FanRoomsLoader run through the loader
 * manager. Each row's on/off status is first set from the state manager's environmental values,
 * then updated by RoomFanStateEvent bus events while the fragment is resumed. Tapping a room
 * pushes a FanControlFragment onto the back stack. Toggling a row sends a global fan level of 1 or
 * 0 for that room.
 */
package com.selrono.controlapp.services.fans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.control.events.states.env.RoomFanStateEvent;
import com.selrono.control.messaging.environment.FanRequests;
import com.selrono.controlapp.R;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.services.fans.data.FanRoomsLoader;
import com.selrono.controlapp.services.lighting.RoomSelectorAdapter;
import com.selrono.core.data.room.Room;
import com.selrono.core.state.StateManager;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;

import java.util.List;

public class FanScopeSelectorFragment extends SavantServiceFragment implements
        SavantToolbar.OnToolbarItemClickedListener,
        LoaderManager.LoaderCallbacks<List<RoomItem>>,
        RoomSelectorAdapter.RoomSelectorListener
{

    private static final int LOADER_ID = 10;

    private HomeImageHelper mImageHelper;
    private RoomSelectorAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Room currentRoom = Savant.context.getRoom();
        // Only on a fresh creation: after recreation the fragment manager restores the back stack
        // itself, so pushing again would stack a second control fragment over the restored one.
        if (currentRoom != null && savedInstanceState == null) {
            // When the app context already has a room, its fan controls open at once without
            // animation; the list stays underneath for back navigation.
            pushRoomFragment(currentRoom, false);
        }
        // The adapter is built here rather than in onViewCreated, so it and its rows outlive view
        // recreation and are just reattached to the new RecyclerView.
        mAdapter = new RoomSelectorAdapter();
        mAdapter.setStatusListener(this);
        mImageHelper = new HomeImageHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_env_scope_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SavantToolbar toolbar = view.findViewById(R.id.tool_bar);
        toolbar.setListener(this);
        toolbar.withCenterText(getString(R.string.rooms), getString(R.string.fans), false);
        mImageHelper.setImageTarget((ImageView) view.findViewById(com.selrono.controlapp.pro.R.id.background_image));
        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with this id instead of restarting it. If that
        // loader already has data, onLoadFinished runs again, which reapplies the current fan
        // states after a pause.
        getLoaderManager().initLoader(LOADER_ID, null, this);
        // Registration is paired with the unregister in onPause, so bus events reach this fragment
        // only while it is resumed.
        Savant.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
    }

    @Subscribe
    public void onShadeStateEvent(RoomFanStateEvent event){
        // Events can arrive before onCreate has built the adapter, so a null adapter simply drops
        // them.
        if (mAdapter != null){
            mAdapter.toggleRoom(new RoomItem(event.room), event.fansAreOn);
        }
    }

    @Override
    public void onRoomClicked(Room room) {
       pushRoomFragment(room, true);
    }

    private void pushRoomFragment(Room room, boolean animate){
        if (room != null) {
            // The enter animation is skipped when animate is false (0 means none). The pop-exit
            // animation is always slide_out_bottom, so going back always slides the controls away.
            // addToBackStack lets back return to this list.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(animate ? R.anim.slide_in_bottom : 0, 0, 0, R.anim.slide_out_bottom)
                    .replace(com.selrono.controlapp.pro.R.id.container, FanControlFragment.newInstance(room), "content_fragment_tag")
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onRoomStatusChanged(Room room, boolean fansAreOn) {
        if (room != null) {
            // true maps to level 1 and false to level 0; a null room sends nothing.
            FanRequests.setGlobalFanLevel(room, fansAreOn ? 1 : 0);
        }
    }

    @Override
    public void onToolbarItemClicked(View v, SavantToolbar.ButtonType buttonType) {
        switch(buttonType){
            case LEFT:{
                // getActivity() is null once the fragment is detached, so the back press is
                // skipped then.
                if (getActivity() != null){
                    getActivity().onBackPressed();
                }
            }
            default:
                break;
        }
    }

    @Override
    protected boolean isBackgroundHomeImage() {
        return true;
    }

    @Override
    public Loader<List<RoomItem>> onCreateLoader(int id, Bundle args) {
        return new FanRoomsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<RoomItem>> loader, List<RoomItem> data) {
        if (mAdapter != null) {
            // clear then addAll replaces the rows rather than appending, so a redelivered result
            // does not duplicate them.
            mAdapter.clear();
            mAdapter.addAll(data);

            // Apply the current fan state to the loaded rooms
            StateManager.EnvironmentalValues envValues = Savant.states.getEnvironmentalValues();
            for (RoomItem item : mAdapter.getItems()) {
                if (item.room != null) {
                    // Status is written straight onto the items, bypassing the adapter, which is
                    // why notifyDataSetChanged is needed afterwards. Items with a null room keep
                    // whatever status they had.
                    item.status = envValues.getFanOn(item.room);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<RoomItem>> loader) {
        if (mAdapter != null) {
            // Drops the rows so the adapter stops showing results from a loader that is being
            // reset.
            mAdapter.clear();
        }
    }
}
