/*
 * Builds the option list for one field of a climate schedule and shows it in an
 * EditScheduleFieldListFragment, which returns the user's choice as this activity's result. The
 * intent must carry an HVACSchedulerDataModel under "data_model" and a ClimateUtils.Type under
 * "list_model". The type picks how ClimateType items are derived: Mode from the capabilities
 * shared by the selected zones, Thermostats from zones whose thermostat matches the schedule's
 * entity, and Days from a string array. The items reach the fragment through its argument bundle
 * only on first creation, while the background gradient is set up on every creation.
 */
package com.selrono.controlapp.services.hvac.climate.scheduling;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.home.HomeGradientImageHelper;
import com.selrono.controlapp.rooms.RoomZoneItem;
import com.selrono.controlapp.services.hvac.HVACSchedulerDataModel;
import com.selrono.controlapp.services.hvac.climate.ClimateType;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.service.Service;
import com.selrono.elements.utillities.ClimateUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class EditScheduleFieldActivityForResult extends ControlActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_schedule_list);
        getWindow().setWindowAnimations(R.style.WindowSlideInOutBottom);

        //on configuration change the fragment is restored, so only add it on first creation
        if (savedInstanceState == null) {
            ArrayList<ClimateType> mDataList = new ArrayList<>();

            HVACSchedulerDataModel dataModel = getIntent().getParcelableExtra("data_model");
            ClimateUtils.Type listModel = (ClimateUtils.Type) getIntent().getSerializableExtra("list_model");
            boolean isSingleChoice = true;
            SavantData client = Savant.control.getData();

            // A missing "list_model" extra makes listModel null, and switching on a null enum
            // throws NullPointerException.
            switch (listModel) {
            case Mode:
            {
                // Each flag starts true and can only be cleared, so with no matching entities, or
                // no client, all three modes are offered.
                boolean showHeat = true;
                boolean showCool = true;
                boolean showAuto = true;

                List<String> selectedZones = dataModel.getSelectedZones();
                List<SavantEntities.Entity> entitiesList = client != null
                        ? client.getEntities(null, null, Service.fromServiceID(dataModel.getEntity().service.serviceID))
                        : new ArrayList<SavantEntities.Entity>();

                // so if the selectedZones contains zoneName
                // then looking at the capabilities
                // we gather the valid modes
                for (SavantEntities.Entity e : entitiesList) {
                    // Entities are matched to the selected zones by label, and every matched
                    // entity is cast to HVACEntity.
                    if (selectedZones.contains(e.label)) {
                        SavantEntities.HVACEntity hvacEntity = (SavantEntities.HVACEntity) e;
                        // if only one zone doesnt have heat, cool or auto, we skip that
                        showHeat = showHeat && hvacEntity.hasHeat;
                        // For zones A (heat and cool) and B (heat only), showCool turns false at B
                        // and only Heat is offered.
                        showCool = showCool && hvacEntity.hasCool;
                        showAuto = showAuto && hvacEntity.hasAuto;
                    }
                }

                // mode ids: 1 = heat, 2 = cool, 0 = auto
                if (showHeat)
                    mDataList.add(new ClimateType(String.valueOf(1), getString(R.string.heat), dataModel.getMode() == 1));
                // Each item's id is its mode number as a string, and it starts checked only when
                // that number equals dataModel.getMode().
                if (showCool)
                    mDataList.add(new ClimateType(String.valueOf(2), getString(R.string.cool), dataModel.getMode() == 2));
                if (showAuto)
                    mDataList.add(new ClimateType(String.valueOf(0), getString(R.string.auto), dataModel.getMode() == 0));

                isSingleChoice = false;
                break;
            }
            case Thermostats:
                // Without a client no zones are listed; otherwise each scheduler zone is looked up
                // by title under the schedule entity's service and kept only when filterEntity
                // accepts it.
                if (client != null) {
                    for (int i = 0; i < dataModel.getSchedulerZoneItems().size(); i++) {
                        RoomZoneItem zoneItem = dataModel.getSchedulerZoneItems().get(i);
                        String zoneName = zoneItem.getTitle();
                        SavantEntities.HVACEntity savantEntity = dataModel.getEntity();
                        List<SavantEntities.Entity> entitiesList = client.getEntities(null, zoneName, Service.fromServiceID(savantEntity.service.serviceID));
                        boolean shouldAddCurrentEntity = filterEntity(dataModel.getEntity(), entitiesList);
                        if(shouldAddCurrentEntity) {
                            // The zone name serves as both id and title, the zone item's status
                            // sets the check, and its rooms joined with ", " become the subtitle.
                            ClimateType genericListItem = new ClimateType(zoneName, zoneName, zoneItem.getStatus());
                            genericListItem.setRoomString(StringUtils.join(zoneItem.getZoneRooms(), ", "));
                            mDataList.add(genericListItem);
                        }
                    }
                }
                break;

            case Days:
                String[] arr = getResources().getStringArray(R.array.schedule_day_options);
                for (int i=0; i<arr.length; i++) {
                    // The array index, as a string, is the id and getDayState(index) gives the
                    // initial check, so the array order must match the day schedule's indexing.
                    ClimateType addCurrentDay = new ClimateType(String.valueOf(i), arr[i], dataModel.getDaySchedule().getDayState(i));
                    mDataList.add(addCurrentDay);
                }
                break;
            default:
                break;
            }

            // The "data_list" and "list_model" keys added to the arguments here are the ones
            // EditScheduleFieldListFragment.onCreate reads.
            Fragment fragment = (EditScheduleFieldListFragment) EditScheduleFieldListFragment.newInstance(this, isSingleChoice);
            fragment.getArguments().putParcelableArrayList("data_list", mDataList);
            fragment.getArguments().putSerializable("list_model", listModel);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.scale_in, R.anim.scale_out, R.anim.scale_in_pop, R.anim.scale_out_pop)
                    .replace(R.id.fragment_anchor, fragment)
                    .commit();
        }

        // This runs outside the first-creation check because setContentView rebuilds the views on
        // every creation; the gradient goes from grey00Overlay to grey90Overlay and clamps past
        // its ends.
        ImageView backgroundImage = findViewById(com.selrono.controlapp.pro.R.id.background_image);
        LinearGradient linear = new LinearGradient(0, 0, 1, 1,
                new int[]{ContextCompat.getColor(this, R.color.grey00Overlay),
                ContextCompat.getColor(this, R.color.grey90Overlay)},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        HomeGradientImageHelper gradientImageHelper = new HomeGradientImageHelper(linear, true);
        gradientImageHelper.setImageTarget(backgroundImage, true);
    }

    /**
     * Accepts a zone only when the first entity returned for it has the same auto, cool, heat,
     * dehumidify, humidify and humidity set point count as the current entity; any later entities
     * are ignored, and an empty list or a null current entity gives false. For example, a first
     * thermostat with humiditySPCount 2 against the current entity's 1 rejects the zone.
     */
    private boolean filterEntity(SavantEntities.HVACEntity currentEntity, List<SavantEntities.Entity> entityList) {
        if (entityList.isEmpty() || currentEntity == null) {
            return false;
        }
        SavantEntities.HVACEntity entity = (SavantEntities.HVACEntity) entityList.get(0);
        return new EqualsBuilder()
                .append(entity.hasAuto, currentEntity.hasAuto)
                .append(entity.hasCool, currentEntity.hasCool)
                .append(entity.hasHeat, currentEntity.hasHeat)
                .append(entity.hasDehumidify, currentEntity.hasDehumidify)
                .append(entity.hasHumidify, currentEntity.hasHumidify)
                .append(entity.humiditySPCount, currentEntity.humiditySPCount)
                .build();
    }
}
