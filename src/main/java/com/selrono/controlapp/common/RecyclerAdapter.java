/*
 * Adapter that hands item count, view types, binding, clicks and recycling to a RecyclerPresenter
 * set through setRecyclerPresenter. The adapter itself handles only click wiring: a holder gets
 * this adapter as its listener while attached and loses it on detach. Every delegating method uses
 * the presenter without a check, so it must be set before the RecyclerView queries the adapter.
 */
package com.selrono.controlapp.common;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.presenters.recycler.RecyclerPresenter;

public abstract class RecyclerAdapter<VH extends ClickHolder> extends RecyclerView.Adapter<VH> implements
        ClickHolder.ClickListener {

    private RecyclerPresenter presenter;

    @SuppressWarnings("unchecked")
    public void setRecyclerPresenter(RecyclerPresenter presenter) {
        this.presenter = presenter;
    }

    public RecyclerPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);

        // Clearing the listener on detach means holders only refer to this adapter while they are
        // on screen.
        holder.setListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);

        holder.setListener(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        presenter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItemViewType(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        // The cast holds for holders this adapter creates, since VH extends ClickHolder.
        presenter.performHolderClick((ClickHolder) holder);
    }

    @Override
    public boolean onHolderLongClicked(RecyclerView.ViewHolder holder) {
        return presenter.performLongHolderClick((ClickHolder) holder);
    }

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        // The base call runs first, then the presenter gets its own chance to release per-row
        // state.
        presenter.onViewRecycled(holder);
    }
}
