/*
 * Shows the entry button configuration as a two-column grid list without a toolbar. The presenter
 * supplies both the items and the span rule, so a lone or trailing odd item fills the whole row.
 */
package com.selrono.controlapp.services.entry

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.common.RecyclerFragment

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(EntryButtonConfigPresenter::class)
class EntryButtonConfigFragment : RecyclerFragment<EntryButtonConfigPresenter, EntryButtonConfigAdapter>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, which is where the toolbar reference would have been set
        // up.
        toolbar?.visibility = View.GONE
    }

    override fun onConfigureRecyclerView(recyclerView: RecyclerView) {
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun getAdapter(): EntryButtonConfigAdapter {
        return EntryButtonConfigAdapter()
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Two columns fixed; the presenter's lookup decides whether an item spans one or both.
        return GridLayoutManager(context, 2, RecyclerView.VERTICAL, false).apply {
            spanSizeLookup = presenter.getSpanSizeLookup()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
