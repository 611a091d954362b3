/*
 * The sink contract: SavantLog calls isLoggable before each write.
 */
package com.selrono.logger

import com.selrono.logger.SavantLog.Priority

interface SavantLogWriter {
    fun isLoggable(priority: Priority, tag: String): Boolean
    fun write(priority: Priority, tag: String, e: Throwable?, message: String?)
}
