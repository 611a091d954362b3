/*
 * Property reference that reads a view state's derived showNoResults flag.
 */
package com.selrono.controlapp.dev.music.search

internal val MusicSearchFragmentOnCreate6 = MusicSearchViewState::showNoResults
