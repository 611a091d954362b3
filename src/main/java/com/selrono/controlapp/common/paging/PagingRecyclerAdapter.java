/*
 * Base adapter for paged lists that routes clicks on its holders to a paging presenter. Holders
 * get this adapter as their click listener only while attached to the window and lose it on
 * detach, so only holders on screen report clicks. Each click and long click goes to the presenter
 * set through setRecyclerPresenter, which has to be set before the first click arrives.
 */
package com.selrono.controlapp.common.paging;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.elements.adapters.ClickHolder;

/**
 * The base adapter for Paging Recycler Views.
 * All Paging Adapters should derive from this class.
 */

public abstract class PagingRecyclerAdapter<T, V extends ClickHolder>
        extends PagedListAdapter<T, V> implements ClickHolder.ClickListener {

    private PagingRecyclerPresenter presenter;

    protected PagingRecyclerAdapter(DiffUtil.ItemCallback<T> diffUtil) {
        // PagedListAdapter uses this callback to work out which items changed between successive
        // lists.
        super(diffUtil);
    }

    public void setRecyclerPresenter(PagingRecyclerPresenter presenter) {
        this.presenter = presenter;
    }

    public PagingRecyclerPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onViewAttachedToWindow(V holder) {
        super.onViewAttachedToWindow(holder);
        holder.setListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(V holder) {
        super.onViewDetachedFromWindow(holder);

        holder.setListener(null);
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder viewHolder) {
        // Holders created by this adapter are of type V, which extends ClickHolder, so the cast
        // holds for them.
        presenter.performHolderClick((ClickHolder) viewHolder);
    }

    @Override
    public boolean onHolderLongClicked(RecyclerView.ViewHolder viewHolder) {
        // The returned flag tells the platform whether the long click was consumed.
        return presenter.performLongHolderClick((ClickHolder) viewHolder);
    }
}
