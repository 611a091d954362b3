/*
 * Room picker screen for shades. It lists the rooms produced by ShadeRoomsLoader over a background
 * home image, shows each room's shade on/off status, and lets the user switch a room's shades or
 * open that room's controls. If the context already has a room when the fragment is created, it
 * goes straight to that room's ShadesTabHostFragment without animation. The loader is started in
 * onResume, and bus registration is paired between onResume and onPause, so RoomShadeStatusEvent
 * updates arrive only while the screen is resumed. Tapping a room pushes ShadesTabHostFragment
 * into the container with a slide, and switching a room sends a global shade level of 100 or 0.
 */
package com.selrono.controlapp.services.shades;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.control.events.states.env.RoomShadeStatusEvent;
import com.selrono.control.messaging.shades.ShadeRequests;
import com.selrono.controlapp.R;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.services.lighting.RoomSelectorAdapter;
import com.selrono.controlapp.services.shades.data.ShadeRoomsLoader;
import com.selrono.core.data.room.Room;
import com.selrono.core.state.StateManager;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ShadeScopeSelectorFragment extends SavantServiceFragment implements SavantToolbar.OnToolbarItemClickedListener, LoaderManager.LoaderCallbacks<List<RoomItem>>, RoomSelectorAdapter.RoomSelectorListener {
    /**
     * onResume passes this same id every time, so initLoader reconnects to the existing loader
     * instead of creating another one.
     */
    private static final int LOADER_ID = 10;

    private RoomSelectorAdapter mAdapter;
    private HomeImageHelper mImageHelper;

    public ShadeScopeSelectorFragment() {
        // Required constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before any view exists, so loader results and bus events
        // can fill it. The null checks elsewhere guard against it being absent.
        mAdapter = new RoomSelectorAdapter(true);
        mAdapter.setStatusListener(this);
        mImageHelper = new HomeImageHelper();

        // If a room is set, push it on immediately.
        Room room = Savant.context.getRoom();
        // This jump is not animated, unlike a user tap.
        if (null != room) {
            pushRoomFragment(room, false);
        }
    }

    @Override
    protected boolean isBackgroundHomeImage() {
        //This navigation screen gets a background image
        return true;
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
        toolbar.withCenterText(getString(R.string.rooms), getString(R.string.shades), false);

        //Background image
        mImageHelper.setImageTarget((ImageView)view.findViewById(com.selrono.controlapp.pro.R.id.background_image));


        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume. Because the id is fixed, the first call creates the loader and
        // later calls reuse it.
        getLoaderManager().initLoader(LOADER_ID, null, this);
        // Paired with the unregister in onPause. Registering twice without unregistering in
        // between is not allowed on the Otto bus.
        Savant.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        Savant.bus.unregister(this);
    }

    @Subscribe
    public void onShadeStateEvent(RoomShadeStatusEvent event) {
        if (null != mAdapter) {
            // Updates that room's switch in the list from the pushed status, without reloading the
            // rooms.
            mAdapter.toggleRoom(new RoomItem(event.room), event.status);
        }
    }

    @Override
    public void onRoomClicked(Room room) {
        pushRoomFragment(room, true);
    }

    private void pushRoomFragment(Room room, boolean animated) {
        if (null != room) {
            // This check also applies to the automatic push from onCreate, so a false result there
            // leaves the picker showing.
            if (!ScreenUtils.clickAllowed()) return;

            final String CONTENT_TAG = "content_fragment_tag";
            Fragment fragment = getFragmentManager().findFragmentByTag(CONTENT_TAG);

            // If a ShadesTabHostFragment is already under the tag, nothing is pushed, so repeated
            // calls do not stack a second copy.
            if ((null != fragment) && (fragment instanceof ShadesTabHostFragment)) {
                return;
            }
            fragment = new ShadesTabHostFragment();

            Bundle args = new Bundle();
            args.putParcelable("current_room", room);
            args.putParcelable("service", getCurrentService());
            fragment.setArguments(args);

            // The enter slide is used only when animated. The pop-exit slide always runs when the
            // user goes back, and the back-stack entry is named after the tab host class.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations((animated ? R.anim.slide_in_bottom : 0), 0 , 0, R.anim.slide_out_bottom)
                    .replace(com.selrono.controlapp.pro.R.id.container, fragment, CONTENT_TAG)
                    .addToBackStack(ShadesTabHostFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onRoomStatusChanged(Room room, boolean onOff) {
        if (null != room) {
            // Switched on means fully open (100), and switched off means 0.
            ShadeRequests.setGlobalShadesLevel(room, (onOff ? 100 : 0));
        }
    }

    @Override
    public void onToolbarItemClicked(View source, SavantToolbar.ButtonType buttonType) {
        switch (buttonType) {
            case LEFT:
                // The left toolbar button acts as back. Other buttons are ignored.
                if (null != getActivity()) getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<List<RoomItem>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored because this fragment uses only one loader.
        return new ShadeRoomsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<RoomItem>> loader, List<RoomItem> roomItems) {
        // Add the room list
        if (null != mAdapter) {
            // Rows are added first, and each one's status is then read from the shared
            // environmental state. notifyDataSetChanged comes last so the statuses are drawn.
            mAdapter.addAll(roomItems);
            StateManager.EnvironmentalValues vals = Savant.states.getEnvironmentalValues();

            // Compute the state for each room.
            for (RoomItem item : mAdapter.getItems()) {
                // Items without a room keep whatever status they came with.
                if (null != item.room) {
                    item.status = vals.getShadesOnByRoom(item.room);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<RoomItem>> loader) {
        if (null != mAdapter) {
            // Clearing on reset keeps the adapter from holding rows whose data the loader has
            // released.
            mAdapter.clear();
        }
    }
}
