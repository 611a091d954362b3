package com.selrono.controlapp.services.av.media

import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.control.AVControllerGridControllerFragment

/**
 * The number pad tab of the video sources; the grid controller fills the pad from the service's
 * number commands.
 */
class MediaNumpadControllerFragment : AVControllerGridControllerFragment() {
    override fun getLayoutResource() = R.layout.fragment_media_numpad
}
