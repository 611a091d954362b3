/*
 * Keeps the selected scope index for a micro-interaction dialog and turns subclass data (scope
 * count, per-scope button count and scope text) into the answers the fragment asks for. The scope
 * arrows step the index with wrap-around through onScopeChange, which then asks the registered
 * listener to rebuild. setOnScopeChangeListener must be called before onScopeChange, since the
 * listener is used without a null check.
 */
package com.selrono.controlapp.common;

import android.widget.TextSwitcher;

import com.selrono.controlapp.application.ControlDialogFragmentPresenter;

public abstract class MicroInteractionPresenter<V extends MicroInteractionFragment> extends ControlDialogFragmentPresenter<V> {

    /**
     * Index of the current scope, starting at 0; updateTextSwitcherIndexOnScopeChange keeps it
     * within 0..getScopeCount()-1.
     */
    protected int mTextSwitcherIndex;
    private MicroInteractionPresenter.OnScopeChangeListener mScopeChangeListener;

    protected abstract void handleOnTopRowClicked(int buttonIndex);
    protected abstract int getScopeCount();
    protected abstract int getTopRowCount(int index);
    protected abstract String getScopeText(int index);

    protected void onScopeChange(TextSwitcher roomChooser, boolean right) {
        roomChooser.setText(getScopeText(updateTextSwitcherIndexOnScopeChange(right)));
        mScopeChangeListener.rebuildElementsOnScopeChange();
    }

    /**
     * A single scope needs no picker, so the picker appears only with two or more.
     */
    protected boolean scopePickerAvailable() {
        return getScopeCount() > 1;
    }

    /**
     * True only when every scope has zero buttons. With a scope count of 0 the loop is skipped and
     * the result is true.
     */
    protected boolean noButtonsAvailable() {
        for (int i = 0; i < getScopeCount(); i++) {
            // Return at the earliest status of a button existing
            if (getTopRowCount(i) > 0) return false;
        }
        return true;
    }

    /**
     * Wraps around in both directions: with 4 scopes, forward from 3 gives 0 and back from 0 gives
     * 3. It needs at least one scope.
     */
    protected int updateTextSwitcherIndexOnScopeChange(boolean right) {
        if (right) {
            mTextSwitcherIndex = (mTextSwitcherIndex + 1) % getScopeCount();
        } else {
            if (mTextSwitcherIndex == 0) {
                mTextSwitcherIndex = getScopeCount() - 1;
            } else {
                --mTextSwitcherIndex;
            }
        }

        return mTextSwitcherIndex;
    }

    protected int getTextSwitcherIndex() {
        return mTextSwitcherIndex;
    }

    /**
     * Sizes the text so that back button, text and forward button together fill the top row. n >=
     * 3 buttons give n - 2 source widths; fewer buttons give one source width.
     */
    protected int getScopeTextWidth(int sourceWidth) {
        int width = sourceWidth;

        // 3 items minimum.
        if (getTopRowCount(mTextSwitcherIndex) >= 3) {
            width = sourceWidth * (getTopRowCount(mTextSwitcherIndex) - 2);
        }

        return width;
    }

    protected String getScopeTextFromIndex() {
        return getScopeText(mTextSwitcherIndex);
    }

    protected int getTopRowCountFromIndex() {
        return getTopRowCount(mTextSwitcherIndex);
    }

    protected void setOnScopeChangeListener(MicroInteractionPresenter.OnScopeChangeListener scopeChangeListener) {
        mScopeChangeListener = scopeChangeListener;
    }

    public interface OnScopeChangeListener {
        void rebuildElementsOnScopeChange();
    }
}
