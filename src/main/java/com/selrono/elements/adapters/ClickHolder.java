/*
 * RecyclerView holder base that forwards clicks and long clicks on a chosen view to the
 * ClickListener the adapter sets, passing itself so the listener can read its position.
 */
package com.selrono.elements.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.elements.presenters.recycler.ClickHolderView;

public abstract class ClickHolder extends RecyclerView.ViewHolder implements ClickHolderView {

    private ClickListener mListener;

    public interface ClickListener {
        void onHolderClicked(RecyclerView.ViewHolder holder);
        boolean onHolderLongClicked(RecyclerView.ViewHolder holder);
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }

    public ClickHolder(View itemView) {
        this(itemView, itemView);
    }

    /**
     * rootView becomes the holder's item view while the listeners go on itemView; the one-argument
     * constructor uses one view for both.
     */
    public ClickHolder(View rootView, View itemView) {
        super(rootView);
        itemView.setOnClickListener(v -> {
            // A negative adapter position means the holder has no current position, so the click
            // is dropped and a long click returns false, unconsumed.
            if (mListener != null && getAdapterPosition() >= 0)
                mListener.onHolderClicked(ClickHolder.this);
        });
        itemView.setOnLongClickListener(v -> {
            if (mListener != null && getAdapterPosition() >= 0) {
                return mListener.onHolderLongClicked(ClickHolder.this);
            }
            return false;
        });
    }
}
