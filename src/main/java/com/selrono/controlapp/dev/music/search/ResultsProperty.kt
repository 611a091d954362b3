/*
 * Holds a reusable Kotlin property reference that reads results from any MusicSearchViewState.
 */
package com.selrono.controlapp.dev.music.search

object ResultsProperty {
    val reference = MusicSearchViewState::results
}
