/*
 * Maps music nodes to text values, and each access synchronizes on the instance.
 */
package com.selrono.controlapp.dev.music.utils

import com.selrono.controlapp.dev.music.model.MusicNode
import java.util.HashMap

class MusicTextManager {
    private val store = HashMap<MusicNode, String>()

    @Synchronized
    fun storeValue(node: MusicNode, value: String) {
        store.put(node, value)
    }

    @Synchronized
    fun getValue(node: MusicNode): String? {
        return store[node]
    }

    @Synchronized
    fun toArgumentMap(): Map<String, String> {
        // Each key becomes the node's subtitle, with null mapped to an empty string. Nodes that
        // share a subtitle collapse into one entry, and the last one iterated wins.
        return store.mapKeysTo(mutableMapOf()) {  it.key.subtitle ?: "" }
    }
}
