package com.selrono.control.utility;

import com.selrono.Savant;

public class FeatureLevelUtils {

    /**
     * Check if this Core supports zone session type requests. Only supported at feature level
     * 5.
     */
    public static boolean supportZoneRequests() {
        // Only exactly level 5 returns true; any other level, higher or lower, returns false.
        return 5 == Savant.control.getFeatureLevel();
    }
}
