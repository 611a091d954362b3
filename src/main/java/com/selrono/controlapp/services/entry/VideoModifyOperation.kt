/*
 * Flattens a clip id and an operation name into a two-key string map.
 */
package com.selrono.controlapp.services.entry

data class VideoModifyOperation(
    private val clipId: String,
    val operation: String
) {
    fun toMap(): Map<String, String> = mapOf("clipId" to clipId, "operation" to operation)
}
