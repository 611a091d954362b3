/*
 * Shows a numeric value in a small overlay window that is attached straight to the WindowManager,
 * drawn as a rounded background with a filled circle near its bottom and a centered text view over
 * them. show adds the view to the window manager and fades it in, hide fades it out and removes
 * it, and setPosition moves the window by updating its layout params. The background path and
 * circle bounds are rebuilt from the laid-out size in onSizeChanged, using getThumbPadding and
 * getThumbRadius, which callers can reuse to line up with the circle. setSize replaces the layout
 * params, so setPosition must be called after it.
 */
package com.selrono.uielements.progressbars;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selrono.style.text.SavantFontTextView;

/**
 * A model for the semi-global popup that is displayed when a SavantSeekBar slider's value is displayed
 */
public class SliderPopup extends FrameLayout {
    private SavantFontTextView mTextView;

    private Paint mBackgroundPaint = new Paint();
    private Paint mThumbPaint = new Paint();

    private Path mBackgroundPath;
    private RectF mThumbBounds;

    private WindowManager.LayoutParams mValuePopupParameters;
    /**
     * Static, so it is shared by all instances: while any popup is in the window manager, show on
     * another instance returns without adding it.
     */
    private static boolean mShowing;
    /**
     * Static, so the overlay permission screen is opened at most once per process, however many
     * popups are created.
     */
    private static boolean didRequestPermision;

    private int mBackgroundColor;
    private int mThumbColor;

    /**
     * True only while a fade started by show or hide is running; read through isAnimating.
     */
    private boolean mAnimating = false;

    public SliderPopup(Context context) {
        this(context, null, 0);
    }

