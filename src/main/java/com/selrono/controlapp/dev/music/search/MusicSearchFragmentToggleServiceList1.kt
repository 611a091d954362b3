/*
 * Maps a view state to the opposite of its showServices flag.
 */
package com.selrono.controlapp.dev.music.search

internal val MusicSearchFragmentToggleServiceList1 = { state: MusicSearchViewState -> !state.showServices }
