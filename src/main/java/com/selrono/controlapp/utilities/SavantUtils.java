/*
 * Maps a service's ID and brand to a drawable icon, a display name and a colour resource, and
 * supplies an input filter for room names. Each lookup tries the brand first, using lowercase
 * switch tables or string resources. If the brand yields nothing, it falls back to per-service
 * data from the services.json asset, or for colours to prefix matching on the service ID. The
 * asset is parsed lazily into one static JSONObject cache. getSharedServices must run before
 * anything reads that cache directly, so the public entry points call it first.
 */
package com.selrono.controlapp.utilities;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.control.utility.JSONLoader;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.core.data.service.Service;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class SavantUtils {

    /**
     * Log tag used when an icon name read from the JSON is not in the fast switch and has to be
     * resolved by name at runtime.
     */
    public static final String TAG = "SavantUtils";

    /**
     * Input filter for room names that strips every disallowed character from newly typed or
     * pasted text and keeps the rest. For example, typing "Den #1" yields "Den 1", and an ASCII
     * hyphen-minus is dropped because only the en and em dashes are allowed.
     */
    public static final InputFilter ROOM_NAME_FILTER = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Stays true only while every character in the incoming range passes. Then the method
            // can return null, which tells the framework to accept the original input unchanged
            // instead of replacing it.
            boolean keepOriginal = true;
            // The input range length is an upper bound, since characters are only ever removed,
            // never added.
            StringBuilder sb = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isCharAllowed(c)) {
                    sb.append(c);
                } else {
                    keepOriginal = false;
                }
            }

            // Returning null here is the InputFilter convention for "no change". Returning sb even
            // when nothing was removed would still replace the text and drop any spans on it.
            if (keepOriginal) {
                return null;
            } else {
                // When the source carries spans, the filtered text is wrapped in a SpannableString
                // and spans from the source are copied onto it, so markup on the typed text is not
                // simply discarded.
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(sb);
                    TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                    return sp;
                } else {
                    return sb;
                }
            }
        }

        // Tests one char at a time, so each half of a surrogate pair fails the \p{L} check on its
        // own and characters outside the Basic Multilingual Plane are removed. Digits are limited
        // to ASCII 0-9, so digits from other scripts are dropped too.
        private boolean isCharAllowed(char c) {
            // Only accepting Unicode letters, digits, apostrophes, quotation marks, dashes, parentheses and spaces
            return String.valueOf(c).matches("^[\\p{L}0-9\'\u2018\u2019\"\u201c\u201d\u2013\u2014() ]+$");
        }
    };



    /**
     * Lazily loaded cache of services.json, keyed by service ID, where each value is expected to
     * be an object with optional "icon" and "name" fields. It is shared by all callers and has no
     * synchronisation.
     */
    private static JSONObject mSharedServices;
    /**
     * Loads the asset on first use and returns the cached object afterwards. If the loader yields
     * null, the field stays null and the next call tries to load again.
     */
    public static JSONObject getSharedServices(Context context) {
        if (mSharedServices == null) {
            mSharedServices = JSONLoader.AssetToJSONObject(
                    context.getAssets(), "services.json" );
        }

        return mSharedServices;
    }

    /**
     * Convenience overload that reads the ID and brand from the Service, so service must be
     * non-null.
     */
    public static int getIconResourceForService(Context context, Service service)
    {
        return getIconResourceForService(context, service.serviceID, service.brand);
    }

    /**
     * Always returns a usable drawable: the brand icon if one is known, else the icon named in
     * services.json for this ID, else default_album_art_small.
     */
    public static int getIconResourceForService(Context context, String serviceID, String brand)
    {
        // Called only for its side effect of filling mSharedServices, which
        // getIconResourceForServiceId reads directly without loading it itself.
        getSharedServices(context);
        // Brand takes priority over service ID. For example, brand "Roku" gives ic_service_roku_96
        // whatever the service ID is.
        int imageRes = getIconResourceForBrand(brand);
        if (imageRes != 0) {
            return imageRes;
        }

        imageRes = getIconResourceForServiceId(context, serviceID);
        // Zero means no resource was found at either level, so the generic artwork is substituted.
        return imageRes == 0 ? R.drawable.default_album_art_small : imageRes;
    }

    /**
     * Returns 0 when the ID has no usable entry. Otherwise it returns a drawable resolved from the
     * entry's "icon" value with "96" appended, first through the switch and then by runtime name
     * lookup.
     */
    private static int getIconResourceForServiceId(Context context, String serviceID) {
        String iconName = null;
        // Attempt to fetch from shared services
        try
        {
            // A missing key makes JSONObject.get throw, a null cache gives a NullPointerException,
            // and a non-object value fails the cast. All of these land in the catch below and
            // leave iconName null.
            iconName = ((JSONObject) mSharedServices.get(serviceID)).optString("icon", null);
        }
        catch (Exception e)
        {
            // Reports the failure through the app's analytics logger at error level. The method
            // then returns 0, so the caller falls back to the default artwork.
            AppAnalytics.log(Log.ERROR, "getIconResourceForServiceID", e.getMessage());
        }

        // There was nothing in shared services
        if (iconName == null)
        {
            return 0;
        }

        // An empty icon name skips the suffix and the switch and goes straight to the runtime
        // lookup below.
        if (!iconName.isEmpty())
        {
            // The JSON stores names without the size suffix. For example, "ic_service_dvd_"
            // becomes "ic_service_dvd_96", which matches a case below.
            iconName = iconName + "96";

            // Fast switch that avoids the slower lookup by name
            switch (iconName) {
                case "ic_service_sms_itunes_96": return R.drawable.ic_service_sms_itunes_96;
                case "ic_service_relay_device_96": return R.drawable.ic_service_relay_device_96;
                case "ic_service_camera_96": return R.drawable.ic_service_camera_96;
                case "ic_service_sms_kscape_96": return R.drawable.ic_service_sms_kscape_96;
                case "ic_service_dvd_96": return R.drawable.ic_service_dvd_96;
                case "ic_service_sms_ipod_96": return R.drawable.ic_service_sms_ipod_96;
                case "ic_service_sms_slacker_96": return R.drawable.ic_service_sms_slacker_96;
                case "ic_service_security_96": return R.drawable.ic_service_security_96;
                case "ic_service_cd_96": return R.drawable.ic_service_cd_96;
                case "ic_service_radio_96": return R.drawable.ic_service_radio_96;
                case "ic_service_energy_96": return R.drawable.ic_service_energy_96;
                case "ic_service_sacd_96": return R.drawable.ic_service_sacd_96;
                case "ic_service_multibandradio_96": return R.drawable.ic_service_multibandradio_96;
                case "ic_service_sms_napster_96": return R.drawable.ic_service_sms_napster_96;
                case "ic_garagedoor_closed_96": return R.drawable.ic_garagedoor_closed_96;
                case "ic_service_vga_96": return R.drawable.ic_service_vga_96;
                case "ic_service_commands_96": return R.drawable.ic_service_commands_96;
                case "ic_service_generic_audio_96": return R.drawable.ic_service_generic_audio_96;
                case "ic_shades_halfway_opened_96": return R.drawable.ic_shades_halfway_opened_96;
                case "ic_service_sattellite_tv_96": return R.drawable.ic_service_sattellite_tv_96;
                case "ic_service_sms_96": return R.drawable.ic_service_sms_96;
                case "ic_service_lighting_96": return R.drawable.ic_service_lighting_96;
                case "ic_service_hvac_96": return R.drawable.ic_service_hvac_96;
                case "ic_service_poolandspa_96": return R.drawable.ic_service_poolandspa_96;
                case "ic_service_sms_xbmc_kodi_96": return R.drawable.ic_service_sms_xbmc_kodi_96;
                case "ic_service_sms_siriusxm_96": return R.drawable.ic_service_sms_siriusxm_96;
                case "ic_service_sms_pandora_96": return R.drawable.ic_service_sms_pandora_96;
                case "ic_service_fan_96": return R.drawable.ic_service_fan_96;
                case "ic_service_sattellite_radio_96": return R.drawable.ic_service_sattellite_radio_96;
                case "ic_service_sms_tidal_96": return R.drawable.ic_service_sms_tidal_96;
                case "ic_doorlock_locked_96": return R.drawable.ic_doorlock_locked_96;
                case "ic_garagedoor_open_96": return R.drawable.ic_garagedoor_open_96;
                case "ic_service_hdmi_96": return R.drawable.ic_service_hdmi_96;
                case "ic_service_dvi_96": return R.drawable.ic_service_dvi_96;
                case "ic_service_sms_spotify_96": return R.drawable.ic_service_sms_spotify_96;
                case "ic_service_sms_tunein_96": return R.drawable.ic_service_sms_tunein_96;
                case "ic_service_bluray_96": return R.drawable.ic_service_bluray_96;
                case "ic_service_terrestrial_radio_96": return R.drawable.ic_service_terrestrial_radio_96;
                case "savant_music_96": return R.drawable.savant_music_96;
                case "ic_entry_96": return R.drawable.ic_entry_96;
                case "ic_service_cabletv_96": return R.drawable.ic_service_cabletv_96;
            }
        }

        // There was a service icon, but it was not found in the switch statement, so look it up by name
        Log.w(TAG, "Could not find service icon '" + iconName + "' in switch, falling back to slower lookup");
        // getIdentifier returns 0 when no drawable has this name, which the public method turns
        // into the default artwork.
        return context.getResources().getIdentifier(
                // resource name
                iconName,
                // resource type, all of these are in "drawable"
                "drawable",
                // our package name
                context.getPackageName());
    }

    /**
     * Public, and needs no Context or cache, because it works only from the brand string. Matching
     * is on the lowercased brand, so "AppleTV" and "appletv" give the same icon.
     */
    public static int getIconResourceForBrand(String brand) {
        // Null or empty brands return 0, the value every caller treats as "no brand icon".
        if (TextUtils.isEmpty(brand)) {
            return 0;
        }

        // Some brands have several spellings sharing one drawable, such as "at&t" and "at_and_t",
        // or "dish" and "dish network". Some keys contain spaces, and "baja_broadband" reuses the
        // tds drawable.
        String iconName = brand.toLowerCase();
        switch (iconName) {
            case "firetv": return R.drawable.ic_service_firetv_96;
            case "altice": return R.drawable.altice;
            case "freesat": return R.drawable.freesat;
            case "bend_broadband": return R.drawable.bendbroadband;
            case "verizon_fios": return R.drawable.ic_cable_fios_96;
            case "hbo": return R.drawable.hbo_now;
            case "truvista": return R.drawable.truevista;
            case "bouygues": return R.drawable.bouygues_telecom;
            case "at&t":
            case "at_and_t": return R.drawable.ic_cable_attuverse_96;
            case "canaldigital": return R.drawable.canal_digital;
            case "satview": return R.drawable.satview_broadband;
            case "armstrong": return R.drawable.armstrong;
            case "suddenlink_communications": return R.drawable.sudden_link;
            case "ps": return R.drawable.ic_service_ps1_96;
            case "desktop": return R.drawable.desktop;
            case "canalplus": return R.drawable.canal_plus;
            case "plex": return R.drawable.plex;
            case "charter_communications": return R.drawable.ic_cable_charter_96;
            case "mediacom": return R.drawable.mediacom;
            case "xboxseriess": return R.drawable.ic_service_xbox_series_s;
            case "appletv": return R.drawable.ic_service_appletv_96;
            case "alphaville": return R.drawable.alphaville;
            case "dlink": return R.drawable.dlink;
            case "kpn": return R.drawable.kpn;
            case "insignia": return R.drawable.insignia;
            case "laptop": return R.drawable.laptop;
            case "mymusic": return R.drawable.mymusic;
            case "kodi": return R.drawable.kodi;
            case "panasonic": return R.drawable.panasonic;
            case "xboxseriesx": return R.drawable.ic_service_xbox_series_x;
            case "youview": return R.drawable.youview;
            case "chromecast": return R.drawable.ic_service_chromecast_96;
            case "ziggo": return R.drawable.ziggo;
            case "proximus": return R.drawable.proximus;
            case "sharp": return R.drawable.sharp;
            case "freeview": return R.drawable.freeview;
            case "freeviewnz": return R.drawable.freeview_new_zealand;
            case "jvc": return R.drawable.jvc;
            case "sky": return R.drawable.sky;
            case "dish": return R.drawable.ic_cable_dish_96;
            case "macmini": return R.drawable.mac_mini;
            case "ps3": return R.drawable.ic_service_ps3_96;
            case "gvt": return R.drawable.gvt;
            case "vizio": return R.drawable.vizio;
            case "lg": return R.drawable.ic_service_lg_96;
            case "google_fiber": return R.drawable.ic_cable_google_96;
            case "fusion research":
            case "fusionresearch": return R.drawable.fusion_research;
            case "oi": return R.drawable.oi;
            case "nettv": return R.drawable.net_tv;
            case "xboxoriginal": return R.drawable.xbox;
            case "nvidia": return R.drawable.nvidia;
            case "samsung": return R.drawable.ic_service_samsung_96;
            case "lus_fiber": return R.drawable.lusfiber;
            case "ps5": return R.drawable.ic_service_ps5;
            case "rhapsody": return R.drawable.rhapsody;
            case "wiiu": return R.drawable.ic_service_wiiu_96;
            case "orangetv": return R.drawable.orange_tv;
            case "rcn": return R.drawable.ic_cable_rcn_96;
            case "bright_house_networks": return R.drawable.ic_cable_brighthouse_96;
            case "dish network": return R.drawable.ic_cable_dish_96;
            case "optimum": return R.drawable.ic_cable_optimum_96;
            case "multichoice": return R.drawable.multichoice;
            case "comcast":
            case "xfinity": return R.drawable.ic_cable_comcast_96;
            case "freeviewau": return R.drawable.freeview_australia;
            case "tds": return R.drawable.tds;
            case "sfr": return R.drawable.sfr;
            case "nintendo switch": return R.drawable.nintendo_switch;
            case "atlantic_broadband": return R.drawable.atlantic_broadband;
            case "upc": return R.drawable.upc;
            case "wave_broadband": return R.drawable.wave;
            case "wii": return R.drawable.ic_service_wii_96;
            case "usb": return R.drawable.usb;
            case "telenet": return R.drawable.telenet;
            case "cox_communications": return R.drawable.ic_cable_cox_96;
            case "directv": return R.drawable.ic_cable_directtv_96;
            case "virginmedia": return R.drawable.virginmedia;
            case "vivo": return R.drawable.vivo;
            case "free": return R.drawable.free;
            case "murfie": return R.drawable.murfie;
            case "hulu": return R.drawable.hulu;
            case "linksys": return R.drawable.linksys;
            case "meridian sooloos":
            case "meridiansooloos": return R.drawable.meridian_sooloos;
            case "netflix": return R.drawable.netflix;
            case "netgear": return R.drawable.netgear;
            case "hisense": return R.drawable.hisense;
            case "cabo": return R.drawable.cabo_telecom;
            case "blue_ridge_cable_tv": return R.drawable.blue_ridge;
            case "izzi": return R.drawable.izzi;
            case "toshiba": return R.drawable.toshiba;
            case "skynz": return R.drawable.sky_new_zealand;
            case "advanced_cbl_communications":
            case "blue_stream": return R.drawable.blue_stream;
            case "tivo": return R.drawable.ic_service_tivo_96;
            case "tivo2": return R.drawable.tivo2;
            case "roku": return R.drawable.ic_service_roku_96;
            case "sony": return R.drawable.ic_service_sony_96;
            case "zoom": return R.drawable.ic_service_zoom_room;
            case "kaleidescape": return R.drawable.ic_service_sms_kscape_96;
            case "tcl": return R.drawable.tcl;
            case "xboxone": return R.drawable.ic_service_xbox_one_96;
            case "spectrum":
            case "time_warner": return R.drawable.ic_cable_spectrum;
            case "cspire": return R.drawable.cspire;
            case "northland_cable_tv": return R.drawable.northland;
            case "midcontinent communications": return R.drawable.midcontinent;
            case "claro": return R.drawable.claro;
            case "sonos": return R.drawable.ic_service_sonos_96;
            case "xbox360": return R.drawable.ic_service_xbox_360_96;
            case "deezer": return R.drawable.deezer;
            case "baja_broadband": return R.drawable.tds;
            case "buckeye": return R.drawable.buckeye_cablesystem;
            case "philips": return R.drawable.philips;
            case "foxtel": return R.drawable.foxtel;
            case "avr": return R.drawable.avr;
            case "centurylink": return R.drawable.century_link;
            case "request": return R.drawable.request;
            case "cincinnati_bell": return R.drawable.cincinnati_bell;
            case "clickshare": return R.drawable.clickshare;
            case "ps4": return R.drawable.ic_service_ps4_96;
            case "ps2": return R.drawable.ic_service_ps2_96;
            case "movistarplus": return R.drawable.movistar_plus;
            case "ono": return R.drawable.ono_vodafone;
            case "osn": return R.drawable.osn;
            // Unknown brands give 0, which is never a valid resource ID, so the caller moves on to
            // the service ID lookup.
            default: return 0;
        }
    }

    /**
     * Convenience overload that reads the ID and brand from the Service, so service must be
     * non-null.
     */
    public static String getPrettyNameForService(Context context, Service service) {
        return getPrettyNameForService(context, service.serviceID, service.brand);
    }

    /**
     * Returns the brand's string resource if one exists, otherwise the "name" field from
     * services.json for the ID. It can return null when neither source has a name.
     */
    public static String getPrettyNameForService(Context context, String serviceID, String brand) {
        String name = getPrettyNameForBrand(context, brand);
        if (name == null) {
            // The cache is loaded only on this fallback path, because the brand lookup needs only
            // resources.
            getSharedServices(context);
            try {
                // Any missing key, null cache or wrongly typed entry throws and is swallowed, so
                // the result is simply null.
                name = ((JSONObject) mSharedServices.get(serviceID)).optString("name", null);
            } catch (Exception e) {
                // Missing or malformed entry; the name stays null
            }
        }

        return name;
    }

    /**
     * Unlike the icon and colour lookups, the brand is not lowercased here. The string resource
     * must be named exactly as the brand, so "Roku" and "roku" can resolve differently.
     */
    private static String getPrettyNameForBrand(Context context, String brand) {
        if (TextUtils.isEmpty(brand)) {
            return null;
        }

        // getIdentifier returns 0 when no string resource has this name, including for brands with
        // characters not valid in resource names.
        int id = context.getResources().getIdentifier(brand, "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }

        return null;
    }

    /**
     * Always returns a colour resource: the brand colour if there is one, else one chosen by
     * service ID prefix, ending with service_non_savant. serviceID must be non-null whenever the
     * brand gives no colour.
     */
    public static int getColorResourceForService(String serviceID, String brand) {
        int colorRes = getColorResourceForBrand(brand);
        if (colorRes != 0) {
            return colorRes;
        }

        // Order matters because several prefixes nest. For example,
        // "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_TUNEIN_1" also starts with the broader
        // SAVANTMEDIA and LIVEMEDIAQUERY prefixes, so the specific radio checks must come first to
        // give service_tunein.
        if (serviceID.startsWith("SVC_AV_LIVEMEDIAQUERY_AJA")) {
            return R.color.service_aja;
        } else if (serviceID.startsWith("SVC_AV_APPLEREMOTEMEDIASERVER") || serviceID.startsWith("SVC_AV_LIVEMEDIAQUERY_DAAP")) {
            return R.color.service_appletv;
        } else if (serviceID.startsWith("SVC_AV_ENHANCEDDVD")) {
            return R.color.service_bluray;
        } else if (serviceID.startsWith("SVC_AV_KSCAPEMETADATAAUDIOMEDIASERVER") || serviceID.startsWith("SVC_AV_LIVEMEDIAQUERY_KSCAPE")) {
            return R.color.service_kscape;
        } else if (serviceID.startsWith("SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_LASTFM")) {
            return R.color.service_lastfm;
        } else if (serviceID.startsWith("SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_PANDORA")) {
            return R.color.service_pandora;
        } else if (serviceID.startsWith("SVC_AV_SACD")) {
            return R.color.service_sacd;
        } else if (serviceID.startsWith("SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_SIRIUS") || serviceID.startsWith("SVC_AV_SATELLITERADIO")) {
            return R.color.service_siriusxm;
        } else if (serviceID.startsWith("SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_SLACKER")) {
            return R.color.service_slacker;
        } else if (serviceID.startsWith("SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_SPOTIFY")) {
            return R.color.service_spotify;
        } else if (serviceID.startsWith("SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_TUNEIN")) {
            return R.color.service_tunein;
        } else if (serviceID.startsWith("SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_TIDAL")) {
            return R.color.service_tidal;
        } else if (serviceID.startsWith("SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIA")) {
            // Reached only by SAVANTMEDIA IDs that matched none of the radio prefixes above.
            return R.color.service_sms;
        } else if (serviceID.startsWith("SVC_AV_LIVEMEDIAQUERY")) {
            // Any other LIVEMEDIAQUERY ID gets this colour. For example,
            // "SVC_AV_LIVEMEDIAQUERY_FOO" gives service_squeezebox, because the AJA, DAAP and
            // KSCAPE cases were tested earlier.
            return R.color.service_squeezebox;
        } else {
            return R.color.service_non_savant;
        }
    }

    /**
     * Covers only a subset of the brands in the icon table. Any brand not listed returns 0 and the
     * service ID prefixes decide instead.
     */
    private static int getColorResourceForBrand(String brand) {
        if (TextUtils.isEmpty(brand)) {
            return 0;
        }

        String colorName = brand.toLowerCase();
        // Matching is on the lowercased brand, as in getIconResourceForBrand, and several aliases
        // share a colour, such as "dish" and "dish network".
        switch (colorName) {
            case "firetv": return R.color.service_brand_purple;
            case "dish":
            case "dish network": return R.color.service_brand_red;
            case "comcast":
            case "xfinity": return R.color.service_brand_red;
            case "verizon_fios": return R.color.service_brand_dark_grey;
            case "at&t":
            case "at_and_t": return R.color.service_brand_purple;
            case "cox_communications": return R.color.service_brand_blue;
            case "time_warner": return R.color.service_brand_grey;
            case "google_fiber": return R.color.service_brand_purple;
            case "charter_communications": return R.color.service_brand_purple;
            case "xboxone": return R.color.service_brand_green;
            case "xboxseriess":
            case "xboxseriesx": return R.color.service_brand_green;
            case "directv": return R.color.service_brand_blue;
            case "roku": return R.color.service_brand_purple;
            case "bright_house_networks": return R.color.service_brand_purple;
            case "optimum": return R.color.service_brand_purple;
            case "tivo": return R.color.service_brand_red;
            case "rcn": return R.color.service_brand_purple;
            case "chromecast": return R.color.service_brand_purple;
            case "ps":
            case "ps2":
                return R.color.service_brand_dark_grey;
            case "ps3":
            case "ps4":
            case "ps5":
                return R.color.service_brand_dark_grey;
            case "wii": return R.color.service_brand_purple;
            case "wiiu": return R.color.service_brand_purple;
            case "sonos": return R.color.service_brand_dark_grey;
            case "xbox360": return R.color.service_brand_green;
            default: return 0;
        }
    }

    /**
     * Uses commons-io to strip any directory part and the last extension. For example,
     * "rooms/den.jpg" gives "den", and a null argument gives null.
     */
    public static String getAWSImageToken(String fileType) {
        return FilenameUtils.getBaseName(fileType);
    }

    /**
     * Fixed drawable for rooms with no image of their own.
     */
    public static int getDefaultRoomImageRes() {
        return R.drawable.img_entry;
    }
}
