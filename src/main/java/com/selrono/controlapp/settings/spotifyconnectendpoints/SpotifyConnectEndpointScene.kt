/*
 * Pairs a name with a SavantScene.SceneItem, compared by value.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import com.selrono.control.messaging.SavantScene

data class SpotifyConnectEndpointScene(
    val name: String,
    val scene: SavantScene.SceneItem
)
