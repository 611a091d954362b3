/*
 * One history sample: an integer level paired with a Long timestamp.
 */
package com.selrono.controlapp.dev.energy.model

data class NodeHistoryPoint(val level: Int, val timestamp: Long)
