/*
 * Unbound property reference reading transportActions from any MusicNowPlayingViewState.
 */
package com.selrono.controlapp.dev.music

internal val onCreateTransportActions9 = MusicNowPlayingViewState::transportActions
