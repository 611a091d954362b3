// Stand-in for the over-scroll decor library (me.everything overscroll-decor), written from the
// app's calls: gives a RecyclerView an elastic over-scroll. When the list cannot scroll further and
// is pulled on, it follows the finger at half the distance; on release it springs back. Offsets and
// states go to the update listener.
package me.everything.android.ui.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static IOverScrollDecor setUpOverScroll(RecyclerView recyclerView, int orientation) {
        // Any orientation other than vertical is treated as horizontal here, whereas the library
        // rejects an unknown orientation.
        return new Decor(recyclerView, orientation == ORIENTATION_VERTICAL);
    }

    private static final class Decor implements IOverScrollDecor, View.OnTouchListener {
        /**
         * The pull ratio and spring-back time are fixed here, whereas the library uses its own
         * drag ratios and times its bounce-back from the release speed.
         */
        private static final float DRAG_RATIO = 0.5f;
        private static final long BOUNCE_BACK_MS = 300;

        private final RecyclerView view;
        private final boolean vertical;
        private IOverScrollUpdateListener listener;
        private int state = IOverScrollState.STATE_IDLE;
        private float offset;
        private float lastPosition = Float.NaN;
        private ValueAnimator bounceBack;

        Decor(RecyclerView view, boolean vertical) {
            this.view = view;
            this.vertical = vertical;
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
            view.setOnTouchListener(this);
        }

        @Override
        public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        public void detach() {
            view.setOnTouchListener(null);
            if (bounceBack != null) bounceBack.cancel();
            setOffset(0f);
            state = IOverScrollState.STATE_IDLE;
        }

        private float position(MotionEvent event) {
            return vertical ? event.getRawY() : event.getRawX();
        }

        private boolean canScroll(int direction) {
            return vertical ? view.canScrollVertically(direction) : view.canScrollHorizontally(direction);
        }

        private void setOffset(float value) {
            offset = value;
            if (vertical) view.setTranslationY(value); else view.setTranslationX(value);
        }

        private void report() {
            if (listener != null) listener.onOverScrollUpdate(this, state, offset);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastPosition = position(event);
                    return false;
                case MotionEvent.ACTION_MOVE: {
                    if (Float.isNaN(lastPosition)) lastPosition = position(event);
                    float delta = position(event) - lastPosition;
                    lastPosition = position(event);
                    if (state == IOverScrollState.STATE_BOUNCE_BACK) return true;
                    if (state == IOverScrollState.STATE_IDLE) {
                        if (delta > 0 && !canScroll(-1)) state = IOverScrollState.STATE_DRAG_START_SIDE;
                        else if (delta < 0 && !canScroll(1)) state = IOverScrollState.STATE_DRAG_END_SIDE;
                        else return false;
                    }
                    float next = offset + delta * DRAG_RATIO;
                    boolean startSide = state == IOverScrollState.STATE_DRAG_START_SIDE;
                    if ((startSide && next <= 0f) || (!startSide && next >= 0f)) {
                        // Pushed back past rest: hand scrolling back to the list.
                        setOffset(0f);
                        state = IOverScrollState.STATE_IDLE;
                        report();
                        return false;
                    }
                    setOffset(next);
                    report();
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastPosition = Float.NaN;
                    if (state == IOverScrollState.STATE_DRAG_START_SIDE || state == IOverScrollState.STATE_DRAG_END_SIDE) {
                        startBounceBack();
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        private void startBounceBack() {
            state = IOverScrollState.STATE_BOUNCE_BACK;
            report();
            bounceBack = ValueAnimator.ofFloat(offset, 0f);
            bounceBack.setDuration(BOUNCE_BACK_MS);
            bounceBack.setInterpolator(new DecelerateInterpolator());
            bounceBack.addUpdateListener(animation -> {
                setOffset((Float) animation.getAnimatedValue());
                report();
            });
            bounceBack.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) return;
                    state = IOverScrollState.STATE_IDLE;
                    setOffset(0f);
                    report();
                }
            });
            bounceBack.start();
        }
    }
}
