/*
 * Wraps a recents adapter as a function, so each emitted list of music nodes replaces the
 * adapter's data.
 */
package com.selrono.controlapp.dev.music.search

import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.search.adapters.MusicSearchRecentsAdapter

internal class MusicSearchFragmentOnCreate4(
    private val adapter: MusicSearchRecentsAdapter
) : (List<MusicNode>) -> Unit {
    override fun invoke(p1: List<MusicNode>) = adapter.updateData(p1)
}
