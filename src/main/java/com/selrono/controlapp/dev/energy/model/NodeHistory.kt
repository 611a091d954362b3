/*
 * Groups a series of history points under one string id.
 */
package com.selrono.controlapp.dev.energy.model

data class NodeHistory(val id: String, val history: List<NodeHistoryPoint>)
