/*
 * Function object that reads whether the current song is liked from a now-playing view state.
 */
package com.selrono.controlapp.dev.music

private object SongLikedSelector : (MusicNowPlayingViewState) -> Boolean {
  override fun invoke(state: MusicNowPlayingViewState): Boolean {
    return state.songLiked
  }
}
