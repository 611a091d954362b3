/*
 * Function object mapping a now-playing view state to its repeat mode, returned as stored.
 */
package com.selrono.controlapp.dev.music

import com.selrono.controlapp.dev.music.model.MusicRepeatMode

private object RepeatModeSelector : (MusicNowPlayingViewState) -> MusicRepeatMode {
  override fun invoke(state: MusicNowPlayingViewState): MusicRepeatMode {
    return state.repeatMode
  }
}
