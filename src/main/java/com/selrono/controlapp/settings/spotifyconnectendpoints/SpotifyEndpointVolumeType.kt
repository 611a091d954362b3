/*
 * Two volume modes an endpoint can use: DEFAULT or ADJUST.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

enum class SpotifyEndpointVolumeType {
    DEFAULT,
    ADJUST
}
