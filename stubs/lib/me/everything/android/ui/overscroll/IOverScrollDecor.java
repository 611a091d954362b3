// Stand-in for the over-scroll decor library (me.everything overscroll-decor), written from the
// app's calls.
package me.everything.android.ui.overscroll;

public interface IOverScrollDecor {
    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);

    /** Removes the effect from its view. */
    void detach();
}
