/*
 * Holds a reusable Kotlin property reference that reads services from any MusicSearchViewState.
 */
package com.selrono.controlapp.dev.music.search

object ServicesProperty {
    val reference = MusicSearchViewState::services
}
