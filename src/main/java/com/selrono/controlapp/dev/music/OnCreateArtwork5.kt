/*
 * Unbound property reference that reads artwork from any MusicNowPlayingViewState.
 */
package com.selrono.controlapp.dev.music

internal val onCreateArtwork5 = MusicNowPlayingViewState::artwork
