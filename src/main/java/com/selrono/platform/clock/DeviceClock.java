/*
 * Clock that reports the device's own local time, returning a new Calendar on each call.
 */
package com.selrono.platform.clock;

import java.util.Calendar;

public class DeviceClock implements Clock {

    @Override
    public Calendar getCurrentTime() {
        return Calendar.getInstance();
    }
}
