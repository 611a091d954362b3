/*
 * Property reference to the boolean showExplicit of a now-playing view state; get casts its
 * receiver to that state, so any other receiver fails.
 */
package com.selrono.controlapp.dev.music

import kotlin.jvm.internal.PropertyReference1Impl

private object ShowExplicitProperty : PropertyReference1Impl(
  MusicNowPlayingViewState::class, "showExplicit", "getShowExplicit()Z"
) {
  override fun get(receiver: Any?): Any? {
    return (receiver as MusicNowPlayingViewState).showExplicit
  }
}
