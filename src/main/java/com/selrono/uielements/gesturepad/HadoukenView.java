package com.selrono.uielements.gesturepad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that handles spawning hadouken animations.
 */
public class HadoukenView extends View implements TimeAnimator.TimeListener {

    /**
     * Positions for the hadouken animation to originate from.
     */
    public enum OriginPosition {
        CENTER,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    // region Members
    private PointF mCenterPoint;
    private PointF mLeftPoint;
    private PointF mTopPoint;
    private PointF mRightPoint;
    private PointF mBottomPoint;

    // For the draw layer
    private boolean mUniformedAnimationSpeed;
    private Paint mPaint;
    private RectF mViewBounds;
    private int mAlpha;
    private int mInnerCircleColor;
    private int mOuterCircleColor;
    private float mBandMidPercent;
    private int[] mColors;
    private float[] mBandProportions;
    private float mLastVisibleBandPercent;
    private int mCustomCenterStartingRadius = 0;

    // For the animation layer
    private long mDuration;
    public TimeAnimator mFrameDrawer;
    public List<AnimatorPack> mWorkingAnimators;
    // endregion

    // region Construction

    public HadoukenView(Context context) {
        super(context);
        init();
    }

    public HadoukenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Declare default values.
        mAlpha = 255;
        mDuration = 1000;
        mBandMidPercent = 0.5f;
        mLastVisibleBandPercent = 0.5f;
        setColors(getResources().getColor(android.R.color.transparent), getResources().getColor(android.R.color.holo_red_light));
        setOuterCirclePercent(0.5f);

        // Initialize the rendering artifacts.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(mAlpha);
        mWorkingAnimators = new ArrayList<>();

