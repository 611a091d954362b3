/*
 * Sends HVAC set-point changes as service requests built from an entity's event definitions, and
 * builds or sends DIS requests for the "hvacSchedule" app. deleteScheduleRequest,
 * activateScheduleRequest and saveSchedulePropertiesRequest only return their requests and leave
 * sending to the caller. holdRequest and the set-point methods send at once through
 * Savant.control.sendMessage.
 */
package com.selrono.control.messaging.hvac;

import android.text.TextUtils;

import com.selrono.Savant;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;

import java.util.ArrayList;
import java.util.HashMap;

import org.msgpack.annotation.NotNullable;

public final class HVACRequests {

    /**
     * hvac is dereferenced at once, so a null entity throws NullPointerException; the integer set
     * point becomes the event value.
     */
    public static void setCoolPoint(@NotNullable SavantEntities.HVACEntity hvac, int coolSP) {
        // cool set point event
        SavantMessages.ServiceRequest request = hvac.requestForEvent(SavantEntities.HVACEntity.EVENT_COOL_SET, coolSP);
        Savant.control.sendMessage(request);
    }

    /**
     * Same pattern as setCoolPoint, using the heat set event.
     */
    public static void setHeatPoint(@NotNullable SavantEntities.HVACEntity hvac, int heatSP) {
        // heat set point event
        SavantMessages.ServiceRequest request = hvac.requestForEvent(SavantEntities.HVACEntity.EVENT_HEAT_SET, heatSP);
        Savant.control.sendMessage(request);
    }

    /**
     * Same pattern again, using the single-temperature set event.
     */
    public static void setSingleSetPoint(@NotNullable SavantEntities.HVACEntity hvac, int singleSP) {
        // single set point event
        SavantMessages.ServiceRequest request = hvac.requestForEvent(SavantEntities.HVACEntity.EVENT_SINGLE_TEMP_SET, singleSP);
        Savant.control.sendMessage(request);
    }

    public static SavantMessages.DISRequest deleteScheduleRequest(final String scheduleName) {
        SavantMessages.DISRequest request = new SavantMessages.DISRequest();
        request.app = "hvacSchedule";
        request.request = "DeleteProfile";

        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("ProfileName", scheduleName);

        request.requestArguments = map;

        return request;
    }

    /**
     * selectedId picks the hold: 0 clears it, 1 to 4 hold for that many hours given in seconds,
     * and 5 holds with duration -1. Any other value sets no request name and no duration. The zone
     * is added after the switch, so every case carries it.
     */
    public static void holdRequest(final String zone, int selectedId) {
        SavantMessages.DISRequest request = new SavantMessages.DISRequest();
        request.app = "hvacSchedule";

        HashMap<Object, Object> map = new HashMap<Object, Object>();

        switch (selectedId) {
            case 0:
                // remove any existing hold.
                request.request = "ClearHold";
                break;
            case 1: // one hour
            case 2: // two hours
            case 3: // three hours
            case 4: // four hours
                request.request = "HoldUntil";
                // Hours become seconds, so 3 gives 3 * 3600 = 10800.
                map.put("duration", selectedId * 3600);
                break;
            case 5: // until
                request.request = "HoldUntil";
                map.put("duration", -1);
                break;
            default:
                break;
        }

        map.put("zone", zone);
        request.requestArguments = map;
        Savant.control.sendMessage(request);
    }

    /**
     * Active goes in as a Java boolean next to the profile name.
     */
    public static SavantMessages.DISRequest activateScheduleRequest(final String scheduleName, final boolean isActivated) {
        SavantMessages.DISRequest request = new SavantMessages.DISRequest();
        request.app = "hvacSchedule";
        request.request = "ActivateProfile";

        HashMap<Object, Object> map = new HashMap<>();
        map.put("ProfileName", scheduleName);
        map.put("Active", isActivated);

        request.requestArguments = map;

        return request;
    }

    /**
     * Optional keys are added only in some cases: UID when non-empty, OldProfileName when
     * non-null, and DateRange only when the schedule is not all-year. ProfileName, Active, days,
     * zones and Mode are always sent.
     */
    public static SavantMessages.DISRequest saveSchedulePropertiesRequest(final SavantSchedule schedule) {
        SavantMessages.DISRequest request = new SavantMessages.DISRequest();

        request.app = "hvacSchedule";
        request.request = "SaveProfileProperties";

        HashMap<Object, Object> map = new HashMap<>();

        if (!TextUtils.isEmpty(schedule.getUID())) {
            map.put("UID", schedule.getUID());
        }

        if (schedule.getOldScheduleName() != null) {
            map.put("OldProfileName", schedule.getOldScheduleName());
        }

        map.put("ProfileName", schedule.getScheduleName());

        if (!schedule.allYear) {
            map.put("DateRange", schedule.dateRange);
        }

        map.put("Active", schedule.active);

        // Days and zones are copied into new ArrayLists, so the request holds its own lists rather
        // than the schedule's collections.
        ArrayList<Integer> profileDays = new ArrayList<>(schedule.days);
        map.put("ProfileDays", profileDays);

        ArrayList<String> profileZones = new ArrayList<>(schedule.zones);
        map.put("ProfileZones", profileZones);

        map.put("Mode", schedule.hvacMode);

        // ProfileSetPoints always holds both HumidityPoints and TemperaturePoints. Each list is
        // empty when the schedule's set points are null or empty, and otherwise holds each
        // SetPoint's toMap result.
        HashMap<Object, Object> setPointMap = new HashMap<>();

        // HUMIDITY SET POINTS
        ArrayList<Object> humidityArray = new ArrayList<>();

        if (schedule.humiditySetPoints != null && !schedule.humiditySetPoints.isEmpty()) {
            for (SavantSchedule.SetPoint setPoint : schedule.humiditySetPoints) {
                humidityArray.add(setPoint.toMap());
            }
        }

        setPointMap.put("HumidityPoints", humidityArray);

        // TEMPERATURE SET POINTS
        ArrayList<Object> temperatureArray = new ArrayList<>();

        if (schedule.temperatureSetPoints != null && !schedule.temperatureSetPoints.isEmpty()) {
            for (SavantSchedule.SetPoint setPoint : schedule.temperatureSetPoints) {
                temperatureArray.add(setPoint.toMap());
            }
        }

        setPointMap.put("TemperaturePoints", temperatureArray);

        map.put("ProfileSetPoints", setPointMap);

        request.requestArguments = map;

        return request;
    }
}
