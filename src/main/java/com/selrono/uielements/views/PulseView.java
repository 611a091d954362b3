/*
 * Draws a filled, anti-aliased circle centred in the view, whose radius lies between a rest radius
 * and a larger pulse radius. The view measures itself to fit the full pulse diameter, so the
 * circle never outgrows its bounds while pulsing. setPos maps a 0 to 1 position onto that radius
 * range and redraws.
 */
package com.selrono.uielements.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selrono.savantelements.R;

public class PulseView extends View {

	private Paint mPaint = new Paint();
	private int mRestRadius;
	private int mPulseRadius;
	/**
	 * Radius actually drawn. It starts at the rest radius and changes through setPos and
	 * setRestRadius.
	 */
	private int mRadius;
	private float mPos;
	private ObjectAnimator mAnimator;

	public PulseView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PulseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.PulseView);
		if (styledAttrs != null) {
			mPaint.setColor(styledAttrs.getColor(R.styleable.PulseView_fill, Color.WHITE));
			// Diameter attributes are read first and halved, then any radius attribute overrides
			// them. With neither set, the radii are 50 and 100 pixels.
			mRestRadius = styledAttrs.getDimensionPixelSize(R.styleable.PulseView_rest_diameter, 100) / 2;
			mPulseRadius = styledAttrs.getDimensionPixelSize(R.styleable.PulseView_pulse_diameter, 200) / 2;
			mRestRadius = styledAttrs.getDimensionPixelSize(R.styleable.PulseView_rest_radius, mRestRadius);
			mPulseRadius = styledAttrs.getDimensionPixelSize(R.styleable.PulseView_pulse_radius, mPulseRadius);
			styledAttrs.recycle();
		}

		mRadius = mRestRadius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centred in whatever size the parent finally grants.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius, mPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the pulse diameter both ways; the parent's measure spec can still shrink or
		// override it.
		setMeasuredDimension(
			resolveSize(mPulseRadius * 2, widthMeasureSpec),
			resolveSize(mPulseRadius * 2, heightMeasureSpec)
		);
	}

	public int getColor() {
		return mPaint.getColor();
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}

	public int getRestRadius() {
		return mRestRadius;
	}

	public void setRestRadius(int radius) {
		mRestRadius = radius;
		// Only while no animator is held does the drawn radius follow the new rest radius. No
		// redraw or re-layout is requested here.
		if (mAnimator == null) {
			mRadius = mRestRadius;
		}
	}

	public int getPulseRadius() {
		return mPulseRadius;
	}

	public void setPulseRadius(int radius) {
		mPulseRadius = radius;
	}

	protected void setPos(float pos) {
		mPos = pos;
		// Linear interpolation. Example: rest 50, pulse 100 and pos 0.5 give (50 * 0.5) + 50 = 75.
		mRadius = (int) ((mPulseRadius - mRestRadius) * pos + mRestRadius);
		invalidate();
	}

	protected float getPos() {
		return mPos;
	}

	public void setDuration(int duration) {
	}

}
