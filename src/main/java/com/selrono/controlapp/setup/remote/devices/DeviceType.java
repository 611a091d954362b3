/*
 * Catalogs the known audio/video device kinds, each tying a typeId string from setup data to a
 * display string resource, an optional UEI type code and an icon resource. Every classifier routes
 * through fromValue, which turns a typeId into a constant and defaults to AVD_UNKNOWN_LABEL. The
 * static is... helpers then test that constant against fixed groups of types. getIcon combines the
 * lookup with a brand-specific icon for cable-style boxes. The per-constant fields are set only by
 * the constructor and never changed afterwards.
 */
package com.selrono.controlapp.setup.remote.devices;

import android.content.Context;
import android.text.TextUtils;

import com.selrono.config.components.EDMComponent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.SavantUtils;

public enum DeviceType {
    /**
     * Constructor arguments in order are typeId, string resource, UEI type code and icon resource.
     * typeId values must stay distinct, because fromValue returns the first constant whose typeId
     * hash matches.
     */
    AVD_TV_LABEL				("tv"						, R.string.avd_tv_label					, "T" , R.drawable.ic_service_tv_96),
    AVD_SMART_TV_LABEL			("smarttv"					, R.string.avd_smart_tv_label			, "T" , R.drawable.ic_service_smarttv_96),
    AVD_ZOOM_ROOM_LABEL         ("zoom"                     , R.string.avd_zoom_room_label          , "T" , R.drawable.ic_service_zoom_room),
    AVD_AVR_LABEL				("avr"						, R.string.avd_avr_label				, "R" , R.drawable.ic_service_av_receiver_96),
    AVD_SOUNDBAR_LABEL			("soundbar"					, R.string.avd_soundbar_label			, "R" , R.drawable.ic_service_speakers_soundbar_96),
    AVD_SOUND_SYSTEM_LABEL		("surround"					, R.string.avd_htib_label				, "R" , R.drawable.ic_service_speakers_surround_96),
    AVD_APPELTV_LABEL           ("appletv"                  , R.string.avd_appeltv_label            , "N" , R.drawable.ic_service_appletv_96),
    AVD_ROKU_LABEL              ("roku"                     , R.string.avd_roku_label               , "N" , R.drawable.ic_service_roku_96),
    AVD_CABLE_TV_LABEL			("cable"					, R.string.avd_cable_label				, "C" , R.drawable.ic_service_cabletv_96),
    AVD_SATELLITE_TV_LABEL		("satellite"				, R.string.avd_satellite_tv_label		, "S" , R.drawable.ic_service_sattellite_tv_96),
    AVD_TIVO_LABEL              ("tivo"                     , R.string.tivo                         , "C" , R.drawable.ic_service_tivo_96),
    AVD_DVD_PLAYER_LABEL		("dvd"						, R.string.avd_dvd_player_label			, "Y" , R.drawable.ic_service_dvd_96),
    AVD_BLURAY_LABEL			("bluray"					, R.string.avd_bluray_label				, "Y" , R.drawable.ic_service_bluray_96),
    AVD_SATELLITE_RADIO_LABEL	("satellite_radio"			, R.string.avd_satellite_radio_label	, "M" , R.drawable.ic_service_sattellite_tv_96),
    AVD_TERRESTRIAL_RADIO_LABEL ("terrestrial_radio"		, R.string.avd_terrestrial_radio_label	, "M" , R.drawable.ic_service_terrestrial_radio_96),
    AVD_CD_PLAYER_LABEL			("cd"						, R.string.avd_cd_player_label			, "D" , R.drawable.ic_service_cd_96),
    /**
     * A null UEI type code, as here and for the console, Sonos and fallback entries below, is
     * returned unchanged by getUEIType, so callers must handle null.
     */
    AVD_CHROMECAST_LABEL	    ("chromecast"        	    , R.string.avd_chromecast_label         , null, R.drawable.ic_service_chromecast_96),
    AVD_SMP_LABEL			    ("media"                    , R.string.avd_smp_label                , "N" , R.drawable.ic_service_streamingmedia_96),
    AVD_FIRETV_STICK_LABEL      ("firetv"                   , R.string.avd_firetv_stick_label       , null, R.drawable.ic_service_firetv_96),
    AVD_ROKU_STICK_LABEL        ("roku_stick"               , R.string.avd_roku_stick_label         , null, R.drawable.ic_service_roku_streaming_stick_96),
    AVD_XBOX_LABEL              ("xbox"               	    , R.string.avd_xbox_label               , "N" , R.drawable.ic_service_xbox_96),

