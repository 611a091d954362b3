/*
 * Lists the thermostats that can go into a climate scene and lets the user open one to edit it or
 * clear its selection. The activity's CreateClimateServiceItem is the shared state. If it does not
 * exist yet, a loader fetches the HVAC entity items, builds the model, stores it on the activity
 * and fills it from the current scene. If it exists, rows come straight from its entity map. The
 * Next footer is shown only while some row is selected, and tapping a thermostat stores a key for
 * it on the activity before moving to the next setup step. The host must be a
 * SceneClimateSetupActivity that is also a SetupActivity and a SceneServiceEditor.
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
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.models.CreateClimateServiceItem;
import com.selrono.controlapp.scenes.models.HVACEntitySceneItem;
import com.selrono.controlapp.services.hvac.climate.HVACEntitySceneItemLoader;
import com.selrono.controlapp.setup.SetupActivity;
import com.selrono.controlapp.setup.scenes.SceneClimateSetupActivity;
import com.selrono.controlapp.setup.scenes.SceneServiceEditor;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.List;

public class SceneClimateThermostatPicker extends SavantFragment implements LoaderManager.LoaderCallbacks<List<HVACEntitySceneItem>>, SavantToolbar.OnToolbarItemClickedListener, SceneThermostatPickerAdapter.ThermostatSelectionListener {

    /**
     * Identifies this fragment's loader. restartLoader drops any earlier load with the same id, so
     * a fresh model is built.
     */
    private static final int LOADER_ID = 25;

    private SavantFontButton mPositiveButton;
    private SceneThermostatPickerAdapter mAdapter;
    private View mNavigationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scene_tstat_list, container, false);


        mPositiveButton = v.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        mNavigationBar = v.findViewById(R.id.navigation_bar);
        // Runs before the adapter exists, so atLeastOneActive returns false here and the footer
        // starts hidden until data arrives.
        setupFooter();

        SavantToolbar sToolbar = v.findViewById(R.id.header);
        setupToolbar(sToolbar);

        RecyclerView recyclerView = v.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SceneThermostatPickerAdapter();
        mAdapter.setThermostatSelectionListener(this);

        recyclerView.setAdapter(mAdapter);

        // Loads only when the activity has no model yet. If a model already exists, rows are
        // filled from it here and rebuilt again in setUserVisibleHint.
        CreateClimateServiceItem existingModel = ((SceneClimateSetupActivity) getActivity()).getSceneModel();
        if (existingModel == null) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        } else {
            // Rows are copied from the model's entity map into a new list. The items themselves
            // are shared, so isSelected changes made here reach the model.
            mAdapter.addAll(new ArrayList<>(existingModel.mEntityItems.values()));
            mAdapter.notifyDataSetChanged();
            setupFooter();
        }

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mAdapter != null) {
                // Clearing and refilling from the model picks up selections changed on the
                // thermostat's own page. If no model exists yet, the list stays empty until the
                // load finishes.
                mAdapter.clear();
                CreateClimateServiceItem climateServiceItem = ((SceneClimateSetupActivity) getActivity()).getSceneModel();
                if (climateServiceItem != null) {
                    mAdapter.addAll(new ArrayList<>(climateServiceItem.mEntityItems.values()));
                    mAdapter.notifyDataSetChanged();
                }
            }
            // Called even while the adapter is still null, and in that case the footer is hidden.
            setupFooter();
        }
    }

    private void setupFooter() {
        // Null until onCreateView has run, so earlier calls from setUserVisibleHint do nothing.
        if (mPositiveButton != null) {
            mPositiveButton.setText(R.string.next);
            if (atLeastOneActive()) {
                mNavigationBar.setVisibility(View.VISIBLE);
            } else {
                mNavigationBar.setVisibility(View.GONE);
            }
            // Each call sets a new listener that replaces the old one, so repeated calls leave a
            // single handler.
            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        ((SceneServiceEditor) getActivity()).onSceneServiceEditFinished();
                    }
                }
            });
        }
    }

    private boolean atLeastOneActive() {
        // Returns on the first selected thermostat. An empty or missing item list gives false.
        if (mAdapter != null && mAdapter.getItems() != null) {
            for (HVACEntitySceneItem item : mAdapter.getItems()) {
                if (item.isSelected) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setupToolbar(SavantToolbar toolbar) {
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        toolbar.withCenterText(getString(R.string.rooms), getString(R.string.climate), false);
        toolbar.setListener(this);
    }

    @Override
    public Loader<List<HVACEntitySceneItem>> onCreateLoader(int id, Bundle args) {
        return new HVACEntitySceneItemLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<HVACEntitySceneItem>> loader, List<HVACEntitySceneItem> data) {
        // Here we create the model for the service items.
        CreateClimateServiceItem createClimateServiceItem = new CreateClimateServiceItem(data);
        ((SceneClimateSetupActivity) getActivity()).setSceneModel(createClimateServiceItem);
        // The model is stored on the activity before it is filled from the scene being edited. The
        // adapter is then filled from the same entity map, so the visible rows show the
        // thermostats already in the scene.
        createClimateServiceItem.createFromSceneItem(getActivity(), ScenesController.getInstance().getSceneItem());
        mAdapter.addAll(new ArrayList<>(createClimateServiceItem.mEntityItems.values()));
        mAdapter.notifyDataSetChanged();

        setupFooter();
    }

    @Override
    public void onLoaderReset(Loader<List<HVACEntitySceneItem>> loader) {
        // Drops the rows, since they point at data the loader no longer holds.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onToolbarItemClicked(View v, SavantToolbar.ButtonType type) {
        switch (type) {
            // Only the left back icon is handled, and other toolbar buttons are ignored.
            case LEFT:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * The key stored on the activity joins the service's state scope and the entity's state suffix
     * into one string.
     */
    @Override
    public void onThermostatSelected(HVACEntitySceneItem item) {
        ((SceneClimateSetupActivity) getActivity()).setSelectedThermostat(
                item.mEntity.service.getStateScope() + item.mEntity.getStateSuffix());
        ((SetupActivity) getActivity()).next(null);
    }

    /**
     * The row button acts as a toggle. On a selected thermostat it only clears the selection and
     * refreshes the list and footer, staying on this page. On an unselected one it moves to the
     * next step to set the thermostat up. The key is stored in both cases.
     */
    @Override
    public void onThermostatButtonSelected(HVACEntitySceneItem item) {

        ((SceneClimateSetupActivity) getActivity()).setSelectedThermostat(
                item.mEntity.service.getStateScope() + item.mEntity.getStateSuffix());

        if (item.isSelected) {
            item.isSelected = false;
            mAdapter.notifyDataSetChanged();
            updateFooter();
        } else {
            ((SetupActivity) getActivity()).next(null);
        }
    }

    /**
     * Unlike setupFooter, this changes only the bar's visibility; the button's text and click
     * handler stay as they were set before.
     */
    private void updateFooter() {
        if (atLeastOneActive()) {
            mNavigationBar.setVisibility(View.VISIBLE);
        } else {
            mNavigationBar.setVisibility(View.GONE);
        }
    }
}
