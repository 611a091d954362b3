/*
 * Base fragment for the notification picker lists; it only adjusts how the list scrolls and
 * animates.
 */
package com.selrono.controlapp.notifications.fragments

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.common.RecyclerAdapter
import com.selrono.controlapp.common.RecyclerFragment
import com.selrono.elements.presenters.recycler.RecyclerPresenter

abstract class NotificationPickerFragment<P : RecyclerPresenter<*, *, *>, A : RecyclerAdapter<*>> : RecyclerFragment<P, A>() {

    override fun onConfigureRecyclerView(recyclerView: RecyclerView) {
        recyclerView.run {
            // Overscroll glow appears only when the content is long enough to scroll.
            overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
            // No item animator, so notifyItemChanged on a selection redraws the row without the
            // default change crossfade.
            itemAnimator = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
