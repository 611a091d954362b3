/*
 * Holds a reusable Kotlin property reference that reads recents from any MusicSearchViewState.
 */
package com.selrono.controlapp.dev.music.search

object RecentsProperty {
    val reference = MusicSearchViewState::recents
}
