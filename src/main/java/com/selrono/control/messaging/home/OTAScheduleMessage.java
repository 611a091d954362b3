package com.selrono.control.messaging.home;

import com.selrono.control.messaging.SimpleMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OTAScheduleMessage extends SimpleMessage {

    /**
     * Schedules the upgrade of all recognized firmwares.
     *
     * @param countdown countdown value sent with the schedule request
     */
    public OTAScheduleMessage(int countdown) {
        // There is no components key. The ota/schedule command alone means all recognized
        // firmware.
        Map<Object, Object> params = new HashMap<>();
        params.put("countdown", countdown);
        setParams(params);
        setCommand("ota/schedule");
    }

    /**
     * Schedules the upgrade of the given firmware components.
     *
     * @param countdown countdown value sent with the schedule request
     * @param components subset of firmware you want to schedule
     */
    public OTAScheduleMessage(int countdown, List<String> components) {
        // A component subset needs the separate ota/scheduleComponents command, not ota/schedule
        // with an extra key.
        Map<Object, Object> params = new HashMap<>();
        params.put("countdown", countdown);
        params.put("components", components);
        setParams(params);
        setCommand("ota/scheduleComponents");
    }
}
