/*
 * AsyncTaskLoader base that caches the last delivered result: starting hands back the cache at
 * once and reloads only when content changed or nothing is cached. Reset and cancellation clear
 * the cache; subclasses supply loadInBackground.
 */
package com.selrono.elements.data;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

public abstract class SimpleAsyncLoader<D> extends AsyncTaskLoader<D> {

    protected D mData;

    public SimpleAsyncLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) deliverResult(mData);
        // takeContentChanged is evaluated first, so its flag is consumed on every start.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) return;
        mData = data;
        if (isStarted()) super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        mData = null;
    }
}
