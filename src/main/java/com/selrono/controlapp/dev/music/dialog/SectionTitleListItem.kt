/*
 * A header row that cannot be selected; the adapter only shows its title.
 */
package com.selrono.controlapp.dev.music.dialog

data class SectionTitleListItem(override val title: String) : SectionListItem(title)
