/*
 * Builds, on each call, a message naming a clicked section item of unknown data type by its title.
 */
package com.selrono.controlapp.dev.music

import com.selrono.controlapp.dev.music.dialog.SectionDataListItem

private class UnknownDataTypeMessage(private val item: SectionDataListItem<*>) : () -> String {
  override fun invoke(): String {
    return "unknown data type clicked: ${item.title}"
  }
}
