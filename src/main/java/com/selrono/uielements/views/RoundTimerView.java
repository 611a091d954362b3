/*
 * Draws a circular timer: a pie, or a ring when the stroke width is non-zero, swept clockwise from
 * 12 o'clock as progress goes from 0 to 1. An optional background arc covers the rest of the
 * circle. startTimer drives progress with an ObjectAnimator on the "progress" property, using the
 * configured interpolator and start delay. Cancelling resets progress to zero. In endless mode the
 * animation repeats forever, and each repeat toggles between filling and emptying the circle.
 * onMeasure builds the arc's bounding rectangle from the radius, padding radius and stroke, and
 * sizes the square view to match.
 */
package com.selrono.uielements.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.selrono.savantelements.R;

public class RoundTimerView extends View {

	private Paint mPaint;
	private Paint mPaintBackground;
	private RectF mRect;
	private float mRadius;
	private float mPaddingRadius;
	private float mStroke;
	/**
	 * Fraction of the circle drawn, normally 0 to 1. The animator writes it through setProgress,
	 * and onDraw clamps it to 1.
	 */
	private float mProgress;
	private boolean mShouldInset;
	private ObjectAnimator mAnimator;
	private int mStartDelay;
	private boolean mEndless;
	/**
	 * Flipped on every endless repeat. When true, onDraw shrinks the arc instead of growing it,
	 * and the background arc is skipped.
	 */
	private boolean mClearPhase;
	private Listener mListener;
	private Interpolator mInterpolator = new DecelerateInterpolator(2.0f);

	public RoundTimerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		if (isInEditMode()) {
			return;
		}

		mRect = new RectF();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaintBackground = new Paint();
		mPaintBackground.setAntiAlias(true);
		mPaintBackground.setStyle(Paint.Style.FILL);

