/*
 * Holds a reference to MusicNowPlayingViewState's artistName property, visible module-wide.
 */
package com.selrono.controlapp.dev.music

internal val artistNameProperty = MusicNowPlayingViewState::artistName
