/*
 * Models the controllable devices of a home-control system and translates between them and the
 * messages and state names used on the connection. typeForService maps a service identifier to a
 * class code, and each nested subclass of the abstract Entity turns integer event codes into
 * ServiceRequest objects and converts between integer state codes and full state names. Those
 * names are built from getStateScope, a base name and getStateSuffix, and each getStates caches
 * the set it builds. Every entity is Parcelable: Entity writes the common fields first, each
 * subclass appends its own, and every Parcel constructor must read them back in the same order.
 */
package com.selrono.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selrono.control.SavantControl;
import com.selrono.core.connection.SavantMessages.CameraStreamRequest;
import com.selrono.core.connection.SavantMessages.ServiceRequest;
import com.selrono.core.connection.SavantMessages.StateSet;
import com.selrono.core.data.customscreens.CustomScreen;
import com.selrono.core.data.customscreens.SavantCustomScreenData;
import com.selrono.core.data.service.Service;
import com.selrono.core.state.StateManager;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The suppression covers the String.format call in CameraEntity.getVideoStreamId, which formats
 * without an explicit locale; the format string there has only %s placeholders.
 */
@SuppressWarnings("DefaultLocale")
public class SavantEntities {

    /**
     * Class codes returned by typeForService. -1 marks a service whose identifier is missing from
     * typeMap; the other codes from 1 to 11 are each distinct, so a caller can switch on them
     * directly.
     */
    public static final int ENTITY_CLASS_TYPE_UNKNOWN = -1;
    public static final int ENTITY_CLASS_TYPE_HVAC = 1;
    public static final int ENTITY_CLASS_TYPE_LIGHTING = 2;
    public static final int ENTITY_CLASS_TYPE_SHADES = 3;
    public static final int ENTITY_CLASS_TYPE_SECURITY = 4;
    public static final int ENTITY_CLASS_TYPE_CAMERAS = 5;
    public static final int ENTITY_CLASS_TYPE_POOL_SPA = 6;
    public static final int ENTITY_CLASS_TYPE_HOME_MONITOR = 7;
    public static final int ENTITY_CLASS_TYPE_FAN = 8;

    public static final int ENTITY_CLASS_TYPE_DOOR_LOCK = 9;
    public static final int ENITTY_CLASS_TYPE_GARAGE = 10;
    public static final int ENTITY_CLASS_ENTRY = 11;

    public static final String GLOBAL_ZONE = "SAVANT_GLOBAL_ENV_ZONE";

    /**
     * Lookup from service identifier to class code, filled once by the static block. Several
     * identifiers share one code: both thermostat variants give the HVAC code and both security
     * variants give the security code. Nothing here removes entries, so the table is fixed after
     * class loading.
     */
    private static Map<String, Integer> typeMap = new HashMap<>();

    static {
        typeMap.put("SVC_ENV_HVAC", ENTITY_CLASS_TYPE_HVAC);
        typeMap.put("SVC_ENV_SINGLE_SETPOINT_HVAC", ENTITY_CLASS_TYPE_HVAC);
        typeMap.put("SVC_ENV_LIGHTING", ENTITY_CLASS_TYPE_LIGHTING);
        typeMap.put("SVC_ENV_SHADE", ENTITY_CLASS_TYPE_SHADES);
        typeMap.put("SVC_ENV_SECURITYSYSTEM", ENTITY_CLASS_TYPE_SECURITY);
        typeMap.put("SVC_ENV_USERLOGIN_SECURITYSYSTEM", ENTITY_CLASS_TYPE_SECURITY);
        typeMap.put("SVC_ENV_SECURITYCAMERA", ENTITY_CLASS_TYPE_CAMERAS);
        typeMap.put("SVC_ENV_POOLANDSPA", ENTITY_CLASS_TYPE_POOL_SPA);
        typeMap.put("SVC_ENV_FAN", ENTITY_CLASS_TYPE_FAN);
        typeMap.put("SVC_ENV_DOORLOCK", ENTITY_CLASS_TYPE_DOOR_LOCK);
        typeMap.put("SVC_ENV_GARAGE", ENITTY_CLASS_TYPE_GARAGE);
        typeMap.put("SVC_ENV_ENTRY", ENTITY_CLASS_ENTRY);
    }

    /**
     * Resolves the class code for a service by exact, case-sensitive lookup of its serviceID. A
     * null service, a null serviceID or an identifier absent from typeMap all fall through to
     * ENTITY_CLASS_TYPE_UNKNOWN. Example: serviceID "SVC_ENV_SHADE" returns 3, while
     * "svc_env_shade" returns -1 because the lookup does not fold case.
     */
    public static int typeForService(Service service) {
        if(service != null && service.serviceID != null) {
            Integer type = typeMap.get(service.serviceID);
            if (type != null) {
                return type;
            }
        }

        return ENTITY_CLASS_TYPE_UNKNOWN;
    }

    /**
     * Thermostat entity. requestForEvent maps each event code to a fixed request name and, for the
     * set events, a named value argument. stateFromType and typeFromState convert between integer
     * state codes and names of the form scope + name + address suffix. getStates builds the full
     * watch list once and caches it. compareTo orders thermostats by their display text.
     */
    public static class HVACEntity extends Entity implements Comparable<HVACEntity> {
        public String authentication = "";
        /**
         * Event codes for requestForEvent. Within this class they run from 1 to 36 with no gaps or
         * repeats, so each code selects exactly one case of the switch there.
         */
        public static final int EVENT_COOL_DOWN = 2;
        public static final int EVENT_COOL_SET = 3;
        public static final int EVENT_COOL_UP = 1;
        public static final int EVENT_DECREASE_TEMPERATURE_TOLERANCE = 36;
        public static final int EVENT_DEHUMIDIFY_DOWN = 14;
        public static final int EVENT_DEHUMIDIFY_SET = 15;
        public static final int EVENT_DEHUMIDIFY_UP = 13;
        public static final int EVENT_DESIRE_TEMP_DOWN = 29;
        public static final int EVENT_DESIRE_TEMP_SET = 27;
        public static final int EVENT_DESIRE_TEMP_UP = 28;
        public static final int EVENT_FAN_AUTO = 19;
        public static final int EVENT_FAN_ON = 20;
        public static final int EVENT_HEAT_DOWN = 5;
        public static final int EVENT_HEAT_SET = 6;
        public static final int EVENT_HEAT_UP = 4;
        public static final int EVENT_HUMIDIFY_DOWN = 11;
        public static final int EVENT_HUMIDIFY_SET = 12;
        public static final int EVENT_HUMIDIFY_UP = 10;
        public static final int EVENT_HUMIDITY_MODE_OFF = 26;
        public static final int EVENT_HUMIDITY_MODE_ON = 25;
        public static final int EVENT_INCREASE_TEMPERATURE_TOLERANCE = 35;
        public static final int EVENT_MODE_AUTO = 21;
        public static final int EVENT_MODE_COOL = 22;
        public static final int EVENT_MODE_HEAT = 23;
        public static final int EVENT_MODE_OFF = 24;
        public static final int EVENT_SET_AWAY_STAT_AWAY = 33;
        public static final int EVENT_SET_AWAY_STAT_HOME = 34;
        public static final int EVENT_SET_TEMP_AUTO = 32;
        public static final int EVENT_SET_TEMP_UNIT_C = 31;
        public static final int EVENT_SET_TEMP_UNIT_F = 30;
        public static final int EVENT_SINGLE_HUMIDITY_DOWN = 17;
        public static final int EVENT_SINGLE_HUMIDITY_SET = 18;
        public static final int EVENT_SINGLE_HUMIDITY_UP = 16;
        public static final int EVENT_SINGLE_TEMP_DOWN = 8;
        public static final int EVENT_SINGLE_TEMP_SET = 9;
        public static final int EVENT_SINGLE_TEMP_UP = 7;
        /**
         * State codes used by stateFromType and typeFromState. They are unique within this class
         * but overlap the codes of other entity classes, so a code only has meaning together with
         * the entity that produced it.
         */
        public static final int STATE_ASSIGNED_SCHEDULE = 31;
        public static final int STATE_COOL_POINT = 1;
        /**
         * Base state names that getStates and stateFromType join with the scope prefix and address
         * suffix. Where the private STATE_NAME constants and inline literals spell the same name,
         * both places must change together or the two directions of the mapping drift apart.
         */
        public static final String STATE_CURRENT_COOL_POINT = "ThermostatCurrentCoolPoint";
        public static final String STATE_CURRENT_DEHUMIDIFY_POINT = "ThermostatCurrentDehumidifyPoint";
        public static final String STATE_CURRENT_HEAT_POINT = "ThermostatCurrentHeatPoint";
        public static final String STATE_CURRENT_HUMIDIFY_POINT = "ThermostatCurrentHumidifyPoint";
        public static final int STATE_CURRENT_HUMIDITY = 4;
        public static final String STATE_CURRENT_HUMIDITY_POINT = "ThermostatCurrentHumiditySetPoint";
        public static final String STATE_CURRENT_MODE = "ThermostatMode";
        public static final int STATE_CURRENT_POINT = 26;
        public static final int STATE_CURRENT_SCHEDULE = 23;
        public static final String STATE_CURRENT_SINGLE_SET_POINT = "ThermostatCurrentSetPoint";
        public static final int STATE_CURRENT_TEMP = 3;
        public static final int STATE_DEHUMIDIFY_POINT = 8;
        public static final int STATE_FANMODE_AUTO = 10;
        public static final int STATE_FANMODE_ON = 11;
        public static final int STATE_FAN_ON = 17;
        public static final int STATE_HEAT_POINT = 2;
        public static final int STATE_HUMIDIFY_POINT = 7;
        public static final int STATE_HUMIDITY_POINT = 6;
        public static final int STATE_HVAC_STATE = 42;
        public static final int STATE_ID_CONTROLS_CONNECTED = 44;
        public static final int STATE_IS_EMERGENCY_HEATING = 35;
        public static final int STATE_IS_THERMOSTAT_FAN_RUNNING = 41;
        public static final int STATE_IS_THERMOSTAT_FAN_STOPPED = 40;
        public static final int STATE_IS_THERMOSTAT_HUMIDITY_MODE_OFF = 38;
        public static final int STATE_IS_THERMOSTAT_HUMIDITY_MODE_ON = 37;
        public static final int STATE_MODE_AUTO = 13;
        public static final int STATE_MODE_COOL = 14;
        public static final int STATE_MODE_HEAT = 15;
        public static final int STATE_MODE_HUMIDITY = 24;
        public static final int STATE_MODE_OFF = 16;
        public static final String STATE_NAME_CONTROL_IS_CONNECTED = "ControlIsConnected";
        private static final String STATE_NAME_HVAC_STATE = "ThermostatHVACState";
        private static final String STATE_NAME_IS_EMERGENCY_HEATING = "IsCurrentHVACModeEmergencyHeat";
        private static final String STATE_NAME_IS_THERMOSTAT_FAN_RUNNING = "IsThermostatCurrentFanStatusOn";
        private static final String STATE_NAME_IS_THERMOSTAT_FAN_STOPPED = "IsThermostatCurrentFanStatusOff";
        private static final String STATE_NAME_IS_THERMOSTAT_HUMIDITY_MODE_OFF = "IsThermostatHumidityModeOff";
        private static final String STATE_NAME_IS_THERMOSTAT_HUMIDITY_MODE_ON = "IsThermostatHumidityModeOn";
        private static final String STATE_NAME_THERMOSTAT_AWAY_STATE = "ThermostatAwayState";
        private static final String STATE_NAME_THERMOSTAT_FAN_STATUS = "ThermostatFanStatus";
        private static final String STATE_NAME_THERMOSTAT_HUMIDITY_MODE = "ThermostatHumidityMode";
        private static final String STATE_NAME_THERMOSTAT_IS_SAVING_ENERGY = "ThermostatIsSavingEnergy";
        private static final String STATE_NAME_THERMOSTAT_TEMPERATURE_TOLERANCE = "ThermostatTemperatureTolerance";
        private static final String STATE_NAME_THERMOSTAT_TEMP_UNIT = "ThermostatTemperatureUnit";
        public static final int STATE_REMOTE_TEMP = 5;
        public static final int STATE_SCHEDULE_LIST = 25;
        public static final int STATE_STAGE_1_COOLING = 19;
        public static final int STATE_STAGE_1_HEATING = 18;
        public static final int STATE_STAGE_2_COOLING = 21;
        public static final int STATE_STAGE_2_HEATING = 20;
        public static final int STATE_STAGE_3_HEATING = 22;
        public static final int STATE_THERMOSTAT_AWAY_STATE = 34;
        public static final int STATE_THERMOSTAT_FANMODE = 28;
        public static final int STATE_THERMOSTAT_FAN_STATUS = 39;
        public static final int STATE_THERMOSTAT_HOLDUNTIL = 30;
        public static final int STATE_THERMOSTAT_HUMIDITY_MODE = 36;
        public static final int STATE_THERMOSTAT_IS_HOLDING = 29;
        public static final int STATE_THERMOSTAT_IS_SAVING_ENERGY = 32;
        public static final int STATE_THERMOSTAT_MODE = 27;
        public static final int STATE_THERMOSTAT_TEMPERATURE_TOLERANCE = 43;
        public static final int STATE_THERMOSTAT_TEMP_UNIT = 33;
        public static final int TYPE_TSTAT = 1;
        /**
         * requestForEvent spells the same request names as literals instead of reading these
         * constants, so editing one of these constants does not change what is sent. Only the two
         * temperature tolerance names are read, by hasTemperatureTolerance.
         */
        public static final String autoTempSet = "SetTemperatureAuto";
        public static final String coolDown = "DecreaseCoolPointTemperature";
        public static final String coolSet = "SetCoolPointTemperature";
        public static final String coolUp = "IncreaseCoolPointTemperature";
        public static final String decreaseTemperatureTolerance = "DecreaseTemperatureTolerance";
        public static final String dehumidifyDown = "DecreaseDehumidifyPoint";
        public static final String dehumidifySet = "SetDehumidifyPoint";
        public static final String dehumidifyUp = "IncreaseDehumidifyPoint";
        public static final String desireTempDown = "DecreaseTemperature";
        public static final String desireTempSet = "SetTemperature";
        public static final String desireTempUp = "IncreaseTemperature";
        public static final String fanAuto = "SetFanModeAuto";
        public static final String fanOn = "SetFanModeOn";
        public static final String heatDown = "DecreaseHeatPointTemperature";
        public static final String heatSet = "SetHeatPointTemperature";
        public static final String heatUp = "IncreaseHeatPointTemperature";
        public static final String humidifyDown = "DecreaseHumidifyPoint";
        public static final String humidifySet = "SetHumidifyPoint";
        public static final String humidifyUp = "IncreaseHumidifyPoint";
        public static final String humidityModeOff = "SetHumidityModeOff";
        public static final String humidityModeOn = "SetHumidityModeOn";
        public static final String increaseTemperatureTolerance = "IncreaseTemperatureTolerance";
        public static final String modeAuto = "SetHVACModeAuto";
        public static final String modeCool = "SetHVACModeCool";
        public static final String modeHeat = "SetHVACModeHeat";
        public static final String modeOff = "SetHVACModeOff";
        public static final String setAway = "SetAwayStateAway";
        public static final String setHome = "SetAwayStateHome";
        public static final String setTempUnitC = "SetTemperatureFormatC";
        public static final String setTempUnitF = "SetTemperatureFormatF";
        public static final String singleHumidityDown = "DecreaseHumiditySetPoint";
        public static final String singleHumiditySet = "SetHumiditySetPoint";
        public static final String singleHumidityUp = "IncreaseHumiditySetPoint";
        public static final String singleTempDown = "DecreaseSingleSetPointTemperature";
        public static final String singleTempSet = "SetSingleSetPointTemperature";
        public static final String singleTempUp = "IncreaseSingleSetPointTemperature";
        /**
         * Capability and display flags. In this class they are only carried through the parcel;
         * they are set and read by callers.
         */
        public boolean hasAuto;
        public boolean hasCool;
        public boolean hasDehumidify;
        public boolean hasExternalTemp;
        public boolean hasHeat;
        public boolean hasHumidify;
        public boolean isCelsius;
        public boolean supportHistory;
        public boolean supportAwayStatus;
        /**
         * Set-point counts default to 0 and the temperature range to 45 through 95 with a buffer
         * of 3; every constructor assigns these defaults, and the Parcel constructor then replaces
         * them with the values read.
         */
        public int tempSPCount;
        public int humiditySPCount;
        public int tempMaxRange;
        public int tempMinRange;
        public int tempBuffer;
        /**
         * Optional full state name for the current temperature. When non-empty it replaces the
         * computed scope + ThermostatCurrentTemperature + suffix name in
         * getCurrentTemperatureState, getStates and stateFromType, and typeFromState compares a
         * whole incoming state against it.
         */
        public String stateName;
        /**
         * Cache for getStates. Null means not built yet; once built, the same set is returned, so
         * later changes to zone, service, addresses or stateName do not show in it unless this
         * field is set back to null.
         */
        Set<String> states;

        public static final Creator<HVACEntity> CREATOR = new Creator<HVACEntity>() {
            @Override
            public HVACEntity createFromParcel(Parcel source) {
                return new HVACEntity(source);
            }

            @Override
            public HVACEntity[] newArray(int size) {
                return new HVACEntity[size];
            }
        };

        /**
         * The implicit Entity() call runs first and calls init(null, null, null), so room, zone
         * and service are null and type is TYPE_UNKNOWN before the thermostat defaults are
         * applied.
         */
        public HVACEntity() {
            tempSPCount =  0;
            humiditySPCount =  0;
            tempMinRange = 45;
            tempMaxRange = 95;
            tempBuffer = 3;
            isCelsius = false;
            supportAwayStatus = false;
            authentication = "";
            states = null;
        }

        /**
         * Calls init directly instead of chaining to Entity(room, zone, service). The implicit
         * Entity() runs first with nulls, then init overwrites room, zone and service with the
         * arguments, so the result matches the chained constructor.
         */
        public HVACEntity(String room, String zone, Service service) {
            init(room, zone, service);
            tempSPCount =  0;
            humiditySPCount =  0;
            tempMinRange = 45;
            tempMaxRange = 95;
            tempBuffer = 3;
            isCelsius = false;
            supportAwayStatus = false;
            authentication = "";
            states = null;
        }

        /**
         * The defaults are assigned and then immediately overwritten by the parcel, except states,
         * which stays null so getStates rebuilds the cache. The reads must mirror writeToParcel:
         * two set-point counts, then max range before min range, buffer, five capability flags,
         * three more flags, authentication and stateName. Swapping any two reads silently shifts
         * every later value.
         */
        protected HVACEntity(Parcel source) {
            super(source);
                    tempSPCount =  0;
            humiditySPCount =  0;
            tempMinRange = 45;
            tempMaxRange = 95;
            tempBuffer = 3;
            isCelsius = false;
            supportAwayStatus = false;
            authentication = "";
            states = null;

            tempSPCount = source.readInt();
            humiditySPCount = source.readInt();

            tempMaxRange = source.readInt();
            tempMinRange = source.readInt();
            tempBuffer = source.readInt();

            hasHeat = source.readInt() != 0;
            hasCool = source.readInt() != 0;
            hasAuto = source.readInt() != 0;
            hasHumidify = source.readInt() != 0;
            hasDehumidify = source.readInt() != 0;

            supportHistory = source.readInt() != 0;
            isCelsius = source.readInt() != 0;
            supportAwayStatus = source.readInt() != 0;
            authentication = source.readString();

            stateName = source.readString();
        }

        /**
         * With the scheme below, createAddrArgs names the first address ThermostatAddress and
         * later ones ThermostatAddress2, ThermostatAddress3 and so on.
         */
        @Override
        protected String getAddrKeyPrefix() {
            return "ThermostatAddress";
        }

        /**
         * Selects the scheme in which the first key has no number and later keys count from 2.
         * Example: addresses {"4", "7"} give ThermostatAddress = 4 and ThermostatAddress2 = 7.
         */
        @Override
        protected int getAddrScheme() {
            return ADDR_SCHEME_NO_INITIAL_ONE_RELATIVE;
        }

        /**
         * Every string, including one that names nothing, maps to TYPE_TSTAT, and the argument is
         * never read, so a null string is accepted too.
         */
        @Override
        public int typeFromString(String str) {
            return TYPE_TSTAT;
        }

