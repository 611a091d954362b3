/*
 * Builds volume and mute service requests, and each public method sends its request through
 * Savant.control.sendMessage as soon as it is built. A request is addressed in one of two ways: by
 * calling inherit with a Service, or by putting the room's name in the zone field. Discrete levels
 * are halved, rounding up, before they go into the VolumeValue argument. Group requests add an
 * ApplyToGroup argument set to true. Relative changes send VolumeUp or VolumeDown, and repeatStop
 * sends VolumeStopRepeat.
 */
package com.selrono.control.messaging.volume;

import com.selrono.Savant;
import com.selrono.core.connection.SavantMessages.ServiceRequest;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import java.util.HashMap;
import java.util.Map;

public final class VolumeRequests {
    public static void setServiceMute(final Service service, final boolean isMuted) {
        final ServiceRequest request = new ServiceRequest();
        request.inherit(service);

        // The command name is assigned after inherit, so this value is the one sent, whatever
        // inherit filled in.
        request.request = isMuted ? "MuteOn" : "MuteOff";
        Savant.control.sendMessage(request);
    }

    public static void setDiscreteVolume(final Room room, int volume, final boolean isGroupRequest) {
        final ServiceRequest request = new ServiceRequest();
        // The room is dereferenced here, so a null room throws before anything is sent.
        request.zone = room.name;

        final Map<Object, Object> params = new HashMap<>();
        // Integer division plus the remainder rounds up for non-negative input: 75 becomes 37 + 1
        // = 38, and 100 becomes 50 + 0 = 50.
        volume = (volume / 2) + (volume % 2);
        params.put("VolumeValue", volume);

        // ApplyToGroup is left out of the map rather than set to false when this is not a group
        // request.
        if (isGroupRequest) {
            params.put("ApplyToGroup", true);
        }

        request.requestArguments = params;
        request.request = "SetVolume";
        Savant.control.sendMessage(request);
    }

    /**
     * Sets discrete volume level; the given value is halved, rounding up, before sending.
     */
    public static void setDiscreteVolume(final Service service, final int percent) {
        // Delegates with the group flag off, so the percent is still halved before sending.
        setDiscreteVolume(service, percent, false);
    }

    /**
     * Sets discrete volume level; the given value is halved, rounding up, before sending.
     */
    public static void setDiscreteVolume(final Service service, int volume, final boolean isGroupRequest) {
        final ServiceRequest request = new ServiceRequest();
        request.inherit(service);

        final Map<Object, Object> params = new HashMap<>();
        volume = (volume / 2) + (volume % 2);
        params.put("VolumeValue", volume);

        if (isGroupRequest) {
            params.put("ApplyToGroup", true);
        }

        request.requestArguments = params;
        request.request = "SetVolume";
        Savant.control.sendMessage(request);
    }

    /**
     * Send request to adjust or repeat adjust volume.
     */
    public static void setRelativeVolume(final Room room, final boolean isIncrease, final boolean isGroupRequest) {
        final ServiceRequest request = getRelativeVolume(room, isIncrease, isGroupRequest);
        Savant.control.sendMessage(request);
    }

    /**
     * Send request to adjust or repeat adjust volume.
     */
    public static void setRelativeVolume(final Service service, final boolean isIncrease) {
        final ServiceRequest request = new ServiceRequest();
        request.inherit(service);
        request.request = isIncrease ? "VolumeUp" : "VolumeDown";
        Savant.control.sendMessage(request);
    }

    /**
     * Stops repeating volume adjustment.
     *
     * @param service zone entity for repeating volume
     */
    public static void repeatStop(final Service service) {
        final ServiceRequest request = new ServiceRequest();
        request.inherit(service);

        request.request = "VolumeStopRepeat";
        Savant.control.sendMessage(request);
    }

    /**
     * Stops repeating volume adjustment.
     *
     * @param room           room with state of the volume
     * @param isGroupRequest is group request or not
     */
    public static void repeatStop(final Room room, final boolean isGroupRequest) {
        final ServiceRequest request = getRepeatStop(room, isGroupRequest);
        Savant.control.sendMessage(request);
    }


    /**
     * Shared by the room-based relative volume call; requestArguments is assigned only for group
     * requests, so otherwise it keeps whatever a new ServiceRequest holds.
     */
    private static ServiceRequest getRelativeVolume(final Room room, final boolean isIncrease, final boolean isGroupRequest) {
        final ServiceRequest request = new ServiceRequest();
        request.zone = room.name;
        request.request = isIncrease ? "VolumeUp" : "VolumeDown";

        if (isGroupRequest) {
            final Map<Object, Object> params = new HashMap<>();
            params.put("ApplyToGroup", true);
            request.requestArguments = params;
        }

        return request;
    }

    /**
     * Mirrors getRelativeVolume, but with the stop command; the room must be non-null because its
     * name is read.
     */
    private static ServiceRequest getRepeatStop(final Room room, final boolean isGroupRequest) {

        final ServiceRequest request = new ServiceRequest();
        request.zone = room.name;
        request.request = "VolumeStopRepeat";

        if (isGroupRequest) {
            final Map<Object, Object> params = new HashMap<>();
            params.put("ApplyToGroup", true);
            request.requestArguments = params;
        }

        return request;
    }
}
