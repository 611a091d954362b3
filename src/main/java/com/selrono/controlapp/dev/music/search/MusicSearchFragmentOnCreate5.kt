/*
 * Property reference that reads a view state's derived showLoading flag.
 */
package com.selrono.controlapp.dev.music.search

internal val MusicSearchFragmentOnCreate5 = MusicSearchViewState::showLoading
