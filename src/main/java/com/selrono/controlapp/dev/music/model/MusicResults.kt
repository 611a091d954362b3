/*
 * Bundles a query with its paging window (offset, limit), an optional node, the nodes found and
 * screen arguments, which default to empty.
 */
package com.selrono.controlapp.dev.music.model

data class MusicResults(
        val query: String,
        val node: MusicNode?,
        val offset: Int,
        val limit: Int,
        val screenArguments: Map<String, Any> = emptyMap(),
        val nodes: List<MusicNode> = emptyList()
)
