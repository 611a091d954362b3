/*
 * Holds a reference to MusicNowPlayingViewState's seekDisabled property, visible module-wide.
 */
package com.selrono.controlapp.dev.music

internal val seekDisabledProperty = MusicNowPlayingViewState::seekDisabled
