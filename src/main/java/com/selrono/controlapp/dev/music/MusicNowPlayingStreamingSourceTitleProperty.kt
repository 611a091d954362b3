/*
 * Holds a reference to MusicNowPlayingViewState's streamingSourceTitle property, visible
 * module-wide.
 */
package com.selrono.controlapp.dev.music

internal val streamingSourceTitleProperty = MusicNowPlayingViewState::streamingSourceTitle
