/*
 * First step of shade scene setup: lists rooms, and tapping a room opens that room's shade page.
 * The scene model is built only once. If the activity has none, a ShadeEntityLoader runs, and
 * onLoadFinished wraps the entities in a CreateShadeServiceItem, stores it on the activity and
 * fills it from the current scene item. The Next bar shows only while a room has status true, and
 * it calls onSceneServiceEditFinished. Each time the page becomes visible again, the adapter is
 * reloaded from the model's rooms.
 */
package com.selrono.controlapp.scenes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.models.CreateShadeServiceItem;
import com.selrono.controlapp.services.shades.data.ShadeEntityItem;
import com.selrono.controlapp.services.shades.data.ShadeEntityLoader;
import com.selrono.controlapp.setup.SetupActivity;
import com.selrono.controlapp.setup.scenes.SceneServiceEditor;
import com.selrono.controlapp.setup.scenes.SceneShadeSetupActivity;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

import java.util.List;

public class SceneShadeRoomPicker extends SavantFragment implements SceneRoomPickerAdapter.RoomSelectionListener,LoaderManager.LoaderCallbacks<List<ShadeEntityItem>>, SavantToolbar.OnToolbarItemClickedListener {

    /**
     * Identifies the shade entity loader in this fragment's LoaderManager.
     */
    private static final int LOADER_ID = 17;
    private SceneRoomPickerAdapter mAdapter;
    private SavantFontButton mPositiveButton;
    private View mNavigationBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_environmental_list,container,false);
        mPositiveButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        mNavigationBar = view.findViewById(R.id.navigation_bar);
        // Runs before the adapter exists, so atLeastOneActive returns false and the bar starts
        // hidden; it is called again once rooms are added.
        setupFooter();
        setupToolbar(view.findViewById(R.id.header));
        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SceneRoomPickerAdapter();
        mAdapter.setRoomSelectionListener(this);
        recyclerView.setAdapter(mAdapter);

        // With no model yet, entities are loaded asynchronously; restartLoader drops any earlier
        // loader with this id, so results come fresh.
        if(((SceneShadeSetupActivity)getActivity()).getSceneModel() == null){
            getLoaderManager().restartLoader(LOADER_ID,null,this);
        } else{
            CreateShadeServiceItem shadeServiceItem = ((SceneShadeSetupActivity)getActivity()).getSceneModel();
            // An existing model is filled again from the current scene item each time the view is
            // created.
            shadeServiceItem.createFromSceneItem(getActivity(), ScenesController.getInstance().getSceneItem());
            mAdapter.addAll(shadeServiceItem.mRooms);
            mAdapter.notifyDataSetChanged();
            setupFooter();
           }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The adapter is null before onCreateView, and the model is null until the loader
            // finishes; either case skips the reload.
            if (mAdapter != null && ((SceneShadeSetupActivity)getActivity()).getSceneModel() != null) {
                mAdapter.clear();
                mAdapter.addAll(((SceneShadeSetupActivity)getActivity()).getSceneModel().mRooms);
                mAdapter.notifyDataSetChanged();
            }
            // Runs even when the reload was skipped, because setupFooter itself guards against a
            // missing button.
            setupFooter();
        }
    }

    private void setupFooter() {
        // Null before onCreateView, when setUserVisibleHint can already be called.
        if(mPositiveButton != null) {
            mPositiveButton.setText(R.string.next);
            if(atLeastOneActive())
                mNavigationBar.setVisibility(View.VISIBLE);
            else
                mNavigationBar.setVisibility(View.GONE);
            // Each call installs a new listener in place of the old one, so calling repeatedly is
            // harmless.
            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity() != null)
                      ((SceneServiceEditor)getActivity()).onSceneServiceEditFinished();
                }
            });
        }
    }

    private void setupToolbar(SavantToolbar header) {
        header.withLeftIcon(R.drawable.ic_left_48, true);
        header.withCenterText(getString(R.string.rooms),getString(R.string.shades),false);
        header.setListener(this);
    }

    /**
     * A null adapter or item list counts as no active room.
     */
    private boolean atLeastOneActive() {
        if (mAdapter != null && mAdapter.getItems() != null)
            for (RoomItem roomItem : mAdapter.getItems()) {
                if (roomItem.status) return true;
            }
        return false;
    }

    /**
     * The room title is stored on the activity before moving on, so the next page can read it
     * through getSelectedRoom.
     */
    @Override
    public void onRoomSelected(RoomItem item) {
      ((SceneShadeSetupActivity)getActivity()).setSelectedRoom(item.title());
      ((SetupActivity)getActivity()).next(null);
    }

    @NonNull
    @Override
    public Loader<List<ShadeEntityItem>> onCreateLoader(int id, @Nullable Bundle args) {
        return new ShadeEntityLoader(getActivity(),null,true);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<ShadeEntityItem>> loader, List<ShadeEntityItem> data) {
        // The model is stored on the activity before it is filled, so later visibility changes
        // find it; the footer is refreshed once the rooms are in the adapter.
        CreateShadeServiceItem shadeServiceItem = new CreateShadeServiceItem(data);
        ((SceneShadeSetupActivity)getActivity()).setSceneModel(shadeServiceItem);
        shadeServiceItem.createFromSceneItem(getActivity(),ScenesController.getInstance().getSceneItem());
        mAdapter.addAll(shadeServiceItem.mRooms);
        mAdapter.notifyDataSetChanged();
        setupFooter();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<ShadeEntityItem>> loader) {
        // Empties the list when the loader's data is no longer available.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onToolbarItemClicked(View v, SavantToolbar.ButtonType buttonType) {
        switch (buttonType){
            // Only the left button has an action; other button types do nothing.
            case LEFT:getActivity().onBackPressed();
        }
    }
}
