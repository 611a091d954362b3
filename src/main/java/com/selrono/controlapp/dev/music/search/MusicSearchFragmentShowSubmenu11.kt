/*
 * Lazily builds a message naming the title of a clicked item whose data type was unrecognized.
 */
package com.selrono.controlapp.dev.music.search

import com.selrono.controlapp.dev.music.dialog.SectionDataListItem

internal class MusicSearchFragmentShowSubmenu11(
    private val item: SectionDataListItem<*>
) : () -> String {
    override fun invoke() = "unknown data type clicked: ${item.title}"
}
