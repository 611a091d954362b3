/*
 * Maps display-type string keys to enum constants and converts between constants and integer view
 * types, with UNKNOWN as the fallback for null, unmatched or out-of-range input.
 */
package com.selrono.controlapp.dev.music.model

/**
 * Music node display types; the ordinal doubles as the view type
 */
enum class MusicNodeDisplayType(val key: String) {
    GRID("grid"),
    POPUP("popup"),
    CAROUSEL("carousel"),
    COMPACT("compact"),
    LIST("list"),
    TEXT_BLOCK("textBlock"),
    ARTIST_LIST("artistCell"),
    SUBMENU_HEADER("submenuHeader"),
    SUBMENU("submenu"),
    BUTTON_LIST("buttonList"),
    SINGLE_GRID("singleGrid"),
    HEADER("searchHeader"),
    SEARCH_LIST("searchList"),
    FULLSCREEN("fullscreen"),
    NO_RESULTS("noResults"),
    PAGE_LOADING("pageLoading"),
    ROUNDED_BUTTON_OUTLINE("circleButtonOutline"),
    ROUNDED_BUTTON_FILLED("circleButtonFilled"),
    SPOTIFY_ROUNDED_BUTTON_OUTLINE("spotifyCircleButton"),
    LINK_BUTTON("linkButton"),
    CLEAR_TEXT_INPUT("clearTextInput"),
    PASSWORD_TEXT_INPUT("passwordInput"),
    LARGE_IMAGE("largeImage"),
    PICKER("picker"),
    TOGGLE("toggle"),
    TEXT_BUTTON("textButton"),
    SEARCH_RECENT("searchRecent"),
    UNKNOWN("unknown");

    /**
     * The view type is tied to declaration position, so inserting or reordering constants shifts
     * every later view type; GRID is 0 and UNKNOWN is 27.
     */
    val viewType: Int = ordinal

    companion object {
        private val values by lazy { values() }
        private val keys by lazy { values.associateBy { it.key } }

        fun fromString(key: String?): MusicNodeDisplayType {
            // A null key finds no entry in the map, so it also yields UNKNOWN.
            return keys[key] ?: UNKNOWN
        }

        fun fromViewType(viewType: Int): MusicNodeDisplayType {
            // For example, 5 gives TEXT_BLOCK, while -1 or 28 falls outside the array and gives
            // UNKNOWN.
            return values.getOrNull(viewType) ?: UNKNOWN
        }

    }

}
