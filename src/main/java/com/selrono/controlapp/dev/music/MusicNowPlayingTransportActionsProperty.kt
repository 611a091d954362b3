/*
 * Holds a reference to MusicNowPlayingViewState's transportActions property, visible module-wide.
 */
package com.selrono.controlapp.dev.music

internal val transportActionsProperty = MusicNowPlayingViewState::transportActions
