/*
 * Callback for a streamer row click, delivering the clicked device.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import com.selrono.core.data.SavantDevice

interface SpotifyEndpointStreamerClickListener {
    fun onSpotifyEndpointStreamerClicked(streamer: SavantDevice)
}