        /**
         * baseRequest prepares the request from the service and fills requestArguments with the
         * address map. The switch then sets the request name, and the set events also add the
         * context under a value key, but only when context is non-null. Example: EVENT_HEAT_SET
         * with context 70 and addresses {"1"} yields SetHeatPointTemperature with
         * ThermostatAddress = 1 and HeatPointTemperature = 70.
         */
        @Override
        public ServiceRequest requestForEvent(int event, Object context) {
            ServiceRequest request = baseRequest();

            switch (event) {
                case EVENT_COOL_UP:
                    request.request = "IncreaseCoolPointTemperature";
                    break;
                case EVENT_COOL_DOWN:
                    request.request = "DecreaseCoolPointTemperature";
                    break;
                case EVENT_COOL_SET:
                    request.request = "SetCoolPointTemperature";
                    if (context != null) {
                        request.requestArguments.put("CoolPointTemperature", context);
                    }
                    break;
                case EVENT_HEAT_UP:
                    request.request = "IncreaseHeatPointTemperature";
                    break;
                case EVENT_HEAT_DOWN:
                    request.request = "DecreaseHeatPointTemperature";
                    break;
                case EVENT_HEAT_SET:
                    request.request = "SetHeatPointTemperature";
                    if (context != null) {
                        request.requestArguments.put("HeatPointTemperature", context);
                    }
                    break;
                case EVENT_SINGLE_TEMP_UP:
                    request.request = "IncreaseSingleSetPointTemperature";
                    break;
                case EVENT_SINGLE_TEMP_DOWN:
                    request.request = "DecreaseSingleSetPointTemperature";
                    break;
                case EVENT_SINGLE_TEMP_SET:
                    request.request = "SetSingleSetPointTemperature";
                    if (context != null) {
                        request.requestArguments.put("SetPointTemperature", context);
                    }
                    break;
                case EVENT_HUMIDIFY_UP:
                    request.request = "IncreaseHumidifyPoint";
                    break;
                case EVENT_HUMIDIFY_DOWN:
                    request.request = "DecreaseHumidifyPoint";
                    break;
                case EVENT_HUMIDIFY_SET:
                    request.request = "SetHumidifyPoint";
                    if (context != null) {
                        request.requestArguments.put("HumidifyPoint", context);
                    }
                    break;
                case EVENT_DEHUMIDIFY_UP:
                    request.request = "IncreaseDehumidifyPoint";
                    break;
                case EVENT_DEHUMIDIFY_DOWN:
                    request.request = "DecreaseDehumidifyPoint";
                    break;
                case EVENT_DEHUMIDIFY_SET:
                    request.request = "SetDehumidifyPoint";
                    if (context != null) {
                        request.requestArguments.put("DehumidifyPoint", context);
                    }
                    break;
                case EVENT_SINGLE_HUMIDITY_UP:
                    request.request = "IncreaseHumiditySetPoint";
                    break;
                case EVENT_SINGLE_HUMIDITY_DOWN:
                    request.request = "DecreaseHumiditySetPoint";
                    break;
                case EVENT_SINGLE_HUMIDITY_SET:
                    request.request = "SetHumiditySetPoint";
                    if (context != null) {
                        request.requestArguments.put("HumidityPoint", context);
                    }
                    break;
                case EVENT_FAN_AUTO:
                    request.request = "SetFanModeAuto";
                    break;
                case EVENT_FAN_ON:
                    request.request = "SetFanModeOn";
                    break;
                case EVENT_MODE_AUTO:
                    request.request = "SetHVACModeAuto";
                    break;
                case EVENT_MODE_COOL:
                    request.request = "SetHVACModeCool";
                    break;
                case EVENT_MODE_HEAT:
                    request.request = "SetHVACModeHeat";
                    break;
                case EVENT_MODE_OFF:
                    request.request = "SetHVACModeOff";
                    break;
                case EVENT_HUMIDITY_MODE_ON:
                    request.request = "SetHumidityModeOn";
                    break;
                case EVENT_HUMIDITY_MODE_OFF:
                    request.request = "SetHumidityModeOff";
                    break;
                case EVENT_DESIRE_TEMP_SET:
                    request.request = "SetTemperature";
                    if (context != null) {
                        request.requestArguments.put("Temperature", context);
                    }
                    break;
                case EVENT_DESIRE_TEMP_UP:
                    request.request = "IncreaseTemperature";
                    break;
                case EVENT_DESIRE_TEMP_DOWN:
                    request.request = "DecreaseTemperature";
                    break;
                case EVENT_SET_TEMP_UNIT_F:
                    request.request = "SetTemperatureFormatF";
                    break;
                case EVENT_SET_TEMP_UNIT_C:
                    request.request = "SetTemperatureFormatC";
                    break;
                case EVENT_SET_TEMP_AUTO:
                    request.request = "SetTemperatureAuto";
                    // The automatic temperature event uses the same Temperature argument key as
                    // EVENT_DESIRE_TEMP_SET; only the request name tells them apart.
                    if(context != null) {
                        request.requestArguments.put("Temperature", context);
                    }
                    break;
                case EVENT_SET_AWAY_STAT_AWAY:
                    request.request = "SetAwayStateAway";
                    break;
                case EVENT_SET_AWAY_STAT_HOME:
                    request.request = "SetAwayStateHome";
                    break;
                case EVENT_INCREASE_TEMPERATURE_TOLERANCE:
                    request.request = "IncreaseTemperatureTolerance";
                    break;
                case EVENT_DECREASE_TEMPERATURE_TOLERANCE:
                    request.request = "DecreaseTemperatureTolerance";
                    break;
                default:
                    break;
            }

            // When no case assigned a name, request.request keeps the value baseRequest left, and
            // a null name turns the whole result into null, so callers must null-check before
            // sending.
            if (request.request == null) {
                request = null;
            }

            return request;
        }

        /**
         * Normalises a raw value before a suffix is added. Null or empty gives "". Text matching
         * the pattern (optional minus or one space, digits, optional fraction, then any single
         * optional character) is returned unchanged; anything else keeps only digits, minus signs
         * and dots. Examples: "72.5" and "72°" are kept as they are, while "72°F" and "Temp: 72 F"
         * both become "72".
         */
        public static String formatHVACValue(String stringVal) {
            if (stringVal == null || stringVal.length() <= 0)
                return "";
            if (stringVal.matches("(-?| )\\d+(\\.\\d+)?(.?)|(-?| )\\.\\d+(.?)"))
                return stringVal;
            return stringVal.replaceAll("[^0-9-\\.]", "");
        }

        /**
         * Builds display text with a degree sign. A ".0" not followed by another digit is removed
         * and the sign is appended only when missing. Examples: "72.0" becomes "72°", "72.05"
         * becomes "72.05°", "72°" stays "72°". Null or empty input gives just "°", because
         * formatHVACValue returns "" and the sign is still appended.
         */
        public static String addDegreeSuffix(String temp) {
            String result = formatHVACValue(temp);

            if (result.contains(".0")) {
                result = result.replaceAll("\\.0(?!\\d)", "");
            }

            if (!result.endsWith("°")) {
                result += "°";
            }

            return result;
        }

        /**
         * Same steps as addDegreeSuffix with a percent sign: "45.0" becomes "45%", "45%" stays
         * "45%", and null or empty input gives "%".
         */
        public static String addPercentageSuffix(String value) {
            String result = formatHVACValue(value);

            if (result.contains(".0")) {
                result = result.replaceAll("\\.0(?!\\d)", "");
            }

            if (!result.endsWith("%")) {
                result += "%";
            }

            return result;
        }

        /**
         * Returns a new one-element list holding the same name that
         * stateFromType(STATE_CURRENT_TEMP) gives, so callers can subscribe to the current
         * temperature alone.
         */
        public List<String> getCurrentTemperatureState() {
            List<String> states = new ArrayList<>();
            if (!TextUtils.isEmpty(stateName)) {
                states.add(stateName);
            } else {
                states.add(getStateScope() + "ThermostatCurrentTemperature" + getStateSuffix());
            }
            return states;
        }

        /**
         * Converts each name with typeFromState. The LinkedList acts as a queue: pop removes from
         * the head, so the array keeps the iteration order of the given set, which for a HashSet
         * has no defined order. An empty set gives an empty array; the set itself must not be
         * null.
         */
        public int[] getStateTypesFromStates(Set<String> states) {
            LinkedList<Integer> types = new LinkedList<>();
            Iterator<String> it = states.iterator();
            while (it.hasNext()) {
                types.add(typeFromState(it.next()));
            }

            int[] convertedTypes = new int[types.size()];
            for (int i = 0; i < convertedTypes.length; i++) {
                convertedTypes[i] = types.pop();
            }
            return convertedTypes;
        }

        /**
         * Builds the watch list once and caches it. Most names are scope + base name + address
         * suffix, for example "A.B.ThermostatCurrentCoolPoint_1" when the scope is "A.B." and
         * addresses is {"1"}. The two schedule names use a fixed prefix instead, and
         * ControlIsConnected uses the global component scope. getStateSuffix iterates addresses,
         * so addresses must be set before the first call.
         */
        @Override
        public Set<String> getStates() {
            if (states != null) {
                return states;
            }

            String scopePrefix = getStateScope();
            String suffix = getStateSuffix();
            states = new HashSet<>();
            String state;

            state = scopePrefix + STATE_CURRENT_COOL_POINT + suffix;
            states.add(state);

            state = scopePrefix + STATE_CURRENT_HEAT_POINT + suffix;
            states.add(state);

            state = scopePrefix + STATE_CURRENT_SINGLE_SET_POINT + suffix;
            states.add(state);

            // The custom temperature name, when present, replaces the computed one here just as in
            // stateFromType, so the name subscribed to is the one that maps back to
            // STATE_CURRENT_TEMP.
            if (!TextUtils.isEmpty(stateName)) {
                state = stateName;
            } else {
                state = scopePrefix + "ThermostatCurrentTemperature" + suffix;
            }
            states.add(state);

            state = scopePrefix + "ThermostatCurrentRemoteTemperature" + suffix;
            states.add(state);

            state = scopePrefix + STATE_CURRENT_HUMIDITY_POINT + suffix;
            states.add(state);

            state = scopePrefix + STATE_CURRENT_HUMIDIFY_POINT + suffix;
            states.add(state);

            state = scopePrefix + STATE_CURRENT_DEHUMIDIFY_POINT + suffix;
            states.add(state);

            state = scopePrefix + "ThermostatHumidityMode" + suffix;
            states.add(state);

            state = scopePrefix + "IsThermostatHumidityModeOn" + suffix;
            states.add(state);

            state = scopePrefix + "IsThermostatHumidityModeOff" + suffix;
            states.add(state);

            state = scopePrefix + "ThermostatCurrentHumidity" + suffix;
            states.add(state);

            state = scopePrefix + "IsThermostatCurrentFanModeAuto" + suffix;
            states.add(state);

            state = scopePrefix + "IsThermostatCurrentFanModeOn" + suffix;
            states.add(state);

            state = scopePrefix + "ThermostatFanMode" + suffix;
            states.add(state);

            state = scopePrefix + STATE_NAME_THERMOSTAT_FAN_STATUS + suffix;
            states.add(state);

            state = scopePrefix + STATE_NAME_IS_THERMOSTAT_FAN_STOPPED + suffix;
            states.add(state);

            state = scopePrefix + STATE_NAME_IS_THERMOSTAT_FAN_RUNNING + suffix;
            states.add(state);

            state = scopePrefix + STATE_NAME_HVAC_STATE + suffix;
            states.add(state);

            state = scopePrefix + "IsCurrentHVACModeAuto" + suffix;
            states.add(state);

            state = scopePrefix + "IsCurrentHVACModeCool" + suffix;
            states.add(state);

            state = scopePrefix + "IsCurrentHVACModeHeat" + suffix;
            states.add(state);

            state = scopePrefix + "IsCurrentHVACModeEmergencyHeat" + suffix;
            states.add(state);

            state = scopePrefix + "IsCurrentHVACModeOff" + suffix;
            states.add(state);

            state = scopePrefix + "RelativeHumidityMode" + suffix;
            states.add(state);

            state = scopePrefix + "ThermostatMode" + suffix;
            states.add(state);

            state = scopePrefix + STATE_NAME_THERMOSTAT_TEMP_UNIT + suffix;
            states.add(state);

            state = scopePrefix + "IsGRelayEnergized" + suffix;
            states.add(state);

            state = scopePrefix + "IsY1RelayEnergized" + suffix;
            states.add(state);

            state = scopePrefix + "IsW1RelayEnergized" + suffix;
            states.add(state);

            state = scopePrefix + "IsY2RelayEnergized" + suffix;
            states.add(state);

            state = scopePrefix + "IsW2RelayEnergized" + suffix;
            states.add(state);

            state = scopePrefix + "IsW3RelayEnergized" + suffix;
            states.add(state);

            // The assigned schedule is keyed by zone rather than by component scope or address; a
            // null zone is concatenated as the text "null".
            state = "dis.hvacSchedule." + zone + ".AssignedSchedule";
            states.add(state);

            state = "dis.hvacSchedule.ProfileNamesAndDates";
            states.add(state);

            state = scopePrefix + "IsThermostatHolding" + suffix;
            states.add(state);

            state = scopePrefix + "ThermostatHoldUntil" + suffix;
            states.add(state);

            state = scopePrefix + "ThermostatCurrentSchedule" + suffix;
            states.add(state);

            state = scopePrefix + STATE_NAME_THERMOSTAT_IS_SAVING_ENERGY + suffix;
            states.add(state);

            state = scopePrefix + STATE_NAME_IS_EMERGENCY_HEATING + suffix;
            states.add(state);

            state = scopePrefix + STATE_NAME_THERMOSTAT_AWAY_STATE + suffix;
            states.add(state);

            state = scopePrefix + STATE_NAME_THERMOSTAT_TEMPERATURE_TOLERANCE + suffix;
            states.add(state);

            // getGlobalComponentScope returns null without a service, in which case the
            // concatenation yields "nullControlIsConnected".
            state = getGlobalComponentScope() + "ControlIsConnected";
            states.add(state);

            return states;
        }

        /**
         * Inverse of typeFromState for this class. Scoped names get the address suffix, the
         * schedule list name is fixed, and the assigned schedule is keyed by zone. Codes not
         * handled here fall to Entity.stateFromType, which returns "Unknown" for STATE_UNKNOWN and
         * null for any other code.
         */
        @Override
        public String stateFromType(int type) {
            String scopePrefix = getStateScope();
            String suffix = getStateSuffix();

            switch (type) {
                case STATE_COOL_POINT:
                    return scopePrefix + "ThermostatCurrentCoolPoint" + suffix;
                case STATE_HEAT_POINT:
                    return scopePrefix + "ThermostatCurrentHeatPoint" + suffix;
                case STATE_CURRENT_TEMP:
                    if (!TextUtils.isEmpty(stateName)) {
                        return stateName;
                    } else {
                        return scopePrefix + "ThermostatCurrentTemperature" + suffix;
                    }
                case STATE_REMOTE_TEMP:
                    return scopePrefix + "ThermostatCurrentRemoteTemperature" + suffix;
                case STATE_HUMIDITY_POINT:
                    return scopePrefix + "ThermostatCurrentHumiditySetPoint" + suffix;
                case STATE_HUMIDIFY_POINT:
                    return scopePrefix + "ThermostatCurrentHumidifyPoint" + suffix;
                case STATE_DEHUMIDIFY_POINT:
                    return scopePrefix + "ThermostatCurrentDehumidifyPoint" + suffix;
                case STATE_CURRENT_HUMIDITY:
                    return scopePrefix + "ThermostatCurrentHumidity" + suffix;
                case STATE_FANMODE_AUTO:
                    return scopePrefix + "IsThermostatCurrentFanModeAuto" + suffix;
                case STATE_FANMODE_ON:
                    return scopePrefix + "IsThermostatCurrentFanModeOn" + suffix;
                case STATE_THERMOSTAT_FAN_STATUS:
                    return scopePrefix + "ThermostatFanStatus" + suffix;
                case STATE_IS_THERMOSTAT_FAN_STOPPED:
                    return scopePrefix + STATE_NAME_IS_THERMOSTAT_FAN_STOPPED + suffix;
                case STATE_IS_THERMOSTAT_FAN_RUNNING:
                    return scopePrefix + STATE_NAME_IS_THERMOSTAT_FAN_RUNNING + suffix;
                case STATE_HVAC_STATE:
                    return scopePrefix + STATE_NAME_HVAC_STATE + suffix;

                case STATE_MODE_AUTO:
                    return scopePrefix + "IsCurrentHVACModeAuto" + suffix;
                case STATE_MODE_COOL:
                    return scopePrefix + "IsCurrentHVACModeCool" + suffix;
                case STATE_MODE_HEAT:
                    return scopePrefix + "IsCurrentHVACModeHeat" + suffix;
                case STATE_IS_EMERGENCY_HEATING:
                    return scopePrefix + STATE_NAME_IS_EMERGENCY_HEATING + suffix;
                case STATE_MODE_OFF:
                    return scopePrefix + "IsCurrentHVACModeOff" + suffix;

                case STATE_MODE_HUMIDITY:
                    return scopePrefix + "RelativeHumidityMode" + suffix;
                case STATE_FAN_ON:
                    return scopePrefix + "IsGRelayEnergized" + suffix;
                case STATE_STAGE_1_HEATING:
                    return scopePrefix + "IsW1RelayEnergized" + suffix;
                case STATE_STAGE_1_COOLING:
                    return scopePrefix + "IsY1RelayEnergized" + suffix;
                case STATE_STAGE_2_HEATING:
                    return scopePrefix + "IsW2RelayEnergized" + suffix;
                case STATE_STAGE_2_COOLING:
                    return scopePrefix + "IsY2RelayEnergized" + suffix;
                case STATE_STAGE_3_HEATING:
                    return scopePrefix + "IsW3RelayEnergized" + suffix;
                case STATE_CURRENT_SCHEDULE:
                    return scopePrefix + "ThermostatCurrentSchedule" + suffix;
                case STATE_SCHEDULE_LIST:
                    return "dis.hvacSchedule.ProfileNamesAndDates";
                case STATE_CURRENT_POINT:
                    return scopePrefix + "ThermostatCurrentSetPoint" + suffix;
                case STATE_THERMOSTAT_MODE:
                    return scopePrefix + "ThermostatMode" + suffix;
                case STATE_THERMOSTAT_FANMODE:
                    return scopePrefix + "ThermostatFanMode" + suffix;
                case STATE_THERMOSTAT_IS_HOLDING:
                    return scopePrefix + "IsThermostatHolding" + suffix;
                case STATE_THERMOSTAT_HOLDUNTIL:
                    return scopePrefix + "ThermostatHoldUntil" + suffix;
                case STATE_ASSIGNED_SCHEDULE:
                    return "dis.hvacSchedule." + zone + ".AssignedSchedule";
                case STATE_THERMOSTAT_IS_SAVING_ENERGY:
                    return scopePrefix + STATE_NAME_THERMOSTAT_IS_SAVING_ENERGY + suffix;
                case STATE_THERMOSTAT_TEMP_UNIT:
                    return scopePrefix + STATE_NAME_THERMOSTAT_TEMP_UNIT + suffix;
                case STATE_THERMOSTAT_AWAY_STATE:
                    return scopePrefix + STATE_NAME_THERMOSTAT_AWAY_STATE + suffix;
                case STATE_THERMOSTAT_HUMIDITY_MODE:
                    return scopePrefix + STATE_NAME_THERMOSTAT_HUMIDITY_MODE + suffix;
                case STATE_IS_THERMOSTAT_HUMIDITY_MODE_ON:
                    return scopePrefix + STATE_NAME_IS_THERMOSTAT_HUMIDITY_MODE_ON + suffix;
                case STATE_IS_THERMOSTAT_HUMIDITY_MODE_OFF:
                    return scopePrefix + STATE_NAME_IS_THERMOSTAT_HUMIDITY_MODE_OFF + suffix;
                case STATE_THERMOSTAT_TEMPERATURE_TOLERANCE:
                    return scopePrefix + STATE_NAME_THERMOSTAT_TEMPERATURE_TOLERANCE + suffix;

                case STATE_ID_CONTROLS_CONNECTED:
                    return getGlobalComponentScope() + STATE_NAME_CONTROL_IS_CONNECTED;

                default:
                    return super.stateFromType(type);
            }
        }

