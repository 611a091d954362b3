package com.selrono.control.messaging.shades;

import com.selrono.Savant;
import com.selrono.core.connection.SavantMessages.ServiceRequest;
import com.selrono.core.data.SavantEntities.ShadeEntity;
import com.selrono.core.data.room.Room;

import java.util.HashMap;

public final class ShadeRequests {

    /**
     * Send a request to set a variable level's value. Only entities of type 4 are handled.
     *
     * @param entity   shade entity
     * @param newValue new value
     */
    public static void setVariableLevel(final ShadeEntity entity, final int newValue) {
        // Entities of any other type are ignored and nothing is sent.
        if (entity.type == ShadeEntity.TYPE_VARIABLE) {
            // The event code depends only on whether the entity has a release event. newValue is
            // sent as its decimal string, so 75 becomes "75".
            final ServiceRequest request = entity.requestForEvent(entity.release != null ? ShadeEntity.EVENT_RELEASE : ShadeEntity.EVENT_PRESS, String.valueOf(newValue));
            Savant.control.sendMessage(request);
        }
    }

     /**
     * Send a request to set a switch's value. Variable level entities are set to 100 or 0 instead.
     *
     * @param entity   shade entity
     * @param newValue true for on else off
     */
    public static void setSwitchStatus(final ShadeEntity entity, final boolean newValue){
        // Type 4 entities go through setVariableLevel, so true sends level 100 and false sends
        // level 0.
        if(entity.type == ShadeEntity.TYPE_VARIABLE){
            setVariableLevel(entity, newValue ? 100 : 0);
        } else {
            // Other types send an event with no value, chosen only by newValue.
            final ServiceRequest request = entity.requestForEvent(newValue ? ShadeEntity.EVENT_SHADE_UP : ShadeEntity.EVENT_SHADE_DOWN, null);
            Savant.control.sendMessage(request);
        }

    }

    /**
     * Presses associated scene. Works for scene buttons and scene toggles.
     *
     * @param entity scene button entity
     * @param isToggle whether to use the toggle event when available
     */
    public static void sendSceneButtonPressCommand(final ShadeEntity entity, boolean isToggle) {
        // A null entity, or one without the needed event, sends nothing.
        ServiceRequest request = null;
        if(entity != null) {
            // Falls back to the plain press event when togglePress is absent, even if isToggle is
            // true.
            if(isToggle && entity.togglePress != null) {
                request = entity.requestForEvent(ShadeEntity.EVENT_TOGGLE_PRESS, null);
            } else if(entity.press != null) {
                request = entity.requestForEvent(ShadeEntity.EVENT_PRESS, null);
            }
        }

        if(request != null) {
            Savant.control.sendMessage(request);
        }
    }

    /**
     * Releases associated scene. Works for scene buttons and scene toggles.
     *
     * @param entity scene button entity
     * @param isToggle whether to use the toggle event when available
     */
    public static void sendSceneButtonReleaseCommand(final ShadeEntity entity, boolean isToggle) {
        ServiceRequest request = null;
        if(entity != null) {
            // Falls back to the plain release event when toggleRelease is absent, even if isToggle
            // is true.
            if(isToggle && entity.toggleRelease != null) {
                request = entity.requestForEvent(ShadeEntity.EVENT_TOGGLE_RELEASE, null);
            } else if(entity.release != null) {
                request = entity.requestForEvent(ShadeEntity.EVENT_RELEASE, null);
            }
        }

        if(request != null) {
            Savant.control.sendMessage(request);
        }
    }

    /**
     * Holds associated scene. Works for scene buttons and scene toggles.
     *
     * @param entity scene button entity
     * @param isToggle whether to use the toggle event when available
     */
    public static void sendSceneButtonHoldCommand(final ShadeEntity entity, boolean isToggle) {
        ServiceRequest request = null;
        if(entity != null) {
            // Falls back to the plain hold event when toggleHold is absent, even if isToggle is
            // true.
            if(isToggle && entity.toggleHold != null) {
                request = entity.requestForEvent(ShadeEntity.EVENT_TOGGLE_HOLD, null);
            } else if(entity.hold != null) {
                request = entity.requestForEvent(ShadeEntity.EVENT_HOLD, null);
            }
        }

        if(request != null) {
            Savant.control.sendMessage(request);
        }
    }

    //Global Room Shade Request Calls
    public static void setGlobalShadesOff(Room nowFocusedRoom) {
        Savant.control.sendMessage(getGlobalSetShadeRequest(nowFocusedRoom, 0));
    }

    public static void setShadesStop(Room nowFocusedRoom) {
        Savant.control.sendMessage(getGlobalShadeStopRequest(nowFocusedRoom));
    }

    public static void setGlobalShadesLevel(Room nowFocusedRoom, int percent) {
        Savant.control.sendMessage(getGlobalSetShadeRequest(nowFocusedRoom, percent));
    }


    /**
     * A null room leaves zone unset instead of throwing. zone takes room.id, while VolumeRequests
     * uses room.name.
     */
    public static ServiceRequest getGlobalSetShadeRequest(Room room, int percent) {

        final ServiceRequest request = new ServiceRequest();

        if(room != null) request.zone = room.id;
        request.request = "__RoomSetShadeLevel";
        request.serviceID = "SVC_ENV_SHADE";
        request.requestArguments = new HashMap<>();
        // percent is passed through unchecked. setGlobalShadesOff sends 0.
        request.requestArguments.put("ShadeLevel", percent);

        return request;
    }

    public static ServiceRequest getGlobalShadeStopRequest(Room room) {

        final ServiceRequest request = new ServiceRequest();

        // The stop request carries no arguments.
        request.request = "__RoomShadeStop";
        request.serviceID = "SVC_ENV_SHADE";
        if(room != null) request.zone = room.id;

        return request;
    }} // end ShadeRequests
