package com.selrono.controlapp.dev.music

import com.selrono.controlapp.dev.music.utils.MusicNavigationUtils

internal class OpenSpotifyForStreaming(private val listener: ArtworkClickListener) : (MusicNowPlayingViewState) -> Unit {
  override fun invoke(state: MusicNowPlayingViewState) {
    // Only Spotify-backed streams can be opened in the Spotify app
    if (state.streamingService == "connect" || state.streamingService == "spotify") {
      // requireContext() throws if the fragment is no longer attached when this runs.
      MusicNavigationUtils.openSpotify(listener.fragment.requireContext(), state.artwork)
    }
  }
}
