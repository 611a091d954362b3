/*
 * Drives a single progress value from 0 to 1 that a PageTransformer turns into the look of the
 * background and foreground children. Progress changes through a ValueAnimator, started by
 * setTransitionState or by a drag release, or directly during a downward drag while expanded. Each
 * change goes through applyProgress, which also toggles foreground visibility and asks for a
 * redraw so drawChild can dim the background. The reported state changes only when an animation
 * finishes without being cancelled, so during a drag or an animation getTransitionState still
 * gives the earlier state.
 */
package com.selrono.uielements.slidelayouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Two layers: the background (first child) and the foreground (second child). Expanding brings the
 * foreground in over the background; while expanded the foreground can be dragged down to
 * collapse it again. How each layer looks at a given progress (0 collapsed, 1 expanded) is left
 * to the {@link PageTransformer}; the background is also dimmed with the covered fade color.
 */
public class TransitionDraggableLayout extends FrameLayout {

    public enum State {
        EXPANDED,
        COLLAPSED
    }

    public enum Layout {
        FOREGROUND,
        BACKGROUND
    }

    public interface PageTransformer {
        void transformPage(View page, Layout layout, float progress);

        /** Called when a transition has finished in the given state. */
        void onTransitionChanged(State state);
    }

    /**
     * Duration of a full 0-to-1 run; shorter runs are scaled down in animateTo.
     */
    private static final long ANIMATION_DURATION = 300;
    /** Dragged below this progress, a release collapses. */
    private static final float COLLAPSE_THRESHOLD = 0.7f;

    /**
     * Distance a downward pull must exceed before a drag starts.
     */
    private final int mTouchSlop;
    private PageTransformer mTransformer;
    private State mState = State.COLLAPSED;
    private float mProgress = 0f;
    private int mCoveredFadeColor = Color.TRANSPARENT;
    private boolean mTouchEnabled = true;
    /**
     * At most one animator runs; starting a new one cancels the previous one.
     */
    private ValueAnimator mAnimator;

    /**
     * During a drag this origin is shifted so that y minus mDownY equals, in pixels, how far
     * progress has dropped from 1.
     */
    private float mDownY;
    private boolean mDragging;

    public TransitionDraggableLayout(Context context) {
        this(context, null);
    }

    public TransitionDraggableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransitionDraggableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageTransform(PageTransformer transformer) {
        mTransformer = transformer;
        // Applies the current progress at once, so the new transformer shows the layers in the
        // present position.
        applyProgress(mProgress);
    }

    public void setCoveredFadeColor(int color) {
        mCoveredFadeColor = color;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public State getTransitionState() {
        return mState;
    }

    /**
     * Animates to the state; the transformer hears onTransitionChanged when it is reached.
     */
    public void setTransitionState(State state) {
        // Even when the target is the current state, a short animation runs and
        // onTransitionChanged is called again at its end.
        animateTo(state == State.EXPANDED ? 1f : 0f);
    }

    private View getBackgroundLayer() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getForegroundLayer() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children only exist after inflation, so the first progress is applied here and a
        // collapsed foreground starts invisible.
        applyProgress(mProgress);
    }

    private void applyProgress(float progress) {
        mProgress = progress;
        View foreground = getForegroundLayer();
        View background = getBackgroundLayer();
        if (foreground != null) {
            // A collapsed foreground is hidden so touches reach the background.
            foreground.setVisibility(progress > 0f ? VISIBLE : INVISIBLE);
            if (mTransformer != null) {
                mTransformer.transformPage(foreground, Layout.FOREGROUND, progress);
            }
        }
        if (background != null && mTransformer != null) {
            mTransformer.transformPage(background, Layout.BACKGROUND, progress);
        }
        invalidate();
    }

    private void animateTo(final float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Any target below 1 counts as collapsing.
        final State targetState = target >= 1f ? State.EXPANDED : State.COLLAPSED;
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        // Duration is proportional to the distance, with a floor of 20%: 0.5 to 1 takes 150ms, and
        // 0.95 to 1 takes 60ms.
        mAnimator.setDuration((long) (ANIMATION_DURATION * Math.max(0.2f, Math.abs(target - mProgress))));
        mAnimator.setInterpolator(new DecelerateInterpolator());
        // Each frame goes through applyProgress, so mProgress follows the animation and a drag can
        // pick up from wherever it stopped.
        mAnimator.addUpdateListener(animation -> applyProgress((float) animation.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel, so this flag stops a
            // superseded animator from snapping to its own target and reporting its state.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    applyProgress(target);
                    mState = targetState;
                    if (mTransformer != null) {
                        mTransformer.onTransitionChanged(targetState);
                    }
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Drawn right after the background and before the foreground, so only the background is
        // tinted. Example: colour alpha 200 at progress 0.5 gives alpha 100 over the colour's RGB.
        if (child == getBackgroundLayer() && mProgress > 0f && Color.alpha(mCoveredFadeColor) > 0) {
            int alpha = (int) (Color.alpha(mCoveredFadeColor) * mProgress);
            canvas.drawColor((mCoveredFadeColor & 0x00FFFFFF) | (alpha << 24));
        }
        return result;
    }

    private boolean canDrag() {
        // Only an expanded foreground can be dragged, so a drag can collapse but never expand.
        return mTouchEnabled && mState == State.EXPANDED && getForegroundLayer() != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward pull starts a drag; everything else goes to the children.
                if (ev.getY() - mDownY > mTouchSlop) {
                    mDragging = true;
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    // Rebases the origin so progress continues from its current value. With height
                    // 1000 at progress 1, mDownY becomes the current y, so the slop distance is
                    // not counted; at 0.8 after a cancelled animation, it sits 200 above, and
                    // progress stays 0.8.
                    mDownY = ev.getY() - (1f - mProgress) * Math.max(1, getHeight());
                }
                break;
            default:
                break;
        }
        // Once dragging, returning true takes the rest of the gesture away from the children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events that no child consumed arrive here, and the intercept logic runs on them too so a
        // drag can start.
        if (!mDragging && !onInterceptTouchEvent(ev)) {
            boolean handled = super.onTouchEvent(ev);
            // Claiming ACTION_DOWN while dragging is possible keeps the following moves coming
            // here, where the drag can begin.
            return handled || (canDrag() && ev.getActionMasked() == MotionEvent.ACTION_DOWN);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float distance = Math.max(0f, ev.getY() - mDownY);
                // Example: pulled 400px below the rebased origin in a 1000px view gives progress
                // 0.6; moving above the origin clamps at 1.
                applyProgress(1f - Math.min(1f, distance / Math.max(1, getHeight())));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // A release at 0.6 animates to collapsed, and one at 0.8 returns to expanded; the
                // state is updated when that animation ends.
                animateTo(mProgress < COLLAPSE_THRESHOLD ? 0f : 1f);
                return true;
            default:
                return true;
        }
    }
}
