/*
 * Runnable base holding a view, given at construction and replaceable through the setter, for
 * subclasses to read when run.
 */
package com.selrono.uielements.events;

import android.view.View;

public abstract class ViewTouchEventRunnable implements Runnable {

    private View mTouchedView;

    public ViewTouchEventRunnable(View view) {
        setTouchedView(view);
    }

    public void setTouchedView(View view) {
        mTouchedView = view;
    }

    public View getTouchedView() {
        return mTouchedView;
    }
}
