package com.selrono.elements.utillities;

import android.content.Context;

@SuppressWarnings("WeakerAccess")
public final class DimenUtils {

    /**
     * Each device should have their own dimen for determining width, height 
     * @return int for width from context
     */
    public static int columns(Context context, float columns){
        // Looks up the dimen by name in the app's own package, so every app using this must define
        // column01. A missing name gives id 0, and getDimension then throws
        // Resources.NotFoundException.
        String device = context.getPackageName();
        int id = context.getResources().getIdentifier("column01", "dimen", device);
        // For example, column01 of 80px with columns 2.5 gives 200.
        return Math.round(context.getResources().getDimension(id) * columns); 
    }

    /**
     * Each device should have their own dimen for determining width, height 
     * @return int for height from context
     */
    public static int rows(Context context, float rows){
        String device = context.getPackageName();
        // Same rule for row01: it must exist in the calling app's package.
        int id = context.getResources().getIdentifier("row01", "dimen", device);
        return Math.round(context.getResources().getDimension(id) * rows); 
    }

}
