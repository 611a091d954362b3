/*
 * Classifies a ServiceType by matching its service id string against fixed id constants. Family
 * checks such as isAV, isEnvironmental or isMediaQuery use substring containment, so one id can
 * belong to several families. Specific checks use exact equality against the public constants at
 * the bottom. Every ServiceType check first goes through isValid, so a null service or null id
 * yields false rather than throwing. The deprecated String overloads test raw keys without that
 * guard.
 */
package com.selrono.core.data.service;

/**
 * ServiceTypes
 * <p>
 * Holds all known Service Types.
 */
@SuppressWarnings("unused")
public class ServiceTypes {

    /**
     * Matched with contains, not as a prefix, so isEnvironmental is true for any id holding this
     * text anywhere, e.g. "SVC_ENV_HVAC" or "SVC_ENV_BOS".
     */
    @SuppressWarnings("WeakerAccess")
    private static final String TYPE_ENV = "SVC_ENV";
    /**
     * Every id built on "SVC_AV" matches, including DVD, SMART_TV and all the LIVEMEDIAQUERY ids.
     */
    private static final String TYPE_AV = "SVC_AV";
    /**
     * Same text as SMS_SQUEEZEBOX, so isMediaQuery is true for that id and for every SMS_* id
     * extending it, e.g. SMS_KSCAPE and SMS_PANDORA.
     */
    private static final String TYPE_LMQ = "SVC_AV_LIVEMEDIAQUERY";
    /**
     * Carries no "SVC_" prefix, so it matches wherever the text appears: SMS_SPOTIFY contains it,
     * but SMS_SAVANT does not, because it ends at "SAVANTMEDIA" without "AUDIO".
     */
    private static final String TYPE_SAVANT_MEDIA_AUDIO = "SAVANTMEDIAAUDIO";
    /**
     * Same text as SMS_SAVANT. Because isSMS uses contains, it is also true for SMS_PANDORA,
     * SMS_TIDAL and the other "…SAVANTMEDIAAUDIO_RADIO_…" ids, but false for SMS_KSCAPE and
     * SMS_AJA.
     */
    private static final String TYPE_SMS = "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIA";
    /**
     * Used only as a prefix by the deprecated isSecurity(String), where it also matches
     * "SVC_ENV_SECURITYCAMERA" and "SVC_ENV_SECURITYSYSTEM".
     */
    private static final String TYPE_SECURITY = "SVC_ENV_SECURITY";

    /**
     * Example: an id of "SVC_AV_LIVEMEDIAQUERY_DAAP" is valid and contains "SVC_AV", so this
     * returns true.
     */
    public static boolean isAV(ServiceType serviceType) {
        return (isValid(serviceType) && serviceType.getServiceId().contains(TYPE_AV));
    }

