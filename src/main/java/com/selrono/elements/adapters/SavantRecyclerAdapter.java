/*
 * Base RecyclerView adapter with host-style lifecycle hooks: create stores a context and arguments
 * and then calls onCreate, and onStart and onStop register and unregister it on Savant.bus. It
 * acts as the ClickListener of each holder only while that holder is attached to the window.
 * Subclasses override the no-op click handlers and report results through sendResults.
 */
package com.selrono.elements.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;

@SuppressWarnings("unused")
public abstract class SavantRecyclerAdapter<VH extends ClickHolder> extends RecyclerView.Adapter<VH> implements ClickHolder.ClickListener {

    private Context mContext;
    private Bundle mArgs;

    private ResultListener mResultListener;

    public Context getContext() {
        return mContext;
    }

    public Bundle getArguments() {
        return mArgs;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void create(Context context, Bundle args) {
        mContext = context;
        mArgs = args;
        onCreate();
    }

    public void onHolderClicked(RecyclerView.ViewHolder holder) { }

    public void onStart() {
        Savant.bus.register(this);
    }

    public void onStop() {
        Savant.bus.unregister(this);
    }

    public void onResume() { }

    public void onPause() { }

    public void setResultListener(ResultListener listener) {
        mResultListener = listener;
    }

    /**
     * Results are dropped when no ResultListener is set.
     */
    protected void sendResults(Bundle data) {
        if (mResultListener != null) mResultListener.onResult(data);
    }

    public boolean onHolderLongClicked(RecyclerView.ViewHolder holder) { return false; }

    public void onCreate() { }

    /**
     * Holders get the listener on attach and lose it on detach, so a detached holder never calls
     * back into the adapter.
     */
    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        holder.setListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);
        holder.setListener(null);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
