/*
 * Property reference that reads a view state's derived showResults flag.
 */
package com.selrono.controlapp.dev.music.search

internal val MusicSearchFragmentOnCreate8 = MusicSearchViewState::showResults
