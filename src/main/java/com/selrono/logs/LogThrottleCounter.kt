/*
 * Holds one log entry's level, tag, message and error, plus two counters that only grow by one per
 * call.
 */
package com.selrono.logs

data class LogThrottleCounter(
    val level: Int,
    val tag: String,
    val message: String,
    val error: Throwable?
) {

    /**
     * These counters are declared in the body, so equals, hashCode and copy ignore them, and a
     * copy starts both at zero.
     */
    var numberPrinted = 0
        private set

    var numberTriedToPrint = 0
        private set

    fun increaseNumberPrinted() {
        numberPrinted++
    }

    fun increaseNumberTriedToPrint() {
        numberTriedToPrint++
    }

}
