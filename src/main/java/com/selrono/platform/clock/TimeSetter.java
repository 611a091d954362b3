/*
 * Sink that applies a given Calendar time somewhere, such as the system clock.
 */
package com.selrono.platform.clock;

import java.util.Calendar;

public interface TimeSetter {
    void setTime(Calendar calendar);
}
