/*
 * Callback contract through which climate option state is pushed to a view: temperature mode, fan
 * mode, temperature tolerance, and three integer humidity-related points, each updated separately.
 */
package com.selrono.controlapp.services.hvac.climate;

import savant.savantmvp.model.environmental.climate.FanMode;
import savant.savantmvp.model.environmental.climate.TemperatureMode;

public interface ClimateOptionView {

    void updateTemperatureMode(TemperatureMode temperatureMode);

    void updateFanMode(FanMode fanMode);

    void updateTemperatureTolerance(Float tolerance);

    void updateHumdityPoint(Integer point);

    void updateDehumdifyPoint(Integer point);

    void updateHumdifyPoint(Integer point);
}
