/*
 * Shows a node's children as a snapping pager of single-grid items with a dot indicator, and
 * remembers the current page for each node through MusicCarouselManager. The PagerSnapHelper
 * decides the current page. When scrolling settles, the snapped position is stored for the bound
 * node and shown on the indicator. onBind refreshes the children and the indicator, and onStart
 * scrolls the pager back to the stored index.
 */
package com.selrono.controlapp.dev.music.holders

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.utils.MusicCarouselManager
import com.selrono.core.data.service.Service
import com.selrono.elements.pager.DotPageIndicator
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class MusicCarouselViewHolder(
    itemView: View,
    fragment: Fragment,
    listener: OnMusicNodeClickListener,
    service: Service,
    private val carouselManager: MusicCarouselManager
) : MviListViewHolder<MusicNode>(itemView) {

    private val viewPager: RecyclerView
        get() = containerView.findViewById(R.id.viewPager)
    private val pageIndicator: DotPageIndicator
        get() = containerView.findViewById(R.id.pageIndicator)

    private val adapter = MusicCarouselAdapter(fragment, listener, service)
    private val snapHelper = PagerSnapHelper()

    init {
        viewPager.adapter = adapter
        snapHelper.attachToRecyclerView(viewPager)
        viewPager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    // Only the idle state is handled, so the index is stored once per settled
                    // scroll, not while dragging or flinging.
                    RecyclerView.SCROLL_STATE_IDLE -> boundItem?.let { node ->
                        val pos = snapHelper.getSnapPosition()
                        carouselManager.updateCarouselIndex(node, pos)
                        pageIndicator.setCurrentPage(pos)
                    }
                }
            }
        })

        viewPager.isNestedScrollingEnabled = false
    }

    override fun onBind(item: MusicNode) {
        adapter.updateData(item.children)

        // -1 means no page is snapped yet, for example before the first layout. The stored index
        // for this node is then shown, or 0 is stored when there is none.
        var pos = snapHelper.getSnapPosition()
        if (pos == -1) {
            pos = carouselManager.getCarouselIndex(item)
        }
        if (pos == -1) {
            carouselManager.updateCarouselIndex(item, 0)
            pos = 0
        }
        // With no children the indicator is INVISIBLE rather than GONE, so it still takes its
        // space in the layout.
        pageIndicator.setPageCount(item.children.size)
        pageIndicator.visibility = if (item.children.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        pageIndicator.setCurrentPage(pos)
    }

    /**
     * Uses the stored index, which was saved at the last idle scroll or set to 0 by onBind, rather
     * than the current snap position.
     */
    override fun onStart() {
        boundItem?.let { viewPager.scrollToPosition(carouselManager.getCarouselIndex(it)) }
    }

    /**
     * Returns the adapter position of the view the snap helper would snap to, or -1 when there is
     * no layout manager or no such view.
     */
    private fun SnapHelper.getSnapPosition(): Int {
        return viewPager.layoutManager?.let { layoutManager ->
            val snapView = this.findSnapView(viewPager.layoutManager)
            if (snapView != null) layoutManager.getPosition(snapView) else -1
        } ?: -1
    }

    private class MusicCarouselAdapter(
        fragment: Fragment,
        private val listener: OnMusicNodeClickListener,
        private val service: Service
    ) : MviListAdapter<MusicNode>(fragment) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out MusicNode> {
            // Every page uses the single-grid holder, and viewType is ignored.
            return MusicSingleGridViewHolder(parent.inflate(R.layout.listview_item_music_single_grid), listener, service)
        }
    }
}
