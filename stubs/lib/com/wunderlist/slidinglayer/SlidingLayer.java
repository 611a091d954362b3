// Stand-in for the SlidingLayer view (com.wunderlist.slidinglayer.SlidingLayer), written from the
// app's calls: a FrameLayout that slides in over its parent from the edge it sits against (its
// layout gravity / alignParent rule; the right edge otherwise). It starts closed (out of view and
// invisible). openLayer/closeLayer move it, animated or at once, and report onOpen/onOpened and
// onClose/onClosed to the listener. With sliding enabled an open layer can be dragged back towards
// its edge; released past half way it closes, otherwise it springs back open.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        default void onOpen() {}

        default void onOpened() {}

        default void onClose() {}

        void onClosed();
    }

    private static final long ANIMATION_MS = 300;
    private enum Edge { LEFT, RIGHT, TOP, BOTTOM }

    private boolean opened;
    private boolean slidingEnabled = true;
    private OnInteractListener listener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startPull;
    private boolean dragging;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setVisibility(INVISIBLE);
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isClosed() {
        return !opened;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    public void openLayer(boolean smoothAnimation) {
        if (opened) return;
        opened = true;
        setVisibility(VISIBLE);
        if (listener != null) listener.onOpen();
        slideTo(0f, smoothAnimation, () -> {
            if (opened && listener != null) listener.onOpened();
        });
    }

    public void closeLayer(boolean smoothAnimation) {
        if (!opened) return;
        opened = false;
        if (listener != null) listener.onClose();
        slideTo(1f, smoothAnimation, () -> {
            if (opened) return;
            setVisibility(INVISIBLE);
            if (listener != null) listener.onClosed();
        });
    }

    /** Moves the layer to {@code fraction} of its size out towards its edge (0 open, 1 closed). */
    private void slideTo(float fraction, boolean animate, Runnable end) {
        animate().cancel();
        Edge edge = edge();
        boolean horizontal = edge == Edge.LEFT || edge == Edge.RIGHT;
        float target = fraction * (horizontal ? getWidth() : getHeight()) * (edge == Edge.LEFT || edge == Edge.TOP ? -1 : 1);
        if (!animate) {
            if (horizontal) setTranslationX(target); else setTranslationY(target);
            end.run();
            return;
        }
        (horizontal ? animate().translationX(target) : animate().translationY(target))
                .setDuration(ANIMATION_MS).withEndAction(end).start();
    }

    private Edge edge() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            int gravity = ((FrameLayout.LayoutParams) params).gravity;
            if (gravity != -1) {
                int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (vertical == Gravity.BOTTOM) return Edge.BOTTOM;
                if (vertical == Gravity.TOP && horizontal != Gravity.LEFT && horizontal != Gravity.RIGHT) return Edge.TOP;
                if (horizontal == Gravity.LEFT) return Edge.LEFT;
            }
        } else if (params instanceof RelativeLayout.LayoutParams) {
            int[] rules = ((RelativeLayout.LayoutParams) params).getRules();
            if (rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 && rules[RelativeLayout.ALIGN_PARENT_TOP] == 0) return Edge.BOTTOM;
            if (rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == 0) return Edge.TOP;
            if (rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0 && rules[RelativeLayout.ALIGN_PARENT_RIGHT] == 0) return Edge.LEFT;
        }
        return Edge.RIGHT;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!opened) slideTo(1f, false, () -> {});
    }

    private void touchDown(MotionEvent event) {
        downX = event.getRawX();
        downY = event.getRawY();
        startPull = currentPull(edge());
        dragging = false;
    }

    /** How far the finger has pulled the layer towards its edge, in pixels (negative: away from it). */
    private float pull(MotionEvent event) {
        switch (edge()) {
            case LEFT: return downX - event.getRawX();
            case TOP: return downY - event.getRawY();
            case BOTTOM: return event.getRawY() - downY;
            default: return event.getRawX() - downX;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!slidingEnabled || !opened) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDown(event);
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pull(event) > touchSlop) {
            dragging = true;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slidingEnabled || !opened) return super.onTouchEvent(event);
        Edge edge = edge();
        boolean horizontal = edge == Edge.LEFT || edge == Edge.RIGHT;
        float size = horizontal ? getWidth() : getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float pulled = Math.max(0f, Math.min(size, startPull + pull(event)));
                if (pulled > touchSlop) dragging = true;
                if (dragging) {
                    float translation = pulled * (edge == Edge.LEFT || edge == Edge.TOP ? -1 : 1);
                    if (horizontal) setTranslationX(translation); else setTranslationY(translation);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (currentPull(edge) > size / 2) closeLayer(true);
                    else slideTo(0f, true, () -> {});
                }
                return true;
            default:
                return true;
        }
    }

    private float currentPull(Edge edge) {
        float translation = edge == Edge.LEFT || edge == Edge.RIGHT ? getTranslationX() : getTranslationY();
        return Math.abs(translation);
    }
}
