/*
 * Holds a reference to MusicNowPlayingViewState's songName property, visible module-wide.
 */
package com.selrono.controlapp.dev.music

internal val songNameProperty = MusicNowPlayingViewState::songName
