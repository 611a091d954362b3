/*
 * Holds a reference to MusicNowPlayingViewState's elapsedTime property, visible module-wide.
 */
package com.selrono.controlapp.dev.music

internal val elapsedTimeProperty = MusicNowPlayingViewState::elapsedTime
