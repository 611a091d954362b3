/*
 * Callback interface that reports which endpoint room had a volume type selected.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

interface EndpointVolumeTypeListener {
    fun onVolumeTypeSelected(endpointRoom: SpotifyEndpointRoom)
}
