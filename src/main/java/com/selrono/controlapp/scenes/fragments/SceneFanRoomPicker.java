/*
 * Lists rooms for a fan scene service and lets the user pick one to go on in setup. If the host
 * SceneFanSetupActivity has no model, a FanEntityLoader fetches fan entities, and onLoadFinished
 * wraps them in a CreateFanServiceItem stored on that activity. If a model exists, it is reused.
 * Either way the model receives the current scene item from ScenesController before its mRooms are
 * added to the adapter. Becoming visible again refills the adapter from the stored model. The
 * navigation bar is visible only while a listed room has status true.
 */
package com.selrono.controlapp.scenes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.models.CreateFanServiceItem;
import com.selrono.controlapp.services.fans.data.FanEntityItem;
import com.selrono.controlapp.services.fans.data.FanEntityLoader;
import com.selrono.controlapp.setup.SetupActivity;
import com.selrono.controlapp.setup.scenes.SceneFanSetupActivity;
import com.selrono.controlapp.setup.scenes.SceneServiceEditor;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

import java.util.List;

public class SceneFanRoomPicker extends SavantFragment
        implements SceneRoomPickerAdapter.RoomSelectionListener,
        LoaderManager.LoaderCallbacks<List<FanEntityItem>>,
        SavantToolbar.OnToolbarItemClickedListener {

    /**
     * Loader id for this fragment; restartLoader with it replaces any loader already under that
     * id.
     */
    private static final int LOADER_ID = 16;

    private SavantFontButton mPositiveButton;
    private SceneRoomPickerAdapter mAdapter;
    private View mNavigationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scene_environmental_list, container, false);

        mPositiveButton = root.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        mNavigationBar = root.findViewById(R.id.navigation_bar);

        // The adapter does not exist yet on first creation, so this call hides the navigation bar;
        // it is called again once rooms are listed.
        setupFooter();
        setupToolbar((SavantToolbar) root.findViewById(R.id.header));

        RecyclerView recyclerView = root.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SceneRoomPickerAdapter();
        mAdapter.setRoomSelectionListener(this);
        recyclerView.setAdapter(mAdapter);

        // The host must be a SceneFanSetupActivity. With no model stored, the loader is started
        // and the rooms arrive later in onLoadFinished.
        if(((SceneFanSetupActivity) getActivity()).getSceneModel() == null) {
            // we don't have a saved object yet so fetch rooms
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        } else {
            // we have a saved object so just add stuff to the list
            CreateFanServiceItem fanServiceItem = ((SceneFanSetupActivity) getActivity()).getSceneModel();
            // The model is handed the activity and current scene item before mRooms is read,
            // matching onLoadFinished.
            fanServiceItem.createFromSceneItem(getActivity(), ScenesController.getInstance().getSceneItem());
            mAdapter.addAll(fanServiceItem.mRooms);
            mAdapter.notifyDataSetChanged();
            setupFooter();
        }

        return root;
    }

    // Has to handle the fact that the room states can change, so we have to refresh
    // when the user visibility changes. Check to see if we are changing from
    // invisible to visible.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {
            // let's refresh our data
            if (mAdapter != null && ((SceneFanSetupActivity) getActivity()).getSceneModel() != null) {
                mAdapter.clear();
                mAdapter.addAll(((SceneFanSetupActivity) getActivity()).getSceneModel().mRooms);
                mAdapter.notifyDataSetChanged();
            }

            // Setup our footer that manages whether the next button is clickable
            setupFooter();
        }
    }

    /**
     * Safe to call repeatedly: each call resets the label, the bar visibility and the click
     * listener. Before the button is found it returns without doing anything.
     */
    private void setupFooter() {
        if(mPositiveButton != null) {
            mPositiveButton.setText(R.string.next);

            if(atLeastOneActive()) {
                mNavigationBar.setVisibility(View.VISIBLE);
            } else {
                mNavigationBar.setVisibility(View.GONE);
            }

            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity is null once detached. Otherwise the host must also implement
                    // SceneServiceEditor.
                    if(getActivity() != null) {
                        ((SceneServiceEditor) getActivity()).onSceneServiceEditFinished();
                    }
                }
            });
        }
    }

    private void setupToolbar(SavantToolbar headerView) {
        headerView.withLeftIcon(R.drawable.ic_left_48, true);
        headerView.withCenterText(getString(R.string.rooms), getString(R.string.fan), false);
        headerView.setListener(this);
    }

    /**
     * Returns true at the first room whose status is set, for example the second of statuses
     * false, true; an empty or null list gives false.
     */
    private boolean atLeastOneActive() {
        if(mAdapter != null && mAdapter.getItems() != null) {
            for(RoomItem item : mAdapter.getItems()) {
                if(item.status) return true;
            }
        }
        return false;
    }

    /**
     * The host must be both SceneFanSetupActivity and SetupActivity. The title is stored first so
     * the step reached by next can see which room was chosen.
     */
    @Override
    public void onRoomSelected(RoomItem model) {
        // first set the selected room
        ((SceneFanSetupActivity) getActivity()).setSelectedRoom(model.title());

        // then call next
        ((SetupActivity) getActivity()).next(null);
    }

    @Override
    public Loader<List<FanEntityItem>> onCreateLoader(int id, Bundle args) {
        return new FanEntityLoader(getActivity(), null, true);
    }

    @Override
    public void onLoadFinished(Loader<List<FanEntityItem>> loader, List<FanEntityItem> data) {
        // Storing the model before filling the list means later view creations and visibility
        // changes use it rather than reloading.
        CreateFanServiceItem model = new CreateFanServiceItem(data);
        ((SceneFanSetupActivity) getActivity()).setSceneModel(model);
        model.createFromSceneItem(getActivity(), ScenesController.getInstance().getSceneItem());
        mAdapter.addAll(model.mRooms);
        mAdapter.notifyDataSetChanged();
        setupFooter();
    }

    @Override
    public void onLoaderReset(Loader<List<FanEntityItem>> loader) {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onToolbarItemClicked(View v, SavantToolbar.ButtonType buttonType) {
        // Only LEFT, the back icon from setupToolbar, is handled; it sends a back press to the
        // activity.
        switch(buttonType) {
            case LEFT:
                getActivity().onBackPressed();
                break;
        }
    }
}
