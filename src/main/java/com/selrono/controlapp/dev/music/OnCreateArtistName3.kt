/*
 * Unbound property reference that reads artistName from any MusicNowPlayingViewState.
 */
package com.selrono.controlapp.dev.music

internal val onCreateArtistName3 = MusicNowPlayingViewState::artistName
