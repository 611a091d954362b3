/*
 * Callback for a tap on one search-service icon.
 */
package com.selrono.controlapp.dev.music.search.adapters

import com.selrono.controlapp.dev.music.search.MusicSearchService

interface OnMusicSearchServiceIconClickListener {
    fun onIconClicked(item: MusicSearchService)
}
