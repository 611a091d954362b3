/*
 * Property reference to the integer songProgress of a now-playing view state; get casts its
 * receiver to that state before reading.
 */
package com.selrono.controlapp.dev.music

import kotlin.jvm.internal.PropertyReference1Impl

private object SongProgressProperty :
    PropertyReference1Impl(MusicNowPlayingViewState::class, "songProgress", "getSongProgress()I") {
  override fun get(receiver: Any?): Any? {
    return (receiver as MusicNowPlayingViewState).songProgress
  }
}
