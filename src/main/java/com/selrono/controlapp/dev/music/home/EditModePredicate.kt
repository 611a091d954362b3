/*
 * Reports a MusicHomeViewState's editMode flag as a reusable predicate object.
 */
package com.selrono.controlapp.dev.music.home

internal object EditModePredicate : (MusicHomeViewState) -> Boolean {
    override fun invoke(state: MusicHomeViewState): Boolean = state.editMode
}
