/*
 * Property reference that reads a view state's derived showRecents flag.
 */
package com.selrono.controlapp.dev.music.search

internal val MusicSearchFragmentOnCreate9 = MusicSearchViewState::showRecents