		// Default delay is the system medium animation time; the start_delay attribute can
		// override it.
		mStartDelay = getResources().getInteger(android.R.integer.config_mediumAnimTime);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundTimerView);
		if (a != null) {
			mPaint.setColor(a.getColor(R.styleable.RoundTimerView_fill, Color.WHITE));
			mPaintBackground.setColor(a.getColor(R.styleable.RoundTimerView_fillBackground, Color.TRANSPARENT));
			mStroke = a.getDimensionPixelSize(R.styleable.RoundTimerView_stroke_width, 0);
			updateStroke();
			// Diameter is read and halved first; a radius attribute, if present, replaces it. With
			// neither set, the radius is 50 pixels.
			mRadius = mRadius = a.getDimension(R.styleable.RoundTimerView_diameter, 100) / 2;
			mRadius = a.getDimension(R.styleable.RoundTimerView_radius, mRadius);
			mPaddingRadius = a.getDimension(R.styleable.RoundTimerView_paddingDiameter, 0) / 2;
			mPaddingRadius = a.getDimension(R.styleable.RoundTimerView_paddingRadius, mPaddingRadius);
			mEndless = a.getBoolean(R.styleable.RoundTimerView_endless, false);
			mShouldInset = a.getBoolean(R.styleable.RoundTimerView_shouldInset, false);
			mStartDelay = a.getInteger(R.styleable.RoundTimerView_start_delay, mStartDelay);
			a.recycle();
		}
	}

	public int getColor() {
		return mPaint.getColor();
	}

	public int getBackgroundColor() {
		return mPaintBackground.getColor();
	}

	public int getRadius() {
		return Math.round(mRadius);
	}

	public void setRadius(int radius) {
		mRadius = radius;
		// Skips requestLayout while a layout pass is already running.
		if (! isInLayout()) {
			requestLayout();
		}
	}

	public void setStrokeWidth(int stroke) {
		mStroke = stroke;
		updateStroke();
		if (! isInLayout()) {
			requestLayout();
		}
	}

	private void updateStroke() {
		// A non-zero stroke switches both paints to outlines, which also makes onDraw draw open
		// arcs instead of wedges.
		if (mStroke != 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaintBackground.setStyle(Paint.Style.STROKE);
		} else {
			mPaint.setStyle(Paint.Style.FILL);
			mPaintBackground.setStyle(Paint.Style.FILL);
		}
		mPaint.setStrokeWidth(mStroke);
		mPaintBackground.setStrokeWidth(mStroke);
	}

	public void setShouldInset(boolean shouldInset) {
		mShouldInset = shouldInset;
		if (! isInLayout()) {
			requestLayout();
		}
	}

	public void setEndless(boolean endless) {
		mEndless = endless;
	}

	public void setStartDelay(int startDelay) {
		mStartDelay = startDelay;
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}

	@Override
	public void setBackgroundColor(int color) {
		mPaintBackground.setColor(color);
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void startTimerIfStopped(long duration, boolean atStart) {
		// isStarted is also true during the start delay, so a pending timer counts as running
		// here.
		if (mAnimator == null || ! mAnimator.isStarted()) {
			startTimer(duration, atStart);
		}
	}

	public void startTimerIfStopped(long duration) {
		startTimerIfStopped(duration, false);
	}

	public void startTimer(long duration, boolean atStart) {
		cancelTimer();
		mClearPhase = false;
		// atStart runs progress down from 1 to 0; otherwise it runs up from 0 to 1.
		mAnimator = ObjectAnimator.ofFloat(this, "progress",  atStart ? 1f : 0f, atStart ? 0f : 1f);
		mAnimator.setDuration(duration);
		if (mEndless) {
			mAnimator.setRepeatMode(ValueAnimator.RESTART);
			mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		}
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mListener != null) {
					mListener.onTimerFinished(RoundTimerView.this);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				// Each restart alternates between the fill pass and the clear pass.
				mClearPhase = !mClearPhase;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				// A cancel, including the one at the start of startTimer, puts progress back to 0.
				reset();
			}
		});
		mAnimator.setInterpolator(mInterpolator);
		mAnimator.setStartDelay(mStartDelay);
		mAnimator.start();
	}

	public void startTimer(long duration) {
		startTimer(duration, false);
	}

	public void cancelTimer() {
		mClearPhase = false;
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	public void reset() {
		mProgress = 0;
		invalidate();
	}

	public boolean isRunning() {
		// Unlike startTimerIfStopped's check, this is false while the start delay is still
		// pending.
		return (mAnimator != null) && mAnimator.isRunning();
	}

	public void setColorRes(int colorRes) {
		final int color = getResources().getColor(colorRes);
		mPaint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mProgress > 1) {
			mProgress = 1;
		}

		// Fill style draws wedges through the centre; stroke style draws only the arc.
		boolean useCenter = mPaint.getStyle() != Paint.Style.STROKE;
		if (mEndless && mClearPhase) {
			// Arc ending at the top whose length shrinks as progress grows. Example: progress 0.25
			// gives angle 270, starting at 0 degrees, so the first quarter is cleared.
			float angle = 360 * (1 - mProgress);
			canvas.drawArc(mRect, 270 - angle, angle, useCenter, mPaint);
		} else {
			canvas.drawArc(mRect, -90, 360 * mProgress, useCenter, mPaint);
			if (mPaintBackground.getColor() != Color.TRANSPARENT) {
				// Negative sweep runs counter-clockwise from the top over the unfilled part.
				// Example: progress 0.25 covers the remaining 270 degrees.
				canvas.drawArc(mRect, -90, 360 * (mProgress - 1), useCenter, mPaintBackground);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: radius 50, stroke 4, padding radius 10, no inset. The rect moves from
		// (0,0,100,100) to (14,14,114,114), and the width is 100 + 20 + 8 = 128.
		float ourSize = mRadius * 2;
		mRect.set(0, 0, ourSize, ourSize);
		if (mShouldInset) {
			mRect.inset(mStroke, mStroke);
		} else {
			mRect.offset(mStroke, mStroke);
		}
		mRect.offset(mPaddingRadius, mPaddingRadius);

		int width = Math.round(ourSize + mPaddingRadius * 2);

		// Inset mode fits the stroke inside the diameter; otherwise the stroke adds to the size on
		// both sides.
		if (!mShouldInset) {
			width += Math.round(mStroke * 2);
		}

		setMeasuredDimension(
			resolveSize(width, widthMeasureSpec),
			resolveSize(width, heightMeasureSpec)
		);
	}

	public float getProgress() {
		return mProgress;
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public interface Listener {
		void onTimerFinished(RoundTimerView view);
	}

}