    public static boolean isEnvironmental(ServiceType serviceType) {
        return (isValid(serviceType) && serviceType.getServiceId().contains(TYPE_ENV));
    }
    /**
     * The literal is the same text as EXTERNAL_MEDIA_SERVER. Containment means
     * EXTERNAL_MEDIA_SERVER_AUDIO also matches.
     */
    public static boolean isExternalMediaServer(ServiceType serviceType) {
        return (isValid(serviceType) && serviceType.getServiceId().contains("SVC_AV_EXTERNALMEDIASERVER"));
    }
    /**
     * Same text as SURVEILLANCE_SYSTEM, but tested with contains, so longer ids holding it would
     * also match.
     */
    public static boolean isSurveillance(ServiceType serviceType) {
        return (isValid(serviceType) && serviceType.getServiceId().contains("SVC_AV_SURVEILLANCESYSTEM"));
    }
    public static boolean isMediaQuery(ServiceType serviceType) { return (isValid(serviceType) && serviceType.getServiceId().contains(TYPE_LMQ)); }
    /**
     * Same text as DIGITAL_AUDIO, matched by containment rather than equality.
     */
    public static boolean isDigitalAudio(ServiceType serviceType) {
        return (isValid(serviceType) && serviceType.getServiceId().contains("SVC_AV_DIGITALAUDIO"));
    }
    /**
     * Same text as APPLE_TV, so SAVANT_HOME, which appends "_OSD2", also returns true.
     */
    public static boolean isAppleIR(ServiceType serviceType) {
        return (isValid(serviceType) && serviceType.getServiceId().contains("SVC_AV_APPLEREMOTEMEDIASERVER"));
    }
    public static boolean isSMS(ServiceType serviceType) {
        return (isValid(serviceType) && serviceType.getServiceId().contains(TYPE_SMS));
    }
    public static boolean isSavantMediaAudio(ServiceType serviceType) {
        return (isValid(serviceType) && serviceType.getServiceId().contains(TYPE_SAVANT_MEDIA_AUDIO));
    }
    /**
     * From here on the checks use exact equality, so suffixed variants do not match; e.g. isSONOS
     * is false for any id that merely starts with "SVC_AV_SONOS".
     */
    public static boolean isCDService(ServiceType service){ return (isValid(service) && CD.equals(service.getServiceId())); }
    public static boolean isSONOS(ServiceType service){ return (isValid(service) && SONOS.equals(service.getServiceId())); }
    public static boolean isSavantMusic(ServiceType service){ return (isValid(service) && SAVANT_MUSIC.equals(service.getServiceId())); }
    public static boolean isLighting(ServiceType service){ return (isValid(service) && LIGHTING.equals(service.getServiceId())); }
    public static boolean isEnergyMonitor(ServiceType service){ return (isValid(service) && ENERGY_MONITOR.equals(service.getServiceId())); }
    public static boolean isShade(ServiceType service){ return (isValid(service) && SHADE.equals(service.getServiceId())); }
    public static boolean isFan(ServiceType service){ return (isValid(service) && FAN.equals(service.getServiceId())); }
    public static boolean isDoorLock(ServiceType service){ return (isValid(service) && DOOR_LOCK.equals(service.getServiceId())); }
    public static boolean isGarageDoor(ServiceType service){ return (isValid(service) && GARAGE.equals(service.getServiceId())); }
    public static boolean isEntry(ServiceType service){ return (isValid(service) && ENTRY.equals(service.getServiceId())); }
    /**
     * Accepts either HVAC id, while isSingleSPHvac below accepts only the single-setpoint one. A
     * single-setpoint service is therefore both climate and single-SP.
     */
    public static boolean isClimate(ServiceType service){ return (isValid(service) && (HVAC.equals(service.getServiceId()) || HVAC_SINGLE_SET_POINT.equals(service.getServiceId()))); }
    public static boolean isSingleSPHvac(ServiceType service){ return (isValid(service) && HVAC_SINGLE_SET_POINT.equals(service.getServiceId())); }
    public static boolean isTrigger(ServiceType service){
        // True for either the trigger-controlled or the relay-controlled device id.
        return (isValid(service) && (GENERIC_TRIGGER.equals(service.getServiceId()) || GENERIC_RELAY.equals(service.getServiceId()))); }
    public static boolean isCustomCommand(ServiceType service){ return (isValid(service) && GENERIC_SERVICE.equals(service.getServiceId())); }
    /**
     * Only the two security-system ids qualify. SECURITY_PANEL and SECURITY_CAMERA return false
     * here, and cameras are tested by isSecurityCamera.
     */
    public static boolean isSecurity(ServiceType service){ return (isValid(service) && (USERLOGIN_SECURITY_SYSTEM.equals(service.getServiceId()) || SECURITY_SYSTEM.equals(service.getServiceId()))); }
    public static boolean isSecurityCamera(ServiceType service){ return (isValid(service) && SECURITY_CAMERA.equals(service.getServiceId())); }
    public static boolean isPoolSpa(ServiceType service){ return (isValid(service) && POOL_AND_SPA.equals(service.getServiceId())); }
    public static boolean isGame(ServiceType service){ return (isValid(service) && GAME.equals(service.getServiceId())); }
    public static boolean isFMRadio(ServiceType service){ return (isValid(service) && FM_RADIO.equals(service.getServiceId())); }
    public static boolean isMultibandRadio(ServiceType service){ return (isValid(service) && MULTIBAND_RADIO.equals(service.getServiceId())); }
    public static boolean isAMRadio(ServiceType service){ return (isValid(service) && AM_RADIO.equals(service.getServiceId())); }
    public static boolean isSatRadio(ServiceType service){ return (isValid(service) && SAT_RADIO.equals(service.getServiceId())); }
    /**
     * Takes a Service and compares its serviceID field directly. The isValid guard still checks
     * getServiceId() for null before that field is read.
     */
    public static boolean isSmartTV(Service service){ return (isValid(service) && SMART_TV.equals(service.serviceID)); }
    public static boolean isTiling(ServiceType service){ return (isValid(service) && VIDEO_TILING.equals(service.getServiceId())); }
    public static boolean isBos(ServiceType service){ return (isValid(service) && BOS.equals(service.getServiceId())); }

