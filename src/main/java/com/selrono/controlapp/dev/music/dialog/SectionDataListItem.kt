/*
 * A selectable sheet row that carries a title and an optional payload.
 */
package com.selrono.controlapp.dev.music.dialog

data class SectionDataListItem<out T>(override val title: String, val data: T? = null) : SectionListItem(title)
