// Stand-in for the over-scroll decor library (me.everything overscroll-decor), written from the
// app's calls: the states an over-scroll goes through.
package me.everything.android.ui.overscroll;

public interface IOverScrollState {
    int STATE_IDLE = 0;
    /** Pulled past the start (top / left) of the content. */
    int STATE_DRAG_START_SIDE = 1;
    /** Pulled past the end (bottom / right) of the content. */
    int STATE_DRAG_END_SIDE = 2;
    /** Released; springing back to rest. */
    int STATE_BOUNCE_BACK = 3;
}
