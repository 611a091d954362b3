/*
 * Holds a reference to MusicNowPlayingViewState's streamingService property, visible module-wide.
 */
package com.selrono.controlapp.dev.music

internal val streamingServiceProperty = MusicNowPlayingViewState::streamingService
