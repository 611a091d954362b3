/*
 * Maps media library items and icon keys to app drawables, and holds fixed menu strings used while
 * browsing a media library. isAccountMenu checks the title prefix of a result list's first item.
 * hasEmptyLibraryInfo checks the localIcon key of a list's lone item, and getLocalIconResource
 * turns any icon key into a drawable ID. Both switch statements share the key constants, so a key
 * such as lmq_icon_sms_search resolves to the same drawable in each. All members are static and
 * the class cannot be instantiated.
 */
package com.selrono.controlapp.services.av.media;

import android.text.TextUtils;

import com.selrono.control.media.MediaItem;
import com.selrono.control.utility.ListUtils;
import com.selrono.controlapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Triple;

public final class MediaLibraryUtils {

    /**
     * Private so the class only holds static members.
     */
    private MediaLibraryUtils() {}

    /**
     * Prefix that isAccountMenu looks for. The trailing space is part of it, so a title of exactly
     * "Account:" does not match.
     */
    public static final String ACCOUNT_ITEM = "Account: ";

    public static final String SAVE_QUEUE_TITLE = "Save queue as playlist...";

    public static final String TAP_TO_COPY_GUID_ITEM = "Tap to copy GUID";
    public static final String COPY_GUID_ITEM = "Copy GUID";

    /**
     * Query names that MediaNavPagerAdapter checks with List.contains, so matching is exact. A
     * page of 100 or more items whose node query is in this list gets a letter indicator on its
     * fast scroller.
     */
    public static final List<String> SORTED_LISTS = new ArrayList<>(Arrays.asList("getPlaylists", "getFavorites"));

    public static final List<String> AUTO_BACK_TITLES = new ArrayList<>(Arrays.asList("Play now",
            "Play next",
            "Replace queue",
            "Add to queue",
            "Add to playlist"));

    /**
     * Built as an anonymous HashSet subclass whose instance initializer adds the single title.
     */
    public static final Set<String> NO_NAVIGATION_TITLES = new HashSet<String>() {{
        add("Save As Favorite");
    }};

    /**
     * Only the first item is examined. A null or empty list, or a first item with a null title,
     * gives false. A list whose first title is "Account: Home" gives true whatever the later items
     * hold.
     */
    public static boolean isAccountMenu(List<MediaItem> items) {
        return !ListUtils.isEmpty(items) && items.get(0).title != null && items.get(0).title.startsWith(ACCOUNT_ITEM);
    }

    /**
     * Icon keys compared against MediaItem.localIcon. A switch on a String uses equals, so a key
     * matches only when the strings are equal, case included.
     */
    private static final String lmq_icon_no_favorites = "lmq_icon_no_favorites";
    private static final String lmq_icon_no_playlists = "lmq_icon_no_playlists";
    private static final String lmq_icon_no_queue = "lmq_icon_no_queue";
    private static final String lmq_icon_no_recents = "lmq_icon_no_recents";
    private static final String lmq_icon_sms_search = "lmq_icon_sms_search";
    private static final String lmq_icon_no_connection = "lmq_icon_no_connection";
    private static final String lmq_icon_sms_kscape = "lmq_icon_sms_kscape";
    private static final String lmq_icon_sms_itunes = "lmq_icon_sms_itunes";
    private static final String lmq_icon_sms_rhapsody = "lmq_icon_sms_rhapsody";
    private static final String lmq_icon_sms_dlna = "lmq_icon_sms_dlna";

    /**
     * Returns the title, subtitle and placeholder drawable to show when a result holds nothing but
     * a single marker item, or null otherwise. A list qualifies only when it has exactly one item
     * whose localIcon is one of the six keys below. For example, a lone item with localIcon
     * lmq_icon_no_queue yields (title, subTitle, ic_default_queue_64). Two items, an empty or null
     * list, an empty icon or any other key all return null.
     */
    public static Triple<String, String, Integer> hasEmptyLibraryInfo(final List<MediaItem> items) {
        if (items != null && items.size() == 1) {
            final MediaItem item = items.get(0);
            // TextUtils.isEmpty also rejects a null icon, which would throw NullPointerException
            // in the String switch.
            if (!TextUtils.isEmpty(item.localIcon)) {
                int img;
                switch (item.localIcon) {
                    case lmq_icon_no_playlists:
                        img = R.drawable.ic_default_playlists_64;
                        break;
                    case lmq_icon_no_favorites:
                        img = R.drawable.ic_default_favorites_64;
                        break;
                    case lmq_icon_no_connection:
                        img = R.drawable.alert;
                        break;
                    case lmq_icon_sms_search:
                        img = R.drawable.music_search_icon;
                        break;
                    case lmq_icon_no_recents:
                        img = R.drawable.ic_default_recents_64;
                        break;
                    case lmq_icon_no_queue:
                        img = R.drawable.ic_default_queue_64;
                        break;
                    // -1 marks a key outside the placeholder set, such as a service icon, so the
                    // single item falls through to a null result and is treated as ordinary
                    // content.
                    default:
                        img = -1;
                }

                if (img != -1) {
                    // The item's title and subTitle are passed on as they are, so either may be
                    // null.
                    return Triple.of(item.title, item.subTitle, img);
                }
            }
        }
        return null;
    }

    /**
     * Keys resolved only by getLocalIconResource.
     */
    private static final String lmq_icon_sms_add_service = "lmq_icon_sms_add_service";
    private static final String lmq_icon_shuffle = "lmq_icon_shuffle";
    private static final String lmq_icon_sms_my_music = "lmq_icon_sms_my_music";
    private static final String lmq_icon_sms_recents = "lmq_icon_sms_recents";
    private static final String lmq_icon_sms_playlists = "lmq_icon_sms_playlists";
    private static final String lmq_icon_sms_favorites = "lmq_icon_sms_favorites";
    private static final String lmq_icon_play_all = "lmq_icon_play_all";
    private static final String lmq_icon_sms_settings = "lmq_icon_sms_settings";

