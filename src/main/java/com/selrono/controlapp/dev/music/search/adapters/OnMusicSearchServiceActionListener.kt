/*
 * Callbacks for the service list: a row tap, a finished reorder, and the done button.
 */
package com.selrono.controlapp.dev.music.search.adapters

import com.selrono.controlapp.dev.music.search.MusicSearchService

interface OnMusicSearchServiceActionListener {

    fun onSearchServiceClicked(service: MusicSearchService)
    fun onSearchServiceMoved(fromIndex: Int, toIndex: Int)
    fun onSearchServiceDoneClicked()

}
