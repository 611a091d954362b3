/*
 * Keeps one Matrix that maps the drawable into the view and applies it as the image matrix. A new
 * drawable or view size resets it to a centred cover fit and records that scale as the zoom floor.
 * Pinches scale it around the focus point between the floor and four times the floor, drags
 * translate it, and after each gesture step keepCovered shifts it back so no empty edge shows.
 * Both gesture detectors receive every touch event.
 */
package com.selrono.uielements.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image the user can pinch to zoom (up to 4 times) and drag, always covering the view. The
 * current zoom can be read and copied to another view so both show the same region.
 */
public class ZoomableImageView extends AppCompatImageView {

    /**
     * Upper zoom as a multiple of mBaseScale, not of the image's own pixel size.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mImageRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Scale at which the image just covers the view; pinches never go below it.
     */
    private float mBaseScale = 1f;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                // Example: base 0.5 allows 0.5 to 2.0; at 1.8 a pinch factor of 1.5 would give
                // 2.7, so the target is clamped to 2.0.
                float target = Math.max(mBaseScale, Math.min(current * factor, mBaseScale * MAX_ZOOM));
                // The factor is recomputed from the clamped target, here 2.0 / 1.8, so the matrix
                // lands exactly on the limit.
                factor = target / current;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepCovered();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old position minus the new one, so it is negated to move the
                // image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepCovered();
                return true;
            }
        });
    }

    /** A copy of the current zoom and position. */
    public Matrix getZoomMatrix() {
        return new Matrix(mMatrix);
    }

    /** Shows the image with the given zoom and position, e.g. one read from another view. */
    public void setMatrix(Matrix matrix) {
        mMatrix.set(matrix);
        // The matrix is applied as given without keepCovered, so the view shows the same region as
        // the source.
        setImageMatrix(mMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scales the image to just cover the view, centred. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // mMatrix is still null if the superclass constructor sets a drawable, because field
        // initialisers run after it.
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || mMatrix == null) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        // Example: a 1000x500 view and a 400x400 image give max(2.5, 1.25) = 2.5, so the image is
        // 1000x1000 and is moved up by 250 to centre it.
        mBaseScale = Math.max((float) getWidth() / dw, (float) getHeight() / dh);
        mMatrix.setScale(mBaseScale, mBaseScale);
        mMatrix.postTranslate((getWidth() - dw * mBaseScale) / 2f, (getHeight() - dh * mBaseScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Reads the x scale only; the gestures here apply the same factor on both axes.
        return values[Matrix.MSCALE_X];
    }

    /** Moves the image back so it covers the whole view. */
    private void keepCovered() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            mImageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(mImageRect);
            float dx = 0;
            float dy = 0;
            // Example: a 1000 px wide view with the image mapped from 20 to 1100 gets dx -20,
            // closing the gap at the left.
            if (mImageRect.left > 0) dx = -mImageRect.left;
            else if (mImageRect.right < getWidth()) dx = getWidth() - mImageRect.right;
            if (mImageRect.top > 0) dy = -mImageRect.top;
            else if (mImageRect.bottom < getHeight()) dy = getHeight() - mImageRect.bottom;
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Consumes every event so the rest of each gesture keeps arriving at the detectors.
        return true;
    }
}
