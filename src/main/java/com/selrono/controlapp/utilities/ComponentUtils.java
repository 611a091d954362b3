/*
 * Looks up configured components from Savant.config. It resolves a remote to the controller it
 * points to and finds the TV linked to that controller's first room. It also maps cable-like
 * device types to service IDs and filters components by service ID or by being cable-like.
 * getCurrentTV(String) chains getRemoteBase into the component overload. getComponentsForServiceId
 * depends on resolveServiceId, reached through hasMatchingServiceId.
 */
package com.selrono.controlapp.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.config.components.ComponentFactory;
import com.selrono.config.components.EDMComponent;
import com.selrono.config.components.SavantComponent;
import com.selrono.controlapp.setup.remote.devices.DeviceType;

import java.util.ArrayList;
import java.util.List;

public final class ComponentUtils {

    private static final String TAG = ComponentUtils.class.getSimpleName();

    private ComponentUtils() {}

    public static SavantComponent getRemoteBase(String remoteId) {
        // If the remote has a controllerId, the controller's component is returned in place of the
        // remote. Otherwise the remote itself is returned, or null when no component has this ID.
        // Only one hop is followed.
        SavantComponent currentRemoteComponent = (SavantComponent) Savant.config.getComponentById(remoteId);
        if(currentRemoteComponent != null && !TextUtils.isEmpty(currentRemoteComponent.controllerId)) {
            currentRemoteComponent = (SavantComponent) Savant.config.getComponentById(currentRemoteComponent.controllerId);
        }
        return currentRemoteComponent;
    }

    public static EDMComponent getCurrentTV(SavantComponent currentRemoteBaseComponent) {
        EDMComponent currentTVComponent = null;
        // Only the first room's tvId is used. A controller with no rooms, or with an empty tvId,
        // yields null.
        if(currentRemoteBaseComponent != null && !currentRemoteBaseComponent.rooms.isEmpty()) {
            String currentTVId = currentRemoteBaseComponent.rooms.get(0).tvId;
            if (!TextUtils.isEmpty(currentTVId)) {
                currentTVComponent = Savant.config.getComponentById(currentTVId);
            }
        }
        return currentTVComponent;
    }

    public static EDMComponent getCurrentTV(String currentRemoteId) {
        SavantComponent currentRemoteComponent = getRemoteBase(currentRemoteId);
        if(currentRemoteComponent != null) {
            return getCurrentTV(currentRemoteComponent);
        }
        return null;
    }

    public static String resolveServiceId(EDMComponent controlComponent) {
        DeviceType deviceType = DeviceType.fromValue(controlComponent.typeId);
        // Satellite and cable labels map directly to a service ID. TiVo maps to the satellite
        // service only when its provider type is SATELLITE, and to the TV service otherwise. Any
        // other type is logged and returns null.
        switch (deviceType) {
            case AVD_SATELLITE_TV_LABEL:
                return "SVC_AV_SATELLITETV";
            case AVD_CABLE_TV_LABEL:
                return "SVC_AV_TV";
            case AVD_TIVO_LABEL:
                if(controlComponent.provider != null && "SATELLITE".equals(controlComponent.provider.type)) {
                    return "SVC_AV_SATELLITETV";
                } else {
                    return "SVC_AV_TV";
                }
            default:
                Log.d(TAG, "This device type is not supported at the moment");
                return null;
        }
    }

    public static String getFriendlyName(Context context, EDMComponent component) {
        if (context == null || component == null) {
            return null;
        }

        // A Sonos component with a typeId shows its device type's localized name; every other
        // component uses its configured name.
        if (ComponentFactory.isSonosDevice(component) && !TextUtils.isEmpty(component.typeId)) {
            return DeviceType.fromValue(component.typeId).getName(context);
        } else {
            return component.name;
        }
    }

    public static List<EDMComponent> getComponentsForServiceId(String serviceIdToMatch) {
        List<EDMComponent> componentsToReturn = new ArrayList<EDMComponent>();
        // Scans every configured component and keeps those whose resolved service ID equals the
        // argument. An empty argument gives an empty list, with one error logged per component.
        for (EDMComponent controlComponent : Savant.config.getComponents()) {
            if (ComponentUtils.hasMatchingServiceId(controlComponent, serviceIdToMatch)) {
                componentsToReturn.add(controlComponent);
            }
        }
        return componentsToReturn;
    }

    public static ArrayList<EDMComponent> getAllCableLikeDevices() {
        ArrayList<EDMComponent> cableLikeDevices = new ArrayList<>();
        for(EDMComponent component : Savant.config.getComponents()) {
            if(DeviceType.isCableLike(component)) {
                cableLikeDevices.add(component);
            }
        }
        return cableLikeDevices;
    }

    private static boolean hasMatchingServiceId(EDMComponent controlComponent, String serviceIdToMatch) {
        // The target is checked before anything is resolved, so an empty target never matches. A
        // component whose type has no service ID resolves to null, and equals then returns false.
        if(TextUtils.isEmpty(serviceIdToMatch)) {
            Log.e(TAG, "No valid service ID!");
            return false;
        } else {
            String serviceId = resolveServiceId(controlComponent);
            return  serviceIdToMatch.equals(serviceId);
        }
    }

}
