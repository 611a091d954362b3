/*
 * Draws fading gradient bands over the scrolling edges of a list that uses a LinearLayoutManager.
 * The constructor reads band lengths, color and fade flags from XML and builds one vertical
 * LinearGradient that runs from the opaque fade color to a transparent form of it. Every layout
 * pass and every scroll event recompute four alpha fields from the first and last visible items.
 * draw paints the bands after the children, reusing one shader, matrix and paint by scaling and
 * rotating the gradient for each edge. A client scroll listener is kept separately and is called
 * from the internal listener after the alphas are updated.
 */
package com.selrono.uielements.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.savantelements.R;

/**
 * Simple extension of {@link RecyclerView} that provides fading edges. Currently only supports
 * {@link LinearLayoutManager}
 */
public class ShadowRecyclerView extends RecyclerView {

    /**
     * Position of the item at which the start fade begins to grow; items before it leave the top
     * or left edge unfaded.
     */
    private int mStartFadeOffset;
    /**
     * Band sizes in pixels; start means the top or left edge and end means the bottom or right
     * edge.
     */
    private int mStartFadeLength;
    private int mEndFadeLength;
    /**
     * Only the RGB part is used: the band is opaque at the edge and transparent at its inner side.
     */
    private int mFadeColor;
    /**
     * Cleared whenever a manager other than LinearLayoutManager is set, because the alpha code
     * casts to LinearLayoutManager.
     */
    private boolean mFadeEnabled;
    /**
     * When set, the matching edge is drawn at full alpha whatever the scroll position.
     */
    private boolean mStartAlwaysFade;
    private boolean mEndAlwaysFade;
    /**
     * Unit gradient along y from 0 to 1; draw replaces its local matrix for each band.
     */
    private Shader mShader;
    private Paint mFadingPaint;
    /**
     * Alpha from 0 to 255 for each band, written by the compute methods and read in draw; a value
     * of 0 or below skips that band.
     */
    private int mTopAlpha = 0;
    private int mBottomAlpha = 0;
    private int mLeftAlpa = 0;
    private int mRightAlpha = 0;
    /**
     * Shared by all four bands; each band resets it with setScale before use.
     */
    private Matrix matrix;
    /**
     * Client listener, called by the internal listener after the alphas are updated.
     */
    private OnScrollListener mScrollListener;
    /**
     * Nothing here changes it, so the view always takes a hardware layer while attached.
     */
    private boolean mUseHardwareLayer = true;