        /**
         * nameFromState keeps the last dot-separated segment up to its first underscore, so
         * "A.B.ThermostatCurrentHeatPoint_1" is checked as "ThermostatCurrentHeatPoint" and
         * returns STATE_HEAT_POINT. Scope and suffix are ignored, so the same base name from
         * another component or address maps to the same code. An empty name, or one matching
         * nothing, falls to the base method, which returns STATE_UNKNOWN.
         */
        @Override
        public int typeFromState(String state) {
            String name = nameFromState(state);
            if (name.length() <= 0) {
                return super.typeFromState(state);
            }

            if (name.equals("ThermostatCurrentCoolPoint")) {
                return STATE_COOL_POINT;
            }
            if (name.equals("ThermostatCurrentHeatPoint")) {
                return STATE_HEAT_POINT;
            }
            if (name.equals("ThermostatCurrentSetPoint")) {
                return STATE_CURRENT_POINT;
            }
            // Compares the whole state with the custom temperature name. It sits after the three
            // set-point checks, so a custom name whose base part is one of those set-point names
            // maps to the set-point code instead of STATE_CURRENT_TEMP.
            if (TextUtils.equals(stateName, state)) {
                return STATE_CURRENT_TEMP;
            }
            if (name.equals("ThermostatCurrentTemperature")) {
                return STATE_CURRENT_TEMP;
            }
            if (name.equals("ThermostatCurrentRemoteTemperature")) {
                return STATE_REMOTE_TEMP;
            }
            if (name.equals("ThermostatCurrentHumiditySetPoint")) {
                return STATE_HUMIDITY_POINT;
            }
            if (name.equals("ThermostatCurrentHumidifyPoint")) {
                return STATE_HUMIDIFY_POINT;
            }
            if (name.equals("ThermostatCurrentDehumidifyPoint")) {
                return STATE_DEHUMIDIFY_POINT;
            }
            if (name.equals("ThermostatCurrentHumidity")) {
                return STATE_CURRENT_HUMIDITY;
            }
            if (name.equals("IsThermostatCurrentFanModeAuto")) {
                return STATE_FANMODE_AUTO;
            }
            if (name.equals("IsThermostatCurrentFanModeOn")) {
                return STATE_FANMODE_ON;
            }
            if (name.equals("IsCurrentHVACModeAuto")) {
                return STATE_MODE_AUTO;
            }
            if (name.equals("IsCurrentHVACModeCool")) {
                return STATE_MODE_COOL;
            }
            if (name.equals("IsCurrentHVACModeHeat")) {
                return STATE_MODE_HEAT;
            }
            if (name.equals(STATE_NAME_IS_EMERGENCY_HEATING)) {
                return STATE_IS_EMERGENCY_HEATING;
            }
            if (name.equals("IsCurrentHVACModeOff")) {
                return STATE_MODE_OFF;
            }
            if (name.equals("RelativeHumidityMode")) {
                return STATE_MODE_HUMIDITY;
            }
            if (name.equals("IsGRelayEnergized")) {
                return STATE_FAN_ON;
            }
            if (name.equals("IsY1RelayEnergized")) {
                return STATE_STAGE_1_COOLING;
            }
            if (name.equals("IsW1RelayEnergized")) {
                return STATE_STAGE_1_HEATING;
            }
            if (name.equals("IsY2RelayEnergized")) {
                return STATE_STAGE_2_COOLING;
            }
            if (name.equals("IsW2RelayEnergized")) {
                return STATE_STAGE_2_HEATING;
            }
            if (name.equals("IsW3RelayEnergized")) {
                return STATE_STAGE_3_HEATING;
            }
            // Matches the last segment of "dis.hvacSchedule.<zone>.AssignedSchedule" for any zone,
            // since the zone sits in an earlier segment that nameFromState drops.
            if (name.equals("AssignedSchedule")) {
                return STATE_ASSIGNED_SCHEDULE;
            }
            if (name.equals("ThermostatCurrentSchedule")) {
                return STATE_CURRENT_SCHEDULE;
            }
            if (name.equals("ProfileNamesAndDates")) {
                return STATE_SCHEDULE_LIST;
            }
            if (name.equals("ThermostatMode")) {
                return STATE_THERMOSTAT_MODE;
            }
            if (name.equals("ThermostatFanMode")) {
                return STATE_THERMOSTAT_FANMODE;
            }
            if (name.equals("IsThermostatHolding")) {
                return STATE_THERMOSTAT_IS_HOLDING;
            }
            if (name.equals("ThermostatHoldUntil")) {
                return STATE_THERMOSTAT_HOLDUNTIL;
            }
            if (name.equals(STATE_NAME_THERMOSTAT_IS_SAVING_ENERGY)) {
                return STATE_THERMOSTAT_IS_SAVING_ENERGY;
            }
            if (name.equals(STATE_NAME_THERMOSTAT_TEMP_UNIT)) {
                return STATE_THERMOSTAT_TEMP_UNIT;
            }
            if (name.equals(STATE_NAME_THERMOSTAT_AWAY_STATE)) {
                return STATE_THERMOSTAT_AWAY_STATE;
            }
            if (name.equals(STATE_NAME_IS_EMERGENCY_HEATING)) {
                return STATE_IS_EMERGENCY_HEATING;
            }
            if (name.equals(STATE_NAME_THERMOSTAT_HUMIDITY_MODE)) {
                return STATE_THERMOSTAT_HUMIDITY_MODE;
            }
            if (name.equals(STATE_NAME_IS_THERMOSTAT_HUMIDITY_MODE_ON)) {
                return STATE_IS_THERMOSTAT_HUMIDITY_MODE_ON;
            }
            if (name.equals(STATE_NAME_IS_THERMOSTAT_HUMIDITY_MODE_OFF)) {
                return STATE_IS_THERMOSTAT_HUMIDITY_MODE_OFF;
            }
            if (name.equals(STATE_NAME_THERMOSTAT_FAN_STATUS)) {
                return STATE_THERMOSTAT_FAN_STATUS;
            }
            if (name.equals(STATE_NAME_IS_THERMOSTAT_FAN_STOPPED)) {
                return STATE_IS_THERMOSTAT_FAN_STOPPED;
            }
            if (name.equals(STATE_NAME_IS_THERMOSTAT_FAN_RUNNING)) {
                return STATE_IS_THERMOSTAT_FAN_RUNNING;
            }
            if (name.equals(STATE_NAME_HVAC_STATE)) {
                return STATE_HVAC_STATE;
            }
            if (name.equals(STATE_NAME_THERMOSTAT_TEMPERATURE_TOLERANCE)) {
                return STATE_THERMOSTAT_TEMPERATURE_TOLERANCE;
            }
            if (name.equals(STATE_NAME_CONTROL_IS_CONNECTED)) {
                return STATE_ID_CONTROLS_CONNECTED;
            }

            return super.typeFromState(state);
        }

        /**
         * Scans every request the service offers and returns true on the first one named
         * IncreaseTemperatureTolerance or DecreaseTemperatureTolerance; false when none matches.
         * The service must be non-null, and every request it lists must have a non-null name.
         */
        public boolean hasTemperatureTolerance() {
            for (ServiceRequest request : service.getAllRequests()) {
                for (String reqTemp : new String[]{increaseTemperatureTolerance, decreaseTemperatureTolerance})
                    if (request.request.equals(reqTemp)) {
                        return true;
                    }
            }
            return false;
        }

        /**
         * Celsius keeps one fraction digit and Fahrenheit none, and RoundingMode.DOWN truncates
         * toward zero instead of rounding. Examples: 72.9 gives "72" in Fahrenheit, 22.56 gives
         * "22.5" in Celsius, and -3.7 gives "-3" in Fahrenheit. NumberFormat.getInstance uses the
         * default locale, so the decimal and grouping separators follow the device setting.
         */
        public String formatTemperature(Number temp) {
            int maxdigit = isCelsius ? 1 : 0;
            NumberFormat tempFormat = NumberFormat.getInstance();
            tempFormat.setRoundingMode(RoundingMode.DOWN);
            tempFormat.setMaximumFractionDigits(maxdigit);
            return tempFormat.format(temp);
        }

        /**
         * Writes after the base fields in the exact order the Parcel constructor reads; booleans
         * are stored as ints 1 or 0. Any new field must be added at the same position in both
         * methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(tempSPCount);
            dest.writeInt(humiditySPCount);

            dest.writeInt(tempMaxRange);
            dest.writeInt(tempMinRange);
            dest.writeInt(tempBuffer);

            dest.writeInt(hasHeat ? 1 : 0);
            dest.writeInt(hasCool ? 1 : 0);
            dest.writeInt(hasAuto ? 1 : 0);
            dest.writeInt(hasHumidify ? 1 : 0);
            dest.writeInt(hasDehumidify ? 1 : 0);

            dest.writeInt(supportHistory ? 1 : 0);
            dest.writeInt(isCelsius ? 1 : 0);
            dest.writeInt(supportAwayStatus ? 1 : 0);

            dest.writeString(authentication);
            dest.writeString(stateName);
        }

        /**
         * Orders by toString, which is the label or, when the label is null, the default Object
         * text. The comparison is case-sensitive, so "Zone" sorts before "attic". A null argument
         * throws.
         */
        @Override
        public int compareTo(HVACEntity hvacEntity) {
            return toString().compareTo(hvacEntity.toString());
        }
    }

    /**
     * Pool and spa entity. Request names are held in per-instance string fields, and setpoint
     * events attach the context as an argument. States use the scope prefix with no address
     * suffix, plus one IsAuxiliary<number>On state for each auxiliary present when getStates first
     * runs.
     */
    public static class PoolSpaEntity extends Entity {
        public static final int EVENT_DECREMENT_POOLHEATERSECONDARYSETPOINT = 11;
        public static final int EVENT_DECREMENT_POOL_HEATER_SETPOINT = 5;
        public static final int EVENT_DECREMENT_SPAHEATERSETPOINT = 20;
        public static final int EVENT_DISABLE_POOL_HEATER = 2;
        public static final int EVENT_DISABLE_SECONDARY_POOL_HEATER = 7;
        public static final int EVENT_DISABLE_SOLARHEATER = 13;
        public static final int EVENT_DISABLE_SPAHEATER = 16;
        public static final int EVENT_ENABLE_POOL_HEATER = 1;
        public static final int EVENT_ENABLE_SECONDARY_POOL_HEATER = 8;
        public static final int EVENT_ENABLE_SOLARHEATER = 14;
        public static final int EVENT_ENABLE_SPAHEATER = 17;
        public static final int EVENT_INCREMENT_POOLHEATERSECONDARYSETPOINT = 10;
        public static final int EVENT_INCREMENT_POOL_HEATER_SET_POINT = 4;
        public static final int EVENT_INCREMENT_SPAHEATERSETPOINT = 19;
        public static final int EVENT_SET_CLEANING_SYSTEMOFF = 35;
        public static final int EVENT_SET_CLEANING_SYSTEMON = 34;
        public static final int EVENT_SET_POOLHEATERSECONDARYSETPOINT = 12;
        public static final int EVENT_SET_POOL_HEATER_SETPOINT = 6;
        public static final int EVENT_SET_PUMP_MODE_OFF = 23;
        public static final int EVENT_SET_PUMP_MODE_ON = 22;
        public static final int EVENT_SET_PUMP_SPEED_HIGH = 25;
        public static final int EVENT_SET_PUMP_SPEED_LOW = 26;
        public static final int EVENT_SET_SPA_HEATER_SETPOINT = 21;
        public static final int EVENT_SET_SPA_MODE_OFF = 32;
        public static final int EVENT_SET_SPA_MODE_ON = 31;
        public static final int EVENT_SET_WATERFALL_MODEOFF = 29;
        public static final int EVENT_SET_WATERFALL_MODEON = 28;
        public static final int EVENT_TOGGLE_CLEANING_SYSTEM = 36;
        public static final int EVENT_TOGGLE_POOL_HEATER = 3;
        public static final int EVENT_TOGGLE_PUMP_MODE = 24;
        public static final int EVENT_TOGGLE_PUMP_SPEED = 27;
        public static final int EVENT_TOGGLE_SECONDARY_POOL_HEATER = 9;
        public static final int EVENT_TOGGLE_SOLARHEATER = 15;
        public static final int EVENT_TOGGLE_SPAHEATER = 18;
        public static final int EVENT_TOGGLE_SPA_MODE = 33;
        public static final int EVENT_TOGGLE_WATERFALL_MODE = 30;
        public static final int STATE_AIR_TEMPERATURE = 37;
        public static final int STATE_AUXILIARY_MODE_OFF = 38;
        public static final int STATE_AUXILIARY_MODE_ON = 39;
        public static final int STATE_CLEANING_SYSTEM_MODE = 40;
        public static final int STATE_IS_CLEANING_SYSTEM_MODE_ON = 41;
        public static final int STATE_IS_POOL_HEATER_ON = 42;
        public static final int STATE_IS_PUMP_MODE_ON = 43;
        public static final int STATE_IS_SECONDARY_POOL_HEATER_ON = 44;
        public static final int STATE_IS_SOLAR_HEATER_ON = 45;
        public static final int STATE_IS_SPA_HEATER_ON = 46;
        public static final int STATE_IS_SPA_MODEON = 47;
        public static final int STATE_IS_WATERFALL_MODE_ON = 48;
        public static final int STATE_OP_MODE = 49;
        public static final int STATE_POOL_HEATERMODE = 50;
        public static final int STATE_POOL_HEATERSETPOINT = 52;
        public static final int STATE_POOL_HEATER_SECONDARY_SETPOINT = 51;
        public static final int STATE_POOL_TEMPERATURE = 53;
        public static final int STATE_PUMP_MODE = 54;
        public static final int STATE_PUMP_SPEED = 55;
        public static final int STATE_SECONDARY_POOL_HEATER_MODE = 56;
        public static final int STATE_SOLAR_HEATER_MODE = 57;
        public static final int STATE_SOLAR_HEATER_TEMPERATURE = 58;
        public static final int STATE_SPA_HEATERMODE = 59;
        public static final int STATE_SPA_HEATERSETPOINT = 60;
        public static final int STATE_SPA_MODE = 61;
        public static final int STATE_SPA_TEMPERATURE = 62;
        public static final int STATE_TEMPERATURE_UNITS = 63;
        public static final int STATE_WATERFALL_MODE = 64;
        public static final int TYPE_AUX = 1;
        public static final int TYPE_DIMMER = 3;
        public static final int TYPE_HAYWARD_CL = 8;
        public static final int TYPE_JANDY_COLORS = 4;
        public static final int TYPE_JANDY_LED = 5;
        public static final int TYPE_ONE_TOUCH = 2;
        public static final int TYPE_PENTAIR_INTELLI_BRITE = 7;
        public static final int TYPE_PENTAIR_SAM = 6;
        /**
         * Request names are instance fields rather than constants, so requestForEvent sends
         * whatever each entity currently holds. They are not written to the parcel, so an
         * unparcelled entity always has these initial values.
         */
        String disablePoolHeater = "DisablePoolHeater";
        String disableSecondaryPoolHeater = "DisableSecondaryPoolHeater";
        String disableSolarHeater = "DisableSolarHeater";
        String disableSpaHeater = "DisableSpaHeater";
        String enablePoolHeater = "EnablePoolHeater";
        String enableSecondaryPoolHeater = "EnableSecondaryPoolHeater";
        String enableSolarHeater = "EnableSolarHeater";
        String enableSpaHeater = "EnableSpaHeater";
        String incrementPoolHeaterSecondarySetpoint = "IncrementPoolHeaterSecondarySetpoint";
        String incrementPoolHeaterSetpoint = "IncrementPoolHeaterSetpoint";
        String incrementSpaHeaterSetpoint = "IncrementSpaHeaterSetpoint";
        String decrementPoolHeaterSecondarySetpoint = "DecrementPoolHeaterSecondarySetpoint";
        String decrementPoolHeaterSetpoint = "DecrementPoolHeaterSetpoint";
        String decrementSpaHeaterSetpoint = "DecrementSpaHeaterSetpoint";
        String setPoolHeaterSecondarySetpoint = "SetPoolHeaterSecondarySetpoint";
        String setPoolHeaterSetpoint = "SetPoolHeaterSetpoint";
        String setSpaHeaterSetpoint = "SetSpaHeaterSetpoint";
        String setCleaningSystemOn = "SetCleaningSystemOn";
        String setCleaningSystemOff = "SetCleaningSystemOff";
        String setPumpModeOff = "SetPumpModeOff";
        String setPumpModeOn = "SetPumpModeOn";
        String setPumpSpeedHigh = "SetPumpSpeedHigh";
        String setPumpSpeedLow = "SetPumpSpeedLow";
        String setSpaModeOff = "SetSpaModeOff";
        String setSpaModeOn = "SetSpaModeOn";
        String setWaterfallModeOff = "SetWaterfallModeOff";
        String setWaterfallModeOn = "SetWaterfallModeOn";
        String toggleCleaningSystem = "ToggleCleaningSystem";
        String togglePoolHeater = "TogglePoolHeater";
        String togglePumpMode = "TogglePumpMode";
        String togglePumpSpeed = "TogglePumpSpeed";
        String toggleSecondaryPoolHeater = "ToggleSecondaryPoolHeater";
        String toggleSolarHeater = "ToggleSolarHeater";
        String toggleSpaHeater = "ToggleSpaHeater";
        String toggleSpaMode = "ToggleSpaMode";
        String toggleWaterfallMode = "ToggleWaterfallMode";

        /**
         * Auxiliary outputs. Null for entities built with the non-parcel constructors until a
         * caller assigns a list; the Parcel constructor always creates one. getStates skips the
         * auxiliary names when it is null.
         */
        public List<PoolSpaEntity.AuxiliaryEntity> auxiliaries;
        public static final Creator<PoolSpaEntity> CREATOR = new Creator<PoolSpaEntity>() {
            @Override
            public PoolSpaEntity createFromParcel(Parcel in) {
                return new PoolSpaEntity(in);
            }

            @Override
            public PoolSpaEntity[] newArray(int size) {
                return new PoolSpaEntity[size];
            }
        };
        /**
         * Cache for getStates; null means it has not been built.
         */
        Set<String> states;

        public PoolSpaEntity() {
            states = null;
        }

        /**
         * Assigns the fields directly rather than calling Entity(room, zone, service). The
         * implicit Entity() has already run init(null, null, null), so type stays TYPE_UNKNOWN and
         * isSceneable is true, as with the chained form.
         */
        public PoolSpaEntity( String room, String zone, Service service ) {
            this.room = room;
            this.zone = zone;
            this.service = service;
            this.states = null;
        }

        /**
         * Reads the base fields, then fills a new list with the auxiliaries in the order
         * writeToParcel wrote them.
         */
        protected PoolSpaEntity( Parcel in ) {
            super(in);
            auxiliaries = new ArrayList<>();
            this.states = null;
            in.readTypedList(auxiliaries, AuxiliaryEntity.CREATOR);
        }

        /**
         * Static and separate from typeFromString, which this class does not override, so calling
         * typeFromString on a pool entity still returns TYPE_UNKNOWN. Matches eight exact,
         * case-sensitive labels and returns -1 for any other string; a null string throws.
         */
        public static int entityTypeFromString( String str ) {
            if( str.equals("Auxiliary") ) {
                return TYPE_AUX;
            }
            else if( str.equals("OneTouch") ) {
                return TYPE_ONE_TOUCH;
            }
            else if( str.equals("Dimmer") ) {
                return TYPE_DIMMER;
            }
            else if( str.equals("Jandy Colors") ) {
                return TYPE_JANDY_COLORS;
            }
            else if( str.equals("Jandy - LED") ) {
                return TYPE_JANDY_LED;
            }
            else if( str.equals("Pentair - SAm") ) {
                return TYPE_PENTAIR_SAM;
            }
            else if( str.equals("Pentair IntelliBrite") ) {
                return TYPE_PENTAIR_INTELLI_BRITE;
            }
            else if( str.equals("Hayward - CL") ) {
                return TYPE_HAYWARD_CL;
            }

            return -1;
        }

