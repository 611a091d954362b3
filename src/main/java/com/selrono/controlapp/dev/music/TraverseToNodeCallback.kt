/*
 * One-shot bottom-sheet callback: when the sheet reaches STATE_COLLAPSED it pushes a
 * MusicBrowseFragment screen for the given node onto the host fragment's tab navigation, then
 * unregisters itself. Slide and restored-state events are ignored.
 */
package com.selrono.controlapp.dev.music

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.selrono.controlapp.dev.music.browse.MusicBrowseArgs
import com.selrono.controlapp.dev.music.browse.MusicBrowseFragment
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.view.CustomBottomSheetBehavior.CustomBottomSheetCallback
import com.selrono.controlapp.framework.nav.screen

class TraverseToNodeCallback(private val fragment: MusicTabHostFragment, private val node: MusicNode) : CustomBottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            fragment.tabNav.pushScreen(screen(MusicBrowseFragment::class.java) {
                setArguments(MusicBrowseArgs(node, fragment.musicArgs))
                // The node's browseQuery doubles as this screen's back-stack tag.
                setBackStackTag(node.browseQuery)
            })

            // Unregistering after the push stops later collapses from pushing the same browse
            // screen again.
            fragment.bottomSheetBehavior.removeBottomSheetCallback(this)
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
    override fun onRestoredState(state: Int) = Unit
}
