/*
 * Creates requests for the "sleepTimer" app that either arm a timer for a zone with a minute count
 * or disable it, plus a PowerOff service request; each send method wraps the matching public
 * create method.
 */
package com.selrono.control.messaging.environment;

import com.selrono.Savant;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.service.Service;

import java.util.HashMap;

public final class SleepTimerRequests {

    public static void sendArmSleepTimerRequest(String timer, String zone) {
        Savant.control.sendMessage(createArmSleepTimerRequest(timer, zone));
    }

    public static void sendSleepTimerDisableRequest(String zone) {
        Savant.control.sendMessage(createDisableSleepTimerRequest(zone));
    }

    /**
     * A null service sends nothing; otherwise the request's zone is copied from the service before
     * PowerOff is set.
     */
    public static void powerOff(Service service) {
        if (service != null) {
            SavantMessages.ServiceRequest request = new SavantMessages.ServiceRequest(service);
            request.zone = service.zone;
            request.request = "PowerOff";

            Savant.control.sendMessage(request);
        }
    }

    /**
     * The timer string goes in unparsed under "minutes", so "30" arrives as the text "30" next to
     * the zone.
     */
    public static SavantMessages.DISRequest createArmSleepTimerRequest(final String timer, final String zone) {
        SavantMessages.DISRequest request = new SavantMessages.DISRequest();
        request.app = "sleepTimer";
        request.request = "armTimer";

        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("zone", zone);
        map.put("minutes", timer);

        request.requestArguments = map;
        return request;
    }

    /**
     * Only the zone is sent; disabling needs no timer value.
     */
    public static SavantMessages.DISRequest createDisableSleepTimerRequest(final String zone) {
        SavantMessages.DISRequest request = new SavantMessages.DISRequest();
        request.app = "sleepTimer";
        request.request = "disableTimer";

        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("zone", zone);

        request.requestArguments = map;
        return request;
    }
}
