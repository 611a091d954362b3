/*
 * Wraps a MusicBrowseAdapter as a one-argument function, so a MusicNode list can be passed
 * straight to its updateData.
 */
package com.selrono.controlapp.dev.music.search

import com.selrono.controlapp.dev.music.browse.MusicBrowseAdapter
import com.selrono.controlapp.dev.music.model.MusicNode

class UpdateDataFunction(private val adapter: MusicBrowseAdapter): Function1<List<MusicNode>, Unit> {
    override fun invoke(p1: List<MusicNode>) {
        adapter.updateData(p1)
    }
}
