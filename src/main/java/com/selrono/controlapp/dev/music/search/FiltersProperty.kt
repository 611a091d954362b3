/*
 * Holds a reusable Kotlin property reference that reads filters from any MusicSearchViewState.
 */
package com.selrono.controlapp.dev.music.search

object FiltersProperty {
    val reference = MusicSearchViewState::filters
}
