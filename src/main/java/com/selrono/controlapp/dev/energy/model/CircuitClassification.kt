/*
 * Circuit classifications keyed by capitalised strings, with a lookup that accepts null.
 */
package com.selrono.controlapp.dev.energy.model

enum class CircuitClassification(val key: String) {
    PRODUCTION("Production"),
    CONSUMPTION("Consumption"),
    FEED("Feed"),
    UNKNOWN("");

    companion object {
        fun fromString(key: String?): CircuitClassification {
            // Case-sensitive, so "production" maps to UNKNOWN, not PRODUCTION.
            key?.let { values().firstOrNull { it.key == key } }?.let { return it }
            return UNKNOWN
        }
    }
}
