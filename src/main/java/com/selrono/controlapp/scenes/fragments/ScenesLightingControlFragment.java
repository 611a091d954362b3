/*
 * Shows the lighting entities of one room in a scene being set up, as a list whose rows open
 * color, white or warm-glow pickers in the host SceneLightingSetupActivity. The list, toolbar
 * title and daylight toggle are rebuilt from the activity's scene model each time the page becomes
 * visible, and only once the view exists. Picker results come back through updateSelectedColor,
 * which hands them to the adapter along with the id the picker was opened with. The Done button
 * goes back to the previous setup step.
 */
package com.selrono.controlapp.scenes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.SceneLightingControlAdapter;
import com.selrono.controlapp.scenes.models.CreateLightingServiceItem;
import com.selrono.controlapp.services.lighting.data.LightEntityItem;
import com.selrono.controlapp.setup.SetupActivity;
import com.selrono.controlapp.setup.scenes.SceneLightingSetupActivity;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

import java.util.List;
import java.util.Objects;

import savant.savantmvp.model.environmental.lighting.ColorUpdate;

public class ScenesLightingControlFragment extends SavantFragment implements SceneLightingControlAdapter.OnColorControlClickedListener {

    /**
     * Bundle key under which the row's entity is passed to every picker.
     */
    private static final String LIGHT_ENTITY = "light_entity";

