/*
 * Maps integer levels to android Log calls, writing the message and then, if a throwable is given,
 * its cause chain as a second entry at the same level. The constants run from ERROR = 0 to VERBOSE
 * = 4, and any other value prints nothing.
 */
package com.selrono.logs

import android.util.Log

abstract class BaseLogger {

    protected fun printLog(logLevel: Int, tag: String, message: String, throwable: Throwable?) {
        when {
            logLevel == ERROR -> Log.e(tag, message)
            logLevel == WARN -> Log.w(tag, message)
            logLevel == INFO -> Log.i(tag, message)
            logLevel == DEBUG -> Log.d(tag, message)
            logLevel == VERBOSE -> Log.v(tag, message)
        }
        // The throwable goes out as its own entry after the message, not through the Log overload
        // that takes a throwable.
        throwable?.let {
            it.printExceptionsOnly(logLevel, tag)
        }
    }

    // Logs the throwable and its whole cause chain, joined by " -> "
    protected fun Throwable.printExceptionsOnly(logLevel: Int, logTag: String) {
        val listOfErrors = mutableListOf<Throwable>()
        var current: Throwable? = this
        while (current != null) {
            listOfErrors.add(current)
            current = current.cause
        }
        val builder = StringBuilder()
        // For an IOException caused by a SocketException the text is "IOException…\n ->
        // SocketException…", so each cause after the first starts a new line beginning with the
        // arrow.
        listOfErrors.forEachIndexed { index, errorItem ->
            if (index > 0) {
                builder.append(" -> ")
            }
            builder.append(errorItem.toString())
            if (index < (listOfErrors.size - 1)) {
                builder.append("\n")
            }
        }

        when {
            logLevel == ERROR -> Log.e(logTag, builder.toString())
            logLevel == WARN -> Log.w(logTag, builder.toString())
            logLevel == INFO -> Log.i(logTag, builder.toString())
            logLevel == DEBUG -> Log.d(logTag, builder.toString())
            logLevel == VERBOSE -> Log.v(logTag, builder.toString())
        }
    }

    companion object {
        @JvmStatic
        val DEBUG = 3
        @JvmStatic
        val ERROR = 0
        @JvmStatic
        val INFO = 2
        val VERBOSE = 4
        val WARN = 1
    }
}
