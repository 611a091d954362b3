/*
 * Top-level shortcuts that call SavantLog.log directly, with both arguments defaulting to null, so
 * a bare logD(tag) writes nothing.
 */
@file:JvmName("SavantLogKt")

package com.selrono.logger

import com.selrono.logger.SavantLog.Priority

fun logD(tag: String, e: Throwable? = null, function: (() -> String)? = null) = SavantLog.log(Priority.DEBUG, tag, e, function)

fun logW(tag: String, e: Throwable? = null, function: (() -> String)? = null) = SavantLog.log(Priority.WARN, tag, e, function)

fun logE(tag: String, e: Throwable? = null, function: (() -> String)? = null) = SavantLog.log(Priority.ERROR, tag, e, function)
