// Stand-in for the over-scroll decor library (me.everything overscroll-decor), written from the
// app's calls: told of every change of the over-scroll offset (pixels; positive at the start side,
// negative at the end side).
package me.everything.android.ui.overscroll;

public interface IOverScrollUpdateListener {
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
