/*
 * Holds lowercase string identifiers for device brands and product lines, grouped by comment into
 * set-top boxes, game consoles and miscellaneous; the class has only constants.
 */
package com.selrono.core.data;

public class Brands {

    // Set Top Boxes
    public static final String ROKU = "roku";
    public static final String FIRE_TV = "firetv";
    public static final String TIVO = "tivo";

    // Game Consoles
    public static final String XBOX = "xbox";
    public static final String XBOX_ONE = "xboxone";
    public static final String XBOX_360 = "xbox360";

    /**
     * The PlayStation family uses the short form "ps", with numbered variants appended to it.
     */
    public static final String PLAYSTATION = "ps";
    public static final String PS2 = "ps2";
    public static final String PS3 = "ps3";
    public static final String PS4 = "ps4";

    public static final String WII = "wii";
    public static final String WII_U = "wiiu";

    // Miscellaneous
    public static final String SAMSUNG = "samsung";
    public static final String LG = "lg";
    public static final String SONOS = "sonos";
    public static final String CHROMECAST = "chromecast";

    public static final String SONY = "sony";

}
