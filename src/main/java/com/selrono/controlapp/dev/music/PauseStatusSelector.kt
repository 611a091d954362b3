/*
 * Function object that reads the pause flag from a now-playing view state.
 */
package com.selrono.controlapp.dev.music

private object PauseStatusSelector : (MusicNowPlayingViewState) -> Boolean {
  override fun invoke(state: MusicNowPlayingViewState): Boolean {
    return state.pauseStatus
  }
}
