package com.selrono.uielements.common;

import android.graphics.Typeface;

/**
 * The system Roboto faces the old UI elements use. Layout attributes name them by id:
 * 0 regular, 1 light.
 */
public final class Fonts {

    public static final Typeface ROBOTO_REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
    public static final Typeface ROBOTO_LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);

    private static final int ID_LIGHT = 1;

    private Fonts() {
    }

    /**
     * The face for a typeface attribute value; unknown ids give the regular face.
     */
    public static Typeface getById(int id) {
        return id == ID_LIGHT ? ROBOTO_LIGHT : ROBOTO_REGULAR;
    }
}
