/*
 * Callback that receives the music node a row acts on.
 */
package com.selrono.controlapp.dev.music.holders

import com.selrono.controlapp.dev.music.model.MusicNode

interface OnMusicNodeClickListener {
    fun onNodeClicked(node: MusicNode)
}
