/*
 * Builds fan-control service requests and hands them to Savant.control.sendMessage: a room-wide
 * fan level under the SVC_ENV_FAN service, and a switch request built from a fan entity's own
 * event definitions.
 */
package com.selrono.control.messaging.environment;

import com.selrono.Savant;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;

import java.util.HashMap;

public final class FanRequests {

    public static void setGlobalFanLevel(Room room, int percent) {
        Savant.control.sendMessage(getGlobalSetFanRequest(room, percent));
    }

    /**
     * The zone is set only for a non-null room, and percent goes in unchanged, so 50 becomes the
     * argument FanLevel 50.
     */
    public static SavantMessages.ServiceRequest getGlobalSetFanRequest(Room room, int percent) {
        SavantMessages.ServiceRequest request = new SavantMessages.ServiceRequest();

        if (room != null) {
            request.zone = room.name;
        }

        request.request = "__RoomSetFanLevel";
        request.serviceID = "SVC_ENV_FAN";

        request.requestArguments = new HashMap<>();
        request.requestArguments.put("FanLevel", percent);

        return request;
    }

    /**
     * Entities of any other type are ignored and nothing is sent; the entity must be non-null
     * because its type is read first.
     */
    public static void setSwitchStatus(SavantEntities.FanEntity entity, int status) {
        // type 6: switched fan
        if (entity.type == SavantEntities.FanEntity.TYPE_FAN) {
            // release event (3) when defined, otherwise press event (1)
            int eventType = entity.release != null ? SavantEntities.FanEntity.EVENT_RELEASE : SavantEntities.FanEntity.EVENT_PRESS;

            // status is passed as the event value along with whichever event type was chosen.
            SavantMessages.ServiceRequest request = entity.requestForEvent(eventType, status);
            Savant.control.sendMessage(request);
        }
    }

}
