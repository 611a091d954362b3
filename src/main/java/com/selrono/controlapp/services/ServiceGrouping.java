/*
 * Static checks that sort service id strings into groups by comparing them with fixed id
 * constants. The climate checks, isSatRadio and isSurveillanceLike call equals on the argument, as
 * does isRadio through isSatRadio, so they throw on a null id. The list-based checks and the four
 * environment checks at the end return false for null.
 */
package com.selrono.controlapp.services;

import java.util.ArrayList;
import java.util.List;

public class ServiceGrouping {
    /**
     * When includingSingleSetPoint is false, only the plain HVAC id matches; when it is true, the
     * single setpoint variant also counts. Example: SVC_ENV_SINGLE_SETPOINT_HVAC gives false, then
     * true.
     */
    public static boolean isClimateService(final String serviceId, final boolean includingSingleSetPoint) {
        if (!includingSingleSetPoint) {
            return serviceId.equals("SVC_ENV_HVAC");
        } else {
            return serviceId.equals("SVC_ENV_HVAC") ||
                    serviceId.equals("SVC_ENV_SINGLE_SETPOINT_HVAC");
        }
    }

    public static boolean isSingleSetPointClimateService(final String serviceId) {
        return serviceId.equals("SVC_ENV_SINGLE_SETPOINT_HVAC");
    }

    /**
     * The list is rebuilt on every call. For a non-null id the result equals isCableLike(id) ||
     * isRadio(id), since the list is exactly those two groups.
     */
    public static boolean isContainingFavoriteChannels(final String serviceId) {
        List<String> services = new ArrayList<>();
        services.add("SVC_AV_SATELLITETV");
        services.add("SVC_AV_SATELLITETVAUDIO");
        services.add("SVC_AV_TV");
        services.add("SVC_AV_TVAUDIO");
        services.add("SVC_AV_SATELLITERADIO");
        services.add("SVC_AV_MULTIBANDRADIO");
        services.add("SVC_AV_AMRADIO");
        services.add("SVC_AV_FMRADIO");
        return services.contains(serviceId);
    }

    public static boolean isCableLike(final String serviceId) {
        List<String> services = new ArrayList<>();
        services.add("SVC_AV_SATELLITETV");
        services.add("SVC_AV_SATELLITETVAUDIO");
        services.add("SVC_AV_TV");
        services.add("SVC_AV_TVAUDIO");
        return services.contains(serviceId);
    }

    public static boolean isSatRadio(final String serviceId) {
        return serviceId.equals("SVC_AV_SATELLITERADIO");
    }

    public static boolean isAMFMRadio(final String serviceId) {
        List<String> services = new ArrayList<>();
        services.add("SVC_AV_MULTIBANDRADIO");
        services.add("SVC_AV_AMRADIO");
        services.add("SVC_AV_FMRADIO");
        return services.contains(serviceId);
    }

    public static boolean isSecurity(final String serviceId) {
        List<String> services = new ArrayList<>();
        // Only the two security system ids count here.
        services.add("SVC_ENV_SECURITYSYSTEM");
        services.add("SVC_ENV_USERLOGIN_SECURITYSYSTEM");
        return services.contains(serviceId);
    }

    public static boolean isCDLike(final String serviceId) {
        List<String> services = new ArrayList<>();
        services.add("SVC_AV_SACD");
        services.add("SVC_AV_CD");
        return services.contains(serviceId);
    }

    public static boolean isDVDLike(final String serviceId) {
        List<String> services = new ArrayList<>();
        services.add("SVC_AV_DVD");
        services.add("SVC_AV_DVDAUDIO");
        services.add("SVC_AV_ENHANCEDDVD");
        services.add("SVC_AV_ENHANCEDDVDAUDIO");
        return services.contains(serviceId);
    }

    public static boolean isSurveillanceLike(final String serviceId) {
        return serviceId.equals("SVC_AV_SURVEILLANCESYSTEM");
    }

    /**
     * Returns a new mutable list on each call, so callers may change it without affecting later
     * calls.
     */
    public static List<String> getGracenoteCompatibleServiceIds() {
        List<String> gracenoteCompatibleServices = new ArrayList<>();

        gracenoteCompatibleServices.add("SVC_AV_SATELLITETV");
        gracenoteCompatibleServices.add("SVC_AV_TV");

        return gracenoteCompatibleServices;
    }

    /**
     * The AM/FM check runs first, so a null id reaches isSatRadio and throws there.
     */
    public static boolean isRadio(final String serviceId) {
        return isAMFMRadio(serviceId) || isSatRadio(serviceId);
    }

    public static boolean isGarage(String serviceId) {
        return "SVC_ENV_GARAGE".equals(serviceId);
    }

    public static boolean isDoorLock(String serviceId) {
        return "SVC_ENV_DOORLOCK".equals(serviceId);
    }

    public static boolean isEntryService(String serviceId) {
        return "SVC_ENV_ENTRY".equals(serviceId);
    }

    public static boolean isEnergyService(String serviceId) {
        return "SVC_ENV_ENERGYMONITOR".equals(serviceId);
    }
}