    private static final String lmq_icon_sms_squeezebox = "lmq_icon_sms_squeezebox";
    private static final String lmq_icon_sms_google_play = "lmq_icon_sms_google_play";
    private static final String lmq_icon_sms_napster = "lmq_icon_sms_napster";
    private static final String lmq_icon_sms_lastfm = "lmq_icon_sms_lastfm";
    private static final String lmq_icon_sms_iheart = "lmq_icon_sms_iheart";
    private static final String lmq_icon_sms_tidal = "lmq_icon_sms_tidal";
    private static final String lmq_icon_sms_soundcloud = "lmq_icon_sms_soundcloud";
    private static final String lmq_icon_sms_plex = "lmq_icon_sms_plex";
    private static final String lmq_icon_sms_murfie = "lmq_icon_sms_murfie";
    private static final String lmq_icon_sms_slacker = "lmq_icon_sms_slacker";
    private static final String lmq_icon_sms_deezer = "lmq_icon_sms_deezer";

    private static final String lmq_icon_sms_connect = "lmq_icon_sms_connect";
    private static final String lmq_icon_sms_tunein = "lmq_icon_sms_tunein";
    private static final String lmq_icon_sms_spotify = "lmq_icon_sms_spotify";
    private static final String lmq_icon_sms_pandora = "lmq_icon_sms_pandora";
    private static final String lmq_icon_sms_siriusxm = "lmq_icon_sms_siriusxm";


    /**
     * Resolves an icon key to a drawable resource ID by exact string match. A null or empty key,
     * or one not listed, leaves img at 0, which Android never assigns as a resource ID, so 0 means
     * no local icon. For example, lmq_icon_shuffle gives R.drawable.lmq_icon_shuffle.
     * lmq_icon_no_queue gives 0 here, even though hasEmptyLibraryInfo maps it.
     */
    public static int getLocalIconResource(String icon) {
        int img = 0;
        // Needed because switching on a null String throws NullPointerException.
        if (!TextUtils.isEmpty(icon)) {
            switch (icon) {
                case lmq_icon_sms_my_music:
                    img = R.drawable.lmq_icon_sms_my_music;
                    break;
                case lmq_icon_shuffle:
                    img = R.drawable.lmq_icon_shuffle;
                    break;
                case lmq_icon_play_all:
                    img = R.drawable.ic_sonos_play_all_48;
                    break;
                case lmq_icon_sms_favorites:
                    img = R.drawable.music_favorite_icon;
                    break;
                case lmq_icon_sms_search:
                    img = R.drawable.music_search_icon;
                    break;
                case lmq_icon_sms_playlists:
                    img = R.drawable.music_playlist_icon;
                    break;
                case lmq_icon_sms_recents:
                    img = R.drawable.music_recent_icon;
                    break;
                case lmq_icon_sms_kscape:
                    img = R.drawable.ic_service_sms_kscape_96;
                    break;
                case lmq_icon_sms_itunes:
                    img = R.drawable.ic_service_sms_itunes_tile;
                    break;
                case lmq_icon_sms_rhapsody:
                    img = R.drawable.ic_service_sms_rhapsody_tile;
                    break;
                case lmq_icon_sms_dlna:
                    img = R.drawable.ic_service_sms_dlna_tile;
                    break;
                case lmq_icon_sms_add_service:
                    img = R.drawable.ic_plus_white;
                    break;
                case lmq_icon_sms_settings:
                    img = R.drawable.music_settings_icon;
                    break;
                case lmq_icon_sms_squeezebox:
                    img = R.drawable.ic_service_sms_squeezebox_tile;
                    break;
                case lmq_icon_sms_google_play:
                    img = R.drawable.music_googleplay_icon;
                    break;
                case lmq_icon_sms_napster:
                    img = R.drawable.music_napster_icon;
                    break;
                case lmq_icon_sms_lastfm:
                    img = R.drawable.ic_service_sms_lastfm_tile;
                    break;
                case lmq_icon_sms_iheart:
                    img = R.drawable.music_iheart_icon;
                    break;
                case lmq_icon_sms_tidal:
                    img = R.drawable.music_tidal_icon;
                    break;
                case lmq_icon_sms_soundcloud:
                    img = R.drawable.music_soundcloud_icon;
                    break;
                case lmq_icon_sms_plex:
                    img = R.drawable.music_plex_icon;
                    break;
                case lmq_icon_sms_murfie:
                    img = R.drawable.music_murfie_icon;
                    break;
                case lmq_icon_sms_slacker:
                    img = R.drawable.music_slacker_icon;
                    break;
                case lmq_icon_sms_deezer:
                    img = R.drawable.music_deezer_icon;
                    break;
                // The connect key reuses a white variant of another service's icon rather than
                // having an icon of its own.
                case lmq_icon_sms_connect:
                    img = R.drawable.music_spotify_icon_white;
                    break;
                case lmq_icon_sms_tunein:
                    img = R.drawable.music_tunein_icon;
                    break;
                case lmq_icon_sms_spotify:
                    img = R.drawable.music_spotify_icon;
                    break;
                case lmq_icon_sms_pandora:
                    img = R.drawable.music_pandora_icon;
                    break;
                case lmq_icon_sms_siriusxm:
                    img = R.drawable.music_sirius_icon;
                    break;
            }
        }
        return img;
    }
}
