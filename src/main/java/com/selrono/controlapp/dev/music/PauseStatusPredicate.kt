/*
 * Lambda that returns the pauseStatus of the MusicNowPlayingViewState it receives.
 */
package com.selrono.controlapp.dev.music

internal val PauseStatusPredicate = { it: MusicNowPlayingViewState -> it.pauseStatus }
