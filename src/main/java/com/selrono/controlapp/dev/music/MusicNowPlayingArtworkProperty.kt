/*
 * Holds a reference to MusicNowPlayingViewState's artwork property, visible module-wide.
 */
package com.selrono.controlapp.dev.music

internal val artworkProperty = MusicNowPlayingViewState::artwork
