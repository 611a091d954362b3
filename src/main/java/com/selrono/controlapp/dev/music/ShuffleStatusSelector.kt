/*
 * Function object that reads the shuffle flag from a now-playing view state.
 */
package com.selrono.controlapp.dev.music

private object ShuffleStatusSelector : (MusicNowPlayingViewState) -> Boolean {
  override fun invoke(state: MusicNowPlayingViewState): Boolean {
    return state.shuffleStatus
  }
}
