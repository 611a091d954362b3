/*
 * Abstraction for reading the current date and time as a Calendar.
 */
package com.selrono.platform.clock;

import java.util.Calendar;

public interface Clock {
    Calendar getCurrentTime();
}
