/*
 * Sets up the climate step of a scene with a thermostat picker page followed by a climate control
 * page. The chosen thermostat is kept in a field, saved under "selected_room" and restored in
 * onCreate. The static generateModes maps an HVAC entity's set point counts and heat, cool, auto
 * and humidity flags to a pair of temperature and humidity field modes.
 */
package com.selrono.controlapp.setup.scenes;

import android.os.Bundle;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.selrono.controlapp.scenes.fragments.SceneClimateThermostatPicker;
import com.selrono.controlapp.scenes.fragments.ScenesClimateControlFragment;
import com.selrono.controlapp.scenes.models.CreateClimateServiceItem;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.core.data.SavantEntities;

import java.util.List;

public class SceneClimateSetupActivity extends SceneServiceSetupActivity<CreateClimateServiceItem> implements SceneServiceEditor {


    /**
     * Set by setSelectedThermostat and kept across recreation through the saved state bundle.
     */
    private String mSelectedThermostat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back with the room helper, so the key written in onSaveInstanceState has to stay
        // the one that helper reads.
        if (savedInstanceState != null) {
            mSelectedThermostat = ScenesBundleUtils.getSelectedRoom(savedInstanceState);
        }
    }

    /**
     * Creates a fragment to display a list of selectable Climate Services
     *
     * @return Fragment containing the Climate picker
     */
    private Fragment roomPicker() {
        return new SceneClimateThermostatPicker();
    }

    private Fragment fieldModifier() {
        return  new ScenesClimateControlFragment();
    }

    @Override
    protected void initPages(List<Fragment> pages) {
        pages.add(roomPicker());
        pages.add(fieldModifier());
    }

    public void setSelectedThermostat(String thermostat) { mSelectedThermostat = thermostat; }

    public String getSelectedThermostat() { return mSelectedThermostat; }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selected_room", mSelectedThermostat);
    }

    /**
     * A null entity gives a pair of two nulls; otherwise both modes are set and NONE is used when
     * nothing matches.
     */
    public static Pair<ScenesClimateControlFragment.FieldModeType, ScenesClimateControlFragment.FieldModeType> generateModes(SavantEntities.HVACEntity hvacService) {

        ScenesClimateControlFragment.FieldModeType temperatureMode = null;
        ScenesClimateControlFragment.FieldModeType humidityMode = null;

        if (hvacService != null) {
            // In a single set point service the order is auto, then heat and cool together, then
            // heat, then cool. Example: hasAuto false with both hasHeat and hasCool gives
            // SSP_BOTH.
            if (ServiceGrouping.isSingleSetPointClimateService(hvacService.service.serviceID)) {
                if (hvacService.hasAuto) {
                    temperatureMode = ScenesClimateControlFragment.FieldModeType.SSP_AUTO;
                } else if (hvacService.hasCool && hvacService.hasHeat) {
                    temperatureMode = ScenesClimateControlFragment.FieldModeType.SSP_BOTH;
                } else if (hvacService.hasHeat) {
                    temperatureMode = ScenesClimateControlFragment.FieldModeType.SSP_HEAT;
                } else if (hvacService.hasCool) {
                    temperatureMode = ScenesClimateControlFragment.FieldModeType.SSP_COOL;
                } else {
                    temperatureMode = ScenesClimateControlFragment.FieldModeType.NONE;
                }
            } else {
                // Two set points give REG_AUTO or REG_BOTH depending on hasAuto; one set point
                // checks heat before cool, so an entity with both flags gives REG_HEATING; any
                // other count gives NONE.
                if (hvacService.tempSPCount == 2) {
                    temperatureMode = hvacService.hasAuto ? ScenesClimateControlFragment.FieldModeType.REG_AUTO : ScenesClimateControlFragment.FieldModeType.REG_BOTH;
                } else if (hvacService.tempSPCount == 1) {
                    if (hvacService.hasHeat) {
                        temperatureMode = ScenesClimateControlFragment.FieldModeType.REG_HEATING;
                    } else if (hvacService.hasCool) {
                        temperatureMode = ScenesClimateControlFragment.FieldModeType.REG_COOLING;
                    } else {
                        temperatureMode = ScenesClimateControlFragment.FieldModeType.NONE;
                    }
                } else {
                    temperatureMode = ScenesClimateControlFragment.FieldModeType.NONE;
                }
            }

            // Humidity follows the same pattern: two set points give HUMIDITY_DUAL, and one checks
            // dehumidify before humidify before falling back to HUMIDITY.
            if (hvacService.humiditySPCount == 2) {
                humidityMode = ScenesClimateControlFragment.FieldModeType.HUMIDITY_DUAL;
            } else if (hvacService.humiditySPCount == 1) {
                if (hvacService.hasDehumidify) {
                    humidityMode = ScenesClimateControlFragment.FieldModeType.DEHUMIDIFY;
                } else if (hvacService.hasHumidify) {
                    humidityMode = ScenesClimateControlFragment.FieldModeType.HUMIDIFY;
                } else {
                    humidityMode = ScenesClimateControlFragment.FieldModeType.HUMIDITY;
                }
            } else {
                humidityMode = ScenesClimateControlFragment.FieldModeType.NONE;
            }
        }

        return new Pair<>(temperatureMode, humidityMode);
    }
}