    public ShadowRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default band length is 70dp converted to pixels for this display.
        int defaultFadeLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowRecyclerView);
        mStartFadeLength = a.getDimensionPixelSize(R.styleable.ShadowRecyclerView_startFadeLength,
                defaultFadeLength);
        mEndFadeLength = a.getDimensionPixelSize(R.styleable.ShadowRecyclerView_endFadeLength,
                defaultFadeLength);
        // Starts enabled only if requested and if any layout manager that the superclass
        // constructor set from XML is linear.
        mFadeEnabled = a.getBoolean(R.styleable.ShadowRecyclerView_enableFade, false)
                && (getLayoutManager() == null || getLayoutManager() instanceof LinearLayoutManager);
        mStartAlwaysFade = a.getBoolean(
                R.styleable.ShadowRecyclerView_alwaysFadeStart, false);
        mEndAlwaysFade = a.getBoolean(
                R.styleable.ShadowRecyclerView_alwaysFadeEnd, false);
        // The shared alwaysFade attribute, when present, overrides both per-edge attributes; when
        // absent, each edge keeps its own value as the default.
        mStartAlwaysFade = a.getBoolean(
                R.styleable.ShadowRecyclerView_alwaysFade, mStartAlwaysFade);
        mEndAlwaysFade = a.getBoolean(
                R.styleable.ShadowRecyclerView_alwaysFade, mEndAlwaysFade);
        mFadeColor = a.getColor(R.styleable.ShadowRecyclerView_fadeColor, Color.WHITE);
        // Read as a plain item position, not as a dimension.
        mStartFadeOffset = a.getInteger(R.styleable.ShadowRecyclerView_startFadeOffset, 0);
        a.recycle();

        matrix = new Matrix();

        // White, whether defaulted or set explicitly, is replaced by the background color; a
        // missing background or one that is not a ColorDrawable throws inside the try and leaves
        // the fade transparent.
        if (mFadeColor == Color.WHITE) {
            try {
                mFadeColor = ((ColorDrawable) getBackground()).getColor();
            } catch (Exception e) {
                mFadeColor = Color.TRANSPARENT;
            }
        }

        mFadingPaint = new Paint();
        mFadingPaint.setDither(true);
        // First color is the fade color with alpha forced to 255, second the same RGB with alpha
        // 0; CLAMP keeps everything past y=1 transparent.
        mShader = new LinearGradient(0, 0, 0, 1, mFadeColor | 0xFF000000, mFadeColor & 0x00ffffff,
                TileMode.CLAMP);

        // Both calls dispatch to the empty overrides below and so change nothing;
        // setWillNotDraw(false) keeps the view's own drawing enabled.
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setWillNotDraw(false);

        // Registered through super so it stays separate from the client listener that
        // setOnScrollListener stores.
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With fading off or no children, the alphas keep their last values and the event
                // is only forwarded.
                if (!mFadeEnabled || getLayoutManager().getChildCount() == 0) {
                    // If fading is disabled or there are no children return early.
                    if (mScrollListener != null) {
                        mScrollListener.onScrolled(recyclerView, dx, dy);
                    }
                    return;
                }
                // A vertical manager updates the top and bottom alphas, a horizontal one the left
                // and right alphas.
                if (getLayoutManager().canScrollVertically()) {
                    computeTopAlpha();
                    computeBottomAlpha();
                }

                if (getLayoutManager().canScrollHorizontally()) {
                    computeLeftAlpha();
                    computeRightAlpha();
                }

                if (mScrollListener != null) {
                    mScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }
        });
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // isInstance returns false for null, so clearing the layout manager also disables fading;
        // a later setFadeEnabled(true) turns it back on.
        if (!LinearLayoutManager.class.isInstance(layout)) {
            Log.w("SavantRecyclerView", "Fading edges are not supported for current layout manager");
            mFadeEnabled = false;
        }
    }

    /**
     * Has no effect. Use
     * {@link #setFadeEnabled(boolean)} to enable/disable the effect
     */
    @Override
    public void setVerticalFadingEdgeEnabled(boolean verticalFadeEnabled) {
    }

    /**
     * Has no effect. Use
     * {@link #setFadeEnabled(boolean)} to enable/disable the effect
     */
    @Override
    public void setHorizontalFadingEdgeEnabled(boolean horizontalFadeEnabled) {
    }

    /**
     * Has no visual effects. This class supports separate length for start
     * and end fade. Use {@link #setStartFadeLength(int)} and
     * {@link #setEndFadeLength(int)} instead.
     */
    @Override
    public void setFadingEdgeLength(int fadingEdgeLength) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Gives the view an offscreen hardware layer while attached and removes it again on
        // detach.
        if (mUseHardwareLayer) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mUseHardwareLayer) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recomputes the alphas after every layout so the bands match the content before any
        // scrolling, for example on first display.
        super.onLayout(changed, left, top, right, bottom);
        if (!mFadeEnabled || getLayoutManager().getChildCount() == 0) {
            return;
        }
        if (getLayoutManager().canScrollVertically()) {
            computeTopAlpha();
            computeBottomAlpha();
        }

        if (getLayoutManager().canScrollHorizontally()) {
            computeLeftAlpha();
            computeRightAlpha();
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // Bands are drawn after super.draw so they cover the children.
        super.draw(canvas);
        if (!mFadeEnabled) {
            return;
        }
        if (getLayoutManager().canScrollVertically()) {
            if (mTopAlpha > 0) {
                // Scaling y by the length stretches the gradient's 0 to 1 over 0 to
                // mStartFadeLength, so it is opaque at the top edge.
                matrix.setScale(1, mStartFadeLength);
                matrix.postTranslate(0, 0);
                mShader.setLocalMatrix(matrix);
                mFadingPaint.setShader(mShader);
                // Paint alpha scales the whole band; for example, 102 gives about 40 percent
                // strength.
                mFadingPaint.setAlpha(mTopAlpha);
                canvas.drawRect(0, 0, getWidth(), mStartFadeLength, mFadingPaint);
            }
            if (mBottomAlpha > 0) {
                matrix.setScale(1, mEndFadeLength);
                // A 180 degree rotation runs the gradient from 0 up to minus the length, and
                // translating by the height puts its opaque end on the bottom edge.
                matrix.postRotate(180);
                matrix.postTranslate(0, getHeight());
                mShader.setLocalMatrix(matrix);
                mFadingPaint.setShader(mShader);
                mFadingPaint.setAlpha(mBottomAlpha);
                canvas.drawRect(0, getHeight() - mEndFadeLength, getWidth(),
                        getHeight(), mFadingPaint);
            }
        }

        if (getLayoutManager().canScrollHorizontally()) {
            if (mLeftAlpa > 0) {
                matrix.setScale(1, mStartFadeLength);
                // A -90 degree rotation maps y onto x, so the gradient goes from opaque at x=0 to
                // transparent at x=mStartFadeLength.
                matrix.postRotate(-90);
                matrix.postTranslate(0, 0);
                mShader.setLocalMatrix(matrix);
                mFadingPaint.setShader(mShader);
                mFadingPaint.setAlpha(mLeftAlpa);
                canvas.drawRect(0, 0, mStartFadeLength, getHeight(), mFadingPaint);
            }
            if (mRightAlpha > 0) {
                matrix.setScale(1, mEndFadeLength);
                // A 90 degree rotation points the gradient toward negative x, and translating by
                // the width puts its opaque end on the right edge.
                matrix.postRotate(90);
                matrix.postTranslate(getWidth(), 0);
                mShader.setLocalMatrix(matrix);
                mFadingPaint.setShader(mShader);
                mFadingPaint.setAlpha(mRightAlpha);
                canvas.drawRect(getWidth() - mEndFadeLength, 0, getWidth(), getHeight(),
                        mFadingPaint);
            }
        }
    }

    /**
     * Alphas are only recomputed on layout or scroll, so the change shows after the next one.
     */
    public void setAlwaysFade(boolean alwaysFade) {
        mStartAlwaysFade = alwaysFade;
        mEndAlwaysFade = alwaysFade;
    }

    public void setAlwaysFadeStart(boolean alwaysFadeStart) {
        mStartAlwaysFade = alwaysFadeStart;
    }

    public void setAlwaysFadeEnd(boolean alwaysFadeEnd) {
        mEndAlwaysFade = alwaysFadeEnd;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Replaces rather than adds: only one client listener is kept, and the internal listener
        // calls it instead of registering it with the superclass.
        mScrollListener = l;
    }

    /**
     * Set the length for the upper/left side of the fade
     *
     * @param dimenRes dimension resource for the length
     */
    public void setStartFadeLength(int dimenRes) {
        // Zero means no resource and sets the length to 0, which gives an empty band rectangle.
        if (dimenRes != 0) {
            mStartFadeLength = getResources().getDimensionPixelSize(dimenRes);
        } else {
            mStartFadeLength = 0;
        }
    }

    /**
     * Set the length for the lower/right side of the fade
     *
     * @param dimenRes dimension resource for the length
     */
    public void setEndFadeLength(int dimenRes) {
        if (dimenRes != 0) {
            mEndFadeLength = getResources().getDimensionPixelSize(dimenRes);
        } else {
            mEndFadeLength = 0;
        }
    }

    /**
     * Enable/disable the fade
     *
     * @param fadeEnabled true to draw the fade
     */
    public void setFadeEnabled(boolean fadeEnabled) {
        this.mFadeEnabled = fadeEnabled;
    }

    /**
     * Set the color for the fade.
     * <p/>
     * Note that if no color is provided, the fade will attempt to use the color defined by
     * {@link #getBackground()}. If the current background is not a solid color, the fade may look
     * odd. Try using {@link #setFadeGradient(Shader)} for non-solid background colors
     *
     * @param colorRes resource for the fade color
     */
    public void setFadeColorResource(int colorRes) {
        // Rebuilds the gradient so the new color applies, which discards any shader from
        // setFadeGradient.
        mFadeColor = getResources().getColor(colorRes);
        mShader = new LinearGradient(0, 0, 0, 1, mFadeColor | 0xFF000000, mFadeColor & 0x00ffffff,
                TileMode.CLAMP);
    }

    /**
     * Set a custom fade gradient
     */
    public void setFadeGradient(Shader shader) {
        // draw sets this shader's local matrix for each band, so its y range from 0 to 1 is
        // stretched over the band, with y=0 at the edge.
        mShader = shader;
    }

    /**
     * Set where the start fade should take place from. For example, setting
     * this value to 3 would allow the first three items to scroll by with no fade.
     * The fourth item would then begin the fading process
     *
     * @param offset Number of items to delay start fading process by.
     */
    public void setStartFadeOffset(int offset) {
        mStartFadeOffset = offset;
    }

    /**
     * Full alpha unless the last item is on screen; in that case the alpha is the hidden fraction
     * of that item. Example: view height 1000, item height 100, no padding, decorated top 950
     * gives (100-1000+950)/100*255 = 127, and top 900, which is fully shown, gives 0.
     */
    private void computeBottomAlpha() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        View v;
        if (mEndAlwaysFade) {
            mBottomAlpha = 255;
        } else if (lastVisibleItem == itemCount - 1) {
            v = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
            int topMargin = getTopMargin(v);
            int bottomMargin = getBottomMargin(v);
            float itemHeight = layoutManager.getDecoratedMeasuredHeight(v) + topMargin
                    + bottomMargin;
            float top = layoutManager.getDecoratedTop(v) - topMargin + getPaddingBottom();
            // Goes to 0 or below once the item is fully shown, and draw then skips the band.
            mBottomAlpha = (int) (((itemHeight - getMeasuredHeight() + top) / itemHeight) * 255);
        } else {
            mBottomAlpha = 255;
        }
    }

    /**
     * Zero while items before mStartFadeOffset still show the first position, full once the first
     * visible item is past the offset, and in between it grows with how far the item at the offset
     * has scrolled out. Example: item height 100, no top padding, decorated top -40 gives
     * -(-40/100)*255 = 102.
     */
    private void computeTopAlpha() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        View v;
        if (mStartAlwaysFade) {
            mTopAlpha = 255;
        } else if (firstVisibleItem < mStartFadeOffset) {
            mTopAlpha = 0;

        } else if (firstVisibleItem == mStartFadeOffset) {
            v = layoutManager.getChildAt(0);
            int topMargin = getTopMargin(v);
            int bottomMargin = getBottomMargin(v);
            float itemHeight = layoutManager.getDecoratedMeasuredHeight(v) +
                    topMargin + bottomMargin;
            // Subtracting the top padding measures scroll from the content edge, so an item
            // resting at the padding gives alpha 0.
            float top = layoutManager.getDecoratedTop(v) - topMargin - getPaddingTop();
            mTopAlpha = (int) (-(top / itemHeight) * 255);

        } else {
            mTopAlpha = 255;
        }
    }

    /**
     * Horizontal counterpart of computeBottomAlpha, using widths, left positions and the right
     * padding.
     */
    private void computeRightAlpha() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        View v;
        if (mEndAlwaysFade) {
            mRightAlpha = 255;
        } else if (lastVisibleItem == itemCount - 1) {
            v = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
            int leftMargin = getLeftMargin(v);
            int rightMargin = getRightMargin(v);
            float itemWidth = layoutManager.getDecoratedMeasuredWidth(v) +
                    rightMargin + leftMargin;
            float left = layoutManager.getDecoratedLeft(v) - leftMargin + getPaddingRight();
            mRightAlpha = (int) (((itemWidth - getMeasuredWidth() + left) / itemWidth) * 255);
        } else {
            mRightAlpha = 255;
        }
    }

    /**
     * Horizontal counterpart of computeTopAlpha, storing the left band's alpha in mLeftAlpa.
     */
    private void computeLeftAlpha() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        View v;
        if (mStartAlwaysFade) {
            mLeftAlpa = 255;
        } else if (firstVisibleItem < mStartFadeOffset) {
            mLeftAlpa = 0;
        } else if (firstVisibleItem == mStartFadeOffset) {
            v = layoutManager.getChildAt(0);
            int leftMargin = getLeftMargin(v);
            int rightMargin = getRightMargin(v);
            float itemWidth = layoutManager.getDecoratedMeasuredWidth(v) +
                    leftMargin + rightMargin;
            float left = layoutManager.getDecoratedLeft(v) - leftMargin - getPaddingLeft();
            mLeftAlpa = (int) (-(left / itemWidth) * 255);
        } else {
            mLeftAlpa = 255;
        }
    }

    private int getTopMargin(View v) {
        // RecyclerView children carry RecyclerView.LayoutParams, whose margins are added to the
        // item size and position in the alpha math.
        return ((LayoutParams) v.getLayoutParams()).topMargin;
    }

    private int getBottomMargin(View v) {
        return ((LayoutParams) v.getLayoutParams()).bottomMargin;
    }

    private int getLeftMargin(View v) {
        return ((LayoutParams) v.getLayoutParams()).leftMargin;
    }

    private int getRightMargin(View v) {
        return ((LayoutParams) v.getLayoutParams()).rightMargin;
    }

}
