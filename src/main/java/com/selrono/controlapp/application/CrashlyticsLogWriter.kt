/*
 * Log writer that forwards entries whose priority isGreaterThan VERBOSE to Firebase Crashlytics.
 * Each message is added as a log line, and each throwable is recorded as an exception.
 */
package com.selrono.controlapp.application

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selrono.logger.SavantLog.Priority
import com.selrono.logger.SavantLogWriter

class CrashlyticsLogWriter : SavantLogWriter {
    override fun isLoggable(priority: Priority, tag: String): Boolean {
        return priority.isGreaterThan(Priority.VERBOSE)
    }

    override fun write(priority: Priority, tag: String, throwable: Throwable?, message: String?) {
        with(FirebaseCrashlytics.getInstance()) {
            message?.let {
                // Every message is prefixed "E/" whatever its actual priority, so a DEBUG entry
                // still reads as an error line in Crashlytics.
                log("E/${tag}: $message")
            }
            throwable?.let {
                recordException(it)
            }
        }
    }

    @SuppressWarnings("unused")
    private fun Priority.toAndroidPriority(): Int {
        return when(this) {
            Priority.VERBOSE -> Log.VERBOSE
            Priority.DEBUG -> Log.DEBUG
            Priority.WARN -> Log.WARN
            Priority.ERROR -> Log.ERROR
        }
    }
}
