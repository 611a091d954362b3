/*
 * Unbound property reference that reads artistName from any MusicNowPlayingViewState.
 */
package com.selrono.controlapp.dev.music

internal val onCreateArtistName12 = MusicNowPlayingViewState::artistName
