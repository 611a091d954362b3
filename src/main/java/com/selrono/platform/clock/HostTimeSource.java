/*
 * TimeSource that asks Savant.control for the host's current time.
 */
package com.selrono.platform.clock;

import com.selrono.Savant;

import java.util.Calendar;

public class HostTimeSource implements TimeSource {

    @Override
    public Calendar getTime() {
        return Savant.control.getHostTime();
    }
}