    public SliderPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBackgroundPath = new Path();
        mThumbBounds = new RectF();
        initialize();
    }

    private void initialize() {
        // A FrameLayout skips its own drawing by default, which would bypass the draw override
        // below and leave only the text visible.
        setWillNotDraw(false);

        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath, FLAG_LAYOUT_IN_SCREEN
        // makes x and y screen coordinates, and TRANSLUCENT keeps the area outside the rounded
        // path transparent.
        mValuePopupParameters = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                getWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        // With START and TOP gravity, the params x and y are offsets of the popup's top-left
        // corner, matching values taken from getLocationOnScreen.
        mValuePopupParameters.gravity = Gravity.START | Gravity.TOP;

        mTextView = new SavantFontTextView(getContext(), Typeface.NORMAL);
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mTextView.setLayoutParams(params);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView);

        hide(false);

        setupPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path and circle depend on the real laid-out size, so both are empty until the first
        // layout and are rebuilt on every size change.
        setupGeometry(w, h);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing order: background first, then the children (the text), then the circle on top of
        // everything.
        canvas.drawPath(mBackgroundPath, mBackgroundPaint);
        super.draw(canvas);
        // A 360 degree sweep with a FILL paint fills the whole oval inside mThumbBounds.
        canvas.drawArc(mThumbBounds, 0, 360, false, mThumbPaint);
    }

    public void setTextAppearance(int textAppearance) {
        mTextView.setTextAppearance(getContext(), textAppearance);
    }

    public void setText(String value) {
        mTextView.setText(value);
    }

    private boolean canDrawOverlays() {

        boolean canDrawOverlays = Settings.canDrawOverlays(getContext());

        if (!canDrawOverlays && !didRequestPermision) {
            didRequestPermision = true;

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName()));

            // The settings screen is only launched, not awaited, so this call still returns false;
            // a later show succeeds once the permission is granted.
            getContext().startActivity(intent);
        }
        return canDrawOverlays;
    }

    public void show(boolean animated) {
        if (!mShowing) {
            // Below Android M overlay permission comes with the install, and
            // Settings.canDrawOverlays needs API 23, so the check only runs from M on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canDrawOverlays()) {
                return;
            }

            WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
            windowManager.addView(this, mValuePopupParameters);
            // Set only after addView returns, so a failed add leaves the popup marked as not
            // showing.
            mShowing = true;

            if (animated) {
                mAnimating = true;
                setAlpha(0.f);
                setVisibility(VISIBLE);
                // The listener is cleared when the fade ends so later animate() calls on this view
                // do not rerun it.
                animate().alpha(1.f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mAnimating = false;
                        setAlpha(1.f);
                        animate().setListener(null);
                    }
                }).start();
            }
            else {
                setAlpha(1.f);
                setVisibility(VISIBLE);
            }
        }
    }

    public void hide(boolean animated) {
        if (mShowing) {
            if (animated) {
                mAnimating = true;
                // The view is removed only when the fade ends or is cancelled, so mShowing stays
                // true during the 150 ms fade and show calls in that time do nothing.
                animate().alpha(0.f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        endAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        endAnimation();
                    }

                    void endAnimation() {
                        mAnimating = false;
                        setVisibility(GONE);
                        animate().setListener(null);
                        // Removal happens only while the view still has a window token, that is,
                        // while it is attached to a window.
                        if (getWindowToken() != null) {
                            WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
                            windowManager.removeView(SliderPopup.this);
                            mShowing = false;
                        }
                    }
                });
            }
            else {
                setVisibility(GONE);
                // getParent is non-null only after the view has been added to the window manager.
                if (getParent() != null) {
                    WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
                    windowManager.removeView(this);
                    mShowing = false;
                }
            }
        }
    }

    public void setPosition(int x, int y) {
        mValuePopupParameters.x = x;
        mValuePopupParameters.y = y;
        // While not attached, the new x and y are only stored and take effect at the next addView
        // in show.
        if (getWindowToken() != null) {
            WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
            windowManager.updateViewLayout(this, mValuePopupParameters);
        }
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void setSize(int width, int height) {
        // New params start with x and y at 0; the width and height are used at the next add or
        // layout update.
        mValuePopupParameters = new WindowManager.LayoutParams(width,
                height,
                getWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        mValuePopupParameters.gravity = Gravity.START | Gravity.TOP;
    }

    private int getWindowType() {
        // The overlay window type by API level: 26 and above use TYPE_APPLICATION_OVERLAY, 25 uses
        // TYPE_SYSTEM_ALERT, older ones TYPE_TOAST.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_TOAST;
    }

    /**
     * Change text margins for this popup. These margins are in relation to the
     * popup's l/t/r/b (not in relation to the SeekBar or thumb)
     * @param l left margin
     * @param t top margin
     * @param r right margin
     * @param b bottom margin
     */
    void setMargins(int l, int t, int r, int b) {
        // Edits the text view's existing params in place, with no requestLayout, so the margins
        // apply at the next layout pass.
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mTextView.getLayoutParams();
        params.setMargins(l, t, r, b);
    }

    public void setPopupBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        setupPaints();
    }

    public void setThumbColor(int thumbColor) {
        mThumbColor = thumbColor;
        setupPaints();
    }

    int getPopupWidth() {
        // Before the first layout getWidth is 0, so the configured window width is used; for
        // example after setSize(120, 80) this gives 120 until the view is laid out.
        return getWidth() == 0 ? mValuePopupParameters.width : getWidth();
    }

    int getPopupHeight() {
        return getHeight() == 0 ? mValuePopupParameters.height : getHeight();
    }

    private void setupPaints() {
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mThumbPaint.setColor(mThumbColor);
        mThumbPaint.setAntiAlias(true);
        mThumbPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * For width 120 and height 80: size 80 and radius 40, so each corner is a quarter curve of
     * radius 40 and the vertical sides have zero length, giving a pill shape. The circle then has
     * padding 16 and radius 24, centered at x 60, with bounds (36, 16, 84, 64), whose bottom sits
     * 16 above the popup's bottom.
     */
    private void setupGeometry(int width, int height) {
        // Simplified balloon path with rounded corners
        int size = Math.min(width, height);
        float radius = (size / 2.0f);
        mBackgroundPath = new Path();
        mBackgroundPath.moveTo(width, radius);
        mBackgroundPath.rQuadTo(0, -radius, -radius, -radius);
        mBackgroundPath.rLineTo(-(width - 2 * radius), 0);
        mBackgroundPath.rQuadTo(-radius, 0, -radius, radius);
        mBackgroundPath.rLineTo(0, (height - 2 * radius));
        mBackgroundPath.rQuadTo(0, radius, radius, radius);
        mBackgroundPath.rLineTo((width - 2 * radius), 0);
        mBackgroundPath.rQuadTo(radius, 0, radius, -radius);
        mBackgroundPath.rLineTo(0, -(height - 2 * radius));
        mBackgroundPath.close();

        float radiusOffset = getThumbPadding(size);
        radius = getThumbRadius(size, radiusOffset);
        float centerX = width / 2.0f;
        float centerY = height - radiusOffset;
        mThumbBounds = new RectF(centerX - radius, centerY - 2 * radius, centerX + radius, centerY);
    }

    /**
     * One fifth of the smaller side; SavantSeekBar.updatePopupPosition uses the same value to
     * place the circle over the thumb.
     */
    float getThumbPadding(int size) {
        return (size / 5.f);
    }

    /**
     * The circle's radius is half the smaller side minus the padding, so it always leaves the
     * padding as a gap inside the popup's edge.
     */
    float getThumbRadius(int size, float padding) {
        return (size / 2.0f - padding);
    }
}
