package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.selrono.controlapp.R;

/**
 * ListViewItem is a base ViewGroup that can be used as an item view in an
 * AdapterView.
 * <p>
 * The item can draw a divider line along its bottom edge, optionally inset by
 * the view's start and end padding. The divider line defaults to color01shade06.
 * </p>
 */
public abstract class ListViewItem extends RelativeLayout {

    private int mTextAppearance;

    private int mTextAppearanceSmall;

    private CharSequence mItemTitle;

    private boolean mDivider;

    private boolean mDividerPaddingEnabled;

    private Paint mPaint;

    public ListViewItem(Context context) {
        this(context, null);
    }

    public ListViewItem(Context context, AttributeSet attrs) {
        // Find our default style that applies to every list item move up the style attribute.
        this(context, attrs, R.attr.ListViewItemStyle);
    }

    public ListViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

		// In the layout editor this returns before attributes are read and before init() runs, so
		// a subclass has no child views there. The paint stays null, but mDivider stays false, so
		// dispatchDraw never uses it.
		if (isInEditMode())
			return;
		
        // This turns off the skip-drawing flag that a ViewGroup sets by default, so the view takes
        // part in its own drawing pass.
        setWillNotDraw(false);

        TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.StyleableListViewItem,
                defStyleAttr,
                R.style.ListViewItem);

        // Each index is a position in StyleableListViewItem and must match the order of attributes
        // declared there. An absent text appearance becomes -1, which subclasses pass straight to
        // setTextAppearance.
        mTextAppearance = arr.getResourceId(0, -1);
        mTextAppearanceSmall = arr.getResourceId(1, -1);
        mItemTitle = arr.getString(5);
        mDivider = arr.getBoolean(2, false);
        mDividerPaddingEnabled = arr.getBoolean(4, true);
        int dividerColor = arr.getColor(3, ContextCompat.getColor(getContext(), R.color.color01shade06));

        // The values are copied out above because the TypedArray must not be read after recycle().
        arr.recycle();

        // The stroke is centred on y = getHeight(), so only the upper half of the 2px width falls
        // inside the view's bounds.
        float strokeWidth = 2.0f;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setColor(dividerColor);

        // init() runs inside the super constructor, before any subclass field initialisers. A
        // subclass field given an initialiser in its declaration would overwrite what init()
        // assigned.
        init(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The divider is drawn after the children, so it is painted over them.
        super.dispatchDraw(canvas);
        if (mDivider) {
            drawLine(canvas);
        }
    }

    protected void drawLine(Canvas canvas) {
        // For example, with width 400 and padding 16/24 the line runs from x=16 to x=376. With
        // padding disabled it runs from 0 to 400.
        canvas.drawLine(mDividerPaddingEnabled ? getPaddingStart() : 0,
                getHeight(),
                getWidth() - (mDividerPaddingEnabled ? getPaddingEnd() : 0),
                getHeight(),
                mPaint);
    }

    /**
     * Sub classes should inflate your views in this method
     */
    protected abstract void init(Context context, AttributeSet attrs, int defStyleAttr);

    public int getTextAppearance() {
        return mTextAppearance;
    }

    public int getTextAppearanceSmall() {
        return mTextAppearanceSmall;
    }

    public CharSequence getItemTitle() {
        return mItemTitle;
    }

    /**
     * This only stores the value. Subclasses read it once in init(), so a later call does not
     * change any view unless a subclass overrides it.
     */
    public void setItemTitle(CharSequence title) {
        mItemTitle = title;
    }

    public boolean hasDivider() {
        return mDivider;
    }

    public void setDividerEnabled(boolean enabled) {
        if (mDivider != enabled) {
            mDivider = enabled;
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setViewEnabled(this, enabled);
    }

    /**
     * A nested ListViewItem keeps its own enabled state, but the recursion still walks into its
     * children and sets theirs. The root is a ListViewItem too, so only super.setEnabled touches
     * it.
     */
    private void setViewEnabled(View view, boolean enabled) {
        // make sure we skip this view hierarchy if we are dealing with another
        // ListViewItem layout that will handle the children enabling/disabling themselves.
        if (!(view instanceof ListViewItem)) {
            view.setEnabled(enabled);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
