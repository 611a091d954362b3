/*
 * Declares two no-argument callbacks, scrollToQueue and scrollToNowPlaying, for implementers.
 */
package com.selrono.controlapp.dev.music

interface MusicTabHostNestedScrollListener {
    fun scrollToQueue()
    fun scrollToNowPlaying()
}