    private SceneLightingControlAdapter mAdapter;
    private SavantToolbar mToolbar;
    private LinearLayout dayLightToggleContainer;
    private ToggleButton dayLightToggleButton;
    /**
     * Color last handed to a picker. It starts as the default built in onCreateView and is
     * replaced by the row's own color whenever a picker opens.
     */
    private ColorUpdate currentColor;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.fragment_scene_environmental_list, viewGroup, false);

        // The recycler and Done button ids come from the pro resource package, the other ids from
        // this app's R.
        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new SceneLightingControlAdapter();
        // The fragment is the adapter's listener, so row taps arrive in the goTo methods below.
        mAdapter.setOnColorControlClickedListener(this);
        recyclerView.setAdapter(mAdapter);

        mToolbar = view.findViewById(R.id.header);
        SavantFontButton mPositiveButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        setupFooter(mPositiveButton);

        currentColor =  new ColorUpdate(
                255.0f, 0f, 0f, 0f,
                0,0,0,0,
                -1, false);

        dayLightToggleButton = view.findViewById(R.id.recyclerViewHeaderToggleButton);
        dayLightToggleContainer = view.findViewById(R.id.recyclerViewHeaderContainer);
        // Tapping anywhere on the header row flips the toggle. The new state is then pushed to the
        // adapter twice: once as the stored selection and once to switch the rows' daylight mode.
        dayLightToggleContainer.setOnClickListener(view1 -> {
            dayLightToggleButton.setChecked(!dayLightToggleButton.isChecked());
            mAdapter.setDayLightSelected(dayLightToggleButton.isChecked());
            mAdapter.toggleDayLightModeSelected(dayLightToggleButton.isChecked());
        });
        return view;

    }

    private void setupFooter(SavantFontButton mPositiveButton){
        mPositiveButton.setText(R.string.done);
        // The host must be a SetupActivity, or the cast throws when Done is tapped.
        mPositiveButton.setOnClickListener(view -> ((SetupActivity) getActivity()).previous());

    }

    private void setupToolbar(SavantToolbar toolbar){
        toolbar.withCenterText(getString(R.string.lighting),getRoomScope(), false);
    }


    /**
     * Reads the room from the host on every call, so it follows the activity's current selection.
     * The host must be a SceneLightingSetupActivity.
     */
    private String getRoomScope(){

        //Room scope
        return ((SceneLightingSetupActivity)getActivity()).getSelectedRoom();
    }

    /**
     * Shows the daylight header only if the selected room has a daylight-capable entity. The scan
     * stops at the first such entity. If that entity is marked as the daylight choice, the toggle
     * is checked and the adapter told before VISIBLE is returned, so a later capable entity's flag
     * is never read. No host, no entry for the room, or no capable entity gives GONE.
     */
    private int getDayLightToggleVisibility(){
        SceneLightingSetupActivity activity = (SceneLightingSetupActivity)getActivity();
        if(activity != null){
            CreateLightingServiceItem item = activity.getSceneModel();
            List<LightEntityItem> lightEntityItemList =  item.mRoomToEntities.get(activity.getSelectedRoom());
            if(lightEntityItemList != null){
                for (LightEntityItem lightEntityItem : lightEntityItemList) {
                    if(lightEntityItem.entity != null && lightEntityItem.entity.daylightCapable){

                        if(lightEntityItem.isSelectedAsDayLight){
                            dayLightToggleButton.setChecked(true);
                            mAdapter.setDayLightSelected(dayLightToggleButton.isChecked());
                            mAdapter.toggleDayLightModeSelected(dayLightToggleButton.isChecked());
                        }

                        return View.VISIBLE;
                    }
                }
            }
        }
        return View.GONE;
    }

    /**
     * Rebuilds the list each time the page becomes visible, so edits made elsewhere in the setup
     * flow show up. Nothing is rebuilt until the view exists, since mAdapter, mToolbar and the
     * toggle views are used directly; onViewCreated rebuilds it for a page that is already visible.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getUserVisibleHint()){
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The getView() check skips calls that arrive before onCreateView; onViewCreated repeats
        // the call once the view exists.
        if(isVisibleToUser && getView() != null){


            //clear
            mAdapter.clear();
            setupToolbar(mToolbar);

            CreateLightingServiceItem model = ((SceneLightingSetupActivity) getActivity()).getSceneModel();
            mAdapter.setCreateLightServiceItem(model, getRoomScope());
            mAdapter.notifyDataSetChanged();

            // The toggle is reset before the visibility check, which checks it again only when the
            // room's first daylight-capable entity is already selected as daylight.
            dayLightToggleButton.setChecked(false);
            mAdapter.setDayLightSelected(dayLightToggleButton.isChecked());
            dayLightToggleContainer.setVisibility(getDayLightToggleVisibility());
        }
    }

    /**
     * Opens the color picker for one row. Brightness is scaled from a percentage to a fraction, so
     * 75 becomes 0.75. The id travels with the request so the result can be tied back to it in
     * updateSelectedColor. requireNonNull throws if the fragment is detached.
     */
    @Override
    public void goToTrueImageLoadFragment(LightEntityItem lightEntityItem, int id) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_kelvin_picker", false);
        bundle.putParcelable(LIGHT_ENTITY, lightEntityItem.entity );
        bundle.putFloat("CURRENT_BRIGHTNESS", lightEntityItem.percentage / 100.0f);
        bundle.putString("CURRENT_CURVE", lightEntityItem.currentCurve);
        currentColor = lightEntityItem.color;
        bundle.putParcelable("CURRENT_COLOR", currentColor);
        ((SceneLightingSetupActivity) Objects.requireNonNull(getActivity())).addTrueImageFragment(bundle, id);
    }

    /**
     * Builds the same bundle as goToTrueImageLoadFragment, but asks the host for the white picker,
     * with show_kelvin_picker ending up true.
     */
    @Override
    public void goToWhitePickerFragment(LightEntityItem lightEntityItem, int id) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_kelvin_picker", false);
        bundle.putBoolean("show_kelvin_picker", true);
        bundle.putParcelable(LIGHT_ENTITY, lightEntityItem.entity );
        bundle.putString("CURRENT_CURVE", lightEntityItem.currentCurve);
        bundle.putFloat("CURRENT_BRIGHTNESS", lightEntityItem.percentage / 100.0f);
        currentColor = lightEntityItem.color;
        bundle.putParcelable("CURRENT_COLOR", currentColor);
        ((SceneLightingSetupActivity) Objects.requireNonNull(getActivity())).addWhiteColorPickerFragment(bundle, id);
    }

    /**
     * Builds the same bundle plus the warm-glow flag, and sends it to the host's warm-glow picker.
     */
    @Override
    public void goToWarmGlowPickerFragment(LightEntityItem lightEntityItem, int id) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_warm_glow_picker", true);
        bundle.putParcelable(LIGHT_ENTITY, lightEntityItem.entity );
        bundle.putString("CURRENT_CURVE", lightEntityItem.currentCurve);
        bundle.putFloat("CURRENT_BRIGHTNESS", lightEntityItem.percentage / 100.0f);
        currentColor = lightEntityItem.color;
        bundle.putParcelable("CURRENT_COLOR", currentColor);
        ((SceneLightingSetupActivity) Objects.requireNonNull(getActivity())).addWarmGlowPickerFragment(bundle, id);
    }

    /**
     * Takes a picker's result and forwards it unchanged to the adapter, together with the id the
     * picker was opened with.
     */
    public void updateSelectedColor(ColorUpdate colorUpdate, float brightness, float kelvinTemp, int id, String colorMode) {
        mAdapter.updateSelectedItem(colorUpdate, brightness, kelvinTemp, id, colorMode);
    }
}
