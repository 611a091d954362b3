package com.selrono.controlapp.services.av.media

import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.control.AVControllerGridControllerFragment

/**
 * The transports tab of the video sources; the grid controller fills it from the service's
 * playback commands.
 */
class MediaTransportsControllerFragment : AVControllerGridControllerFragment() {
    override fun getLayoutResource() = R.layout.fragment_media_transports
}
