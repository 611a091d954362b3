/*
 * Runs the lighting part of scene setup as a room picker page followed by a lighting control list
 * page. The control list opens SceneLightingColorActivity through one of three launch methods, and
 * each records the row position and uses its own request code. onActivityResult reads the chosen
 * color, brightness and curve, looks up the light's current brightness through a lighting group
 * model, and passes everything to the fragment at pager index 1. The lighting group model is
 * started per lookup, stopped before it is replaced, and stopped in onDestroy.
 */
package com.selrono.controlapp.setup.scenes;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.scenes.SceneLightingColorActivity;
import com.selrono.controlapp.scenes.fragments.SceneLightingRoomPicker;
import com.selrono.controlapp.scenes.fragments.ScenesLightingControlFragment;
import com.selrono.controlapp.scenes.models.CreateLightingServiceItem;
import com.selrono.controlapp.services.lighting.data.LightEntityItem;
import com.selrono.core.data.SavantEntities;

import java.util.ArrayList;
import java.util.List;

import savant.savantmvp.model.environmental.lighting.ColorUpdate;
import savant.savantmvp.model.environmental.lighting.LightingGroupModel;
import savant.savantmvp.model.environmental.lighting.LightingModel;

public class SceneLightingSetupActivity extends SceneServiceSetupActivity<CreateLightingServiceItem> implements SceneServiceEditor {

    private String mSelectedRoom;
    /**
     * Defaults to 1 and is updated from the CURRENT_BRIGHTNESS extra, which also falls back to 1
     * when it is absent.
     */
    float currentSceneBrightness = 1f;
    /**
     * The list row that launched the color screen, recorded before launch and sent back to the
     * fragment with the result.
     */
    int selectedItemPosition = 0;
    String currentCurve = "";
    LightingModel lightingModel = null;
    /**
     * The group currently being watched for brightness; only one is kept at a time.
     */
    LightingGroupModel lightingGroupModel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mSelectedRoom = ScenesBundleUtils.getSelectedRoom(savedInstanceState);

        }
        // Taken from the base class's models after super.onCreate, and used by
        // getPreviousBrightness to build a group model.
        lightingModel = models.lightingModel;
    }

    public void setSelectedRoom(String selectedRoom) {
        this.mSelectedRoom = selectedRoom;
    }

    public String getSelectedRoom() {
        return this.mSelectedRoom;
    }

    @Override
    protected void initPages(List<Fragment> fragments) {
        // The lighting list is added second, which is why onActivityResult casts pager item 1 to
        // ScenesLightingControlFragment.
        fragments.add(roomPicker());
        fragments.add(entityList());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selected_room", mSelectedRoom);
    }

    @Override
    protected void onDestroy() {
        // Stops the last group started by getPreviousBrightness before the activity goes away.
        if (lightingGroupModel != null) {
            lightingGroupModel.stop();
            lightingGroupModel = null;
        }
        super.onDestroy();
    }

    private Fragment roomPicker() {
        return new SceneLightingRoomPicker();
    }

    private Fragment entityList() {
        return new ScenesLightingControlFragment();
    }

    @Override
    protected void getAttributesFromCaller(Bundle args) {
        // The base class reads its arguments first, and then the light entities are taken from the
        // same bundle.
        super.getAttributesFromCaller(args);
        List<SavantEntities.Entity> entities = ScenesBundleUtils.getEntities(args);
        List<LightEntityItem> lightEntityItems = new ArrayList<>();

        if (entities != null) {

            for (SavantEntities.Entity entity : entities) {
                // Only light entities become list items, and any other entity type in the list is
                // ignored.
                if (entity instanceof SavantEntities.LightEntity) {
                    lightEntityItems.add(new LightEntityItem((SavantEntities.LightEntity) entity));
                }
            }

            // With no lights, or a null entity list, no model is set here.
            if (!lightEntityItems.isEmpty()) {
                CreateLightingServiceItem lightServiceData = new CreateLightingServiceItem(lightEntityItems);
                setSceneModel(lightServiceData);
            }

        }

    }

    public void addTrueImageFragment(Bundle bundle , int position) {
        // The row position is stored before launch so the result can be routed back to the same
        // row.
        selectedItemPosition = position;
        Intent i = new Intent(this, SceneLightingColorActivity.class);
        i.putExtras(bundle);
        // Request code 123 is one of three codes that onActivityResult handles in the same way.
        startActivityForResult(i, 123);
    }

    public void addWhiteColorPickerFragment(Bundle bundle,int position) {
        selectedItemPosition = position;
        Intent i = new Intent(this, SceneLightingColorActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i, 321);


    }

    /**
     * Request code 456 is used here, and its result is handled like codes 123 and 321.
     */
    public void addWarmGlowPickerFragment(Bundle bundle,int position) {
        selectedItemPosition = position;
        Intent i = new Intent(this, SceneLightingColorActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i, 456);

    }

    public float getPreviousBrightness(SavantEntities.LightEntity lightEntity) {

        // Stops the previous group first so that only one group model is started at a time.
        if (lightingGroupModel != null) {
            lightingGroupModel.stop();
        }
        lightingGroupModel = lightingModel.lightingGroupFromEntities(lightEntity);
        lightingGroupModel.start();
        // Returns the brightness of the first lighting load in the new group, so the group needs
        // at least one load.
        return lightingGroupModel.getLightingLoads().get(0).getBrightness();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, and unknown request codes fall through the
        // switch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 123: {
                    if (data != null) {
                        ColorUpdate color = data.getParcelableExtra("SELECTED_COLOR");
                        // A result without this extra sets the scene brightness to 1.
                        currentSceneBrightness = data.getFloatExtra("CURRENT_BRIGHTNESS", 1f);
                        currentCurve = data.getStringExtra("CURRENT_CURVE");
                        SavantEntities.LightEntity lightEntity = data.getParcelableExtra("light_entity");
                        // Builds a fresh group for the returned light to get its brightness before
                        // the scene values are applied.
                        float previousBrightness = getPreviousBrightness(lightEntity);
                        ((ScenesLightingControlFragment) pagerAdapter.getItem(1)).updateSelectedColor(color, currentSceneBrightness,previousBrightness,selectedItemPosition,currentCurve);
                    }
                    break;
                }
                case 321: {
                    if (data != null) {
                        ColorUpdate color = data.getParcelableExtra("SELECTED_COLOR");
                        currentSceneBrightness = data.getFloatExtra("CURRENT_BRIGHTNESS", 1f);
                        currentCurve = data.getStringExtra("CURRENT_CURVE");
                        SavantEntities.LightEntity lightEntity = data.getParcelableExtra("light_entity");
                        float previousBrightness = getPreviousBrightness(lightEntity);
                        ((ScenesLightingControlFragment) pagerAdapter.getItem(1)).updateSelectedColor(color, currentSceneBrightness,previousBrightness,selectedItemPosition,currentCurve);
                    }
                    break;
                }
                case 456: {
                    if (data != null) {
                        ColorUpdate color = data.getParcelableExtra("SELECTED_COLOR");
                        currentSceneBrightness = data.getFloatExtra("CURRENT_BRIGHTNESS", 1f);
                        currentCurve = data.getStringExtra("CURRENT_CURVE");
                        SavantEntities.LightEntity lightEntity = data.getParcelableExtra("light_entity");
                        float previousBrightness = getPreviousBrightness(lightEntity);
                        ((ScenesLightingControlFragment) pagerAdapter.getItem(1)).updateSelectedColor(color, currentSceneBrightness,previousBrightness,selectedItemPosition,currentCurve);
                    }
                    break;
                }
            }
        }
    }
}