    /**
     * Deprecated key overloads have no null guard; a null key throws NullPointerException from
     * String.contains or equals.
     */
    @Deprecated
    public static boolean isAV(String key) {
        return key.contains(TYPE_AV);
    }

    @Deprecated
    public static boolean isSecurity(String key) {
        // Exact match for the user-login id, prefix match for everything else. So
        // "SVC_ENV_SECURITYCAMERA" returns true here, while isSecurity(ServiceType) returns false
        // for the same id.
        return (key.equals(USERLOGIN_SECURITY_SYSTEM) || key.startsWith(TYPE_SECURITY));
    }

    @Deprecated
    public static boolean isClimate(String key) {
        // Same two ids as isClimate(ServiceType), without the null check.
        return (key.equals(HVAC_SINGLE_SET_POINT) || key.equals(HVAC));
    }

    @Deprecated
    public static boolean isLighting(String key) {
        return key.equals(LIGHTING);
    }
    @Deprecated
    public static boolean isShade(String key) {
        return key.equals(SHADE);
    }
    @Deprecated
    public static boolean isFan(String key) {
        return key.equals(FAN);
    }

    /**
     * Shared precondition for every ServiceType check. It is what turns null input into false
     * instead of an exception.
     */
    private static boolean isValid(ServiceType service){
        return (service != null && service.getServiceId() != null);
    }