        /**
         * Maps each event to its request name; the three setpoint events also add the context
         * under a setpoint key when it is non-null. There is no default case and no null check
         * afterwards, so an unmatched event returns the base request with whatever name
         * baseRequest left instead of null.
         */
        @Override
        public ServiceRequest requestForEvent( int event, Object context ) {
            ServiceRequest request = baseRequest();

            switch( event ) {
                case EVENT_ENABLE_POOL_HEATER:
                    request.request = enablePoolHeater;
                    break;
                case EVENT_DISABLE_POOL_HEATER:
                    request.request = disablePoolHeater;
                    break;
                case EVENT_TOGGLE_POOL_HEATER:
                    request.request = togglePoolHeater;
                    break;
                case EVENT_INCREMENT_POOL_HEATER_SET_POINT:
                    request.request = incrementPoolHeaterSetpoint;
                    break;
                case EVENT_DECREMENT_POOL_HEATER_SETPOINT:
                    request.request = decrementPoolHeaterSetpoint;
                    break;
                case EVENT_SET_POOL_HEATER_SETPOINT:
                    request.request = setPoolHeaterSetpoint;
                    if( context != null ) {
                        request.requestArguments.put("PoolHeaterSetpoint", context);
                    }
                    break;
                case EVENT_DISABLE_SECONDARY_POOL_HEATER:
                    request.request = disableSecondaryPoolHeater;
                    break;
                case EVENT_ENABLE_SECONDARY_POOL_HEATER:
                    request.request = enableSecondaryPoolHeater;
                    break;
                case EVENT_TOGGLE_SECONDARY_POOL_HEATER:
                    request.request = toggleSecondaryPoolHeater;
                    break;
                case EVENT_INCREMENT_POOLHEATERSECONDARYSETPOINT:
                    request.request = incrementPoolHeaterSecondarySetpoint;
                    break;
                case EVENT_DECREMENT_POOLHEATERSECONDARYSETPOINT:
                    request.request = decrementPoolHeaterSecondarySetpoint;
                    break;
                case EVENT_SET_POOLHEATERSECONDARYSETPOINT:
                    request.request = setPoolHeaterSecondarySetpoint;
                    if( context != null ) {
                        request.requestArguments.put("PoolHeaterSecondarySetpoint", context);
                    }
                    break;
                case EVENT_DISABLE_SOLARHEATER:
                    request.request = disableSolarHeater;
                    break;
                case EVENT_ENABLE_SOLARHEATER:
                    request.request = enableSolarHeater;
                    break;
                case EVENT_TOGGLE_SOLARHEATER:
                    request.request = toggleSolarHeater;
                    break;
                case EVENT_DISABLE_SPAHEATER:
                    request.request = disableSpaHeater;
                    break;
                case EVENT_ENABLE_SPAHEATER:
                    request.request = enableSpaHeater;
                    break;
                case EVENT_TOGGLE_SPAHEATER:
                    request.request = toggleSpaHeater;
                    break;
                case EVENT_INCREMENT_SPAHEATERSETPOINT:
                    request.request = incrementSpaHeaterSetpoint;
                    break;
                case EVENT_DECREMENT_SPAHEATERSETPOINT:
                    request.request = decrementSpaHeaterSetpoint;
                    break;
                case EVENT_SET_SPA_HEATER_SETPOINT:
                    request.request = setSpaHeaterSetpoint;
                    if( context != null ) {
                        request.requestArguments.put("SpaHeaterSetpoint", context);
                    }
                    break;
                case EVENT_SET_PUMP_MODE_ON:
                    request.request = setPumpModeOn;
                    break;
                case EVENT_SET_PUMP_MODE_OFF:
                    request.request = setPumpModeOff;
                    break;
                case EVENT_TOGGLE_PUMP_MODE:
                    request.request = togglePumpMode;
                    break;
                case EVENT_SET_PUMP_SPEED_HIGH:
                    request.request = setPumpSpeedHigh;
                    break;
                case EVENT_SET_PUMP_SPEED_LOW:
                    request.request = setPumpSpeedLow;
                    break;
                case EVENT_TOGGLE_PUMP_SPEED:
                    request.request = togglePumpSpeed;
                    break;
                case EVENT_SET_WATERFALL_MODEON:
                    request.request = setWaterfallModeOn;
                    break;
                case EVENT_SET_WATERFALL_MODEOFF:
                    request.request = setWaterfallModeOff;
                    break;
                case EVENT_TOGGLE_WATERFALL_MODE:
                    request.request = toggleWaterfallMode;
                    break;
                case EVENT_SET_SPA_MODE_ON:
                    request.request = setSpaModeOn;
                    break;
                case EVENT_SET_SPA_MODE_OFF:
                    request.request = setSpaModeOff;
                    break;
                case EVENT_TOGGLE_SPA_MODE:
                    request.request = toggleSpaMode;
                    break;
                case EVENT_SET_CLEANING_SYSTEMON:
                    request.request = setCleaningSystemOn;
                    break;
                case EVENT_SET_CLEANING_SYSTEMOFF:
                    request.request = setCleaningSystemOff;
                    break;
                case EVENT_TOGGLE_CLEANING_SYSTEM:
                    request.request = toggleCleaningSystem;
                    break;
            }

            return request;
        }

        /**
         * The scope is fetched before the cache check but only used when building. Names carry the
         * scope prefix and no address suffix. Each auxiliary adds "IsAuxiliary" + number + "On";
         * for example auxiliary number 3 with scope "A.B." gives "A.B.IsAuxiliary3On". Auxiliaries
         * added after the first call are not in the cached set.
         */
        @Override
        public Set<String> getStates() {
            String scopePrefix = getStateScope();
            if( states != null ) {
                return states;
            }

            states = new HashSet<>();

            String state = scopePrefix + "CurrentPoolHeaterMode";
            states.add(state);

            state = scopePrefix + "CurrentPoolHeaterSetpoint";
            states.add(state);

            state = scopePrefix + "CurrentPoolTemperature";
            states.add(state);

            state = scopePrefix + "IsPoolHeaterOn";
            states.add(state);

            state = scopePrefix + "CurrentSecondaryPoolHeaterMode";
            states.add(state);

            state = scopePrefix + "CurrentPoolHeaterSecondarySetpoint";
            states.add(state);

            state = scopePrefix + "IsSecondaryPoolHeaterMode";
            states.add(state);

            state = scopePrefix + "CurrentSolarHeaterMode";
            states.add(state);

            state = scopePrefix + "CurrentSolarHeaterTemperature";
            states.add(state);

            state = scopePrefix + "IsSolarHeaterOn";
            states.add(state);

            state = scopePrefix + "CurrentSpaHeaterMode";
            states.add(state);

            state = scopePrefix + "CurrentSpaHeaterSetpoint";
            states.add(state);

            state = scopePrefix + "CurrentSpaTemperature";
            states.add(state);

            state = scopePrefix + "IsSpaHeaterOn";
            states.add(state);

            state = scopePrefix + "CurrentAirTemperature";
            states.add(state);

            state = scopePrefix + "CurrentTemperatureUnits";
            states.add(state);

            state = scopePrefix + "CurrentPumpMode";
            states.add(state);

            state = scopePrefix + "CurrentPumpSpeed";
            states.add(state);

            state = scopePrefix + "IsPumpModeOn";
            states.add(state);

            state = scopePrefix + "CurrentSpaMode";
            states.add(state);

            state = scopePrefix + "IsSpaModeOn";
            states.add(state);

            state = scopePrefix + "CurrentWaterfallMode";
            states.add(state);

            state = scopePrefix + "IsWaterfallModeOn";
            states.add(state);

            state = scopePrefix + "CurrentCleaningSystemMode";
            states.add(state);

            state = scopePrefix + "IsCleaningSystemModeOn";
            states.add(state);

            state = scopePrefix + "CurrentOpmode";
            states.add(state);

            if( auxiliaries != null ) {
                for( AuxiliaryEntity aux : auxiliaries  ) {
                    state = scopePrefix + "IsAuxiliary" + aux.number + "On";
                    states.add(state);
                }
            }

            return states;
        }

        /**
         * Matches on the base name only. Auxiliary names such as IsAuxiliary3On match no branch
         * and fall through to the base method, which returns STATE_UNKNOWN.
         */
        @Override
        public int typeFromState(String state) {
            String name = nameFromState(state);
            if( name.length() <= 0 ) {
                return super.typeFromState(state);
            }

            if( name.equals("CurrentPoolHeaterMode") ) {
                return STATE_POOL_HEATERMODE;
            }
            else if( name.equals("CurrentPoolHeaterSetpoint") ) {
                return STATE_POOL_HEATERSETPOINT;
            }
            else if( name.equals("CurrentPoolTemperature") ) {
                return STATE_POOL_TEMPERATURE;
            }
            else if( name.equals("IsPoolHeaterOn") ) {
                return STATE_IS_POOL_HEATER_ON;
            }
            else if( name.equals("CurrentSecondaryPoolHeaterMode") ) {
                return STATE_SECONDARY_POOL_HEATER_MODE;
            }
            else if( name.equals("CurrentPoolHeaterSecondarySetpoint") ) {
                return STATE_POOL_HEATER_SECONDARY_SETPOINT;
            }
            else if( name.equals("IsSecondaryPoolHeaterMode") ) {
                return STATE_IS_SECONDARY_POOL_HEATER_ON;
            }
            else if( name.equals("CurrentSolarHeaterMode") ) {
                return STATE_SOLAR_HEATER_MODE;
            }
            else if( name.equals("CurrentSolarHeaterTemperature") ) {
                return STATE_SOLAR_HEATER_TEMPERATURE;
            }
            else if( name.equals("IsSolarHeaterOn") ) {
                return STATE_IS_SOLAR_HEATER_ON;
            }
            else if( name.equals("CurrentSpaHeaterMode") ) {
                return STATE_SPA_HEATERMODE;
            }
            else if( name.equals("CurrentSpaHeaterSetpoint") ) {
                return STATE_SPA_HEATERSETPOINT;
            }
            else if( name.equals("CurrentSpaTemperature") ) {
                return STATE_SPA_TEMPERATURE;
            }
            else if( name.equals("IsSpaHeaterOn") ) {
                return STATE_IS_SPA_HEATER_ON;
            }
            else if( name.equals("CurrentAirTemperature") ) {
                return STATE_AIR_TEMPERATURE;
            }
            else if( name.equals("CurrentTemperatureUnits") ) {
                return STATE_TEMPERATURE_UNITS;
            }
            else if( name.equals("CurrentPumpMode") ) {
                return STATE_PUMP_MODE;
            }
            else if( name.equals("CurrentPumpSpeed") ) {
                return STATE_PUMP_SPEED;
            }
            else if( name.equals("IsPumpModeOn") ) {
                return STATE_IS_PUMP_MODE_ON;
            }
            else if( name.equals("CurrentSpaMode") ) {
                return STATE_SPA_MODE;
            }
            else if( name.equals("IsSpaModeOn") ) {
                return STATE_IS_SPA_MODEON;
            }
            else if( name.equals("CurrentWaterfallMode") ) {
                return STATE_WATERFALL_MODE;
            }
            else if( name.equals("IsWaterfallModeOn") ) {
                return STATE_IS_WATERFALL_MODE_ON;
            }
            else if( name.equals("CurrentCleaningSystemMode") ) {
                return STATE_CLEANING_SYSTEM_MODE;
            }
            else if( name.equals("IsCleaningSystemModeOn") ) {
                return STATE_IS_CLEANING_SYSTEM_MODE_ON;
            }
            else if( name.equals("CurrentOpmode") ) {
                return STATE_OP_MODE;
            }

            return super.typeFromState(state);
        }

