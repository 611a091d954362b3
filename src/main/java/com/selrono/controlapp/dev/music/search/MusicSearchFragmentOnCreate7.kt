/*
 * Property reference that reads the stored showServices flag of a view state.
 */
package com.selrono.controlapp.dev.music.search

internal val MusicSearchFragmentOnCreate7 = MusicSearchViewState::showServices
