/*
 * Keeps the latest window insets from onApplyWindowInsets, pads the content by them, and in draw
 * paints four scrim strips along the edges: full-width top and bottom strips, with left and right
 * strips between them. Drawing stays off until insets arrive and turns off again when every inset
 * is zero.
 */
package com.selrono.uielements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * A frame for content drawn behind the system bars: it takes the window insets as padding and
 * paints a translucent scrim over the inset areas (status bar on top, navigation bar below).
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

    private final Drawable mInsetForeground = new ColorDrawable(Color.argb(0x44, 0, 0, 0));
    private final Rect mTempRect = new Rect();
    private Rect mInsets;

    public ScrimInsetsFrameLayout(Context context) {
        this(context, null);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Nothing is drawn until insets are known; onApplyWindowInsets turns drawing on once there
        // is an inset to cover.
        setWillNotDraw(true);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mInsets = new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        setPadding(mInsets.left, mInsets.top, mInsets.right, mInsets.bottom);
        setWillNotDraw(mInsets.isEmpty());
        postInvalidateOnAnimation();
        // Consuming the insets keeps children from being padded by them a second time.
        return insets.consumeSystemWindowInsets();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mInsets == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int save = canvas.save();
        // The strips are placed in view coordinates, so the scroll offset is undone to keep them
        // fixed while content scrolls.
        canvas.translate(getScrollX(), getScrollY());

        mTempRect.set(0, 0, width, mInsets.top);
        drawScrim(canvas);
        mTempRect.set(0, height - mInsets.bottom, width, height);
        drawScrim(canvas);
        // Side strips run between the top and bottom strips, so corners are not painted twice,
        // which would double their darkness.
        mTempRect.set(0, mInsets.top, mInsets.left, height - mInsets.bottom);
        drawScrim(canvas);
        mTempRect.set(width - mInsets.right, mInsets.top, width, height - mInsets.bottom);
        drawScrim(canvas);

        canvas.restoreToCount(save);
    }

    private void drawScrim(Canvas canvas) {
        // An empty rect, as from a zero inset, is skipped.
        if (!mTempRect.isEmpty()) {
            mInsetForeground.setBounds(mTempRect);
            mInsetForeground.draw(canvas);
        }
    }
}
