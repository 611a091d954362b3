// Stand-in for MPAndroidChart (charting.utils.Utils), written from the app's calls.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {}

    /** Rounds {@code number} to one significant digit: 8.6 gives 9, 12.5 gives 10, 0.043 gives 0.04. */
    public static float roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0) return 0f;
        int digits = (int) Math.ceil(Math.log10(Math.abs(number)));
        double magnitude = Math.pow(10, 1 - digits);
        return (float) (Math.round(number * magnitude) / magnitude);
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