        // Initialize the animation artifacts
        mFrameDrawer = new TimeAnimator();
        mFrameDrawer.setTimeListener(this);
        mFrameDrawer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A hardware layer is used only while the frame drawer runs, and it is released on
                // both cancel and end.
                HadoukenView.this.setLayerType(LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                HadoukenView.this.setLayerType(LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                HadoukenView.this.setLayerType(LAYER_TYPE_NONE, null);
            }
        });
    }
    // endregion

    // region Config

    /**
     * Set the colors for the hadouken waves.
     *
     * @param innerColor The inner color.
     * @param outerColor The outer color.
     */
    public void setColors(int innerColor, int outerColor) {
        mInnerCircleColor = innerColor;
        mOuterCircleColor = outerColor;
        // The inner colour is repeated so it stays flat from 0 to the middle stop, then blends to
        // the outer colour; the array pairs with the three stops of mBandProportions.
        mColors = new int[]{mInnerCircleColor, mInnerCircleColor, mOuterCircleColor};
    }

    /**
     * Sets the percent of the radius at which the gradient's middle stop is placed.
     *
     * @param percent The middle stop of the gradient, as a fraction of the radius.
     */
    public void setOuterCirclePercent(float percent) {
        mBandMidPercent = percent;
        // These three stops match the three colours from setColors, so both arrays must stay the
        // same length.
        mBandProportions = new float[]{0f, percent, 1f};
    }

    /**
     * Sets the starting radius, manually, when spawning from center origin, instead of calculating it.
     *
     * @param radius The starting radius, in pixels; values of 0 or less mean it is calculated.
     */
    public void setCenterStartingRadius(int radius) {
        // Used only for CENTER, and only when greater than 0.
        mCustomCenterStartingRadius = radius;
    }

    /**
     * Sets the duration for all animations of hadoukens, in milliseconds.
     */
    public void setDuration(long duration) {
        // Read in startAnimation, so only waves started later use it.
        mDuration = duration;
    }

    /**
     * Use this method to set whether all the waves should animate at the same speed.
     *
     * @param uniformedAnimationSpeed Whether waves from the edges share the same final radius.
     */
    public void setUniformAnimationSpeed(boolean uniformedAnimationSpeed) {
        mUniformedAnimationSpeed = uniformedAnimationSpeed;
    }

    /**
     * Returns the duration adjusted by {@link #mLastVisibleBandPercent}, matching the radius values
     * which are divided by the same factor.
     */
    private long getAdjustedDuration() {
        // Kept in step with calculateMaxRadius, which divides radii by the same factor. With the
        // defaults: 1000 * 0.5 / 0.5 = 1000 ms; at 0.25 it would be 2000 ms.
        return (long) ((mDuration * 0.5f) / mLastVisibleBandPercent);
    }

    /**
     * Set the alpha for the rendering.
     *
     * @param alpha Alpha level to set
     */
    @Override
    public void setAlpha(float alpha) {
        // Maps 0..1 to 0..255 on the paint only, so 0.5 gives 127; the view's own alpha is left
        // untouched because super is not called.
        mAlpha = (int) (255 * alpha);
        if (mPaint != null) {
            mPaint.setAlpha(mAlpha);
        }
    }

    // endregion

    // region Layout and Draw

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Update the cached variables.
        mViewBounds = new RectF(0, 0, w, h);
        // The points are rebuilt on every resize; running waves follow the new points because
        // onDraw recomputes the origin each frame.
        mCenterPoint = new PointF(mViewBounds.centerX(), mViewBounds.centerY());
        mLeftPoint = new PointF(0, mViewBounds.centerY());
        mTopPoint = new PointF(mViewBounds.centerX(), 0);
        mRightPoint = new PointF(mViewBounds.width(), mViewBounds.centerY());
        mBottomPoint = new PointF(mViewBounds.centerX(), mViewBounds.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first size is known.
        if (mViewBounds == null) {
            return;
        }

        for (AnimatorPack pack : mWorkingAnimators) {

            float radius = (float) pack.animator.getAnimatedValue();
            PointF startingPoint = getOffsetPoint(pack.originPosition, pack.originOffset);

            // A new gradient is built for each wave on each frame, because centre and radius
            // change every tick.
            RadialGradient gradient = new RadialGradient(startingPoint.x, startingPoint.y, radius, mColors, mBandProportions, Shader.TileMode.CLAMP);
            mPaint.setShader(gradient);
            canvas.drawCircle(startingPoint.x, startingPoint.y, radius, mPaint);
        }
    }
    // endregion

    // region Animation loop

    @Override
    public void onTimeUpdate(TimeAnimator timeAnimator, long totalTime, long deltaTime) {
        // Ticks with no elapsed time, such as the first callback, are skipped.
        if (deltaTime <= 0) {
            return;
        }

        // Force a re-draw
        invalidate();
    }

    /**
     * Stop the animation when we are detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Stopping cancels every wave and the frame drawer, so no callbacks run after detach.
        stopAllAnimations();
        super.onDetachedFromWindow();
    }
    // endregion

    // region Internal Helpers
    private PointF getStartingPoint(OriginPosition position) {
        switch (position) {
            case LEFT:
                return mLeftPoint;
            case TOP:
                return mTopPoint;
            case RIGHT:
                return mRightPoint;
            case BOTTOM:
                return mBottomPoint;
            case CENTER:
            default:
                return mCenterPoint;
        }
    }

    /**
     * Moves the starting point outside the view bounds by the given factor.
     *
     * @param position The point of origin of the X and Y axis
     * @param offset   Multiplier to offset the point outside the bounds. The height or width is the multiplying factor
     */
    private PointF getOffsetPoint(OriginPosition position, float offset) {
        PointF newPosition = new PointF();
        // The cached point is copied so that offsetting does not move it for later waves.
        newPosition.set(getStartingPoint(position));

        switch (position) {
            case LEFT:
                // Horizontal origins are pushed out by a multiple of the height, and vertical ones
                // by a multiple of the width. Height 600 with offset 0.3 moves the origin 180 px
                // left of the edge.
                newPosition.offset(mViewBounds.height() * -1 * offset, 0);
                break;
            case TOP:
                newPosition.offset(0, mViewBounds.width() * -1 * offset);
                break;
            case RIGHT:
                newPosition.offset(mViewBounds.height() * offset, 0);
                break;
            case BOTTOM:
                newPosition.offset(0, mViewBounds.width() * offset);
                break;
            case CENTER:
                break;
        }

        return newPosition;
    }

    /**
     * Obtains the starting radius for the hadouken wave depending on the position it's spawning from.
     */
    private float getStartRadius(OriginPosition position) {
        float startRadius;
        switch (position) {
            case LEFT:
            case RIGHT:
                startRadius = mViewBounds.height();
                break;
            case TOP:
            case BOTTOM:
                startRadius = mViewBounds.width();
                break;
            case CENTER:
            default:
                if (mCustomCenterStartingRadius > 0) {
                    // A custom radius is returned as it is, not halved like the computed ones.
                    return mCustomCenterStartingRadius;
                }
                startRadius = Math.min(mViewBounds.width(), mViewBounds.height());
                break;
        }

        // Half of the chosen dimension; CENTER uses the smaller side, so 400x300 gives 150.
        return startRadius / 2;
    }

    /**
     * Helper method to get the final radius for the hadouken wave depending on the position is spawning from.
     */
    private float getFinalRadius(OriginPosition position) {
        if (mUniformedAnimationSpeed) {
            switch (position) {
                case LEFT:
                case TOP:
                case RIGHT:
                case BOTTOM:
                    // Every edge wave gets the larger of the two edge distances, so all edges
                    // share one final radius and the same duration.
                    return Math.max(calculateMaxRadius(mViewBounds.height() / 2f, mViewBounds.width()), calculateMaxRadius(mViewBounds.width() / 2f, mViewBounds.height()));
            }
        }

        switch (position) {
            case LEFT:
            case RIGHT:
                return calculateMaxRadius(mViewBounds.height() / 2f, mViewBounds.width());
            case TOP:
            case BOTTOM:
                return calculateMaxRadius(mViewBounds.width() / 2f, mViewBounds.height());
            case CENTER:
            default:
                return calculateMaxRadius(mViewBounds.width() / 2f, mViewBounds.height() / 2f);
        }
    }

    /**
     * Return the max radius that ensures the wave will cover the full screen, taking in account the view dimensions.
     */
    private float calculateMaxRadius(float boundsHalfDim, float boundsFullDim) {
        // Distance from the origin to the farthest corner, divided by mLastVisibleBandPercent so
        // that fraction of the radius still reaches that corner. With a 400x300 view from CENTER:
        // sqrt(200² + 150²) = 250, / 0.5 = 500.
        return (float) Math.sqrt(Math.pow(boundsHalfDim, 2) + Math.pow(boundsFullDim, 2)) / mLastVisibleBandPercent;
    }

    // endregion

    // region Animation control
    /**
     * Simply call {@link #startAnimation(float, OriginPosition, float)} with a starting scale and offset
     * appropriate for the {@link OriginPosition} and the view's dimensions.
     */
    public void startAnimation(OriginPosition position) {
        float scaleX;
        float offsetX;
        // Must be called after layout, since mViewBounds and the cached points are set only in
        // onSizeChanged.
        float viewRatio = mViewBounds.height() / mViewBounds.width();
        // With a custom centre radius, a scale of 1.0 keeps that radius exact for CENTER; edge
        // positions override the scale in every branch below.
        if (mCustomCenterStartingRadius > 0) {
            scaleX = 1.0f;
        } else {
            scaleX = 0.4f;
        }

        // Ratios from 0.75 to 1.33, bounds included, count as square; above means portrait, below
        // means landscape.
        if (viewRatio > 1.33f) { // Height > width by a significant percentage
            switch (position) {
                case LEFT:
                case RIGHT:
                    scaleX = 1.1f;
                    offsetX = 0.3f;
                    break;
                case TOP:
                case BOTTOM:
                    scaleX = 1.3f;
                    offsetX = 0.2f;
                    break;
                case CENTER:
                default:
                    offsetX = 0.0f;
                    break;
            }
        } else if (viewRatio < 0.75) { // Width > height by a significant percentage
            switch (position) {
                case LEFT:
                case RIGHT:
                    scaleX = 1.3f;
                    offsetX = 0.2f;
                    break;
                case TOP:
                case BOTTOM:
                    scaleX = 1.1f;
                    offsetX = 0.3f;
                    break;
                case CENTER:
                default:
                    offsetX = 0.0f;
                    break;
            }
        } else { // Approximately square
            switch (position) {
                case LEFT:
                case TOP:
                case RIGHT:
                case BOTTOM:
                    scaleX = 0.9f;
                    offsetX = 0.1f;
                    break;
                case CENTER:
                default:
                    offsetX = 0.0f;
                    break;
            }
        }

        startAnimation(scaleX, position, offsetX);
    }

    /**
     * Start a hadouken animation from a particular position.
     *
     * @param startScale  A starting scale for the inner hadouken circle, expressed as a scalar.
     * @param position    The starting point of the hadouken.
     * @param originOffset A multiplying factor to offset the hadouken waves center point outside the view bounds.
     */
    public void startAnimation(float startScale, OriginPosition position, float originOffset) {
        startAnimation(startScale, position, originOffset, null);
    }

    /**
     * Start a hadouken animation from a particular position, with a custom interpolator.
     *
     * @param startScale  A starting scale for the inner hadouken circle, expressed as a scalar.
     * @param position    The starting point of the hadouken.
     * @param originOffset A multiplying factor to offset the hadouken waves center point outside the view bounds.
     * @param interpolator The ValueAnimator's interpolator.
     */
    public void startAnimation(float startScale, OriginPosition position, float originOffset, Interpolator interpolator) {
        // Radii are fixed when the wave starts, so later size, speed or duration changes affect
        // only new waves. Example: square 400x400 from LEFT gives 200 * 0.9 = 180 px at the start.
        final ValueAnimator hadouken = ValueAnimator.ofFloat(getStartRadius(position) * startScale, getFinalRadius(position));
        hadouken.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                unregisterAnimator(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                unregisterAnimator(animation);
            }
        });
        hadouken.setDuration(getAdjustedDuration());

        hadouken.setInterpolator(interpolator);
        hadouken.start();

        // The pack is added right after start, but since removal is posted, the pack is already in
        // the list when removal runs, even if the animator ends at once.
        mWorkingAnimators.add(new AnimatorPack(hadouken, position, originOffset));

        // One frame drawer serves all waves and is started only by the first wave.
        if (!mFrameDrawer.isStarted() && !mFrameDrawer.isRunning()) {
            mFrameDrawer.start();
        }
    }

    /**
     * Stop all animation, and forget about all of them.
     */
    public void stopAllAnimations() {
        for (AnimatorPack pack : mWorkingAnimators) {
            pack.animator.removeAllUpdateListeners();
            pack.animator.cancel();
        }

        mWorkingAnimators.clear();

        mFrameDrawer.cancel();
        invalidate();
    }

    /**
     * Remove the targetAnimator animation from {@link #mWorkingAnimators} and if no working animations remain,
     * call the {@link #stopAllAnimations()} method for clean up.
     *
     * @param targetAnimator The animation to be removed from {@link #mWorkingAnimators}
     */
    private void unregisterAnimator(final Animator targetAnimator) {
        // Removal is posted so the list is never changed while it is being iterated; cancelling
        // inside the loop in stopAllAnimations fires onAnimationCancel here, and a direct remove
        // would break that loop or the one in onDraw.
        post(new Runnable() {
            @Override
            public void run() {
                AnimatorPack targetPack = null;
                for (AnimatorPack pack : mWorkingAnimators) {
                    if (pack.animator == targetAnimator) {
                        targetPack = pack;
                    }
                }

                if (targetPack != null) {
                    mWorkingAnimators.remove(targetPack);
                }

                // Once the last wave is gone, the frame drawer is cancelled, which also drops the
                // hardware layer, and a final invalidate clears the last drawn frame.
                if (mWorkingAnimators.isEmpty()) {
                    stopAllAnimations();
                }
            }
        });
    }
    // endregion

    // region Helper Classes

    /**
     * Helper class to bundle the animation, the starting point and the offset multiplier for the colored waves.
     */
    protected class AnimatorPack {
        public ValueAnimator animator;
        public OriginPosition originPosition;
        public float originOffset;

        public AnimatorPack(ValueAnimator animator, OriginPosition originPosition, float originOffsetPercent) {
            this.animator = animator;
            this.originPosition = originPosition;
            this.originOffset = originOffsetPercent;
        }
    }
    // endregion
}
