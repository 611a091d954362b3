/*
 * Converts installer configuration-access choices into expiry timestamps, days remaining and
 * display labels. The timestamp map is keyed by label, with offsets in whole days from the current
 * time plus a fixed far-future value for "Never". The day counter and the label builder read those
 * expiries and day counts back for display.
 */
package com.selrono.controlapp.utilities;

import android.content.Context;

import com.selrono.controlapp.R;

import java.util.HashMap;
import java.util.Map;

public class InstallerUtils {
    private final static int ONE_DAY = 1;
    private final static int TWO_DAYS = 2;
    private final static int THREE_DAYS = 3;
    /**
     * 24 h × 60 min × 60 s × 1000 ms.
     */
    private final static long MILLISECONDS_IN_A_DAY = 86400000;
    /**
     * A fixed millisecond timestamp, not an offset from now, so "Never" maps to the same value on
     * every call.
     */
    private final static long NEVER = 9999999999000L;

    public static Map<String, Long> calculateConfigAccessTimestamps() {

        final long currentTimeMillis = System.currentTimeMillis();

        Map<String, Long> map = new HashMap<>();
        // For example, if the current time is 1,000 ms, this entry is 86,401,000.
        map.put("1 Day", currentTimeMillis + (ONE_DAY * MILLISECONDS_IN_A_DAY));
        map.put("2 Days", currentTimeMillis + (TWO_DAYS * MILLISECONDS_IN_A_DAY));
        map.put("3 Days", currentTimeMillis + (THREE_DAYS * MILLISECONDS_IN_A_DAY));
        map.put("Never", NEVER);

        return map;
    }

    public static int getDaysUntilExpires(long expires_at) {
        final long currentTime = System.currentTimeMillis();
        if (expires_at > currentTime) {
            // Partial days round up; 129,600,000 ms (1.5 days) remaining returns 2. An expiry at
            // or before the current time returns -1.
            return (int) Math.ceil((double) (expires_at - currentTime) / (double) MILLISECONDS_IN_A_DAY);
        } else {
            return -1;
        }
    }

    public static String getUserListAccessString(final Context context, final int configAccess) {
        switch (configAccess) {
            case ONE_DAY:
                return context.getString(R.string.technical_installer_access, "1 day");
            case TWO_DAYS:
                return context.getString(R.string.technical_installer_access, "2 day");
            case THREE_DAYS:
                return context.getString(R.string.technical_installer_access, "3 day");
            default:
                // Values above 3 get the never-expires label; zero and negative values fall
                // through to the "no" access label.
                if (configAccess > 3) {
                    return context.getString(R.string.technical_installer) + " " + context.getString(R.string.dash_character) + " " + context.getString(R.string.never_expires);
                }
                return context.getString(R.string.technical_installer_access, context.getString(R.string.no));
        }
    }
}
