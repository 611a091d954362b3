/*
 * Holds a reusable Kotlin property reference that reads filter from any MusicSearchViewState.
 */
package com.selrono.controlapp.dev.music.search

object FilterProperty {
    val reference = MusicSearchViewState::filter
}
