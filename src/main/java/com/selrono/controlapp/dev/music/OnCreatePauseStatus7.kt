/*
 * Unbound property reference that reads pauseStatus from any MusicNowPlayingViewState.
 */
package com.selrono.controlapp.dev.music

internal val onCreatePauseStatus7 = MusicNowPlayingViewState::pauseStatus
