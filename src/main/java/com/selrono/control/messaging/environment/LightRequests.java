/*
 * Builds lighting service requests and passes them to Savant.control.sendMessage. Room-wide
 * brightness goes through one private builder under SVC_ENV_LIGHTING. Scene buttons map a press,
 * release or hold onto the light entity's own event definitions, preferring the toggle variant
 * when it is asked for and defined. Nothing is sent for a null light or for an entity with neither
 * event set.
 */
package com.selrono.control.messaging.environment;

import com.selrono.Savant;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;

import java.util.HashMap;

public final class LightRequests {
    /**
     * Only the setGlobalBrightness overloads call this builder; a null room leaves zone at
     * whatever the new request already holds.
     */
    private static SavantMessages.ServiceRequest getGlobalSetBrightnessRequest(Room room, int brightness,
                                                                        boolean useLastDimmerValue) {

        SavantMessages.ServiceRequest request = new SavantMessages.ServiceRequest();

        if (room != null) {
            request.zone = room.name;
        }

        request.request = "__RoomSetBrightness";
        request.serviceID = "SVC_ENV_LIGHTING";

        request.requestArguments = new HashMap<>();
        request.requestArguments.put("BrightnessLevel", brightness);

        // The flag is sent as the integer 1 or 0, not as a boolean, and the key is present in
        // every request.
        if (useLastDimmerValue) {
            request.requestArguments.put("useLastDimmerValue", 1);
        } else {
            request.requestArguments.put("useLastDimmerValue", 0);
        }

        return request;
    }

    /**
     * Defaults the flag to false, so the request carries useLastDimmerValue 0.
     */
    public static void setGlobalBrightness(Room room, int brightness) {
        setGlobalBrightness(room, brightness, false);
    }

    /**
     * The useLastRampValue argument feeds the builder's useLastDimmerValue flag directly.
     */
    public static void setGlobalBrightness(Room room, int brightness, boolean useLastRampValue) {
        Savant.control.sendMessage(getGlobalSetBrightnessRequest(room, brightness, useLastRampValue));
    }

    /**
     * If toggleButton is true but togglePress is undefined, this falls back to the plain press
     * event; either event is requested with a null value.
     */
    public static void sendSceneButtonPressCommand(SavantEntities.LightEntity light, boolean toggleButton) {
        SavantMessages.ServiceRequest request = null;

        if (light != null) {
            if (toggleButton && light.togglePress != null) {
                // toggle press event
                request = light.requestForEvent(SavantEntities.LightEntity.EVENT_TOGGLE_PRESS, null);
            } else if (light.press != null) {
                // press event
                request = light.requestForEvent(SavantEntities.LightEntity.EVENT_PRESS, null);
            }
        }

        if (request != null) {
            Savant.control.sendMessage(request);
        }
    }

    /**
     * Same toggle-then-plain fallback as the press method, using toggleRelease and release.
     */
    public static void sendSceneButtonReleaseCommand(SavantEntities.LightEntity light, boolean toggleButton) {
        SavantMessages.ServiceRequest request = null;

        if (light != null) {
            if (toggleButton && light.toggleRelease != null) {
                // toggle release event
                request = light.requestForEvent(SavantEntities.LightEntity.EVENT_TOGGLE_RELEASE, null);
            } else if (light.release != null) {
                // release event
                request = light.requestForEvent(SavantEntities.LightEntity.EVENT_RELEASE, null);
            }
        }

        if (request != null) {
            Savant.control.sendMessage(request);
        }
    }

    /**
     * Same fallback with toggleHold and hold; for example, toggleButton false uses hold even when
     * toggleHold is defined.
     */
    public static void sendSceneButtonHoldCommand(SavantEntities.LightEntity light, boolean toggleButton) {
        SavantMessages.ServiceRequest request = null;

        if (light != null) {
            if (toggleButton && light.toggleHold != null) {
                // toggle hold event
                request = light.requestForEvent(SavantEntities.LightEntity.EVENT_TOGGLE_HOLD, null);
            } else if (light.hold != null) {
                // hold event
                request = light.requestForEvent(SavantEntities.LightEntity.EVENT_HOLD, null);
            }
        }

        if (request != null) {
            Savant.control.sendMessage(request);
        }
    }
}