        /**
         * Returns scope-prefixed names with no address suffix. The two auxiliary mode codes have
         * names here but no matching branch in typeFromState, so only this direction handles them.
         */
        @Override
        public String stateFromType(int type) {
            String scopePrefix = getStateScope();

            switch( type ) {
                case STATE_POOL_HEATERMODE:
                    return scopePrefix + "CurrentPoolHeaterMode";
                case STATE_POOL_HEATERSETPOINT:
                    return scopePrefix + "CurrentPoolHeaterSetpoint";
                case STATE_POOL_TEMPERATURE:
                    return scopePrefix + "CurrentPoolTemperature";
                case STATE_IS_POOL_HEATER_ON:
                    return scopePrefix + "IsPoolHeaterOn";
                case STATE_SECONDARY_POOL_HEATER_MODE:
                    return scopePrefix + "CurrentSecondaryPoolHeaterMode";
                case STATE_POOL_HEATER_SECONDARY_SETPOINT:
                    return scopePrefix + "PoolHeaterSecondarySetpoint";
                case STATE_IS_SECONDARY_POOL_HEATER_ON:
                    return scopePrefix + "IsSecondaryPoolHeaterMode";
                case STATE_SOLAR_HEATER_MODE:
                    return scopePrefix + "CurrentSolarHeaterMode";
                case STATE_SOLAR_HEATER_TEMPERATURE:
                    return scopePrefix + "CurrentSolarHeaterTemperature";
                case STATE_IS_SOLAR_HEATER_ON:
                    return scopePrefix + "IsSolarHeaterOn";
                case STATE_SPA_HEATERMODE:
                    return scopePrefix + "CurrentSpaHeaterMode";
                case STATE_SPA_HEATERSETPOINT:
                    return scopePrefix + "CurrentSpaHeaterSetpoint";
                case STATE_SPA_TEMPERATURE:
                    return scopePrefix + "CurrentSpaTemperature";
                case STATE_IS_SPA_HEATER_ON:
                    return scopePrefix + "IsSpaHeaterOn";
                case STATE_AIR_TEMPERATURE:
                    return scopePrefix + "CurrentAirTemperature";
                case STATE_TEMPERATURE_UNITS:
                    return scopePrefix + "CurrentTemperatureUnits";
                case STATE_PUMP_MODE:
                    return scopePrefix + "CurrentPumpMode";
                case STATE_PUMP_SPEED:
                    return scopePrefix + "CurrentPumpSpeed";
                case STATE_IS_PUMP_MODE_ON:
                    return scopePrefix + "IsPumpModeOn";
                case STATE_SPA_MODE:
                    return scopePrefix + "CurrentSpaMode";
                case STATE_IS_SPA_MODEON:
                    return scopePrefix + "IsSpaModeOn";
                case STATE_WATERFALL_MODE:
                    return scopePrefix + "CurrentWaterfallMode";
                case STATE_IS_WATERFALL_MODE_ON:
                    return scopePrefix + "IsWaterfallModeOn";
                case STATE_CLEANING_SYSTEM_MODE:
                    return scopePrefix + "CleaningSystemMode";
                case STATE_IS_CLEANING_SYSTEM_MODE_ON:
                    return scopePrefix + "IsCleaningSystemModeOn";
                case STATE_OP_MODE:
                    return scopePrefix + "Opmode";
                case STATE_AUXILIARY_MODE_OFF:
                    return scopePrefix + "AuxiliaryModeOff";
                case STATE_AUXILIARY_MODE_ON:
                    return scopePrefix + "AuxiliaryModeOn";
                default:
                    return super.stateFromType(type);
            }
        }
        /**
         * Appends the auxiliaries after the base fields; the Parcel constructor reads them with
         * AuxiliaryEntity.CREATOR in the same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeTypedList(auxiliaries);
        }

        /**
         * One auxiliary output of a pool or spa controller. Its number becomes part of the owning
         * entity's state name, and the parcel layout is type, number, name and then the
         * capabilities list.
         */
        public static class AuxiliaryEntity implements Parcelable {
            public AuxiliaryEntity() { capabilities = new ArrayList<>(); }
            public AuxiliaryEntity(Parcel p) {
                type = p.readInt();
                number = p.readInt();
                name = p.readString();
                capabilities = new ArrayList<>();
                // The list is filled in place from the parcel, in the order writeList wrote it.
                p.readList(capabilities, ArrayList.class.getClassLoader());
            }
            public int type;
            public int number;
            public String name;
            public List<String> capabilities;
            public static final Creator<AuxiliaryEntity> CREATOR = new Creator<AuxiliaryEntity>() {
                @Override
                public AuxiliaryEntity createFromParcel(Parcel in) {
                    return new AuxiliaryEntity(in);
                }

                @Override
                public AuxiliaryEntity[] newArray(int size) {
                    return new AuxiliaryEntity[size];
                }
            };
            @Override
            public int describeContents() {
                return 0;
            }
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(type);
                dest.writeInt(number);
                dest.writeString(name);
                dest.writeList(capabilities);
            }
        }
    }

    /**
     * Security entity for either a partition or a sensor, chosen by type. A partition's requests
     * depend on whether the service is the user-login or the keypad variant. State suffixes come
     * from the partition or sensor number instead of the addresses array.
     */
    public static class SecurityEntity extends Entity {
        public static final String ARM_STATUS_AWAY = "ArmedAway";
        public static final String ARM_STATUS_DISARMED = "Disarmed";
        public static final String ARM_STATUS_STAY = "ArmedStay";
        /**
         * Digit events 1 to 9 equal their digit, while zero uses 10 so that it does not collide
         * with any other code.
         */
        public static final int EVENT_0 = 10;
        public static final int EVENT_1 = 1;
        public static final int EVENT_2 = 2;
        public static final int EVENT_3 = 3;
        public static final int EVENT_4 = 4;
        public static final int EVENT_5 = 5;
        public static final int EVENT_6 = 6;
        public static final int EVENT_7 = 7;
        public static final int EVENT_8 = 8;
        public static final int EVENT_9 = 9;
        public static final int EVENT_AWAY = 16;
        public static final int EVENT_BYPASS = 27;
        public static final int EVENT_CLEAR = 11;
        public static final int EVENT_DISARM = 17;
        public static final int EVENT_FIRE = 18;
        public static final int EVENT_LEFT = 23;
        public static final int EVENT_MEDICAL = 19;
        public static final int EVENT_MENU = 25;
        public static final int EVENT_PANIC = 14;
        public static final int EVENT_POLICE = 20;
        public static final int EVENT_POUND = 12;
        public static final int EVENT_RELEASE = 26;
        public static final int EVENT_RIGHT = 24;
        public static final int EVENT_STAR = 13;
        public static final int EVENT_STAY = 15;
        public static final int EVENT_UNBYPASS = 28;
        public static final int EVENT_USER_DOWN = 22;
        public static final int EVENT_USER_UP = 21;
        public static final String SECURITY_ENTITY_COMMAND_MENU = "KeypadMenu";
        public static final String SECURITY_ENTITY_COMMAND_RIGHT = "CursorRight";
        public static final String SECURITY_SERVICE_ID_KEYPAD = "SVC_ENV_SECURITYSYSTEM";
        public static final String SECURITY_SERVICE_ID_USER = "SVC_ENV_USERLOGIN_SECURITYSYSTEM";
        /**
         * Results of getServiceType: user-login service, keypad service, or any other service.
         */
        public static final int SERVICE_KEYPAD_SECURITY = 1;
        public static final int SERVICE_NOT_SECURITY = 0;
        public static final int SERVICE_USER_SECURITY = 2;
        public static final int STATE_PARTITION_ARM_STATUS = 9;
        public static final int STATE_PARTITION_MENU_LINE1 = 5;
        public static final int STATE_PARTITION_MENU_LINE2 = 6;
        public static final int STATE_PARTITION_STATUS = 4;
        public static final int STATE_PARTITION_USER_ACCESS_CODE = 7;
        public static final int STATE_PARTITION_USER_NUMBER = 8;
        public static final int STATE_SENSOR_BYPASS_TOGGLE = 3;
        public static final int STATE_SENSOR_STATUS = 2;
        public static final int STATE_SENSOR_SUMMARY = 1;
        public static final int STATUS_CRITICAL = 2;
        public static final int STATUS_READY = 0;
        public static final int STATUS_TROUBLE = 1;
        public static final int TYPE_PARTITION = 2;
        public static final int TYPE_SENSOR = 1;
        public boolean hasBypass;
        public String partition;
        public String sensor;
        /**
         * Cache for getStates; null until first built, and the same set is returned afterwards.
         */
        Set<String> states = null;
        public static final Creator<SecurityEntity> CREATOR = new Creator<SecurityEntity>() {
            @Override
            public SecurityEntity createFromParcel(Parcel source) {
                return new SecurityEntity(source);
            }

            @Override
            public SecurityEntity[] newArray(int size) {
                return new SecurityEntity[size];
            }
        };
        /**
         * Reads in the order writeToParcel writes: partition, sensor, three state-name strings,
         * then the two flags stored as ints.
         */
        protected SecurityEntity(Parcel source ) {
            super ( source );

            this.partition = source.readString();
            this.sensor = source.readString();
            this.statusState = source.readString();
            this.bypassToggleState = source.readString();
            this.bypassTextState = source.readString();
            this.hasBypass = source.readInt() > 0;
            this.inGlobalZone = source.readInt() > 0;
        }

        public SecurityEntity( String room, String zone, Service service ) {
            super ( room, zone, service);
        }

        /**
         * Dispatches on the entity's type field: partitions go to the user or keypad table,
         * sensors to the bypass table, and any other type returns null. Inside the partition
         * branch the local type hides the field and holds the service kind, so a service that is
         * neither security variant uses the keypad table.
         */
        @Override
        public ServiceRequest requestForEvent(int event, Object context) {
            ServiceRequest request = null;

            if (type == TYPE_PARTITION) {
                int type = getServiceType(service);
                request = type == SERVICE_USER_SECURITY ? userSecurityRequest(event) : keypadSecurityRequest(event);
            } else if (type == TYPE_SENSOR) {
                request = sensorRequest(event);
            }

            return request;
        }

        /**
         * Compares serviceID exactly against the two security identifiers. A null service or
         * identifier, or any other identifier, gives SERVICE_NOT_SECURITY.
         */
        public static int getServiceType( Service service ) {
            if (service != null && service.serviceID != null) {
                if (service.serviceID.equals(SECURITY_SERVICE_ID_USER)) {
                    return SERVICE_USER_SECURITY;
                } else if (service.serviceID.equals(SECURITY_SERVICE_ID_KEYPAD)) {
                    return SERVICE_KEYPAD_SECURITY;
                }
            }

            return SERVICE_NOT_SECURITY;
        }

        public boolean isUserSecurity() {
            return getServiceType(service) == SERVICE_USER_SECURITY;
        }

        /**
         * Replaces the address-based arguments. A partition sends PartitionNumber and a sensor
         * sends ZoneNumber, each only when non-empty; any other type, or an empty number, gives an
         * empty map. Example: a partition with number "2" yields {PartitionNumber = "2"}.
         */
        @Override
        protected HashMap<Object, Object> createAddrArgs() {
            HashMap<Object, Object> map = new HashMap<>();

            if (type == TYPE_PARTITION) {
                if (partition != null && partition.length() > 0) {
                    map.put("PartitionNumber", partition);
                }
            } else if (type == TYPE_SENSOR) {
                if (sensor != null && sensor.length() > 0) {
                    map.put("ZoneNumber", sensor);
                }
            }

            return map;
        }

        /**
         * Request table for the user-login panel: digits, emergency keys, arm and disarm,
         * user-number stepping, key release and clearing the code. Menu, cursor, star and pound
         * events have no case here, so they return the base request with no name assigned by this
         * switch.
         */
        private ServiceRequest userSecurityRequest( int event ) {
            ServiceRequest request = baseRequest();

            switch( event ) {
                case EVENT_1:
                    request.request = "NumberOne";
                    break;
                case EVENT_2:
                    request.request = "NumberTwo";
                    break;
                case EVENT_3:
                    request.request = "NumberThree";
                    break;
                case EVENT_4:
                    request.request = "NumberFour";
                    break;
                case EVENT_5:
                    request.request = "NumberFive";
                    break;
                case EVENT_6:
                    request.request = "NumberSix";
                    break;
                case EVENT_7:
                    request.request = "NumberSeven";
                    break;
                case EVENT_8:
                    request.request = "NumberEight";
                    break;
                case EVENT_9:
                    request.request = "NumberNine";
                    break;
                case EVENT_0:
                    request.request = "NumberZero";
                    break;
                case EVENT_PANIC:
                    request.request = "KeypadPanic";
                    break;
                case EVENT_MEDICAL:
                    request.request = "KeypadMedical";
                    break;
                case EVENT_FIRE:
                    request.request = "KeypadFire";
                    break;
                case EVENT_STAY:
                    request.request = "ArmAlarmStay";
                    break;
                case EVENT_AWAY:
                    request.request = "ArmAlarmAway";
                    break;
                case EVENT_DISARM:
                    request.request = "DisarmAlarm";
                    break;
                case EVENT_POLICE:
                    request.request = "KeypadPolice";
                    break;
                case EVENT_USER_UP:
                    request.request = "IncrementUserNumber";
                    break;
                case EVENT_USER_DOWN:
                    request.request = "DecrementUserNumber";
                    break;
                case EVENT_RELEASE:
                    request.request = "EndKeypress";
                    break;
                case EVENT_CLEAR:
                    request.request = "ClearUserCode";
                    break;
                default:
                    break;
            }

            return request;
        }

        /**
         * Request table for the keypad panel. It adds menu, star, pound and cursor keys but has no
         * user-number or clear-code cases. Without a default, an unmatched event returns the base
         * request unchanged.
         */
        private ServiceRequest keypadSecurityRequest( int event ) {
            ServiceRequest request = baseRequest();

            switch( event ) {
                case EVENT_1:
                    request.request = "NumberOne";
                    break;
                case EVENT_2:
                    request.request = "NumberTwo";
                    break;
                case EVENT_3:
                    request.request = "NumberThree";
                    break;
                case EVENT_4:
                    request.request = "NumberFour";
                    break;
                case EVENT_5:
                    request.request = "NumberFive";
                    break;
                case EVENT_6:
                    request.request = "NumberSix";
                    break;
                case EVENT_7:
                    request.request = "NumberSeven";
                    break;
                case EVENT_8:
                    request.request = "NumberEight";
                    break;
                case EVENT_9:
                    request.request = "NumberNine";
                    break;
                case EVENT_0:
                    request.request = "NumberZero";
                    break;
                case EVENT_PANIC:
                    request.request = "KeypadPanic";
                    break;
                case EVENT_MEDICAL:
                    request.request = "KeypadMedical";
                    break;
                case EVENT_FIRE:
                    request.request = "KeypadFire";
                    break;
                case EVENT_STAY:
                    request.request = "ArmAlarmStay";
                    break;
                case EVENT_AWAY:
                    request.request = "ArmAlarmAway";
                    break;
                case EVENT_DISARM:
                    request.request = "DisarmAlarm";
                    break;
                case EVENT_POLICE:
                    request.request = "KeypadPolice";
                    break;
                case EVENT_MENU:
                    request.request = SECURITY_ENTITY_COMMAND_MENU;
                    break;
                case EVENT_STAR:
                    request.request = "NumberAsterix";
                    break;
                case EVENT_POUND:
                    request.request = "NumberPound";
                    break;
                case EVENT_LEFT:
                    request.request = "CursorLeft";
                    break;
                case EVENT_RIGHT:
                    request.request = SECURITY_ENTITY_COMMAND_RIGHT;
                    break;
                case EVENT_RELEASE:
                    request.request = "EndKeypress";
                    break;
            }

            return request;
        }

        /**
         * Sensors only support bypass and un-bypass; any other event returns the base request
         * without a name from this switch.
         */
        private ServiceRequest sensorRequest(int event) {
            ServiceRequest request = baseRequest();

            switch (event) {
                case EVENT_BYPASS:
                    request.request = "BypassZone";
                    break;
                case EVENT_UNBYPASS:
                    request.request = "UnBypassZone";
                    break;
                default:
                    break;
            }

            return request;
        }

        /**
         * "Zone" selects the sensor type and "Partition" the partition type; any other string
         * gives -1, and a null string throws.
         */
        @Override
        public int typeFromString( String str ) {
            if( str.equals("Zone") ) {
                return TYPE_SENSOR;
            }
            else if( str.equals("Partition") ) {
                return TYPE_PARTITION;
            }

            return -1;
        }

        /**
         * A partition watches its status and arming status, plus either the user code and user
         * number for the user-login service or two display lines for the keypad. A sensor watches
         * four zone names. Any other type caches an empty set. Because the set is cached, type and
         * the partition or sensor number must be set before the first call.
         */
        @Override
        public Set<String> getStates() {
            if( states != null ) {
                return states;
            }

            states = new HashSet<>();
            String scopePrefix = getStateScope();
            String suffix = getStateSuffix();

            String state;
            if( type == TYPE_PARTITION ) {
                state = scopePrefix + "CurrentPartitionStatus" + suffix;
                states.add(state);

                state = scopePrefix + "CurrentPartitionArmingStatus" + suffix;
                states.add(state);

                // Repeats the user-login test of getServiceType inline; a null service or
                // identifier counts as keypad.
                boolean isUserSecurity = service != null && service.serviceID != null ?
                                                 service.serviceID.equals(SECURITY_SERVICE_ID_USER) : false;


                if( isUserSecurity ) {
                    state = scopePrefix + "CurrentUserAccessCode" + suffix;
                    states.add(state);

                    state = scopePrefix + "CurrentUserNumber" + suffix;
                    states.add(state);
                }
                else {
                    state = scopePrefix + "CurrentLCDContentsLine1" + suffix;
                    states.add(state);

                    state = scopePrefix + "CurrentLCDContentsLine2" + suffix;
                    states.add(state);
                }
            }
            else if( type == TYPE_SENSOR ) {
                state = scopePrefix + "ZoneSummary" + suffix;
                states.add(state);

                state = scopePrefix + "CurrentZoneStatus" + suffix;
                states.add(state);

                state = scopePrefix + "IsZoneBypassed" + suffix;
                states.add(state);

                state = scopePrefix + "IsZoneBypass" + suffix;
                states.add(state);
            }

            return states;
        }

        @Override
        public int typeFromState(String state) {
            String name = nameFromState(state);
            if( name.length() <= 0 ) {
                return super.typeFromState(state);
            }

            // When the partition or sensor number is null the suffix is "", and every state ends
            // with "", so the filter lets names from any partition or sensor through. With
            // partition "1", "A.B.CurrentPartitionStatus_1" maps to STATE_PARTITION_STATUS, while
            // "A.B.CurrentPartitionStatus_2" and "..._11" fall to STATE_UNKNOWN.
            String groupSuffix = getStateSuffix();
            // Only states belonging to this partition or sensor are mapped
            if ( groupSuffix != null && state.endsWith(groupSuffix) ) {
                if( name.equals("CurrentPartitionStatus") ) {
                    return STATE_PARTITION_STATUS;
                }
                else if( name.equals("CurrentLCDContentsLine1") ) {
                    return STATE_PARTITION_MENU_LINE1;
                }
                else if( name.equals("CurrentLCDContentsLine2") ) {
                    return STATE_PARTITION_MENU_LINE2;
                }
                else if( name.equals("CurrentUserAccessCode") ) {
                    return STATE_PARTITION_USER_ACCESS_CODE;
                }
                else if( name.equals("CurrentUserNumber") ) {
                    return STATE_PARTITION_USER_NUMBER;
                }
                else if( name.equals("CurrentPartitionArmingStatus") ) {
                    return STATE_PARTITION_ARM_STATUS;
                }
                else if( name.equals("ZoneSummary") ) {
                    return STATE_SENSOR_SUMMARY;
                }
                else if( name.equals("CurrentZoneStatus") ) {
                    return STATE_SENSOR_STATUS;
                }
                else if( name.equals("IsZoneBypassed") ) {
                    return STATE_SENSOR_BYPASS_TOGGLE;
                }
                else {
                    return super.typeFromState(state);
                }
            } else {
                return super.typeFromState(state);
            }
        }

        /**
         * Extra state-name strings and flags for a sensor; in this class they are only carried
         * through the parcel.
         */
        public String statusState;
        public String bypassToggleState;
        public String bypassTextState;
        public boolean inGlobalZone; //determines if we are in global zone

        /**
         * Builds scope + name + suffix, where the suffix comes from this class's getStateSuffix;
         * codes outside the nine handled fall to the base method.
         */
        @Override
        public String stateFromType(int type) {
            String scopePrefix = getStateScope();
            String suffix = getStateSuffix();

            switch( type ) {
                case STATE_PARTITION_STATUS:
                    return scopePrefix + "CurrentPartitionStatus" + suffix;
                case STATE_PARTITION_MENU_LINE1:
                    return scopePrefix + "CurrentLCDContentsLine1" + suffix;
                case STATE_PARTITION_MENU_LINE2:
                    return scopePrefix + "CurrentLCDContentsLine2" + suffix;
                case STATE_PARTITION_USER_ACCESS_CODE:
                    return scopePrefix + "CurrentUserAccessCode" + suffix;
                case STATE_PARTITION_USER_NUMBER:
                    return scopePrefix + "CurrentUserNumber" + suffix;
                case STATE_PARTITION_ARM_STATUS:
                    return scopePrefix + "CurrentPartitionArmingStatus" + suffix;
                case STATE_SENSOR_SUMMARY:
                    return scopePrefix + "ZoneSummary" + suffix;
                case STATE_SENSOR_STATUS:
                    return scopePrefix + "CurrentZoneStatus" + suffix;
                case STATE_SENSOR_BYPASS_TOGGLE:
                    return scopePrefix + "IsZoneBypassed" + suffix;
                default:
                    return super.stateFromType(type);
            }
        }

        /**
         * Replaces the address-based suffix: a partition "3" gives "_3", a sensor "12" gives
         * "_12", and a null number or any other type gives "". The addresses array is not read
         * here, so a null addresses array causes no failure in the security paths.
         */
        @Override
        public String getStateSuffix() {
            if( type == TYPE_PARTITION ) {
                return partition != null ? "_" + partition : "";
            }
            else if( type == TYPE_SENSOR ) {
                return sensor != null ? "_" + sensor : "";
            }
            else {
                return "";
            }
        }

        /**
         * Must stay in step with the Parcel constructor: partition, sensor, the three strings,
         * then hasBypass and inGlobalZone as ints 1 or 0.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(partition);
            dest.writeString(sensor);
            dest.writeString(statusState);
            dest.writeString(bypassToggleState);
            dest.writeString(bypassTextState);
            dest.writeInt(hasBypass ? 1 : 0);
            dest.writeInt(inGlobalZone ? 1 : 0);
        }
    }

    /**
     * Camera entity. It watches no states, sends pan, tilt, zoom and iris requests without address
     * arguments, and starts or stops video streams through the shared control instance. The stream
     * format fields decide whether stream names carry a high or low suffix.
     */
    public static class CameraEntity extends Entity implements Parcelable {
        public static final int EVENT_IRIS_CLOSED = 8;
        public static final int EVENT_IRIS_OPEN = 7;
        public static final int EVENT_PAN_LEFT = 5;
        public static final int EVENT_PAN_RIGHT = 6;
        public static final int EVENT_TILT_DOWN = 4;
        public static final int EVENT_TILT_UP = 3;
        public static final int EVENT_ZOOM_IN = 1;
        public static final int EVENT_ZOOM_OUT = 2;
        /**
         * Stream format codes produced by formatFromString. hasMulticast tests only the H264 and
         * H265 codes.
         */
        public static final int FORMAT_H264 = 3;
        public static final int FORMAT_H265 = 4;
        public static final int FORMAT_JPEG = 1;
        public static final int FORMAT_MJPEG = 2;
        public static final int FORMAT_NONE = 0;
        public static final String PARTNER_TYPE_2N = "2N";
        public static final String PARTNER_TYPE_RING = "ring";
        public static final int TYPE_FIXED = 1;
        public static final int TYPE_PTZ = 2;

        /**
         * Null by default; isMJPEG treats a null partner like any partner other than
         * PARTNER_TYPE_RING.
         */
        public String partner = null;
        public String authentication = "";

        /**
         * Connection strings default to empty, and all of them are written to and read from the
         * parcel.
         */
        public String username = "";
        public String password = "";
        public String cPassword = "";
        public String hostname = "";
        public String port = "";

        public String previewPath = "";
        public String fullscreenPath = "";

        public static final Creator<CameraEntity> CREATOR = new Creator<CameraEntity>() {
            @Override
            public CameraEntity createFromParcel(Parcel source) {
                return new CameraEntity(source);
            }

            @Override
            public CameraEntity[] newArray(int size) {
                return new CameraEntity[size];
            }
        };
        public boolean inGlobalZone; //determines if we are in global zone
        public String name;

        public URI previewURL;
        public URI fullscreenURL;

        public URI highMulticastURL;
        public URI lowMulticastURL;
        public URI highSourceURL;
        public URI lowSourceURL;

        public int previewFormat;
        public int fullscreenFormat;

        public int highMulticastFormat;
        public int lowMulticastFormat;

        public float previewFramerate;
        public float fullscreenFramerate;
        public String cameraID;

        /**
         * Reads in writeToParcel order: name, six URIs, four format ints, two frame rates, the
         * zone flag as a byte, cameraID, then the nine strings. The URIs go through writeValue and
         * readValue, which carry them as Serializable values and restore null as null.
         */
        protected CameraEntity( Parcel source) {
            super ( source );

            this.name = source.readString();
            this.previewURL = (URI) source.readValue(URI.class.getClassLoader());
            this.fullscreenURL = (URI) source.readValue(URI.class.getClassLoader());
            this.highMulticastURL = (URI) source.readValue(URI.class.getClassLoader());
            this.lowMulticastURL = (URI) source.readValue(URI.class.getClassLoader());
            this.highSourceURL = (URI) source.readValue(URI.class.getClassLoader());
            this.lowSourceURL = (URI) source.readValue(URI.class.getClassLoader());

            this.previewFormat = source.readInt();
            this.fullscreenFormat = source.readInt();
            this.highMulticastFormat = source.readInt();
            this.lowMulticastFormat = source.readInt();

            this.previewFramerate = source.readFloat();
            this.fullscreenFramerate = source.readFloat();

            this.inGlobalZone = source.readByte() != 0;
            this.cameraID = source.readString();

            this.authentication = source.readString();
            this.partner = source.readString();
            this.username = source.readString();
            this.password = source.readString();
            this.cPassword = source.readString();
            this.hostname = source.readString();
            this.port = source.readString();
            this.previewPath = source.readString();
            this.fullscreenPath = source.readString();
        }

        /**
         * Returning null means baseRequest stores a null requestArguments map, so camera requests
         * carry no address arguments; requestForEvent adds none either.
         */
        @Override
        protected HashMap<Object,Object> createAddrArgs() {
            return null;
        }

        /**
         * Field initialisers supply the empty-string defaults; the format, URI and frame-rate
         * fields keep their language defaults of 0, null and 0.0.
         */
        public CameraEntity(String room, String zone, Service service) {
            super(room, zone, service);
        }

        /**
         * Maps the eight camera events to request names. An unmatched event returns the base
         * request without a name from this switch rather than null.
         */
        @Override
        public ServiceRequest requestForEvent( int event, Object context ) {
            ServiceRequest request = baseRequest();

            switch( event ) {
                case EVENT_ZOOM_IN:
                    request.request = "ZoomIn";
                    break;
                case EVENT_ZOOM_OUT:
                    request.request = "ZoomOut";
                    break;
                case EVENT_TILT_UP:
                    request.request = "TiltUp";
                    break;
                case EVENT_TILT_DOWN:
                    request.request = "TiltDown";
                    break;
                case EVENT_PAN_LEFT:
                    request.request = "PanLeft";
                    break;
                case EVENT_PAN_RIGHT:
                    request.request = "PanRight";
                    break;
                case EVENT_IRIS_CLOSED:
                    request.request = "IrisClose";
                    break;
                case EVENT_IRIS_OPEN:
                    request.request = "IrisOpen";
                    break;
                default:
                    break;
            }

            return request;
        }

        /**
         * Returns a new empty set on every call, so a camera contributes no state subscriptions.
         */
        @Override
        public Set<String> getStates() {
            return new HashSet<>();
        }

        @Override
        public int typeFromString( String str ) {
            if( str.equals("PTZ") ) {
                return TYPE_PTZ;
            }
            else if( str.equals("Fixed") ) {
                return TYPE_FIXED;
            }

            return -1;
        }

        /**
         * True when either the high or the low multicast format is H264 or H265. Example: high
         * FORMAT_JPEG and low FORMAT_H265 gives true.
         */
        public boolean hasMulticast() {
            return this.highMulticastFormat == FORMAT_H264 || this.highMulticastFormat == FORMAT_H265
                        || this.lowMulticastFormat == FORMAT_H264 || this.lowMulticastFormat == FORMAT_H265;
        }

        /**
         * True only when there is no multicast stream and the partner is not PARTNER_TYPE_RING; a
         * null partner counts as not matching. Example: both multicast formats FORMAT_NONE and
         * partner "2N" gives true.
         */
        public boolean isMJPEG() {
            return !hasMulticast() && (partner == null || (!partner.equals(PARTNER_TYPE_RING)));
        }

        public boolean hasMJPEGPreview() {
            return !TextUtils.isEmpty(previewPath);
        }

        /**
         * Matching is case-insensitive through toLowerCase, so "HEVC" and "hevc" both give
         * FORMAT_H265. Every other value, including null, "mjpeg" and unknown names such as "png",
         * falls through to FORMAT_MJPEG.
         */
        public static int formatFromString(String formatString) {
            if (formatString != null) {
                switch (formatString.toLowerCase()) {
                    case "none":
                        return CameraEntity.FORMAT_NONE;
                    case "jpg":
                    case "jpeg":
                        return CameraEntity.FORMAT_JPEG;
                    case "h264":
                    case "avc":
                    case "h.264":
                        return CameraEntity.FORMAT_H264;
                    case "h265":
                    case "hevc":
                    case "h.265":
                        return CameraEntity.FORMAT_H265;
                }
            }
            return CameraEntity.FORMAT_MJPEG;
        }

        /**
         * The suffix appears only when a multicast stream exists; otherwise both qualities share
         * the empty name.
         */
        public String getCameraStreamName(boolean isHigh) {
            String str = "";

            if (hasMulticast()) {
                str += isHigh ? ".High" : ".Low";
            }
            return str;
        }

        /**
         * Joins component and logical component, URL-encodes them as UTF-8 and swaps "+" for "%20"
         * because URLEncoder writes spaces as "+". Dots are not encoded. Example: component "Front
         * Door", logical "Cam" with a multicast stream and isHigh gives
         * "video-Front%20Door.Cam.High". On an encoding exception the unencoded path is used. The
         * service must be non-null.
         */
        public String getVideoStreamId(boolean isHigh) {
            String componentPath = service.component + "." + service.logicalComponent;
            try {
                componentPath = URLEncoder.encode(componentPath, StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException uee) {
            }
            return String.format("video-%s%s", componentPath, getCameraStreamName(isHigh));
        }

        /**
         * Sends a start message only when the shared control exists and is ready; otherwise
         * nothing is sent and nothing is reported. isVideoState becomes the large flag of the
         * message.
         */
        public void startStream(boolean isVideoState, boolean isHigh) {
            SavantControl control = SavantControl.shared();

            if (control != null && control.isReady()) {

                CameraStreamRequest request = getCameraStreamRequest(false, isVideoState, control.isRemote(), isHigh);
                if (request != null) {
                    control.sendMessage(request);
                }
            }
        }

        /**
         * Same checks as startStream, but the message has shouldStop set; it must use the same
         * isVideoState and isHigh values as the start so it names the same stream.
         */
        public void stopStream(boolean isVideoState, boolean isHigh) {
            SavantControl control = SavantControl.shared();

            if (control != null && control.isReady()) {

                CameraStreamRequest request = getCameraStreamRequest(true, isVideoState, control.isRemote(), isHigh);
                if (request != null) {
                    control.sendMessage(request);
                }
            }
        }

        /**
         * Returns null when there is no service or component, and both callers then send nothing.
         * The frequency is the preview frame rate rounded to the nearest whole number, so 7.5
         * becomes 8, and it is used for start and stop alike.
         */
        private CameraStreamRequest getCameraStreamRequest(boolean stop, boolean isVideoState, boolean isRemote, boolean isHigh) {
            CameraStreamRequest request = null;
            if (service != null && service.component != null) {
                request = new CameraStreamRequest();
                request.component = service.component;
                request.logicalComponent = service.logicalComponent;
                request.frequency = Math.round(previewFramerate);
                request.shouldStop = stop;
                request.large = isVideoState;
                request.streamName = getCameraStreamName(isHigh);
                request.remote = isRemote;
                request.isHighStream = isHigh;
            }
            return request;
        }

        /**
         * Written in the order the Parcel constructor reads; inGlobalZone is stored as a single
         * byte, not an int.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(name);
            dest.writeValue(previewURL);
            dest.writeValue(fullscreenURL);
            dest.writeValue(highMulticastURL);
            dest.writeValue(lowMulticastURL);
            dest.writeValue(highSourceURL);
            dest.writeValue(lowSourceURL);

            dest.writeInt(previewFormat);
            dest.writeInt(fullscreenFormat);
            dest.writeInt(highMulticastFormat);
            dest.writeInt(lowMulticastFormat);
            dest.writeFloat(previewFramerate);
            dest.writeFloat(fullscreenFramerate);
            dest.writeByte((byte) (inGlobalZone ? 1 : 0));
            dest.writeString(cameraID);

            dest.writeString(authentication);
            dest.writeString(partner);
            dest.writeString(username);
            dest.writeString(password);
            dest.writeString(cPassword);
            dest.writeString(hostname);
            dest.writeString(port);
            dest.writeString(previewPath);
            dest.writeString(fullscreenPath);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Lighting entity. Request names come from configurable per-instance strings, with fade, delay
     * and dimmer-level arguments added as needed. Only the single stateName is watched, and colour
     * helpers attach a colour map to an already built request.
     */
    public static class LightEntity extends Entity {
        public static final int BRIGHTNESS_INDEX = 4;
        public static final int COLOR_B_INDEX = 2;
        public static final int COLOR_G_INDEX = 1;
        public static final int COLOR_R_INDEX = 0;
        public static final int COLOR_W_INDEX = 3;
        public static final String DELAY_TIME = "DelayTime";
        public static final String DIMMER_LEVEL = "DimmerLevel";
        public static final String DISTRIBUTION = "Distribution";
        public static final int EVENT_DIMMER = 7;
        public static final int EVENT_DISTRIBUTION = 9;
        public static final int EVENT_HOLD = 2;
        public static final int EVENT_PRESS = 1;
        public static final int EVENT_RELEASE = 3;
        public static final int EVENT_RESTORE = 8;
        public static final int EVENT_TOGGLE_HOLD = 5;
        public static final int EVENT_TOGGLE_PRESS = 4;
        public static final int EVENT_TOGGLE_RELEASE = 6;
        public static final String FADE_TIME = "FadeTime";
        public static final int LAST_BRIGHTNESS_INDEX = 5;
        public static final String LIGHT_SUB_TYPE_CW = "CW";
        public static final String LIGHT_SUB_TYPE_DUAL = "Dual";
        public static final String LIGHT_SUB_TYPE_PBC = "PBC";
        public static final String LIGHT_SUB_TYPE_RGB = "RGB";
        public static final String LIGHT_SUB_TYPE_RGBW = "RGBW";
        public static final String LIGHT_SUB_TYPE_RGBWW = "RGBWW";
        public static final String LIGHT_SUB_TYPE_SINGLE = "Single";
        public static final String LIGHT_SUB_TYPE_W = "W";
        public static final String LIGHT_SUB_TYPE_WW = "WW";
        public static final String LIGHT_TECHNOLOGY_CLASSIC_WHITE = "Classic White";
        public static final String LIGHT_TECHNOLOGY_INFINITE_COLOR = "Infinite Color";
        public static final String LIGHT_TECHNOLOGY_TUNABLE_WHITE = "Tunable White";
        public static final String LIGHT_TECHNOLOGY_WARM_GLOW = "Warm Glow";
        public static final int STATE_LIGHTING = 1;
        public static final int TYPE_010V = 8;
        public static final int TYPE_BUTTON = 1;
        public static final int TYPE_COLOR_DIMMER = 5;
        public static final int TYPE_DIMMER = 2;
        public static final int TYPE_DMX = 7;
        public static final int TYPE_SAVANT_SMART_BULB = 6;
        public static final int TYPE_SCENE = 4;
        public static final int TYPE_SWITCH = 3;
        /**
         * requestForEvent always sends this flag as 0 whenever a context value is supplied.
         */
        public static final String USE_LAST_DIMMER_VALUE = "useLastDimmerValue";
        public boolean hasTrueImage;
        public boolean isSavantLoad;
        public boolean daylightCapable;
        public String dimmer;
        public String entitySubType;
        public String press;
        public String hold;
        public String release;
        public String toggleRelease;
        public String togglePress;
        public String toggleHold;
        public String stateName;
        public String technology;
        public String fadeTime;
        public String delayTime;
        public String restore;
        /**
         * Cache for getStates; null until first built.
         */
        Set<String> states = null;
        public static final Creator<LightEntity> CREATOR = new Creator<LightEntity>() {
            @Override
            public LightEntity createFromParcel(Parcel source) {
                return new LightEntity(source);
            }

            @Override
            public LightEntity[] newArray(int size) {
                return new LightEntity[size];
            }
        };

        /**
         * Leaves every request-name string null, so requestForEvent returns null for each such
         * event until a name is assigned.
         */
        public LightEntity() {
        }

        public LightEntity( String room, String zone, Service service ) {
            super(room, zone, service);
        }

        /**
         * Reads in writeToParcel order: six press and toggle names, dimmer, restore, fade, delay,
         * stateName, three flags stored as bytes, then subtype and technology.
         */
        protected LightEntity( Parcel source ) {
            super ( source );

            this.press = source.readString();
            this.hold = source.readString();
            this.release = source.readString();
            this.togglePress = source.readString();
            this.toggleHold = source.readString();
            this.toggleRelease = source.readString();

            this.dimmer = source.readString();
            this.restore = source.readString();
            this.fadeTime = source.readString();
            this.delayTime = source.readString();
            this.stateName = source.readString();

            this.hasTrueImage = source.readByte() != 0;
            this.isSavantLoad = source.readByte() != 0;
            this.daylightCapable = source.readByte() != 0;
            this.entitySubType = source.readString();
            this.technology = source.readString();
        }

        /**
         * Switching on a null string throws. "Hue" and "Saturation" both give TYPE_COLOR_DIMMER;
         * any other unmatched string gives -1.
         */
        @Override
        public int typeFromString( String str ) {
            switch( str ) {
                case "Button":
                    return TYPE_BUTTON;
                case "Dimmer":
                    return TYPE_DIMMER;
                case "Switch":
                    return TYPE_SWITCH;
                case "Scene":
                    return TYPE_SCENE;
                case "Hue":
                case "Saturation":
                    return TYPE_COLOR_DIMMER;
                case "Savant Smart Bulb":
                    return TYPE_SAVANT_SMART_BULB;
                case "DMX":
                    return TYPE_DMX;
                case "010V":
                    return TYPE_010V;
            }

            return -1;
        }

        /**
         * Takes the request name from the matching field, or the fixed Distribution name. A null
         * name returns null. Otherwise fade and delay times are added when set, and a non-null
         * context adds the last-dimmer flag plus DimmerLevel when the name contains DimmerSet or
         * Distribution. Example: dimmer "DimmerSet", context 50 and fade "2" send FadeTime = 2,
         * useLastDimmerValue = 0 and DimmerLevel = 50.
         */
        @Override
        public ServiceRequest requestForEvent( int event, Object context ) {
            ServiceRequest request = baseRequest();

            switch( event ) {
                case EVENT_PRESS:
                    request.request = press;
                    break;
                case EVENT_HOLD:
                    request.request = hold;
                    break;
                case EVENT_RELEASE:
                    request.request = release;
                    break;
                case EVENT_TOGGLE_PRESS:
                    request.request = togglePress;
                    break;
                case EVENT_TOGGLE_RELEASE:
                    request.request = toggleRelease;
                    break;
                case EVENT_TOGGLE_HOLD:
                    request.request = toggleHold;
                    break;
                case EVENT_DIMMER:
                    request.request = dimmer;
                    break;
                case EVENT_DISTRIBUTION:
                    request.request = DISTRIBUTION;
                    break;
                case EVENT_RESTORE:
                    request.request = restore;
                    break;
                default:
                    break;
            }

            if (request.request != null) {
                if( fadeTime != null ) {
                    request.requestArguments.put(FADE_TIME, fadeTime);
                }

                if( delayTime != null ) {
                    request.requestArguments.put(DELAY_TIME, delayTime);
                }

                if( context != null ) {
                    request.requestArguments.put(USE_LAST_DIMMER_VALUE, 0);
                    if (request.request.contains("DimmerSet") || request.request.contains("Distribution")) {
                        request.requestArguments.put(DIMMER_LEVEL, context);
                    }
                }
            } else {
                request = null;
            }

            return request;
        }

        /**
         * Adds the colour under bleColor, replacing any earlier colour map on the request. For the
         * white-only subtype "W" the map is left empty but is still attached. A null request is
         * ignored.
         */
        public void addColor(ServiceRequest request, int red, int green, int blue, int white) {
            if (request != null) {
                Map<String, Integer> colorMap = new HashMap<>();
                if (!"W".equals(entitySubType)) {
                    colorMap.put("red", red);
                    colorMap.put("green", green);
                    colorMap.put("blue", blue);
                    colorMap.put("white", white);
                }
                request.requestArguments.put("bleColor", colorMap);
            }
        }

        /**
         * Like addColor, with kelvin added to the map. Curve is always put, even when null, and
         * for subtype "W" the map stays empty, so kelvin is not sent either.
         */
        public void addColorWithKelvin(ServiceRequest request, int red, int green, int blue, int white, int kelvin, String curve) {
            if (request != null) {
                Map<String, Integer> colorMap = new HashMap<>();
                if (!"W".equals(entitySubType)) {
                    colorMap.put("red", red);
                    colorMap.put("green", green);
                    colorMap.put("blue", blue);
                    colorMap.put("white", white);
                    colorMap.put("kelvin", kelvin);
                }

                request.requestArguments.put("Curve", curve);
                request.requestArguments.put("bleColor", colorMap);
            }
        }

        /**
         * Sends only the colour temperature, whatever the subtype, and replaces any colour map
         * added earlier.
         */
        public void addKelvinValue(ServiceRequest request, int kelvinValue) {
            if (request != null) {
                Map<String, Integer> colorMap = new HashMap<>();
                colorMap.put("kelvin", kelvinValue);
                request.requestArguments.put("bleColor", colorMap);
            }
        }

        /**
         * Returns stateName as stored, without scope or suffix, so it must already be the full
         * name.
         */
        @Override
        public String stateFromType(int type) {
            switch (type) {
                case STATE_LIGHTING: {
                    return stateName;
                }
            }

            return super.stateFromType(type);
        }

        /**
         * Any state with a non-empty base name maps to STATE_LIGHTING; the state is not compared
         * with stateName, so callers must route only this entity's states here.
         */
        @Override
        public int typeFromState( String state ) {
            String name = nameFromState(state);

            if( name.length() <= 0 ) {
                return super.typeFromState(state);
            }
            else {
                return STATE_LIGHTING;
            }
        }

        /**
         * Caches a set holding stateName when it is non-empty, or an empty set otherwise; a
         * stateName assigned after the first call is not added.
         */
        @Override
        public Set<String> getStates() {
            if( states != null ) {
                return states;
            }

            states = new HashSet<>();
            if(stateName != null && !stateName.isEmpty()) {
                states.add(stateName);
            }

            return states;
        }

        /**
         * Makes the inherited method public without changing what it returns.
         */
        @Override
        public HashMap<Object, Object> createAddrArgs() {
            return super.createAddrArgs();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(this.press);
            dest.writeString(this.hold);
            dest.writeString(this.release);
            dest.writeString(this.togglePress);
            dest.writeString(this.toggleHold);
            dest.writeString(this.toggleRelease);
            dest.writeString(this.dimmer);
            dest.writeString(this.restore);
            dest.writeString(this.fadeTime);
            dest.writeString(this.delayTime);
            dest.writeString(this.stateName);
            dest.writeByte((byte) (hasTrueImage ? 1 : 0));
            dest.writeByte((byte) (isSavantLoad ? 1 : 0));
            dest.writeByte((byte) (daylightCapable ? 1 : 0));
            dest.writeString(entitySubType);
            dest.writeString(technology);
        }
    }

    /**
     * Shade entity. Requests use per-instance names with a ShadeLevel argument for press, release
     * and set, plus fade, delay, scene and preset arguments. The single stateName is watched.
     */
    public static class ShadeEntity extends Entity {
        public static final int EVENT_HOLD = 2;
        public static final int EVENT_PRESS = 1;
        public static final int EVENT_RELEASE = 3;
        public static final int EVENT_SHADE_DOWN = 7;
        public static final int EVENT_SHADE_SET = 9;
        public static final int EVENT_SHADE_STOP = 10;
        public static final int EVENT_SHADE_UP = 8;
        public static final int EVENT_TOGGLE_HOLD = 5;
        public static final int EVENT_TOGGLE_PRESS = 4;
        public static final int EVENT_TOGGLE_RELEASE = 6;
        public static final int STATE_SHADES = 1;
        public static final int TYPE_BUTTON = 1;
        public static final int TYPE_SCENE = 3;
        public static final int TYPE_SHADE = 2;
        public static final int TYPE_SWITCH = 5;
        public static final int TYPE_VARIABLE = 4;
        public String delayTime;
        public String fadeTime;
        public String hold;
        public String presetNumber;
        public String press;
        public String release;
        public String sceneNumber;
        public String shadeDown;
        public String shadeUp;
        public String shadeSet;
        public String shadeStop;
        public String stateName;
        public String togglePress;
        public String toggleHold;
        public String toggleRelease;

        /**
         * Cache for getStates; null until first built.
         */
        Set<String> states;

        public static final Creator<ShadeEntity> CREATOR = new Creator<ShadeEntity>() {
            @Override
            public ShadeEntity createFromParcel(Parcel source) {
                return new ShadeEntity(source);
            }

            @Override
            public ShadeEntity[] newArray(int size) {
                return new ShadeEntity[size];
            }
        };

        /**
         * Up, down and stop have fixed default names; shadeSet and the press-style names stay null
         * until assigned.
         */
        public ShadeEntity() {
            shadeUp = "ShadeUp";
            shadeDown = "ShadeDown";
            shadeStop = "ShadeStop";
            states = null;
        }

        public ShadeEntity(String room, String zone, Service service) {
            super(room, zone, service);
            shadeUp = "ShadeUp";
            shadeDown = "ShadeDown";
            shadeStop = "ShadeStop";
            states = null;
        }

        /**
         * Up, down and stop are not in the parcel and come back as their defaults, and
         * presetNumber is not in the parcel either, so it is null after unparcelling. The
         * remaining reads follow writeToParcel: six press and toggle names, shadeSet, fade, delay,
         * stateName, sceneNumber.
         */
        protected ShadeEntity(Parcel source) {
            super(source);
            shadeUp = "ShadeUp";
            shadeDown = "ShadeDown";
            shadeStop = "ShadeStop";
            states = null;

            press = source.readString();
            hold = source.readString();
            release = source.readString();
            togglePress = source.readString();
            toggleHold = source.readString();
            toggleRelease = source.readString();
            shadeSet = source.readString();

            fadeTime = source.readString();
            delayTime = source.readString();
            stateName = source.readString();
            sceneNumber = source.readString();
        }

        /**
         * Exact, case-sensitive matches; anything else gives TYPE_UNKNOWN from the base method,
         * and a null string throws.
         */
        @Override
        public int typeFromString(String str) {
            if (str.equals("Shade"))
                return TYPE_SHADE;
            if (str.equals("Button"))
                return TYPE_BUTTON;
            if (str.equals("Scene"))
                return TYPE_SCENE;
            if (str.equals("Variable"))
                return TYPE_VARIABLE;
            if (str.equals("Switch"))
                return TYPE_SWITCH;

            return super.typeFromString(str);
        }

        /**
         * Sets the name for the event; press, release and set also add the context as ShadeLevel
         * when it is non-null. A null name returns null; otherwise fade, delay, scene and preset
         * numbers are added when set. Example: EVENT_SHADE_SET with context 40 and sceneNumber "2"
         * sends ShadeLevel = 40 and SceneNumber = 2 under the shadeSet name.
         */
        @Override
        public ServiceRequest requestForEvent(int event, Object context) {
            ServiceRequest request = baseRequest();

            switch (event) {
                case EVENT_PRESS:
                    request.request = press;
                    if (context != null) request.requestArguments.put("ShadeLevel", context);
                    break;
                case EVENT_HOLD:
                    request.request = hold;
                    break;
                case EVENT_RELEASE:
                    request.request = release;
                    if (context != null) request.requestArguments.put("ShadeLevel", context);
                    break;
                case EVENT_TOGGLE_PRESS:
                    request.request = togglePress;
                    break;
                case EVENT_TOGGLE_RELEASE:
                    request.request = toggleRelease;
                    break;
                case EVENT_TOGGLE_HOLD:
                    request.request = toggleHold;
                    break;
                case EVENT_SHADE_UP:
                    request.request = shadeUp;
                    break;
                case EVENT_SHADE_DOWN:
                    request.request = shadeDown;
                    break;
                case EVENT_SHADE_SET:
                {
                    request.request = shadeSet;
                    if (context != null) request.requestArguments.put("ShadeLevel", context);
                    break;
                }
                case EVENT_SHADE_STOP:
                    request.request = shadeStop;
                    break;
                default:
                    break;
            }

            if (request.request != null) {
                if (fadeTime != null) {
                    request.requestArguments.put("FadeTime", fadeTime);
                }

                if (delayTime != null) {
                    request.requestArguments.put("DelayTime", delayTime);
                }

                if (sceneNumber != null) {
                    request.requestArguments.put("SceneNumber", sceneNumber);
                }

                if (presetNumber != null) {
                    request.requestArguments.put("PresetNumber", presetNumber);
                }
            } else {
                request = null;
            }

            return request;
        }

        /**
         * Returns the stored stateName as the full name for STATE_SHADES.
         */
        @Override
        public String stateFromType(int type) {
            switch (type) {
                case STATE_SHADES:
                    return stateName;
            }

            return super.stateFromType(type);
        }

        /**
         * Any non-empty base name maps to STATE_SHADES without comparing it to stateName.
         */
        @Override
        public int typeFromState(String state) {
            String name = nameFromState(state);
            if (name.length() <= 0) {
                return super.typeFromState(state);
            } else {
                return STATE_SHADES;
            }
        }

        /**
         * Caches a set with stateName when it is non-empty, otherwise an empty set.
         */
        @Override
        public Set<String> getStates() {
            if (states != null)
                return states;

            states = new HashSet<>();
            if(stateName != null && !stateName.isEmpty()) {
                states.add(stateName);
            }

            return states;
        }

        /**
         * Must mirror the Parcel constructor; the up, down, stop and preset fields are not
         * written.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(press);
            dest.writeString(hold);
            dest.writeString(release);
            dest.writeString(togglePress);
            dest.writeString(toggleHold);
            dest.writeString(toggleRelease);
            dest.writeString(shadeSet);

            dest.writeString(fadeTime);
            dest.writeString(delayTime);
            dest.writeString(stateName);
            dest.writeString(sceneNumber);
        }
    }

    /**
     * Door lock entity. Lock and unlock send configured request names, and its states are the
     * configured full names lockState and errorState rather than names built from scope and
     * suffix. A camera preview and fullscreen source travel with the lock through the parcel.
     */
    public static class DoorLockEntity extends Entity {
        public static final int EVENT_LOCK = 0;
        public static final int EVENT_UNLOCK = 1;
        public static final int STATE_ERRORS = 1;
        public static final int STATE_ID_CONTROL_IS_CONNECTED = 2;
        /**
         * Joined to getGlobalComponentScope to name the connection state.
         */
        public static final String STATE_NAME_CONTROL_IS_CONNECTED_BOOLEAN = "ControlIsConnected";
        public static final int STATE_STATUS = 0;
        public String lockCommand;
        public String unlockCommand;
        public String lockState;
        public String errorState;
        public boolean supportsStatus;
        public boolean supportsErrors;
        public String cameraId;
        public String authentication = "";

        public String cameraPreviewURL;
        public int cameraPreviewFormat;
        public float cameraPreviewFramerate;

        public String cameraFullscreenURL;
        public int cameraFullscreenFormat;
        public float cameraFullscreenFramerate;

        /**
         * Cache for getStates; null until first built.
         */
        private Set<String> states;
        public static final Creator<DoorLockEntity> CREATOR = new Creator<DoorLockEntity>() {
            @Override
            public DoorLockEntity createFromParcel(Parcel source) {
                return new DoorLockEntity(source);
            }

            @Override
            public DoorLockEntity[] newArray(int size) {
                return new DoorLockEntity[size];
            }
        };

        /**
         * With the scheme below, the address keys are DoorLockAddress, DoorLockAddress2,
         * DoorLockAddress3 and so on.
         */
        @Override
        protected String getAddrKeyPrefix() {
            return "DoorLockAddress";
        }

        @Override
        protected int getAddrScheme() {
            return ADDR_SCHEME_NO_INITIAL_ONE_RELATIVE;
        }

        /**
         * Reads in writeToParcel order. A failing read of either URL string is swallowed, leaving
         * the field null, and reading continues with the format and frame rate.
         */
        protected DoorLockEntity(Parcel source) {
            super(source);
            this.authentication = "";
            this.states = null;

            lockCommand = source.readString();
            unlockCommand = source.readString();
            lockState = source.readString();
            errorState = source.readString();
            supportsStatus = source.readByte() != 0;
            supportsErrors = source.readByte() != 0;
            cameraId = source.readString();
            authentication = source.readString();

            try {
                cameraPreviewURL = source.readString();
            } catch (Exception e) {
            }

            cameraPreviewFormat = source.readInt();
            cameraPreviewFramerate = source.readFloat();

            try {
                cameraFullscreenURL = source.readString();
            } catch (Exception e) {
            }
            cameraFullscreenFormat = source.readInt();
            cameraFullscreenFramerate = source.readFloat();
        }

        public DoorLockEntity() {
            this.authentication = "";
            this.states = null;
        }

        /**
         * authentication keeps its "" initialiser and states its default null.
         */
        public DoorLockEntity(String room, String zone, Service service) {
            super(room, zone, service);
        }

        /**
         * Only lock and unlock are supported; any other event returns null. A supported event with
         * no configured command returns a request whose name is null, since the result is not
         * checked.
         */
        @Override
        public ServiceRequest requestForEvent(int event, Object context) {
            ServiceRequest request = baseRequest();

            switch (event) {
                case EVENT_LOCK:
                    request.request = lockCommand;
                    break;
                case EVENT_UNLOCK:
                    request.request = unlockCommand;
                    break;
                default:
                    request = null;
                    break;
            }

            return request;
        }

        /**
         * lockState and errorState are compared as whole names; the status branch also accepts any
         * state whose base name is DoorLockStatus. Status is tested before errors, so if both
         * fields hold the same name it maps to STATE_STATUS. The connection state must match the
         * full global name exactly.
         */
        @Override
        public int typeFromState(String state) {
            String name = nameFromState(state);
            if (name.length() <= 0) {
                return super.typeFromState(state);
            }

            if (state.equals(lockState) || name.equals("DoorLockStatus")) {
                return STATE_STATUS;
            }
            else if (state.equals(errorState)) {
                return STATE_ERRORS;
            }

            if (state.equals(getGlobalComponentScope() + STATE_NAME_CONTROL_IS_CONNECTED_BOOLEAN)) {
                return STATE_ID_CONTROL_IS_CONNECTED;
            }

            return super.typeFromState(state);
        }

        /**
         * Adds the configured names only for the features marked as supported; the connection
         * state is not added. If a supported feature has a null name, null is placed in the set.
         */
        @Override
        public Set<String> getStates() {
            if (states != null)
                return states;

            states = new HashSet<>();
            if (supportsStatus) {
                String state = stateFromType(STATE_STATUS);
                states.add(state);
            }
            if (supportsErrors) {
                String state = stateFromType(STATE_ERRORS);
                states.add(state);
            }

            return states;
        }

        /**
         * Status and errors return the configured names as stored; the connection code builds the
         * global name.
         */
        @Override
        public String stateFromType(int type) {
            switch (type) {
                case STATE_STATUS:
                    return lockState;
                case STATE_ERRORS:
                    return errorState;
                case STATE_ID_CONTROL_IS_CONNECTED:
                    return getGlobalComponentScope() + STATE_NAME_CONTROL_IS_CONNECTED_BOOLEAN;
            }

            return super.stateFromType(type);
        }

        /**
         * Written in the order the Parcel constructor reads: commands, state names, two flags as
         * bytes, camera id, authentication, then preview and fullscreen URL, format and frame
         * rate.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(lockCommand);
            dest.writeString(unlockCommand);
            dest.writeString(lockState);
            dest.writeString(errorState);
            dest.writeByte((byte) (supportsStatus ? 1 : 0));
            dest.writeByte((byte) (supportsErrors ? 1 : 0));

            dest.writeString(cameraId);
            dest.writeString(authentication);

            dest.writeString(cameraPreviewURL);
            dest.writeInt(cameraPreviewFormat);
            dest.writeFloat(cameraPreviewFramerate);

            dest.writeString(cameraFullscreenURL);
            dest.writeInt(cameraFullscreenFormat);
            dest.writeFloat(cameraFullscreenFramerate);
        }
    }

    /**
     * Garage door entity. Open, close, stop and toggle send configured request names, and its
     * states are the configured names openState and errorState. A camera source travels with it
     * through the parcel.
     */
    public static class GarageEntity extends Entity {
        public static final int EVENT_CLOSE = 2;
        public static final int EVENT_OPEN = 0;
        @Deprecated
        public static final int EVENT_STOP = 1;
        public static final int EVENT_TOGGLE = 3;
        public static final int STATE_ERRORS = 1;
        public static final int STATE_STATUS = 0;
        public static final int TYPE_DISCRETE = 1;
        public static final int TYPE_TOGGLE = 0;
        public String closeCommand;
        public String errorState;
        @Deprecated
        public String stopCommand;
        public boolean supportsErrors;
        @Deprecated
        public boolean supportsStop;
        public boolean supportsStatus;
        public String toggleCommand;
        public String cameraId;

        public String cameraPreviewURL;
        public int cameraPreviewFormat;
        public float cameraPreviewFramerate;

        public String cameraFullscreenURL;
        public int cameraFullscreenFormat;
        public float cameraFullscreenFramerate;

        public String openCommand;
        public String openState;
        /**
         * Cache for getStates; null until first built.
         */
        private Set<String> states;
        public static final Creator<GarageEntity> CREATOR = new Creator<GarageEntity>() {
            @Override
            public GarageEntity createFromParcel(Parcel source) {
                return new GarageEntity(source);
            }

            @Override
            public GarageEntity[] newArray(int size) {
                return new GarageEntity[size];
            }
        };

        /**
         * With the scheme below, the address keys are GarageDoorAddress, GarageDoorAddress2 and so
         * on.
         */
        @Override
        protected String getAddrKeyPrefix() {
            return "GarageDoorAddress";
        }

        @Override
        protected int getAddrScheme() {
            return ADDR_SCHEME_NO_INITIAL_ONE_RELATIVE;
        }

        public GarageEntity() {
        }

        public GarageEntity(String room, String zone, Service service) {
            super(room, zone, service);
        }

        /**
         * Only the four garage events are supported; any other event returns null. The deprecated
         * stop event still sends stopCommand.
         */
        @Override
        public ServiceRequest requestForEvent(int event, Object context) {
            ServiceRequest request = baseRequest();

            switch (event) {
                case EVENT_OPEN:
                    request.request = openCommand;
                    break;
                case EVENT_CLOSE:
                    request.request = closeCommand;
                    break;
                case EVENT_STOP:
                    request.request = stopCommand;
                    break;
                case EVENT_TOGGLE:
                    request.request = toggleCommand;
                    break;
                default:
                    request = null;
                    break;
            }

            return request;
        }

        /**
         * Same rules as the door lock: an exact openState match or the base name GarageDoorStatus
         * gives STATE_STATUS, an exact errorState match gives STATE_ERRORS, and status is tested
         * first.
         */
        @Override
        public int typeFromState(String state) {
            String name = nameFromState(state);
            if (name.length() <= 0) {
                return super.typeFromState(state);
            }

            if (state.equals(openState) || name.equals("GarageDoorStatus")) {
                return STATE_STATUS;
            } else if (state.equals(errorState)) {
                return STATE_ERRORS;
            } else {
                return super.typeFromState(state);
            }
        }

        /**
         * Adds only the configured names of supported features; a supported feature with a null
         * name puts null into the set.
         */
        @Override
        public Set<String> getStates() {
            if (states != null)
                return states;

            states = new HashSet<>();
            if (supportsStatus) {
                String state = stateFromType(STATE_STATUS);
                states.add(state);
            }
            if (supportsErrors) {
                String state = stateFromType(STATE_ERRORS);
                states.add(state);
            }

            return states;
        }

        @Override
        public String stateFromType(int type) {
            switch (type) {
                case STATE_STATUS:
                    return openState;
                case STATE_ERRORS:
                    return errorState;
            }

            return super.stateFromType(type);
        }

        /**
         * TYPE_TOGGLE is 0, not -1, so a toggle door is distinct from the unknown type. Other
         * strings give TYPE_UNKNOWN, and a null string throws.
         */
        @Override
        public int typeFromString(String str) {
            if (str.equals("Toggle"))
                return TYPE_TOGGLE;
            if (str.equals("Discrete"))
                return TYPE_DISCRETE;

            return super.typeFromString(str);
        }

        /**
         * The order differs from the field declarations and from the door lock: open, stop, close
         * and toggle commands, then openState and errorState, then supportsErrors before
         * supportsStatus and supportsStop. The Parcel constructor reads exactly this order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(openCommand);
            dest.writeString(stopCommand);
            dest.writeString(closeCommand);
            dest.writeString(toggleCommand);
            dest.writeString(openState);
            dest.writeString(errorState);
            dest.writeByte((byte) (supportsErrors ? 1 : 0));
            dest.writeByte((byte) (supportsStatus ? 1 : 0));
            dest.writeByte((byte) (supportsStop ? 1 : 0));

            dest.writeString(cameraId);
            dest.writeString(cameraPreviewURL);
            dest.writeInt(cameraPreviewFormat);
            dest.writeFloat(cameraPreviewFramerate);

            dest.writeString(cameraFullscreenURL);
            dest.writeInt(cameraFullscreenFormat);
            dest.writeFloat(cameraFullscreenFramerate);
        }

        /**
         * Mirrors writeToParcel. A failing read of either URL string is swallowed, leaving it
         * null, and reading goes on.
         */
        protected GarageEntity(Parcel source) {
            super(source);
            openCommand = source.readString();
            stopCommand = source.readString();
            closeCommand = source.readString();
            toggleCommand = source.readString();
            openState = source.readString();
            errorState = source.readString();
            supportsErrors = source.readByte() != 0;
            supportsStatus = source.readByte() != 0;
            supportsStop = source.readByte() != 0;
            cameraId = source.readString();

            try {
                cameraPreviewURL = source.readString();
            } catch (Exception e) {
            }
            cameraPreviewFormat = source.readInt();
            cameraPreviewFramerate = source.readFloat();

            try {
                cameraFullscreenURL = source.readString();
            } catch (Exception e) {
            }
            cameraFullscreenFormat = source.readInt();
            cameraFullscreenFramerate = source.readFloat();
        }
    }

    /**
     * Fan entity. Requests use per-instance names with optional fade, delay and speed arguments,
     * and the single stateName is watched.
     */
    public static class FanEntity extends Entity {
        public static final int EVENT_HOLD = 2;
        public static final int EVENT_PRESS = 1;
        public static final int EVENT_RELEASE = 3;
        public static final int EVENT_TOGGLE_HOLD = 5;
        public static final int EVENT_TOGGLE_PRESS = 4;
        public static final int EVENT_TOGGLE_RELEASE = 6;
        public static final int STATE_FANS = 1;
        public static final int TYPE_FAN = 6;
        public static final int TYPE_SCENE = 7;
        public String press;
        public String hold;
        public String release;
        public String togglePress;
        public String toggleHold;
        public String toggleRelease;
        public String fadeTime;
        public String delayTime;
        public String stateName;
        /**
         * Cache for getStates; null until first built.
         */
        Set<String> states;

        public static final Creator<FanEntity> CREATOR = new Creator<FanEntity>() {
            @Override
            public FanEntity createFromParcel(Parcel source) {
                return new FanEntity(source);
            }

            @Override
            public FanEntity[] newArray(int size) {
                return new FanEntity[size];
            }
        };

        public FanEntity() {
            states = null;
        }

        public FanEntity(String room, String zone, Service service) {
            super(room, zone, service);
            states = null;
        }

        /**
         * Reads the nine strings in writeToParcel order and leaves the cache empty.
         */
        protected FanEntity(Parcel source) {
            super(source);

            press = source.readString();
            hold = source.readString();
            release = source.readString();
            togglePress = source.readString();
            toggleHold = source.readString();
            toggleRelease = source.readString();
            fadeTime = source.readString();
            delayTime = source.readString();
            stateName = source.readString();
            states = null;
        }

        /**
         * "Fan" and "Scene" map to the fan codes; anything else gives TYPE_UNKNOWN, and a null
         * string throws.
         */
        @Override
        public int typeFromString(String str) {
            if (str.equals("Fan"))
                return TYPE_FAN;
            if (str.equals("Scene"))
                return TYPE_SCENE;

            return super.typeFromString(str);
        }

        /**
         * Events without a case, and cases whose name is null, return null. Fade and delay are
         * added when set, and a non-null context becomes FanSpeed only when the request name
         * contains FanSet. Example: a press name containing FanSet with context 2 sends FanSpeed =
         * 2; a press name without it sends no speed.
         */
        @Override
        public ServiceRequest requestForEvent(int event, Object context) {
            ServiceRequest request = baseRequest();

            switch (event) {
                case EVENT_PRESS:
                    request.request = press;
                    break;
                case EVENT_HOLD:
                    request.request = hold;
                    break;
                case EVENT_RELEASE:
                    request.request = release;
                    break;
                case EVENT_TOGGLE_PRESS:
                    request.request = togglePress;
                    break;
                case EVENT_TOGGLE_RELEASE:
                    request.request = toggleRelease;
                    break;
                case EVENT_TOGGLE_HOLD:
                    request.request = toggleHold;
                    break;
            }

            if (request.request != null) {
                if (fadeTime != null) {
                    request.requestArguments.put("FadeTime", fadeTime);
                }

                if (delayTime != null) {
                    request.requestArguments.put("DelayTime", delayTime);
                }

                if (context != null && request.request.contains("FanSet")) {
                    request.requestArguments.put("FanSpeed", context);
                }
            } else {
                request = null;
            }

            return request;
        }

        /**
         * Returns the stored stateName as the full name for STATE_FANS.
         */
        @Override
        public String stateFromType(int type) {
            switch (type) {
                case STATE_FANS:
                    return stateName;
            }

            return super.stateFromType(type);
        }

        /**
         * Any non-empty base name maps to STATE_FANS without comparing it to stateName.
         */
        @Override
        public int typeFromState(String state) {
            String name = nameFromState(state);
            if (name.length() <= 0) {
                return super.typeFromState(state);
            } else {
                return STATE_FANS;
            }
        }

        /**
         * Caches a set with stateName when it is non-empty, otherwise an empty set.
         */
        @Override
        public Set<String> getStates() {
            if (states != null)
                return states;

            states = new HashSet<>();
            if(stateName != null && !stateName.isEmpty()) {
                states.add(stateName);
            }

            return states;
        }

        /**
         * Must stay in step with the Parcel constructor: the six press and toggle names, fade,
         * delay, stateName.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(press);
            dest.writeString(hold);
            dest.writeString(release);
            dest.writeString(togglePress);
            dest.writeString(toggleHold);
            dest.writeString(toggleRelease);
            dest.writeString(fadeTime);
            dest.writeString(delayTime);
            dest.writeString(stateName);
        }
    }

    /**
     * Entry device entity, built through its Builder and fixed afterwards since its own fields are
     * final. It sends no requests through requestForEvent, watches configuration, ring, key, call
     * and optional detection states, and keeps its button layout as a parsed CustomScreen that is
     * turned back into JSON for the parcel.
     */
    public static class EntryEntity extends Entity {

        /**
         * One shared parser, used both to parse the button configuration and to write it back out
         * in writeToParcel.
         */
        private static final Gson CUSTOM_BUTTON_PARSER =
                SavantCustomScreenData.getCustomScreenGsonParser().create();

        /**
         * Zero-length marker written when there is no IP address; the reader treats any longer
         * array as an address.
         */
        private static final byte[] NO_ADDRESS = new byte[0];
        public static final String STATE_NAME_ANSWERING = "Answering";
        public static final int STATE_ID_ANSWERING = 9;

        public static final int STATE_ID_CONFIG = 0;
        public static final int STATE_ID_RING = 1;
        public static final int STATE_ID_KEY_PRESSED = 2;
        public static final int STATE_ID_MOTION_DETECTED = 3;
        public static final int STATE_ID_NOISE_DETECTED = 4;
        public static final int STATE_ID_TAMPERING_DETECTED = 5;
        public static final int STATE_ID_ON_CALL_DEVICE = 6;
        public static final int STATE_ID_CONTROL_IS_CONNECTED = 8;
        public static final int TYPE_ENTRY = 0;
        public static final int STATE_ID_RING_BOOLEAN = 7;
        public static final String STATE_NAME_KEY_PRESSED = "KeyPressedTimeStamp";
        public static final String STATE_NAME_KEY_PRESSED_BOOLEAN = "KeyPressed";
        public static final String STATE_NAME_MOTION_DETECTED = "MotionDetectedTimeStamp";
        public static final String STATE_NAME_MOTION_DETECTED_BOOLEAN = "MotionDetected";
        public static final String STATE_NAME_NOISE_DETECTED = "NoiseDetectedTimeStamp";
        public static final String STATE_NAME_NOISE_DETECTED_BOOLEAN = "NoiseDetected";
        public static final String STATE_NAME_RING = "EntryRingTimeStamp";
        public static final String STATE_NAME_RING_BOOLEAN = "EntryRing";
        public static final String STATE_NAME_TAMPERING_DETECTED = "TamperSwitchActivatedTimeStamp";
        public static final String STATE_NAME_TAMPERING_DETECTED_BOOLEAN = "TamperSwitchActivated";
        public static final String STATE_NAME_CONFIG = "EntryConfig";
        public static final String STATE_NAME_ON_CALL_DEVICE = "OnCall";
        public static final String STATE_NAME_CONTROL_IS_CONNECTED_BOOLEAN = "ControlIsConnected";

        public final String serialNumber;
        public final InetAddress ipAddress;

        public final boolean isMotionEventEnabled;
        public final boolean isNoiseEventEnabled;
        public final boolean isTamperEventEnabled;
        public final CustomScreen buttonConfigurationScreen;
        public final String partner;
        public final String authentication;
        public final String defaultChimeId;

        /**
         * Filled on the first getStates call. Since it always gains at least five names then, it
         * is never empty again, so it is built only once.
         */
        private final Set<String> states = new HashSet<>();

        /**
         * Package-private; reached through Builder.build. label is assigned after the super call,
         * so it replaces the value init left. An unparsable button configuration leaves
         * buttonConfigurationScreen null.
         */
        EntryEntity(String room, String zone, Service entryService, String entityName, String serialNumber, InetAddress ipAddress, boolean isMotionEventEnabled,
                    boolean isNoiseEventEnabled, boolean isTamperEventEnabled, String buttonConfiguration,
                    String partner, String authentication, String defaultChimeId) {
            super(room, zone, entryService);
            label = entityName;
            this.serialNumber = serialNumber;
            this.ipAddress = ipAddress;
            this.isMotionEventEnabled = isMotionEventEnabled;
            this.isNoiseEventEnabled = isNoiseEventEnabled;
            this.isTamperEventEnabled = isTamperEventEnabled;
            this.buttonConfigurationScreen = parseCustomScreen(buttonConfiguration);
            this.partner = partner;
            this.authentication = authentication;
            this.defaultChimeId = defaultChimeId;
        }

        /**
         * A local shadows the field so the final field is assigned exactly once after the try. An
         * empty array means no address; InetAddress.getByAddress accepts 4 or 16 bytes and throws
         * UnknownHostException for other lengths, which leaves the address null. The remaining
         * reads follow writeToParcel.
         */
        EntryEntity(Parcel source) {
            super(source);
            serialNumber = source.readString();

            InetAddress ipAddress = null;
            try {
                byte[] addrBytes = source.createByteArray();
                if (addrBytes.length > NO_ADDRESS.length) {
                    ipAddress = InetAddress.getByAddress(addrBytes);
                }
            } catch (UnknownHostException e) {
            }
            this.ipAddress = ipAddress;
            isMotionEventEnabled = source.readInt() != 0;
            isNoiseEventEnabled = source.readInt() != 0;
            isTamperEventEnabled = source.readInt() != 0;
            buttonConfigurationScreen = parseCustomScreen(source.readString());
            partner = source.readString();
            authentication = source.readString();
            defaultChimeId = source.readString();
        }

        /**
         * Any parse failure yields null instead of an exception, so callers must handle a missing
         * screen.
         */
        private CustomScreen parseCustomScreen(String raw) {
            try {
                return CUSTOM_BUTTON_PARSER.fromJson(raw, CustomScreen.class);
            } catch (Exception e) {
                return null;
            }
        }

        public static final Creator<EntryEntity> CREATOR = new Creator<EntryEntity>() {
            @Override
            public EntryEntity createFromParcel(Parcel source) {
                return new EntryEntity(source);
            }

            @Override
            public EntryEntity[] newArray(int size) {
                return new EntryEntity[size];
            }
        };

        /**
         * Scoped names without an address suffix, plus the global connection state. The motion,
         * noise and tamper timestamps are added only when enabled. The boolean ring and answering
         * states are not added, although the two mapping methods handle them.
         */
        @Override
        public Set<String> getStates() {
            if (states.isEmpty()) {
                String scope = getStateScope();
                states.add(scope + STATE_NAME_CONFIG);
                states.add(scope + STATE_NAME_RING);
                states.add(scope + STATE_NAME_KEY_PRESSED);
                states.add(scope + STATE_NAME_ON_CALL_DEVICE);
                states.add(getGlobalComponentScope() + STATE_NAME_CONTROL_IS_CONNECTED_BOOLEAN);
                if (isMotionEventEnabled) {
                    states.add(scope + STATE_NAME_MOTION_DETECTED);
                }
                if (isNoiseEventEnabled) {
                    states.add(scope + STATE_NAME_NOISE_DETECTED);
                }
                if (isTamperEventEnabled) {
                    states.add(scope + STATE_NAME_TAMPERING_DETECTED);
                }
            }
            return states;
        }

        /**
         * Returns scope + name with no suffix. The connection code is not handled here and falls
         * to the base method, which returns null.
         */
        @Override
        public String stateFromType(int type) {
            String scope = getStateScope();
            switch (type) {
                case STATE_ID_CONFIG:
                    return scope + STATE_NAME_CONFIG;
                case STATE_ID_RING:
                    return scope + STATE_NAME_RING;
                case STATE_ID_KEY_PRESSED:
                    return scope + STATE_NAME_KEY_PRESSED;
                case STATE_ID_MOTION_DETECTED:
                    return scope + STATE_NAME_MOTION_DETECTED;
                case STATE_ID_NOISE_DETECTED:
                    return scope + STATE_NAME_NOISE_DETECTED;
                case STATE_ID_TAMPERING_DETECTED:
                    return scope + STATE_NAME_TAMPERING_DETECTED;
                case STATE_ID_ON_CALL_DEVICE:
                    return scope + STATE_NAME_ON_CALL_DEVICE;
                case STATE_ID_RING_BOOLEAN:
                    return scope + STATE_NAME_RING_BOOLEAN;
                case STATE_ID_ANSWERING:
                    return scope + STATE_NAME_ANSWERING;
            }

            return super.stateFromType(type);
        }

        /**
         * Matches by suffix of the whole name, so any component's state ending in one of these
         * names maps here. EntryRingTimeStamp is tested before EntryRing; because neither name
         * ends with the other, each maps only to its own code. Example: "A.B.EntryRing" gives
         * STATE_ID_RING_BOOLEAN.
         */
        @Override
        public int typeFromState(String state) {
            if (state == null || state.length() == 0) {
                return super.typeFromState(state);
            }

            if (state.endsWith(STATE_NAME_CONFIG)) {
                return STATE_ID_CONFIG;
            }

            if (state.endsWith(STATE_NAME_RING)) {
                return STATE_ID_RING;
            }

            if (state.endsWith(STATE_NAME_RING_BOOLEAN)) {
                return STATE_ID_RING_BOOLEAN;
            }

            if (state.endsWith(STATE_NAME_KEY_PRESSED)) {
                return STATE_ID_KEY_PRESSED;
            }

            if (state.endsWith(STATE_NAME_MOTION_DETECTED)) {
                return STATE_ID_MOTION_DETECTED;
            }

            if (state.endsWith(STATE_NAME_NOISE_DETECTED)) {
                return STATE_ID_NOISE_DETECTED;
            }

            if (state.endsWith(STATE_NAME_TAMPERING_DETECTED)) {
                return STATE_ID_TAMPERING_DETECTED;
            }

            if (state.endsWith(STATE_NAME_ON_CALL_DEVICE)) {
                return STATE_ID_ON_CALL_DEVICE;
            }

            if (state.endsWith(STATE_NAME_ANSWERING)) {
                return STATE_ID_ANSWERING;
            }

            if (state.endsWith((STATE_NAME_CONTROL_IS_CONNECTED_BOOLEAN))) {
                return STATE_ID_CONTROL_IS_CONNECTED;
            }

            return super.typeFromState(state);
        }

        /**
         * "Entry" gives TYPE_ENTRY (0); other strings give TYPE_UNKNOWN, and a null string throws.
         */
        @Override
        public int typeFromString(String str) {
            switch (str) {
                case "Entry":
                    return TYPE_ENTRY;
            }

            return super.typeFromString(str);
        }

        /**
         * Returns "component.logicalComponent" without encoding, or null when there is no service.
         */
        public String getTriggerKey() {
            return service != null ? service.component + "." + service.logicalComponent : null;
        }

        /**
         * Always null, so callers cannot send an entry action through this path.
         */
        @Override
        public ServiceRequest requestForEvent(int event, Object context) {
            return null;
        }

        /**
         * Writes the raw address bytes, or the empty marker, then re-serialises the button screen
         * with the shared parser; a null screen is written as "{}" and is parsed again by the
         * Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(serialNumber);
            byte[] addrBytes = ipAddress != null ? ipAddress.getAddress() : NO_ADDRESS;
            dest.writeByteArray(addrBytes);

            dest.writeInt(isMotionEventEnabled ? 1 : 0);
            dest.writeInt(isNoiseEventEnabled ? 1 : 0);
            dest.writeInt(isTamperEventEnabled ? 1 : 0);

            String rawButtonConfiguration = "{}";
            if (buttonConfigurationScreen != null) {
                rawButtonConfiguration = CUSTOM_BUTTON_PARSER.toJson(buttonConfigurationScreen);
            }
            dest.writeString(rawButtonConfiguration);
            dest.writeString(partner);
            dest.writeString(authentication);
            dest.writeString(defaultChimeId);
        }

        /**
         * Collects the entry fields; each with-method ignores null and keeps the previous value,
         * so the defaults shown here survive a null argument.
         */
        public static class Builder extends Entity.Builder<Builder> {

            private String serialNumber = "";
            private InetAddress ipAddress = null;

            private boolean isMotionEventEnabled = false;
            private boolean isNoiseEventEnabled = false;
            private boolean isTamperEventEnabled = false;
            private String buttonConfiguration = "{}";
            private String partner = null;
            private String authentication = null;
            private String defaultChimeId = "Doorbell-1";

            public Builder withSerialNumber(String serialNumber) {
                if (serialNumber != null) {
                    this.serialNumber = serialNumber;
                }
                return this;
            }

            /**
             * InetAddress.getByName parses a literal address directly but may perform a name
             * lookup for a host name. If it cannot be resolved, the address keeps its previous
             * value, null at first.
             */
            public Builder withIpAddress(String ipAddress) {
                if (ipAddress != null) {
                    try {
                        this.ipAddress = InetAddress.getByName(ipAddress);
                    } catch (UnknownHostException e) {
                    }
                }
                return this;
            }

            public Builder withMotionEventEnabled(boolean isMotionEventEnabled) {
                this.isMotionEventEnabled = isMotionEventEnabled;
                return this;
            }

            public Builder withNoiseEventEnabled(boolean isNoiseEventEnabled) {
                this.isNoiseEventEnabled = isNoiseEventEnabled;
                return this;
            }

            public Builder withTamperEventEnabled(boolean isTamperEventEnabled) {
                this.isTamperEventEnabled = isTamperEventEnabled;
                return this;
            }

            public Builder withButtonConfiguration(String buttonConfiguration) {
                if (buttonConfiguration != null) {
                    this.buttonConfiguration = buttonConfiguration;
                }
                return this;
            }

            public Builder withPartner(String partner) {
                if (partner != null) {
                    this.partner = partner;
                }
                return this;
            }

            public Builder withAuthentication(String authentication) {
                if (authentication != null) {
                    this.authentication = authentication;
                }
                return this;
            }

            public Builder withDefaultChimeId(String defaultChimeId) {
                if (defaultChimeId != null) {
                    this.defaultChimeId = defaultChimeId;
                }
                return this;
            }

            /**
             * The cast is unchecked, so assigning the result to a different Entity subclass fails
             * with a ClassCastException at the call site. Room, zone, service and label come from
             * the inherited Builder fields.
             */
            public <E extends Entity> E build() {
                //noinspection unchecked
                return (E) new EntryEntity(room, zone, service, label, serialNumber, ipAddress, isMotionEventEnabled,
                        isNoiseEventEnabled, isTamperEventEnabled, buttonConfiguration, partner,
                        authentication, defaultChimeId);
            }
        }
    }

    /**
     * Common base for all entities: identity, location, addresses and service, plus the
     * address-argument, state-name and parcel helpers that subclasses build on. Subclasses supply
     * requestForEvent and getStates and usually override the state mappings.
     */
    public abstract static class Entity implements Parcelable, StateManager.ContentStateProvider {
        public static final int STATE_UNKNOWN = -1;
        public static final int TYPE_UNKNOWN = -1;
        /**
         * Used as the hash code and as one of the fields equals compares.
         */
        public int identifier;
        public int type;
        public String label;
        public String room;
        public String zone;
        /**
         * Ordered device addresses. createAddrArgs numbers the non-empty ones into request
         * arguments, and getStateSuffix joins all of them, empty ones included, into the state
         * suffix.
         */
        public String[] addresses;
        public Service service;
        /**
         * Set to true by every constructor and not written to the parcel, so an unparcelled entity
         * is always sceneable.
         */
        public boolean isSceneable;

        /**
         * Numbering of address keys. With prefix "Address" and three addresses: zero-relative
         * gives Address0, Address1, Address2; one-relative gives Address1 to Address3; no-initial
         * gives Address, Address1, Address2; no-initial one-relative gives Address, Address2,
         * Address3.
         */
        protected static final int ADDR_SCHEME_ZERO_RELATIVE = 0;
        protected static final int ADDR_SCHEME_ONE_RELATIVE = 1;
        protected static final int ADDR_SCHEME_NO_INITIAL = 2;
        protected static final int ADDR_SCHEME_NO_INITIAL_ONE_RELATIVE = 3;

        public Entity() {
            isSceneable = true;
            init(null, null, null);
        }

        public Entity(String room, String zone, Service service) {
            isSceneable = true;
            init(room, zone, service);
        }

        /**
         * Base parcel layout read by every subclass first: identifier, type, label, room, zone,
         * addresses, service. A failure while reading the service is swallowed and leaves it null.
         */
        protected Entity(Parcel source) {
            isSceneable = true;
            this.identifier = source.readInt();
            this.type = source.readInt();

            this.label = source.readString();
            this.room = source.readString();
            this.zone = source.readString();

            this.addresses = source.createStringArray();
            try {
                this.service = source.readParcelable(Service.class.getClassLoader());
            } catch (Exception e) {

            }
        }

        /**
         * Resets type to TYPE_UNKNOWN; label and addresses are left untouched.
         */
        protected void init(String room, String zone, Service service) {
            this.room = room;
            this.zone = zone;
            this.service = service;
            type = TYPE_UNKNOWN;
        }

        public abstract ServiceRequest requestForEvent(int event, Object context);

        /**
         * Pairs the name from stateFromType with the value. For a code the entity does not handle,
         * the name is null, or "Unknown" for STATE_UNKNOWN.
         */
        public <T> StateSet setServiceState(int type, T value) {
            StateSet state = new StateSet();
            state.state = stateFromType(type);
            state.value = value;

            return state;
        }

        /**
         * Keeps the last dot-separated segment up to its first underscore. Examples:
         * "A.B.ThermostatMode_1_2" gives "ThermostatMode", null and "" give "", and "A.B." gives
         * "B" because split drops trailing empty strings.
         */
        public static String nameFromState(String state) {
            if (state != null) {
                String[] groups = state.split("\\.");
                if (groups != null && groups.length > 0) {
                    String[] parts = groups[groups.length - 1].split("_");
                    if (parts != null && parts.length > 0) {
                        return parts[0];
                    }
                }
            }

            return "";
        }

        /**
         * Keeps the last dot-separated segment with its address suffix, so
         * "A.B.ThermostatMode_1_2" gives "ThermostatMode_1_2".
         */
        public static String endingFromState(String state) {
            if (state != null) {
                String[] groups = state.split("\\.");
                if (groups != null && groups.length > 0) {
                    return groups[groups.length - 1];
                }
            }

            return "";
        }

        /**
         * Returns the underscore-separated parts after the name. "A.B.X_1_2" gives {"1", "2"}; a
         * name with no underscore gives null. Trailing empty parts are dropped by split, so
         * "A.B.X_1_" gives {"1"}.
         */
        public static String[] addressFromState(String state) {
            if (state != null) {
                String[] groups = state.split("\\.");

                if (groups != null && groups.length > 0) {
                    String[] parts = groups[groups.length - 1].split("_");
                    if (parts != null && parts.length > 1) {
                        String[] addrs = new String[parts.length - 1];
                        for (int i = 0; i < parts.length - 1; ++i) {
                            addrs[i] = parts[i + 1];
                        }
                        return addrs;
                    }
                }
            }
            return null;
        }

        /**
         * Base fallback: "Unknown" for STATE_UNKNOWN and null for every other code.
         */
        public String stateFromType(int type) {
            if (type == STATE_UNKNOWN) {
                return "Unknown";
            }

            return null;
        }

        public int typeFromState(String state) {
            return STATE_UNKNOWN;
        }

        public int typeFromString(String str) {
            return TYPE_UNKNOWN;
        }

        /**
         * Defaults give keys Address1, Address2 and so on; subclasses change the prefix or the
         * scheme.
         */
        protected String getAddrKeyPrefix() {return "Address";};
        protected int getAddrScheme() {return ADDR_SCHEME_ONE_RELATIVE; }

        /**
         * The service, when present, seeds the request through inherit; the argument map then
         * comes from createAddrArgs and may be null when a subclass returns null.
         */
        protected ServiceRequest baseRequest() {
            ServiceRequest request = new ServiceRequest();

            if (service != null) {
                request.inherit(service);
            }
            request.requestArguments = createAddrArgs();
            return request;
        }

        /**
         * Empty or null addresses are skipped and do not advance the counter. Example with the
         * one-relative scheme: {"", "5", "9"} gives Address1 = 5 and Address2 = 9. Prefix and
         * scheme are read again for each address.
         */
        protected HashMap<Object,Object> createAddrArgs() {
            HashMap<Object, Object> map = new HashMap<>();
            if (addresses != null) {
                String key;
                int addrNum = 0;
                for (String addr : addresses) {
                    if (!TextUtils.isEmpty(addr)) {
                        key = getAddrKeyPrefix();
                        int scheme = getAddrScheme();
                        switch (scheme) {
                            case ADDR_SCHEME_ONE_RELATIVE:
                                key = key + (addrNum + 1);
                                break;
                            case ADDR_SCHEME_ZERO_RELATIVE:
                                key = key + addrNum;
                                break;
                            case ADDR_SCHEME_NO_INITIAL:
                                if (addrNum != 0)
                                    key = key + addrNum;
                                break;
                            case ADDR_SCHEME_NO_INITIAL_ONE_RELATIVE:
                                if (addrNum != 0)
                                    key = key + (addrNum + 1);
                                break;
                        }

                        map.put(key, addr);
                        addrNum++;
                    }
                }
            }

            return map;
        }

        /**
         * Joins every address with a leading underscore, empty ones included: {"1", "", "3"} gives
         * "_1__3", and an empty array gives "". addresses must not be null.
         */
        public String getStateSuffix() {
            String groupSuffix = "";
            for (String part : addresses) {
                groupSuffix += "_" + part;
            }

            return groupSuffix;
        }

        /**
         * Gives "component.logicalComponent." only when the service and both parts are set, and ""
         * otherwise.
         */
        protected String getStateScope() {
            if (service != null && service.component != null && service.logicalComponent != null) {
                return service.component + "." + service.logicalComponent + ".";
            }

            return "";
        }

        /**
         * Gives "global.component." and null without a service; a null component gives
         * "global.null.".
         */
        protected String getGlobalComponentScope() {
            return service != null ? "global." + service.component + "." : null;
        }

        /**
         * Scope followed by the suffix without its leading underscore and with dots in place of
         * underscores: scope "A.B." and addresses {"1", "2"} give "A.B.1.2". With no suffix it is
         * the scope alone.
         */
        public String getLightDefinition() {
            String lightDefinition = getStateScope();

            if (!getStateSuffix().isEmpty()) {
                lightDefinition += getStateSuffix().substring(1).replace("_", ".");
            }

            return lightDefinition;
        }

        /**
         * Falls back to the default Object text when there is no label, which also decides
         * compareTo order for thermostats.
         */
        @Override
        public String toString() {
            if (label != null) {
                return label;
            }

            return super.toString();
        }

        /**
         * Uses only identifier, which equals also requires to match, so equal entities always
         * share a hash code.
         */
        @Override
        public int hashCode() {
            return identifier;
        }

        /**
         * Requires the same runtime class, type, label, room, zone and identifier. This entity's
         * label, room and zone are dereferenced, so they must be non-null when equals is called.
         */
        @Override
        public boolean equals( Object o ) {
            if( o == this ) {
                return true;
            }

            if( o == null || o.getClass() != this.getClass() ) {
                return false;
            }

            Entity entity = (Entity)o;

            return this.type == entity.type
                        && this.label.equals(entity.label)
                        && this.room.equals(entity.room)
                        && this.zone.equals(entity.zone)
                        && this.identifier == entity.identifier;
        }

        /**
         * Base layout written before every subclass's fields; the Parcel constructor reads it in
         * this order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.identifier);
            dest.writeInt(this.type);

            dest.writeString(this.label);
            dest.writeString(this.room);
            dest.writeString(this.zone);

            dest.writeStringArray(this.addresses);
            dest.writeParcelable(service, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Each subclass returns the full names this entity watches; most cache the set on first
         * use.
         */
        @Override
        public abstract Set<String> getStates();

        /**
         * The self-referencing type parameter lets each chained call return the concrete builder
         * type.
         */
        public static abstract class Builder<B extends Builder<B>> {
            protected String room;
            protected String zone;
            protected Service service;

            protected String label = "";
            protected int type = -1;

            public final B from(String room, String zone, Service service) {
                this.room = room;
                this.zone = zone;
                this.service = service;

                //noinspection unchecked
                return (B) this;
            }

            public B withName(String name) {
                if (name != null) {
                    this.label = name;
                }

                //noinspection unchecked
                return (B) this;
            }

            /**
             * Converts through the builder's own typeFromString, which gives TYPE_UNKNOWN unless a
             * builder subclass overrides it.
             */
            public B withType(String type) {
                if (type != null) {
                    this.type = typeFromString(type);
                }

                //noinspection unchecked
                return (B) this;
            }

            protected int typeFromString(String type) {
                return TYPE_UNKNOWN;
            }

            public abstract <E extends Entity> E build();
        }
    }
}
