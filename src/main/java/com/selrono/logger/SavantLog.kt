/*
 * Sends log calls to every registered writer, with each writer choosing through isLoggable whether
 * to take an entry. addWriter updates the list under a lock and then replaces the array snapshot,
 * which log reads without locking. A call with neither a throwable nor a message does nothing. The
 * message lambda runs inside the loop, once for each writer that accepts, so it may run several
 * times or not at all.
 */
package com.selrono.logger

object SavantLog {

    private val writers = mutableListOf<SavantLogWriter>()
    // Snapshot of the writers, replaced on every add so logging can iterate it without locking
    private var writerArray = emptyArray<SavantLogWriter>()

    @JvmStatic
    fun addWriter(writer: SavantLogWriter) {
        synchronized(writers) {
            writers.add(writer)
            writerArray = writers.toTypedArray()
        }
    }

    @JvmStatic
    fun d(tag: String, e: Throwable?, function: (() -> String)?) {
        log(Priority.DEBUG, tag, e, function)
    }

    @JvmStatic
    fun d(tag: String, message: () -> String) = d(tag, null, message)

    @JvmStatic
    fun w(tag: String, e: Throwable?, function: (() -> String)?) {
        log(Priority.WARN, tag, e, function)
    }

    @JvmStatic
    fun w(tag: String, message: () -> String) = w(tag, null, message)

    @JvmStatic
    fun e(tag: String, e: Throwable?, function: (() -> String)?) {
        log(Priority.ERROR, tag, e, function)
    }

    @JvmStatic
    fun e(tag: String, message: () -> String) = e(tag, null, message)

    internal fun log(priority: Priority, tag: String, e: Throwable?, function: (() -> String)?) {
        if (e != null || function != null) {
            writerArray.forEach {
                if (it.isLoggable(priority, tag))
                    it.write(priority, tag, e, function?.invoke())
            }
        }
    }

    /**
     * Declaration order gives the ranking, from VERBOSE lowest to ERROR highest.
     */
    enum class Priority {
        VERBOSE,
        DEBUG,
        WARN,
        ERROR;

        /**
         * Compares by ordinal, so ERROR.isGreaterThan(WARN) is true and WARN.isGreaterThan(WARN)
         * is false.
         */
        fun isGreaterThan(priority: Priority) = this > priority
    }
}