    AVD_XBOX_ONE_LABEL          ("xboxone"                  , R.string.avd_xbox_one_label           , "N" , R.drawable.ic_service_xbox_one_96),
    AVD_XBOX_360_LABEL          ("xbox360"                  , R.string.avd_xbox_360_label           , "N" , R.drawable.ic_service_xbox_360_96),
    AVD_XBOX_SERIES_S           ("xboxseriess"              , R.string.avd_xbox_series_s            , "N" , R.drawable.ic_service_xbox_series_s),
    AVD_XBOX_SERIES_X           ("xboxseriesx"              , R.string.avd_xbox_series_x            , "N" , R.drawable.ic_service_xbox_series_x),

    /**
     * The generic playstation entry and the ps entry share one icon. Likewise nintendo and wii
     * share one, and so do the two Sonos entries.
     */
    AVD_PS_LABEL                ("playstation"              , R.string.avd_ps_label                 , null, R.drawable.ic_service_ps1_96),
    AVD_PS1_LABEL               ("ps"               	    , R.string.avd_ps1_label                , null, R.drawable.ic_service_ps1_96),
    AVD_PS2_LABEL               ("ps2"               	    , R.string.avd_ps2_label                , null, R.drawable.ic_service_ps2_96),
    AVD_PS3_LABEL               ("ps3"               	    , R.string.avd_ps3_label                , null, R.drawable.ic_service_ps3_96),
    AVD_PS4_LABEL               ("ps4"               	    , R.string.avd_ps4_label                , null, R.drawable.ic_service_ps4_96),
    AVD_PS5_LABEL               ("ps5"                      , R.string.avd_ps5_label                , null, R.drawable.ic_service_ps5),
    AVD_NINTENDO_LABEL          ("nintendo"                 , R.string.avd_wii_label                , null, R.drawable.ic_service_wii_96),
    AVD_WII_STANDARD_LABEL      ("wii"                      , R.string.avd_wii_standard_label       , null, R.drawable.ic_service_wii_96),
    AVD_WIIU_LABEL              ("wiiu"                     , R.string.avd_wiiu_label               , null, R.drawable.ic_service_wiiu_96),

    AVD_SONOS_SOUNDBAR_LABEL    ("sonos_soundbar"           , R.string.avd_sonos_soundbar_label     , null, R.drawable.ic_service_sonos_96),
    AVD_SONOS_CONNECT_LABEL     ("sonos_connect"            , R.string.avd_sonos_connect_label      , null, R.drawable.ic_service_sonos_96),

    AVD_OTHER_LABEL             ("other"				 	, R.string.avd_other_label				, null, R.drawable.ic_service_genericmediaserver_96),
    AVD_UNKNOWN_LABEL			("unknown"				 	, R.string.avd_unknown_label			, null, R.drawable.ic_service_genericmediaserver_96); // for displaying devices which don't belong anywhere

    /**
     * Set only by the constructor; no method changes them.
     */
    private String typeId;
    private int stringRes;
    private String ueiType;
    private int iconRes;

    DeviceType(String typeId, int stringRes, String ueiType, int iconRes) {
        this.typeId = typeId;
        this.stringRes = stringRes;
        this.ueiType = ueiType;
        this.iconRes = iconRes;
    }

    /**
     * Compares the input's hashCode with each constant's typeId hash in declaration order, so the
     * first match wins; for example "soundbar" resolves to AVD_SOUNDBAR_LABEL. A null value or no
     * match returns AVD_UNKNOWN_LABEL rather than null, so the switch statements in callers never
     * receive null.
     */
    public static DeviceType fromValue(String value) {
        if (value != null) {
            for (DeviceType deviceType: values()) {
                if (deviceType.getHash() == value.hashCode()) {
                    return deviceType;
                }
            }
        }
        return AVD_UNKNOWN_LABEL;
    }

    /**
     * Null-safe, unlike most of the classifiers below; both plain and smart TVs count.
     */
    public static boolean isTV(EDMComponent device) {
        if (device != null) {
            switch (fromValue(device.typeId)) {
                case AVD_TV_LABEL:
                case AVD_SMART_TV_LABEL:
                    return true;
            }
        }
        return false;
    }

    public static boolean isSmartTV(EDMComponent device) {
        return device != null && fromValue(device.typeId) == AVD_SMART_TV_LABEL;
    }

    /**
     * These overloads dereference the argument, so the device must be non-null. Both resolve the
     * typeId first and let the DeviceType overload decide.
     */
    public static boolean isAVRLike (EDMComponent device) {
        return isAVRLike(fromValue(device.typeId));
    }

    public static boolean isAVRLike (AVDevice device) {
        return isAVRLike(fromValue(device.typeId));
    }

