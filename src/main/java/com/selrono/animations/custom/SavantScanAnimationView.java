/*
 * Draws a filled disc at the minimum radius plus one or two stroked rings that grow from the
 * minimum to the maximum radius, fading and thinning as they expand. The constructor fills a
 * ParametersSet from XML. Each onSizeChanged then derives the radii, places the geometry and
 * rebuilds the AnimatorSet of integer ValueAnimators. draw reads each child animator's current
 * value as a ring radius and calls invalidate while running, so redraws drive the motion. start,
 * stop and setVisibility toggle the running flag together with the animator set.
 */
package com.selrono.animations.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.selrono.savantelements.R;
import com.selrono.utils.FpsCounter;

import java.util.List;

public class SavantScanAnimationView extends FrameLayout implements Animatable {
    private int mCenterY;
    private int mCenterX;

    private Paint mRingsPaint;
    private Paint mBackgroundPaint;
    /**
     * Becomes true once a background color with nonzero alpha is applied; nothing in this class
     * sets it back to false.
     */
    private boolean mBackgroundEnabled;

    private RectF mBackgroundBounds;
    private boolean mIsRunning;

    /**
     * Maximum minus minimum radius, used as the divisor for fading and thinning in
     * drawErrantCircle.
     */
    private float mDeltaRadius;

    private ParametersSet mParameters;

    private FpsCounter mFps = new FpsCounter();

    /**
     * Stays null until the first onSizeChanged, which is why start, stop and draw check for null.
     */
    private AnimatorSet mCirclesAnimator;

