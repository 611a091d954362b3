/*
 * Remembers, for each parent node, which child its carousel shows, and resolves that child and its
 * artwork key from the stored index. Each update is stored before the optional listener is told of
 * it.
 */
package com.selrono.controlapp.dev.music.utils

import com.selrono.controlapp.dev.music.model.MusicNode
import java.util.concurrent.ConcurrentHashMap

class MusicCarouselManager(private val listener: ((MusicNode, Int) -> Unit)? = null) {
    private val indexCache = ConcurrentHashMap<MusicNode, Int>()

    fun getCarouselIndex(parent: MusicNode): Int {
        // A parent that was never updated gives -1. getOrNull then turns this into a null item,
        // and getArtworkKey turns it into an empty string.
        return indexCache[parent] ?: -1
    }

    fun getCarouselItem(parent: MusicNode): MusicNode? {
        return parent.children.getOrNull(getCarouselIndex(parent))
    }

    fun getArtworkKey(parent: MusicNode): String {
        return getCarouselItem(parent)?.artworkKey ?: ""
    }

    fun updateCarouselIndex(parent: MusicNode, index: Int) {
        indexCache.put(parent, index)
        listener?.invoke(parent, index)
    }
}
