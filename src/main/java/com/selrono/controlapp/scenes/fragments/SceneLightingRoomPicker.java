/*
 * Lists the rooms available for a lighting scene and lets the user open one of them to edit. The
 * room model is shared through SceneLightingSetupActivity. The first time, LightEntityLoader
 * results build a CreateLightingServiceItem that is stored on the activity, and later views reuse
 * that model instead of loading again. Both paths fill the model from the scene item in
 * ScenesController. The footer's Next button is shown only while at least one room's status is
 * set. Tapping a room stores its title on the activity and advances the setup flow.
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

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.models.CreateLightingServiceItem;
import com.selrono.controlapp.services.lighting.data.LightEntityItem;
import com.selrono.controlapp.services.lighting.data.LightEntityLoader;
import com.selrono.controlapp.setup.SetupActivity;
import com.selrono.controlapp.setup.scenes.SceneLightingSetupActivity;
import com.selrono.controlapp.setup.scenes.SceneServiceEditor;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.UIManifest;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SceneLightingRoomPicker extends SavantFragment implements SceneRoomPickerAdapter.RoomSelectionListener,
        LoaderManager.LoaderCallbacks<List<LightEntityItem>>, SavantToolbar.OnToolbarItemClickedListener {

    /**
     * Identifies the light entity loader within this fragment's LoaderManager.
     */
    private static final int LOADER_ID = 15;

    private SceneRoomPickerAdapter mAdapter;
    private View mNavigationBar;
    private SavantFontButton mPositiveButton;
    /**
     * Set after the first onLoadFinished, so later deliveries from the loader neither rebuild the
     * model nor add the rooms a second time.
     */
    boolean isAlreadyLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_environmental_list, container, false);
        mPositiveButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        mNavigationBar = view.findViewById(R.id.navigation_bar);

        // This runs before the adapter exists, so atLeastOneActive returns false and the bar
        // starts hidden; it runs again once rooms are added.
        setupFooter();
        setupToolbar(view.findViewById(R.id.header));
        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SceneRoomPickerAdapter();
        mAdapter.setRoomSelectionListener(this);
        recyclerView.setAdapter(mAdapter);

        // No stored model means nothing has been loaded yet, so the loader is restarted. Otherwise
        // the stored model is refreshed from the scene item and its rooms are shown in zone order.
        if (((SceneLightingSetupActivity)getActivity()).getSceneModel() == null) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        } else {
            CreateLightingServiceItem model = ((SceneLightingSetupActivity)getActivity()).getSceneModel();
            model.createFromSceneItem(getActivity(), ScenesController.getInstance().getSceneItem());
            List<RoomItem> items = sortRooms(model.mRooms);
            // Sorting drops rooms whose titles match no known room, so an empty result falls back
            // to the model's own order. For example, if no title matches, every room is still
            // listed, just unsorted.
            if (items.isEmpty()) {
                mAdapter.addAll(model.mRooms);
            } else {
                mAdapter.addAll(items);
            }
            mAdapter.notifyDataSetChanged();
            setupFooter();
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // This can be called before onCreateView, which is why the adapter and the button are
            // null-checked. Each time the fragment becomes visible, the list is replaced with the
            // model's rooms so that changes to the model show up.
            if (mAdapter != null && ((SceneLightingSetupActivity) getActivity()).getSceneModel() != null) {
                mAdapter.clear();
                mAdapter.addAll(((SceneLightingSetupActivity) getActivity()).getSceneModel().mRooms);
                mAdapter.notifyDataSetChanged();
            }
            setupFooter();
        }
    }

    private void setupFooter() {
        // Only enable if at least one room has been selected
        if (mPositiveButton != null) {
            mPositiveButton.setText(R.string.next);
            if (atLeastOneActive()) {
                mNavigationBar.setVisibility(View.VISIBLE);
            } else {
                mNavigationBar.setVisibility(View.GONE);
            }
            // Next hands control to the activity, which must implement SceneServiceEditor.
            mPositiveButton.setOnClickListener(view -> {
                if (getActivity() != null) {
                    ((SceneServiceEditor) getActivity()).onSceneServiceEditFinished();
                }
            });
        }
    }

    private void setupToolbar(SavantToolbar toolBar) {
        toolBar.withLeftIcon(R.drawable.ic_left_48, true);
        toolBar.withCenterText(getString(R.string.rooms), getString(R.string.lighting),false);
        toolBar.setListener(this);
    }

    /**
     * Returns true on the first room whose status is set. An empty list or a missing adapter gives
     * false.
     */
    private boolean atLeastOneActive() {
        if (mAdapter != null && mAdapter.getItems() != null) {
            for (RoomItem room : mAdapter.getItems()) {
                if (room.status) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Grouping is used only when the UI manifest settings hold a non-empty zone grouping map whose
     * first group lists at least one room; only that first group is checked. Every other case,
     * including missing data or settings, uses the ungrouped order.
     */
    private List<RoomItem> sortRooms(List<RoomItem> itemList) {
        SavantData data = Savant.control.getData();
        if (data != null) {
            UIManifest.Settings uiSettings = data.getUIManifestSettings();
            if (uiSettings != null) {
                LinkedHashMap<String, ArrayList<String>> groups = uiSettings.zoneGroupingOrder;
                if (groups != null && groups.size() > 0) {
                    // checking first element to see if there is any data in useful object.
                    Map.Entry<String, ArrayList <String>> firstElement = groups.entrySet().iterator().next();
                    if (!firstElement.getValue().isEmpty()) {
                        return buildGroupedItems(itemList, groups);
                    } else {
                        return buildUngroupedItems(itemList);
                    }
                } else {
                    return buildUngroupedItems(itemList);
                }
            } else {
                return buildUngroupedItems(itemList);
            }
        } else {
            return buildUngroupedItems(itemList);
        }
    }

    /**
     * Orders items by the rooms that offer the lighting service, matching room name to item title;
     * items that match no such room are dropped. Example: rooms Kitchen and Den with items Den,
     * Kitchen and Garage give Kitchen, Den. Without data, the list is returned unchanged.
     */
    private List<RoomItem> buildUngroupedItems(List<RoomItem> itemList) {
        SavantData data = Savant.control.getData();
        if (data != null) {
            final List<Room> rooms = data.getRoomsWhichHaveService(Service.fromServiceID("SVC_ENV_LIGHTING"));
            List<RoomItem> roomItems = new ArrayList<>();
            for (Room room : rooms) {
                for (RoomItem item : itemList) {
                    if (room.name.equals(item.title)) {
                        roomItems.add(item);
                    }
                }
            }
            return roomItems;
        }
        return itemList;
    }

    /**
     * Walks the groups in insertion order and each group's rooms in listed order, skipping null
     * keys and empty groups. A room listed in two groups is added twice, and items in no group are
     * left out. Example: groups A=[Den] and B=[Kitchen] with items Kitchen and Den give Den,
     * Kitchen.
     */
    private List<RoomItem> buildGroupedItems(List<RoomItem> itemList, LinkedHashMap<String, ArrayList<String>> groups) {
        List<RoomItem> rooms = new ArrayList<>();
        for (String key : groups.keySet()) {
            List<String> localGroup = groups.get(key);
            if (key != null && localGroup != null && localGroup.size() > 0) {

                for (String room : localGroup) {
                    for (RoomItem item : itemList) {
                        if (room.equals(item.title)) {
                            rooms.add(item);
                        }
                    }
                }
            }
        }
        return rooms;
    }

    /***** SceneRoomPickerAdapter.RoomSelectionListener *****/
    @Override
    public void onRoomSelected(RoomItem item) {
        ((SceneLightingSetupActivity)getActivity()).setSelectedRoom(item.title());
        ((SetupActivity)getActivity()).next(null);
    }

    /************* LoaderManager.LoaderCallbacks<List<LightEntityItem>> *********/
    @Override
    public Loader<List<LightEntityItem>> onCreateLoader(int id, Bundle args) {
        return new LightEntityLoader(getActivity(), null, true);
    }

    @Override
    public void onLoadFinished(Loader<List<LightEntityItem>> loader, List<LightEntityItem> data) {
        if (!this.isAlreadyLoaded) {
            // The model built from the loaded entities is stored on the activity, so a later
            // onCreateView takes the reuse path instead of loading again.
            CreateLightingServiceItem model = new CreateLightingServiceItem(data);
            ((SceneLightingSetupActivity) getActivity()).setSceneModel(model);
            model.createFromSceneItem(getActivity(), ScenesController.getInstance().getSceneItem());
            // Rooms are added here in the model's order; only the reuse path in onCreateView
            // applies zone sorting.
            mAdapter.addAll(model.mRooms);
            mAdapter.notifyDataSetChanged();
            setupFooter();
            isAlreadyLoaded = true;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<LightEntityItem>> loader) {
        // The notify call is needed because the adapter's clear does not notify the RecyclerView
        // on its own.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        switch (type) {
            case LEFT:
                // Back is the only toolbar action handled here.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }
}
