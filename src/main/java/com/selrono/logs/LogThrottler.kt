package com.selrono.logs

import android.os.Handler
import android.util.Log

private const val THROTTLER_DEFAULT_NAME = "Throttler"
private const val THROTTLER_DEFAULT_NUM_REPEAT = 1

/**
 * Throttler that can be used to throttle a stream of identical messages after a certain amount of messages have been printed.
 * After a specific interval it will print, for each throttled message, the number of times it was attempted to be printed.
 */
class LogThrottler private constructor(
    private val throttlerName: String,
    private val isThrottlerEnabled: Boolean,
    private val printsBeforeThrottle: Int,
    private val reportDelay: Long,
    private val numberOfTimesReportRepeats: Int
) : BaseLogger() {

    // Counters of logs that are still allowed to print
    private var logPoolMap = HashMap<String, LogThrottleCounter>()

    // Counters of logs that are throttled (Too many times this log is being printed)
    private var reportPoolMap = HashMap<String, LogThrottleCounter>()

    private var mNumberTimesReportPrinted = 0

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the throttler must be
     * created on a Looper thread, and reports run on that thread.
     */
    private val mHandler = Handler()
    private var mReportTask: Runnable? = null

    private constructor(builder: Builder) : this(
        builder.throttlerName,
        builder.isThrottlerEnabled,
        builder.printsBeforeThrottle,
        builder.reportDelay,
        builder.numberOfTimesReportRepeats
    )

    @JvmOverloads
    fun print(logLevel: Int, tag: String, message: String, error: Throwable? = null) {
        // If not enable just treat this as a regular log message
        if (!isThrottlerEnabled) {
            // A disabled throttler keeps no counters and never posts to the handler.
            printLog(logLevel, tag, message, error)
            return
        }

        // If this message is in the log pool (which are allowed to print)
        // and we still have not reached the max amount of prints before being throttling,
        // then print the message and record it so that the report knows
        val existingCounterInLog = logPoolMap[message]
        // Counters are keyed by message text only, so the same text with another tag or level
        // shares one counter and keeps the first one's level, tag and error.
        if (existingCounterInLog != null) {
            // The attempt that reaches the limit is not printed and becomes the first count in the
            // report. With a limit of 5, the first five calls print and the sixth is counted.
            if (existingCounterInLog.numberPrinted >= printsBeforeThrottle) {
                // Count this print to report
                logPoolMap.remove(message)?.apply {
                    increaseNumberTriedToPrint()
                    reportPoolMap[message] = this
                }

                // Notify report is going to throttle
                Log.i(
                    throttlerName,
                    "[ $message ] Throttled. " +
                            "Exceeded the max number of prints ($printsBeforeThrottle) before throttling."
                )

                // Start the report if needed (In case this is the first message to be throttled)
                if (mReportTask == null) {
                    // Only the first throttled message schedules a report. Messages throttled
                    // later join the pool that the pending task will print.
                    startThrottler()
                }
            } else {
                printLog(existingCounterInLog)
                existingCounterInLog.increaseNumberPrinted()
                logPoolMap[message] = existingCounterInLog
            }
            return
        }

        // If this message is already being tracked on the report pool,
        // record the number of times this message was attempted to be printed
        val existingCounterInReport = reportPoolMap[message]
        if (existingCounterInReport != null) {
            existingCounterInReport.increaseNumberTriedToPrint()
            reportPoolMap[message] = existingCounterInReport
            return
        }

        // Print this message for the first time this throttler has seen it.
        // Keep track of the message in the log pool
        val newLogCounter = LogThrottleCounter(logLevel, tag, message, error)
        if (newLogCounter.numberPrinted < printsBeforeThrottle) {
            printLog(newLogCounter)
            newLogCounter.increaseNumberPrinted()
            logPoolMap[message] = newLogCounter
        } else {
            // Count this print to report
            newLogCounter.increaseNumberTriedToPrint()
            reportPoolMap[message] = newLogCounter

            // Start the report if needed (In case this is the first message to be throttled)
            if (mReportTask == null) {
                startThrottler()
            }
        }
    }

    private fun reportStatus() {
        if (reportPoolMap.isNotEmpty()) {
            Log.i(throttlerName, "//-------- $throttlerName Update Start --------//")
            reportPoolMap.forEach { entry ->
                printLogInReport(entry.value)
            }
            Log.i(throttlerName, "//-------- $throttlerName Update Finish --------//")
        }

        // A run counts even when the report pool is empty, so it still uses up a repeat.
        mNumberTimesReportPrinted++

        if (mNumberTimesReportPrinted >= numberOfTimesReportRepeats) {
            // Stopping clears both pools, so after the last report every message may print its
            // full quota again.
            stopThrottler()
        }
    }

    private fun printLog(log: LogThrottleCounter) {
        // A level outside these five prints no message, but an attached error is still passed on.
        when (log.level) {
            ERROR -> Log.e(log.tag, log.message)
            WARN -> Log.w(log.tag, log.message)
            INFO -> Log.i(log.tag, log.message)
            DEBUG -> Log.d(log.tag, log.message)
            VERBOSE -> Log.v(log.tag, log.message)
        }
        log.error?.let { it.printExceptionsOnly(log.level, log.tag) }
    }

    private fun printLogInReport(log: LogThrottleCounter) {
        // For example, a message tried 12 times since throttling is logged as "text (+ 12 )".
        val extraMessage = "(+ ${log.numberTriedToPrint} )"
        when (log.level) {
            ERROR -> Log.e(log.tag, "${log.message} $extraMessage")
            WARN -> Log.w(log.tag, "${log.message} $extraMessage")
            INFO -> Log.i(log.tag, "${log.message} $extraMessage")
            DEBUG -> Log.d(log.tag, "${log.message} $extraMessage")
            VERBOSE -> Log.v(log.tag, "${log.message} $extraMessage")
        }
        log.error?.let { it.printExceptionsOnly(log.level, log.tag) }
    }

    private fun startThrottler() {
        startLogReportDelay()
    }

    private fun stopThrottler() {
        mReportTask?.let {
            mHandler.removeCallbacks(it)
            mReportTask = null
        }

        logPoolMap.clear()
        reportPoolMap.clear()
        mNumberTimesReportPrinted = 0
    }

    private fun startLogReportDelay() {
        // Cancelling any pending report keeps at most one task queued.
        mReportTask?.let { mHandler.removeCallbacks(it) }

        val reportTask = Runnable {
            reportStatus()
            // A stopped throttler (task cleared) must not reschedule itself
            if (mReportTask != null && mNumberTimesReportPrinted < numberOfTimesReportRepeats) {
                startLogReportDelay()
            }
        }
        // The task is stored before posting so that its own check and stopThrottler can see it.
        mReportTask = reportTask
        mHandler.postDelayed(reportTask, reportDelay)
    }

    companion object {
        fun create(init: Builder.() -> Unit): LogThrottler = Builder(init).build()
    }

    class Builder private constructor() {
        var throttlerName = THROTTLER_DEFAULT_NAME
            private set
        var isThrottlerEnabled = false
            private set
        var printsBeforeThrottle = 0
            private set
        var reportDelay = 0L
            private set
        /**
         * This has no setter and stays 1, so each throttling cycle emits one report and then
         * resets.
         */
        var numberOfTimesReportRepeats = THROTTLER_DEFAULT_NUM_REPEAT
            private set

        /**
         * Runs the caller's block, whose setter calls fill in the fields before build.
         */
        constructor(init: Builder.() -> Unit) : this() {
            init()
        }

        fun build(): LogThrottler {
            return LogThrottler(this)
        }

        //region Setters
        /**
         * Sets the name of the throttler, used as the log tag of its own messages.
         */
        fun setThrottlerName(init: Builder.() -> String) = apply {
            throttlerName = init()
        }

        /**
         * Enables or disables the throttler.
         * If disabled, the log printed will be passed straight to the logger.
         */
        fun throttlerEnabled(init: Builder.() -> Boolean) = apply {
            isThrottlerEnabled = init()
        }

        /**
         * Defines the number of times a certain log is printed before the throttler will start throttling it.
         */
        fun printsBeforeThrottle(init: Builder.() -> Int) = apply {
            printsBeforeThrottle = init()
        }

        /**
         * Defines the interval between throttle reports.
         */
        fun reportDelay(init: Builder.() -> Long) = apply {
            reportDelay = init()
        }
        //endregion
    }
}
