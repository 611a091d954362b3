/*
 * Supplies preset throttlers: one logging every message directly, one muting a message after five
 * prints and reporting its count once, a minute later.
 */
package com.selrono.logs

class LogThrottlerFactory {
    companion object {
        @JvmStatic
        fun disabledThrottler() = LogThrottler.create {
            // Disabled, so print skips all counting and logs directly.
            throttlerEnabled { false }
        }

        @JvmStatic
        fun mJPEGThrottler() = LogThrottler.create {
            setThrottlerName { "MJPEG Throttler" }
            throttlerEnabled { true }
            printsBeforeThrottle { 5 }
            reportDelay { 60_000L }
        }
    }
}