    /**
     * Full service ids matched exactly by the equality checks above. Several are also reachable
     * through the substring family checks.
     */
    public static final String DVD = "SVC_AV_DVD";
    public static final String SMART_TV = "SVC_AV_SMARTTV";
    public static final String DVD_AUDIO = "SVC_AV_DVDAUDIO";
    public static final String CABLE_TV_AUDIO = "SVC_AV_TVAUDIO";
    public static final String ENHANCED_DVD = "SVC_AV_ENHANCEDDVD";
    public static final String ENHANCED_DVD_AUDIO = "SVC_AV_ENHANCEDDVDAUDIO";
    public static final String LIGHTING = "SVC_ENV_LIGHTING";
    public static final String ENERGY_MONITOR = "SVC_ENV_ENERGYMONITOR";
    public static final String SHADE = "SVC_ENV_SHADE";
    public static final String FAN = "SVC_ENV_FAN";
    public static final String ENTRY = "SVC_ENV_ENTRY";
    public static final String DOOR_LOCK = "SVC_ENV_DOORLOCK";
    public static final String GARAGE = "SVC_ENV_GARAGE";
    public static final String SECURITY_PANEL = "SVC_ENV_DIRECTSECURITYPANEL";
    public static final String HVAC = "SVC_ENV_HVAC";
    public static final String HVAC_SINGLE_SET_POINT = "SVC_ENV_SINGLE_SETPOINT_HVAC";
    public static final String GENERIC_SERVICE = "SVC_GEN_GENERIC";
    public static final String SECURITY_CAMERA = "SVC_ENV_SECURITYCAMERA";
    public static final String USERLOGIN_SECURITY_SYSTEM = "SVC_ENV_USERLOGIN_SECURITYSYSTEM";
    public static final String SECURITY_SYSTEM = "SVC_ENV_SECURITYSYSTEM";
    public static final String POOL_AND_SPA = "SVC_ENV_POOLANDSPA";
    public static final String GAME = "SVC_AV_GAME";
    public static final String FM_RADIO = "SVC_AV_FMRADIO";
    public static final String AM_RADIO = "SVC_AV_AMRADIO";
    public static final String MULTIBAND_RADIO = "SVC_AV_MULTIBANDRADIO";
    public static final String SAT_RADIO = "SVC_AV_SATELLITERADIO";
    public static final String CD = "SVC_AV_CD";
    public static final String SONOS = "SVC_AV_SONOS";
    public static final String SA_CD = "SVC_AV_SACD";
    public static final String SAT_TV = "SVC_AV_SATELLITETV";
    public static final String EQUALIZER = "SVC_SETTINGS_EQUALIZER";
    public static final String APPLE_TV = "SVC_AV_APPLEREMOTEMEDIASERVER";
    /**
     * Extends APPLE_TV's text with "_OSD2", which is why isAppleIR matches it too.
     */
    public static final String SAVANT_HOME = "SVC_AV_APPLEREMOTEMEDIASERVER_OSD2";
    public static final String KSCAPE = "SVC_AV_KSCAPEMETADATAAUDIOMEDIASERVER";
    public static final String EXTERNAL_MEDIA_SERVER_AUDIO = "SVC_AV_EXTERNALMEDIASERVERAUDIO";
    public static final String EXTERNAL_MEDIA_SERVER = "SVC_AV_EXTERNALMEDIASERVER";
    public static final String SMS_KSCAPE = "SVC_AV_LIVEMEDIAQUERY_KSCAPE";
    public static final String SMS_AJA = "SVC_AV_LIVEMEDIAQUERY_AJA";
    /**
     * The SMS_* radio ids share the "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_" stem, so isAV,
     * isMediaQuery, isSMS and isSavantMediaAudio are all true for each of them.
     */
    public static final String SMS_SLACKER = "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_SLACKER";
    public static final String SMS_PANDORA = "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_PANDORA";
    public static final String SMS_LAST_FM = "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_LASTFM";
    public static final String SMS_TIDAL = "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_TIDAL";
    public static final String SMS_SPOTIFY = "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_SPOTIFY";
    public static final String SMS_DAAP = "SVC_AV_LIVEMEDIAQUERY_DAAP";
    public static final String SMS_TUNE_IN = "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_TUNEIN";
    public static final String SMS_SAVANT = "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIA";
    public static final String SMS_SIRIUS_XM = "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_SIRIUS";
    /**
     * Same text as TYPE_LMQ. As an exact id it names one service, but as a substring it prefixes
     * every other SMS_* constant.
     */
    public static final String SMS_SQUEEZEBOX = "SVC_AV_LIVEMEDIAQUERY";
    public static final String CABLE_TV = "SVC_AV_TV";
    public static final String SAT_TV_AUDIO = "SVC_AV_SATELLITETVAUDIO";
    public static final String DIGITAL_AUDIO = "SVC_AV_DIGITALAUDIO";
    public static final String SAVANT_MUSIC = "SVC_AV_SAVANTMUSIC";
    public static final String SURVEILLANCE_SYSTEM = "SVC_AV_SURVEILLANCESYSTEM";
    public static final String GENERIC_TRIGGER = "SVC_ENV_GENERALTRIGGERCONTROLLEDDEVICE";
    public static final String GENERIC_RELAY = "SVC_ENV_GENERALRELAYCONTROLLEDDEVICE";
    public static final String WISA = "SVC_SETTINGS_WISA";
    public static final String VIDEO_TILING = "SVC_INFO_SMARTVIEWTILING";
    /**
     * Exact id for isBos. Because it contains "SVC_ENV", isEnvironmental is also true for it.
     */
    public static final String BOS = "SVC_ENV_BOS";
}
