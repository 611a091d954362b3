/*
 * Applies a host-supplied Calendar to the Android system clock and time zone through AlarmManager,
 * but only when PlatformConfig enables syncing with the host. Time and zone are set independently,
 * so a failure in one is logged and the other is still tried.
 */
package com.selrono.platform.clock;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import com.selrono.platform.config.PlatformConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SystemTimeSetter implements TimeSetter {
    public Context mContext;
    public PlatformConfig mConfig;

    public SystemTimeSetter(Context context, PlatformConfig config) {
        mContext = context;
        mConfig = config;
    }

    @Override
    public void setTime(Calendar time) {
        if (!mConfig.shouldSyncTimeWithHost()) return;

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        long millis = time.getTimeInMillis();
        // Zero or negative epoch millis are treated as no usable time and skipped, but the zone is
        // still applied below.
        if (millis > 0) {
            Log.i("SystemTimeSetter", "Setting time to: " + new Date(millis));
            try {
                am.setTime(millis);
            } catch (Exception e) {
                Log.w("SystemTimeSetter", "Failed to set time . Error: " + e);
            }
        }

        // The zone comes from the Calendar itself, so a Calendar built in the host's zone carries
        // that zone to the system.
        TimeZone timezone = time.getTimeZone();
        if (timezone != null) {
            // AlarmManager.setTimeZone takes the zone ID string, not the TimeZone object.
            String timeZoneId = timezone.getID();

            if (timeZoneId != null) {
                Log.i("SystemTimeSetter", "Setting time zone to: " + timezone);
                try {
                    am.setTimeZone(timeZoneId);
                } catch (Exception e) {
                    Log.w("SystemTimeSetter", "Failed to set time zone. Error: " + e);
                }
            } else {
                Log.w("SystemTimeSetter", "Failed to get time zone ID");
            }
        } else {
            Log.w("SystemTimeSetter", "Failed to get time zone from host.");
        }
    }
}
