/*
 * On an artwork click, reads the fragment's current view-model state and hands it to
 * OpenSpotifyForStreaming, which reaches the fragment through this listener.
 */
package com.selrono.controlapp.dev.music

import android.view.View
import com.evrino.mvi.withState

internal class ArtworkClickListener(val fragment: MusicNowPlayingFragment) : View.OnClickListener {
  override fun onClick(v: View?) {
    withState(fragment.viewModel, OpenSpotifyForStreaming(this))
  }
}