    public SavantScanAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRingsPaint = new Paint();
        mBackgroundPaint = new Paint();
        mBackgroundBounds = new RectF();
        mParameters = new ParametersSet();
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SavantScanAnimationView, defStyle, R.style.SavantScanAnimationViewDefaultStyle);

        // The attributes must be read before recycle, because a recycled TypedArray cannot be
        // read.
        mParameters.fillWith(ta);

        ta.recycle();

        // Runs after the parameters are filled, since it builds the paints and the running flag
        // from them.
        initialize();
    }

    public SavantScanAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.SavantScanAnimationViewStyle);
    }

    public void setMinRadius(int radius) {
        mParameters.setMinRadius(radius);
        // Only the fade divisor is updated here; the existing animators keep their old radius
        // range until the next setupAnimation.
        mDeltaRadius = mParameters.getMaxRadius() - mParameters.getMinRadius();
    }

    public void setMaxRadius(int radius) {
        mParameters.setMaxRadius(radius);
        mDeltaRadius = mParameters.getMaxRadius() - mParameters.getMinRadius();
    }

    public void setDuration(int duration) {
        // The duration and start interval take effect only when setupAnimation next rebuilds the
        // animators. The stroke width and the thinning factor are read on every frame.
        mParameters.setDuration(duration);
    }

    public void setStrokeWidth(int width) {
        mParameters.setStrokeWidth(width);
    }

    public void setStartInterval(int startInterval) {
        mParameters.setStartInterval(startInterval);
    }

    public void setRingsColor(int color) {
        // The paint is updated directly, because setupPaints runs only once, at initialization.
        mRingsPaint.setColor(color);
        mParameters.setRingsColor(color);
    }

    public void setThinner(float thinner) {
        mParameters.setThinner(thinner);
    }

    public void setCircleBackgroundColorId(int resId) {
        setCircleBackgroundColor(getResources().getColor(resId));
    }

    public void setCircleBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        mParameters.setBackgroundColor(color);
        // A transparent color does not turn off an already enabled background; the disc is simply
        // drawn invisibly.
        if (Color.alpha(color) != 0) {
            mBackgroundEnabled = true;
        }
        invalidate();
    }

    @Override
    public void start() {
        // The set starts only when the flag is off. During initialization the animator is still
        // null, so only the flag is set and setupAnimation starts the set later.
        if (mCirclesAnimator != null && !isRunning()) {
            mCirclesAnimator.start();
            invalidate();
        }
        mIsRunning = true;
    }

    @Override
    public void stop() {
        if (mCirclesAnimator != null && isRunning()) {
            // end() moves the animators to their final values instead of freezing them mid-way.
            mCirclesAnimator.end();
            invalidate();
        }
        mIsRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Order matters: the radii are derived first, the geometry then uses the minimum radius,
        // and the animation uses both.
        mParameters.onSizeChanged(w, h);
        setupGeometry(w, h);
        setupAnimation();
        if (mParameters.isDebug()) {
            mFps.onSizeChanged(getContext(), w, h);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every visibility change starts or stops the animation, overriding the running state
        // configured in XML.
        if (visibility == VISIBLE) {
            start();
        } else {
            stop();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBackgroundEnabled) {
            // The disc is drawn before the children and the rings after them, so the children sit
            // between the two layers.
            canvas.drawArc(mBackgroundBounds, 0, 360, false, mBackgroundPaint);
        }

        super.draw(canvas);

        if (mCirclesAnimator != null && mCirclesAnimator.isStarted() && isRunning()) {
            List<Animator> animators = mCirclesAnimator.getChildAnimations();
            for (Animator animator : animators) {
                // The cast holds because setupAnimation builds every child with
                // ValueAnimator.ofInt.
                drawErrantCircle(canvas, (Integer) ((((ValueAnimator) animator).getAnimatedValue())));
            }
            // Requesting another draw on each frame keeps the rings moving; once stopped, the loop
            // ends.
            invalidate();
            if (mParameters.isDebug()) {
                mFps.countAndDraw(canvas);
            }
        }
    }

    private void initialize() {
        setWillNotDraw(false);
        setupPaints();
        mIsRunning = mParameters.isRunning();
        if (Color.alpha(mParameters.getBackgroundColor()) != 0) {
            mBackgroundEnabled = true;
        }

        // The animator does not exist yet here, so this only confirms the flag; setupAnimation
        // starts the set after the first size change.
        if (isRunning()) {
            if (getVisibility() == VISIBLE) {
                start();
            }
        }
    }

    private void drawErrantCircle(Canvas canvas, int radius) {
        int deltaRadius = radius - mParameters.getMinRadius();
        // Alpha falls linearly from 230 at the minimum radius to 0 at the maximum. For example,
        // with min 30 and max 100 the divisor is 70, and radius 65 gives 230*(1-35/70)=115. The
        // float divisor keeps the division from truncating.
        mRingsPaint.setAlpha((int) (230 * (1 - deltaRadius / mDeltaRadius)));
        // Width shrinks with distance, scaled by the thinning factor: stroke 10, thinner 2 and
        // radius 65 give 10*(1-35/140)=7.5, truncated to 7. A thinner of 1 reaches zero at the
        // maximum radius.
        mRingsPaint.setStrokeWidth(
                (int) (mParameters.getStrokeWidth() * (1 - deltaRadius / (mDeltaRadius * mParameters.getThinner())))
        );
        canvas.drawCircle(mCenterX, mCenterY, radius, mRingsPaint);
    }

    private void setupGeometry(int w, int h) {
        mCenterX = w / 2;
        mCenterY = h / 2;

        int radius = mParameters.getMinRadius();
        // The background disc is bounded by a square of side twice the minimum radius, centered in
        // the view.
        mBackgroundBounds = new RectF(
                mCenterX - radius, mCenterY - radius,
                mCenterX + radius, mCenterY + radius);
    }

    private void setupAnimation() {
        mDeltaRadius = mParameters.getMaxRadius() - mParameters.getMinRadius();

        if (mCirclesAnimator != null) {
            // Cancels the previous set so its animators stop before the reference is replaced.
            mCirclesAnimator.cancel();
        }
        mCirclesAnimator = new AnimatorSet();

        switch (mParameters.getAnimationType()) {
            // Two endlessly repeating rings (-1 is ValueAnimator.INFINITE); the second waits out
            // the start interval, so the two stay out of phase.
            case 0:
                ValueAnimator animator1 = setupAnimator(mParameters.getMinRadius(), mParameters.getMaxRadius(),
                        mParameters.getDuration(), new DecelerateInterpolator(),
                        -1, 0);
                ValueAnimator animator2 = setupAnimator(mParameters.getMinRadius(), mParameters.getMaxRadius(),
                        mParameters.getDuration(), new DecelerateInterpolator(),
                        -1, mParameters.getStartInterval());
                mCirclesAnimator.play(animator1).with(animator2);
                break;
            // One ring plays a single time; afterwards the set is no longer started, so draw stops
            // drawing rings. Any other type leaves the set empty.
            case 1:
                ValueAnimator animator = setupAnimator(mParameters.getMinRadius(), mParameters.getMaxRadius(),
                        mParameters.getDuration(), new DecelerateInterpolator(),
                        0, 0);
                mCirclesAnimator.play(animator);
                break;

        }
        // If not running or not visible, the set waits for a later start() call.
        if (isRunning()) {
            if (getVisibility() == VISIBLE) {
                mCirclesAnimator.start();
            }
        }
    }


    private ValueAnimator setupAnimator(int firstVal, int secondVal, int duration,
                                        TimeInterpolator timeInterpolator,
                                        int repeatCount, int startInterval) {
        ValueAnimator result = ValueAnimator.ofInt(firstVal, secondVal);
        result.setDuration(duration);
        result.setInterpolator(timeInterpolator);
        result.setRepeatCount(repeatCount);
        result.setStartDelay(startInterval);
        return result;
    }

    private void setupPaints() {
        mRingsPaint.setStyle(Paint.Style.STROKE);
        mRingsPaint.setColor(mParameters.getRingsColor());
        mRingsPaint.setAntiAlias(true);
        mRingsPaint.setStrokeWidth(mParameters.getStrokeWidth());

        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mParameters.getBackgroundColor());
        mBackgroundPaint.setAntiAlias(true);
    }
}