    /**
     * AVR, soundbar and surround system count. Every other constant returns false because the
     * switch has no default, including AVD_SONOS_SOUNDBAR_LABEL.
     */
    public static boolean isAVRLike (DeviceType type) {
        switch (type) {
            case AVD_AVR_LABEL:
            case AVD_SOUNDBAR_LABEL:
            case AVD_SOUND_SYSTEM_LABEL:
                return true;
        }
        return false;
    }

    public static boolean isSoundBar(EDMComponent device) {
        return fromValue(device.typeId) == AVD_SOUNDBAR_LABEL;
    }

    public static boolean isSurroundSystem(EDMComponent device) {
        return fromValue(device.typeId) == AVD_SOUND_SYSTEM_LABEL;
    }


    /**
     * Cable, satellite and TiVo boxes form this group, and getIcon uses it to decide whether a
     * brand icon applies. The device must be non-null.
     */
    public static boolean isCableLike (EDMComponent device) {
        switch (fromValue(device.typeId)) {
            case AVD_CABLE_TV_LABEL:
            case AVD_SATELLITE_TV_LABEL:
            case AVD_TIVO_LABEL:
                return true;
        }
        return false;
    }

    /**
     * Covers the TV and AVR-like types. The volume group below adds the Sonos soundbar, which
     * therefore counts as controlling volume but not as switching inputs.
     */
    public static boolean isSwitchControllerLike (EDMComponent device) {
        switch (fromValue(device.typeId)) {
            case AVD_TV_LABEL:
            case AVD_SMART_TV_LABEL:
            case AVD_AVR_LABEL:
            case AVD_SOUNDBAR_LABEL:
            case AVD_SOUND_SYSTEM_LABEL:
                return true;
        }
        return false;
    }

    public static boolean isVolumeControllerLike (EDMComponent device) {
        switch (fromValue(device.typeId)) {
            case AVD_TV_LABEL:
            case AVD_SMART_TV_LABEL:
            case AVD_AVR_LABEL:
            case AVD_SOUNDBAR_LABEL:
            case AVD_SOUND_SYSTEM_LABEL:
            case AVD_SONOS_SOUNDBAR_LABEL:
                return true;
        }
        return false;
    }

    public static boolean isSonosPlaybar(EDMComponent device) {
        return fromValue(device.typeId) == AVD_SONOS_SOUNDBAR_LABEL;
    }

    /**
     * Only the three listed Xbox types match; the series S and series X entries return false.
     */
    public static boolean isXbox(EDMComponent device) {
        return fromValue(device.typeId) == AVD_XBOX_LABEL
                || fromValue(device.typeId) == AVD_XBOX_ONE_LABEL
                || fromValue(device.typeId) == AVD_XBOX_360_LABEL;
    }

    /**
     * Returns false for a null or already configured device. Otherwise it is true only for the
     * generic parent entries media, playstation, nintendo and xbox, and false for specific models
     * such as ps4 or xboxone.
     */
    public static boolean isModelSelectionAllowed(EDMComponent device) {
        if (device == null || device.isConfigured()) {
            return false;
        }

        switch (fromValue(device.typeId)) {
            case AVD_SMP_LABEL:
            case AVD_PS_LABEL:
            case AVD_NINTENDO_LABEL:
            case AVD_XBOX_LABEL:
                return true;
        }
        return false;
    }

    /**
     * Here 0 means no icon has been chosen yet. A cable-like device with a non-empty manufacturer
     * asks SavantUtils for a brand icon, and if that returns 0 the type's own icon is used. For
     * example, a cable box with an empty manufacturer skips the brand lookup and gets
     * ic_service_cabletv_96. The device must be non-null.
     */
    public static int getIcon(EDMComponent device) {

        int curIcon = 0;

        if(isCableLike(device) && !TextUtils.isEmpty(device.manufacturer)){
            curIcon = SavantUtils.getIconResourceForBrand(device.manufacturer);
        }

        return curIcon == 0 ? fromValue(device.typeId).getIconRes() : curIcon;
    }


    /**
     * Used only by fromValue; typeId is non-null for every declared constant.
     */
    private int getHash() {
        return typeId.hashCode();
    }

    public String getTypeId() {
        return typeId;
    }

    /**
     * Returns null rather than throwing when context is null, and AVDevice then carries that as a
     * null label.
     */
    public String getName(Context context) {
        if (context == null) {
            return null;
        }

        return context.getString(stringRes);
    }

    public String getUEIType() {
        return ueiType;
    }

    public int getIconRes() {
        return iconRes;
    }
}
