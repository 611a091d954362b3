/*
 * Holds a reference to MusicNowPlayingViewState's remainingTime property, visible module-wide.
 */
package com.selrono.controlapp.dev.music

internal val remainingTimeProperty = MusicNowPlayingViewState::remainingTime
