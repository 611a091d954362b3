/*
 * Callbacks for a streamer row's menu icon, play/pause button and the row itself.
 */
package com.selrono.controlapp.dev.music.streamers

interface OnStreamerClickListener {

    fun onMenuIconClicked(item: MusicStreamerItem)
    fun onPlayPauseClicked(item: MusicStreamerItem)
    fun onStreamerClicked(item: MusicStreamerItem)
}
