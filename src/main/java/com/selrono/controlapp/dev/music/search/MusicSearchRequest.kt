/*
 * Holds a query, a filter and services, and flattens them with a per-instance random id into a
 * keyed map.
 */
package com.selrono.controlapp.dev.music.search

import java.util.HashMap
import java.util.UUID

data class MusicSearchRequest(
    val query: String,
    val filter: String,
    val services: List<String> = listOf()
) {

    companion object {
        private const val FILTER = "filter"
        private const val ID = "uuid"
        private const val QUERY = "searchTerm"
        private const val SERVICES = "services"
    }

    /**
     * Because this is outside the constructor, equals ignores it and every copy draws a new UUID.
     */
    val id = UUID.randomUUID().toString()

    fun toMap(): Map<String, Any> = HashMap<String, Any>().apply {
        put(FILTER, filter)
        put(SERVICES, services)
        put(QUERY, query)
        put(ID, id)
    }
}
