/*
 * Describes one search service and parses it from a loosely typed map, returning null if any field
 * is missing or has the wrong type.
 */
package com.selrono.controlapp.dev.music.search

data class MusicSearchService(
    val id: String,
    val name: String,
    val active: Boolean = false,
    val icon: String
) {
    companion object {
        private const val ACTIVE = "active"
        private const val ICON = "icon"
        private const val ID = "service"
        private const val NAME = "visibleName"

        fun fromMap(map: Map<*, *>): MusicSearchService? {
            val id = map[ID] as? String
            val name = map[NAME] as? String
            // Active must arrive as a String: "true" in any case gives true and other text gives
            // false, while a non-String value makes the whole result null.
            val active = (map[ACTIVE] as? String)?.toBoolean()
            val icon = map[ICON] as? String

            return if (id == null || name == null || active == null || icon == null) {
                null
            } else {
                MusicSearchService(id, name, active, icon)
            }
        }
    }
}
