/*
 * Callback that receives a node and an Int index when removal is tapped.
 */
package com.selrono.controlapp.dev.music.holders

import com.selrono.controlapp.dev.music.model.MusicNode

interface OnMusicNodeRemoveListener {
    fun onRemoveClicked(node: MusicNode, index: Int)
}
