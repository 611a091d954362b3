/*
 * The shared base for bottom sheet rows, each of which exposes a title.
 */
package com.selrono.controlapp.dev.music.dialog

sealed class SectionListItem(open val title: String)
