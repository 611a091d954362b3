/*
 * Supplier of a Calendar time; callers here treat a null result as no time available.
 */
package com.selrono.platform.clock;

import java.util.Calendar;

public interface TimeSource {
    Calendar getTime();
}
