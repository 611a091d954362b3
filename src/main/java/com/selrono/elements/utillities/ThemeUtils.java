package com.selrono.elements.utillities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.widget.AbsSeekBar;
import android.widget.ProgressBar;

/**
 * Theme lookups and progress bar tinting.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * Resource id a theme attribute points at (a drawable or color), or 0 when the theme lacks it.
     */
    public static int resolveResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }

    /**
     * Tints the bar (and a seek bar's thumb) with the theme's accent color.
     */
    public static void setProgressTheme(Context context, ProgressBar progressBar) {
        TypedValue value = new TypedValue();
        if (progressBar != null && context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)) {
            ColorStateList tint = ColorStateList.valueOf(value.data);
            progressBar.setIndeterminateTintList(tint);
            setProgressBarTint(progressBar, value.data);
        }
    }

    public static void setProgressBarTint(ProgressBar progressBar, int color) {
        if (progressBar == null) {
            return;
        }
        ColorStateList tint = ColorStateList.valueOf(color);
        progressBar.setProgressTintList(tint);
        if (progressBar instanceof AbsSeekBar) {
            ((AbsSeekBar) progressBar).setThumbTintList(tint);
        }
    }

    /**
     * Back to the colors of the bar's own drawables.
     */
    public static void clearProgressBarTint(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgressTintList(null);
        if (progressBar instanceof AbsSeekBar) {
            ((AbsSeekBar) progressBar).setThumbTintList(null);
        }
    }
}
