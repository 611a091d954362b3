/*
 * Holds the optional capabilities and temperature limits of a climate device, with each field null
 * when unknown. parseEmergentCapabilities fills it from a JSON object and falls back to the
 * all-null instance when the object itself is null. Boolean fields come straight from opt, so an
 * absent key stays null, while numeric fields pass through optDouble, whose NaN for a missing or
 * non-numeric value the constructor turns into null.
 */
package com.selrono.core.data;

import org.json.JSONObject;

public class EmergentCapabilities {
    public final static String CAN_CHANGE_TEMP_UNIT_KEY = "canChangeTemperatureUnit";
    public final static String CAN_COOL_KEY = "canCool";
    public final static String CAN_HEAT_KEY = "canHeat";
    public final static String CAN_READ_HUM_KEY = "canReadHumidity";
    public final static String CAN_SET_HUM_KEY = "canSetHumidity";
    public final static String HAS_FAN_KEY = "hasFan";
    public final static String TEMPERATURE_MINIMUM = "temperatureMinimum";
    public final static String TEMPERATURE_MAXIMUM = "temperatureMaximum";
    public final static String TEMPERATURE_BUFFER = "temperatureBuffer";
    public final static String TEMPERATURE_UNIT = "temperatureUnit";

    /**
     * Boxed types let null mean not reported, as distinct from false or zero.
     */
    public final Boolean canChangeTempUnit;
    public final Boolean canCool;
    public final Boolean canHeat;
    public final Boolean canReadHum;
    public final Boolean canSetHum;
    public final Boolean hasFan;
    public final Double temperatureMinimum;
    public final Double temperatureMaximum;
    public final Double temperatureBuffer;
    public final String temperatureUnit;

    public EmergentCapabilities() {
        this.canChangeTempUnit = null;
        this.canCool = null;
        this.canHeat = null;
        this.canReadHum = null;
        this.canSetHum = null;
        this.hasFan = null;
        this.temperatureMinimum = null;
        this.temperatureMaximum = null;
        this.temperatureBuffer = null;
        this.temperatureUnit = null;
    }

    public EmergentCapabilities(Boolean canChangeTempUnit, Boolean canCool, Boolean canHeat,
                                Boolean canReadHum, Boolean canSetHum, Boolean hasFan,
                                double temperatureMinimum, double temperatureMaximum,
                                double temperatureBuffer, String temperatureUnit) {
        this.canChangeTempUnit = canChangeTempUnit;
        this.canCool = canCool;
        this.canHeat = canHeat;
        this.canReadHum = canReadHum;
        this.canSetHum = canSetHum;
        this.hasFan = hasFan;
        // NaN is the only value mapped to null; an absent temperatureMinimum arrives as NaN and is
        // stored as null, while 0.0 is kept as 0.0.
        this.temperatureMinimum = !Double.isNaN(temperatureMinimum) ? temperatureMinimum : null;
        this.temperatureMaximum = !Double.isNaN(temperatureMaximum) ? temperatureMaximum : null;
        this.temperatureBuffer = !Double.isNaN(temperatureBuffer) ? temperatureBuffer : null;
        this.temperatureUnit = temperatureUnit;
    }

    public static EmergentCapabilities parseEmergentCapabilities(JSONObject capabilities) {
        // Each Boolean cast throws ClassCastException if its key holds a non-boolean value such as
        // the string "true". optString gives "" for a missing unit, so temperatureUnit is ""
        // rather than null when the object exists but lacks the key; only a null object leaves it
        // null.
        return capabilities != null ?
                new EmergentCapabilities(
                        (Boolean) capabilities.opt(CAN_CHANGE_TEMP_UNIT_KEY),
                        (Boolean) capabilities.opt(CAN_COOL_KEY),
                        (Boolean) capabilities.opt(CAN_HEAT_KEY),
                        (Boolean) capabilities.opt(CAN_READ_HUM_KEY),
                        (Boolean) capabilities.opt(CAN_SET_HUM_KEY),
                        (Boolean) capabilities.opt(HAS_FAN_KEY),
                        capabilities.optDouble(TEMPERATURE_MINIMUM),
                        capabilities.optDouble(TEMPERATURE_MAXIMUM),
                        capabilities.optDouble(TEMPERATURE_BUFFER),
                        capabilities.optString(TEMPERATURE_UNIT)) :
                new EmergentCapabilities();
    }
}
