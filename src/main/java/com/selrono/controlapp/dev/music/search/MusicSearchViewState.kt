/*
 * Search screen state whose derived flags select at most one panel: recents, loading, no-results
 * or results. A true showServices turns off all four.
 */
package com.selrono.controlapp.dev.music.search

import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.core.data.SavantDevice
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class MusicSearchViewState(
    val results: List<MusicNode> = listOf(),
    val recents: List<MusicNode> = listOf(),
    val services: List<MusicSearchService> = listOf(),
    val loading: Boolean = true,
    val query: String = "",
    val filter: String = "all",
    val filters: List<String> = listOf(),
    val request: MusicSearchRequest = MusicSearchRequest(query, filter),
    val showServices: Boolean = false,
    val completeDevice: Async<SavantDevice> = Uninitialized
) : MviState {
    /**
     * Recents take priority even while loading. For example, a blank query with recents and
     * services hidden shows recents only.
     */
    val showRecents: Boolean
        get() = recents.isNotEmpty() && query.isBlank() && !showServices

    val showLoading: Boolean
        get() = loading && !showServices && !showRecents && results.isEmpty()

    val showNoResults: Boolean
        get() = !loading && !showRecents && !showServices && results.isEmpty() && query.isNotBlank()

    val showResults: Boolean
        get() = !loading && !showRecents && !showServices && results.isNotEmpty()
}
