/*
 * A two-thumb range slider made from a RelativeLayout that holds a bar, two thumb images and a
 * value label above each thumb. The constructor reads the attributes and builds the children;
 * onSizeChanged turns the measured width into a pixels-per-value scale, and each onLayout places
 * both thumbs from their stored values. On a touch down, the nearer thumb is picked. Each move
 * turns the finger's x into a value, and checkBounds limits it to the range and keeps the thumbs
 * at least mBuffer apart; then the listener is told. MainBar paints the inactive color outside the
 * thumbs so that its gradient background shows only between them.
 */
package com.selrono.uielements.progressbars;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrono.savantelements.R;
import com.selrono.style.text.SavantFont;

@SuppressWarnings("unused")
public class RangeSeekBar extends RelativeLayout implements View.OnTouchListener {

    // defualt values in case there is not value assigned in xml
    private float mMinValue = 0F;
    private float mMaxValue = 1000F;
    /**
     * The smallest gap, in value units, that dragging keeps between the thumbs; onSizeChanged
     * converts it to mBufferInPx.
     */
    private float mBuffer = 5F;
    /**
     * The step that dragged values snap to, which also picks the label format; it stays 0.5 only
     * when no attributes are given.
     */
    private float mInterval = 0.5F;
    /**
     * A left and right inset in px, so that a label wider than its thumb still fits inside the
     * layout at either end.
     */
    private int mSideOffset  = 0;

    // initial value
    private float mLowerValue = 0F;
    private float mUpperValue = 501F;

    private float mLowUpperUppertextSize;
    private int mLowerUpperTextColor;
    private Typeface mLowerUpperTypeface;

    private int mBackGroundColor;
    private int mBarHeight;

    private int mGradientStartColor;
    private int mGradientEndColor;
    private float mRadius;
    /**
     * Pixels per value unit; it stays zero until the first measured onSizeChanged, so until then
     * every thumb position falls back to the inset alone.
     */
    private float mPxPerTick;
    private float mBufferInPx;
    private Drawable mLeftThumbDrawable;
    private Drawable mRightThumbDrawable;
    private String mUnit = "";

    //flag indicates if size changed has already been called
    private boolean mHasMeasured = false;

    /**
     * The thumb chosen on ACTION_DOWN and moved by later ACTION_MOVE events; it is cleared on up
     * or cancel.
     */
    private View mTouchedView;

    private boolean mIsPressed = false;

    // references
    private MainBar mMainBar;
    private ImageView mLowerThumb;
    private ImageView mUpperThumb;
    private TextView mLowerThumbText;
    private TextView mUpperThumbText;
    private RelativeLayout mSliderLayout;
    private RangeSliderListener mListener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Each callback gets its thumb's value after clamping and fires only when a drag actually
     * changed that value.
     */
    public interface RangeSliderListener {
        void onLowRangeValueChanged(float lowerThumb);

        void onHighRangeValueChanged(float upperThumb);
    }

    public void setRangeSliderListener(RangeSliderListener listener){
        this.mListener=listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // if the thumb text is wider than the thumb,
        // then offset for the main bar will be calculated
        if (mLowerThumb.getMeasuredWidth() < mLowerThumbText.getMeasuredWidth()){
            // The inset is half the difference in width: a 70 px label over a 44 px thumb gives
            // (70 - 44) / 2 = 13 px on each side.
            mSideOffset = (int) (mLowerThumbText.getMeasuredWidth()/2f  - mLowerThumb.getMeasuredWidth()/2f);
        } else {
            mSideOffset=0;
        }
        // calculation the value of parameters after the container layout measured
        // this is to get  needed values after the  initial measuring of all items
        float totalWidth = mSliderLayout.getMeasuredWidth() - mSideOffset*2;
        // This runs only once, so later size changes keep the first scale and margins.
        if (totalWidth != 0f && !mHasMeasured) {
            mRadius = mLowerThumb.getMeasuredWidth() / 2;
            // The 4 * radius allows for the lower thumb's width plus the upper thumb's extra shift
            // and width: 1000 px usable, radius 20 and range 0–120 give (1000 - 80) / 120 ≈ 7.67
            // px per unit, and a buffer of 5 becomes about 38 px.
            mPxPerTick = ((totalWidth) - 4 * mRadius) / (mMaxValue - mMinValue);
            mBufferInPx = mBuffer * mPxPerTick;
            RelativeLayout.LayoutParams params = (LayoutParams) mMainBar.getLayoutParams();
            // The bar is inset by one radius plus the side inset on each side, so that it starts
            // and ends under thumb centres.
            params.setMargins((int) mRadius + mSideOffset, 0, (int) mRadius + mSideOffset, 0);
            mHasMeasured = true;
            // The margins were changed on the existing params in place; the posted request applies
            // them after the current layout pass instead of during it.
            post(new Runnable() {
                @Override
                public void run() {
                    mMainBar.requestLayout();
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        //initially set thumb thumb values, x positions are based from values
        setLowerThumbValue(mLowerValue);
        // Running on every layout lets values set before the scale existed show up correctly once
        // it does.
        setUpperThumbValue(mUpperValue);
    }

    /**
     * get default and other values from attribute set
     */
    private void setUpDefaultParameters(AttributeSet attrs) {

        // With no attribute set, the field initializers stay in effect, and colors, bar height,
        // thumb drawables and text settings keep their zero or null defaults.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
            mMinValue = a.getFloat(R.styleable.RangeSeekBar_minValue, 0f);
            mMaxValue = a.getFloat(R.styleable.RangeSeekBar_maxValue, 120f);
            mBuffer = a.getFloat(R.styleable.RangeSeekBar_buffer, 5f);
            // With an interval of 1, dragged values snap to whole numbers and the labels drop
            // decimals.
            mInterval = 1; // for now the interval is always 1
            // The defaults are a third and two thirds of the way along the span, from the minimum.
            // Range 0–120 gives 40 and 80; range 30–120 gives 60 and 90.
            mLowerValue = a.getFloat(R.styleable.RangeSeekBar_lowerValue, mMinValue + (mMaxValue - mMinValue) / 3f);
            mUpperValue = a.getFloat(R.styleable.RangeSeekBar_upperValue, mMinValue + (mMaxValue - mMinValue) / 3 * 2f);
            mBackGroundColor = a.getColor(R.styleable.RangeSeekBar_inactive_color, getResources().getColor(R.color.color03shade01));
            mGradientStartColor = a.getColor(R.styleable.RangeSeekBar_gradientStartColor, -8132865);
            mGradientEndColor = a.getColor(R.styleable.RangeSeekBar_gradientEndColor,getResources().getColor(R.color.color04shade01));

            mBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

            //temp image to create the thumb drawable
            ShapeDrawable tempThumb = new ShapeDrawable(new OvalShape());
            tempThumb.getPaint().setColor(getResources().getColor(R.color.color01shade01));
            tempThumb.getPaint().setStyle(Paint.Style.STROKE);
            tempThumb.getPaint().setStrokeWidth(1f);
            tempThumb.setIntrinsicWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics()));
            tempThumb.setIntrinsicHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics()));

            //set left and right drawable
            Drawable tempLeftDrawble = a.getDrawable(R.styleable.RangeSeekBar_leftThumbDrawable);
            if (tempLeftDrawble != null) {
                mLeftThumbDrawable = tempLeftDrawble;
            } else {
                // If neither thumb attribute is set, both thumbs share this one outlined-oval
                // instance.
                mLeftThumbDrawable = tempThumb;
            }

            Drawable tempRightDrawble = a.getDrawable(R.styleable.RangeSeekBar_rightThumbDrawable);
            if (tempRightDrawble != null) {
                mRightThumbDrawable = tempRightDrawble;
            } else {
                mRightThumbDrawable = tempThumb;
            }

            //text size in dp, not pixels
            mLowUpperUppertextSize = 12f;
            mLowerUpperTypeface = SavantFont.light;
            mLowerUpperTextColor  = getResources().getColor(R.color.color01shade01);
            String unit = a.getString(R.styleable.RangeSeekBar_unit);
            // A null or empty unit keeps the current unit, which starts as an empty string.
            if (!TextUtils.isEmpty(unit)){
                mUnit = unit;
            }

            a.recycle();
        }
    }


    /**
     * get lowerThumb Value
     */
    public float getLowerValue() {
        return mLowerValue;
    }

    /**
     * get upper thumb value
     */
    public float getUpperValue() {
        return mUpperValue;
    }

    /**
     * get the string value of lower thumb value
     *
     * @param showUnit should unit must be added to string or not
     */
    public String getLowerValueText(boolean showUnit) {
        String text = "";
        // With a whole-number interval the value is floored, so 40.7 with unit "kg" reads "40kg";
        // with the default 0.5 interval, 40.0 reads "40.0".
        if (mInterval % 1 == 0) {// if the interval is integer the number will be round to whole numbers
            text = String.valueOf((int) Math.floor(mLowerValue));
        } else {
            text = String.valueOf(mLowerValue);
        }
        return showUnit ? text + mUnit : text;
    }

    /**
     * get the string value of upper thumb value
     *
     * @param showUnit should unit must be added to string or not
     */
    public String getUpperValueText(boolean showUnit) {
        String text = "";
        if (mInterval % 1 == 0) {
            text = String.valueOf((int) Math.floor(mUpperValue));
        } else {
            text = String.valueOf(mUpperValue);
        }
        return showUnit ? text + mUnit : text;
    }

    /**
     * set seekbar backround color
     */
    public void setBarBackgroundColor(int color) {
        // This only stores the color; the bar shows it the next time MainBar draws.
        mBackGroundColor = color;
    }

    /**
     * set seekbar backround resource color
     */
    public void setBarBackgroundColorResource(int color) {
        mBackGroundColor = getResources().getColor(color);
    }

    /**
     * set gradient start and end color
     *
     * @param startColor startcolor
     * @param endColor   end color
     */
    public void setGradientColors(int startColor, int endColor) {
        mGradientStartColor = startColor;
        mGradientEndColor = endColor;
        // A new gradient drawable is built and set at once, with square corners, the same way init
        // builds the first one.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mGradientStartColor, mGradientEndColor});
        gd.setCornerRadius(0f);
        mMainBar.setBackground(gd);
    }

    /**
     * set gradient color with resource id
     *
     * @param startColor start color
     * @param endColor   end color
     */
    public void setGradientColorResources(int startColor, int endColor) {
        mGradientStartColor = getResources().getColor(startColor);
        mGradientEndColor = getResources().getColor(endColor);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mGradientStartColor, mGradientEndColor});
        gd.setCornerRadius(0f);
        mMainBar.setBackground(gd);
    }

    /**
     * set thumb drawable in case the thumb with custom drawable
     */
    public void setThumbDrawable(Drawable drawable) {
        mLeftThumbDrawable = drawable;
        mRightThumbDrawable = drawable;
        mLowerThumb.setImageDrawable(mLeftThumbDrawable);
        mUpperThumb.setImageDrawable(mRightThumbDrawable);
    }

    /**
     * set left and right thumb drawable
     *
     * @param leftDrawable  left thumb drawable
     * @param rightDrawable right thumb drawable
     */
    public void setThumbDrawable(Drawable leftDrawable, Drawable rightDrawable) {
        mLeftThumbDrawable = leftDrawable;
        mRightThumbDrawable = rightDrawable;
        mLowerThumb.setImageDrawable(mLeftThumbDrawable);
        mUpperThumb.setImageDrawable(mRightThumbDrawable);
    }

    /**
     * set min and max value of seekbar
     *
     * @param min minimum value
     * @param max maximum value
     */
    public void setMinMaxValues(float min, float max) {
        // If min is not below max the call is ignored and the previous range stays.
        if (min < max) {
            mMinValue = min;
            mMaxValue = max;
        }
    }

    /**
     * set lower and upper text style
     *
     * @param typeface lower upper text typeface
     */
    public void setLowerUpperTypeface(Typeface typeface) {
        mLowerUpperTypeface = typeface;
        if (mLowerThumbText != null && mUpperThumbText != null) {
            mLowerThumbText.setTypeface(typeface);
            mUpperThumbText.setTypeface(mLowerUpperTypeface);
        }
    }

    /**
     * this method is made for if needed to get the default textview or a custom textview can replace it
     */
    public TextView getLowerUpperText() {
        return mLowerThumbText;
    }

    /**
     * this method is made for if needed to get the default textview or a custom textview can replace it
     */
    public TextView getUpperUpperText() {
        return mUpperThumbText;
    }

    /**
     * set unit string such as %,$,kg ...
     *
     * @param unit unit of range
     */
    public void setUnit(String unit) {
        mUnit = unit;
    }

    /**
     * init with default values and create the views and variables
     */
    public void init(Context context,AttributeSet attrs) {

        // Attributes must be read first, because bar height, colors, drawables and text settings
        // are used as the views below are built.
        setUpDefaultParameters(attrs);

        LayoutParams rippleBarParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rippleBarParams.addRule(ALIGN_PARENT_START);
        rippleBarParams.addRule(CENTER_VERTICAL);


        LayoutParams rippleBarNormalParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rippleBarNormalParams.addRule(ALIGN_PARENT_END);
        rippleBarNormalParams.addRule(CENTER_VERTICAL);


        // The inner layout is 80 dp tall, which leaves room for the labels above the vertically
        // centred thumbs.
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        mSliderLayout = new RelativeLayout(context);
        mSliderLayout.setLayoutParams(containerParams);
        mSliderLayout.setId(View.generateViewId());

        LayoutParams mainBarParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBarHeight);
        mainBarParams.addRule(CENTER_VERTICAL);

        mMainBar = new MainBar(context);
        mMainBar.setLayoutParams(mainBarParams);

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mGradientStartColor, mGradientEndColor});
        gd.setCornerRadius(0f);
        mMainBar.setBackground(gd);
        mMainBar.setId(View.generateViewId());

        LayoutParams lowerImageParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lowerImageParams.addRule(CENTER_VERTICAL);

        mLowerThumb = new ImageView(context);
        mLowerThumb.setLayoutParams(lowerImageParams);
        mLowerThumb.setImageDrawable(mLeftThumbDrawable);
        mLowerThumb.setId(View.generateViewId());

        mUpperThumb = new ImageView(context);
        // Both thumbs share one LayoutParams object, so a change made through either thumb affects
        // both.
        mUpperThumb.setLayoutParams(lowerImageParams);
        mUpperThumb.setImageDrawable(mRightThumbDrawable);
        mUpperThumb.setId(View.generateViewId());

        LayoutParams mLowerTextParms = new LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The ABOVE rule refers to the thumb's generated id, so the thumbs must get ids before the
        // label params are made.
        mLowerTextParms.addRule(ABOVE, mLowerThumb.getId());
        mLowerTextParms.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());


        mLowerThumbText = new TextView(context);
        mLowerThumbText.setGravity(Gravity.CENTER_HORIZONTAL);
        mLowerThumbText.setTypeface(mLowerUpperTypeface);
        mLowerThumbText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mLowUpperUppertextSize);
        mLowerThumbText.setTextColor(mLowerUpperTextColor);

        mLowerThumbText.setLayoutParams(mLowerTextParms);

        LayoutParams mUpperTextParms = new LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT);
        mUpperTextParms.addRule(ABOVE, mUpperThumb.getId());
        mUpperTextParms.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());


        mUpperThumbText = new TextView(context);
        mUpperThumbText.setGravity(Gravity.CENTER_HORIZONTAL);
        mUpperThumbText.setTypeface(mLowerUpperTypeface);
        mUpperThumbText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mLowUpperUppertextSize);
        mUpperThumbText.setTextColor(mLowerUpperTextColor);

        mUpperThumbText.setLayoutParams(mUpperTextParms);

        // The bar is added first so that the thumbs and labels draw on top of it.
        mSliderLayout.addView(mMainBar);
        mSliderLayout.addView(mLowerThumb);
        mSliderLayout.addView(mUpperThumb);
        mSliderLayout.addView(mUpperThumbText);
        mSliderLayout.addView(mLowerThumbText);

        addView(mSliderLayout);
        // Touches are handled on the inner layout, so event x is in the same coordinates as the
        // thumbs' getX values.
        mSliderLayout.setOnTouchListener(this);


    }

    public boolean setLowerThumbValue(float value) {
        // The result tells onTouch whether to call the listener; setting the same value again
        // still moves the views but returns false.
        boolean changed = this.mLowerValue != value;
        mLowerThumb.setX(getXPositionForValue(value, false));
        mLowerValue = value;
        mLowerThumbText.setText(getLowerValueText(true));
        // The label's x works out to thumb x + radius - labelWidth / 2, which centres it over the
        // thumb: thumb x 100, radius 22 and a 70 px label give 87. Before the first layout
        // getWidth is 0, so the label starts at the thumb's centre.
        float centerX = getXPositionForValue(mLowerValue, false) + mLowerThumbText.getWidth() / 2f;
        float centerOffset = getXPositionForValue(mLowerValue, false) + mRadius - centerX;
        mLowerThumbText.setX(getXPositionForValue(mLowerValue, false) + centerOffset);
        // The bar is redrawn so that its inactive segments follow the moved thumb.
        mMainBar.invalidate();
        mSliderLayout.invalidate();
        return changed;
    }

    public boolean setUpperThumbValue(float value) {
        boolean changed = this.mUpperValue != value;
        mUpperThumb.setX(getXPositionForValue(value, true));
        mUpperValue = value;
        mUpperThumbText.setText(getUpperValueText(true));
        float centerX = getXPositionForValue(mUpperValue, true) + mUpperThumbText.getWidth() / 2f;
        float centerOffset = getXPositionForValue(mUpperValue, true) + mRadius - centerX;
        mUpperThumbText.setX(getXPositionForValue(mUpperValue, true) + centerOffset);
        mMainBar.invalidate();
        mSliderLayout.invalidate();
        return changed;
    }


    private int getXPositionForValue(float value, boolean isRightThumb){
        if (!isRightThumb){
            // For example, value 40 with min 0, 7.5 px per unit and a 13 px inset gives 300 + 13 =
            // 313.
            return (int) ((value-mMinValue)*mPxPerTick) + mSideOffset;
        } else {
            // The upper thumb is shifted one thumb width to the right, so two equal values put the
            // thumbs side by side and not on top of each other: value 40 with radius 22 gives 357.
            return (int) (((value-mMinValue)*mPxPerTick + (mRadius*2)) + mSideOffset);
        }
    }

    private float getValueForXPosition(int x,boolean isRightThumb) {
        if (!isRightThumb) {
            // This reverses getXPositionForValue and snaps to the interval, since multiplying by 1
            // / interval, rounding and dividing back leaves a multiple of the interval: x 313, a
            // 13 px inset and 7.5 px per unit give 40.
            return (float) (Math.round(((x - mSideOffset) / mPxPerTick) * Math.pow(mInterval, -1)) / Math.pow(mInterval, -1)) + mMinValue;
        } else {
            return (float) (Math.round(((x - (mRadius * 2) - mSideOffset) / mPxPerTick) * Math.pow(mInterval, -1)) / Math.pow(mInterval, -1)) + mMinValue;
        }
    }

    private ImageView getClosestThumbView(float x){
        // Distances are measured to each thumb's centre, and a tie picks the upper thumb, so a
        // thumb is always returned.
        if (Math.abs(x - (mLowerThumb.getX() + mRadius)) < Math.abs(x - (mUpperThumb.getX() + mRadius))) {
            return  mLowerThumb;
        } else {
            return  mUpperThumb;
        }
    }

    /**
     * Returns 0 when x is within bounds, 1 when the thumb has hit its low limit and 2 when it has
     * hit its high limit; x is the finger position, taken as the thumb's centre.
     */
    private int checkBounds(int x, boolean isUpperThumb){
        if (!isUpperThumb) {
            // The check against the other thumb comes first, so it wins when a thumb touches both
            // its buffer and the range end at once.
            if (x + mRadius >= mUpperThumb.getX()-mBufferInPx) {
                return 2;
            } else if ((x -mRadius) <= getXPositionForValue(mMinValue,isUpperThumb)){
                return 1;
            }
            return 0;
        } else {
            // The upper thumb hits its low limit when its left edge, less the buffer and the extra
            // thumb-width shift, reaches the lower thumb's x.
            if (x - (mRadius*3f)- mBufferInPx <= mLowerThumb.getX()) {
                return 1;
            } else if ((x -mRadius) >= (getXPositionForValue(mMaxValue,isUpperThumb))){
                return 2;
            }
            return 0;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean valueChanged = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ImageView closestImageView = getClosestThumbView(event.getX());
                if (closestImageView != null) {
                    mTouchedView = closestImageView;
                    mIsPressed = true;
                }
                // Returning true on down is what makes the later move and up events arrive at this
                // listener.
                return true;
            // A second finger is consumed but neither picks nor moves a thumb.
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsPressed) {
                    if (mTouchedView == mLowerThumb) {
                        int boundStateLow = checkBounds((int) event.getX(),false);
                        if (boundStateLow == 0) {
                            // The radius is subtracted because getValueForXPosition expects a
                            // thumb's left x, while the finger is at its centre.
                            valueChanged = setLowerThumbValue(getValueForXPosition((int) (event.getX()-mRadius),false));
                        } else if (boundStateLow == 2) {
                            // When clamped against the other thumb, the value is set exactly one
                            // buffer away from that thumb's value and not from the finger.
                            valueChanged = setLowerThumbValue(mUpperValue- mBuffer);
                        } else if (boundStateLow == 1) {
                            valueChanged = setLowerThumbValue(mMinValue);
                        }

                        // The listener hears only real changes, so holding a thumb at a limit does
                        // not repeat the same callback.
                        if (mListener != null && valueChanged) {
                            mListener.onLowRangeValueChanged(mLowerValue);
                        }
                        return true;
                    } else if (mTouchedView == mUpperThumb) {
                        int boundStateHigh = checkBounds((int)event.getX(),true);
                        if (boundStateHigh == 0) {
                            valueChanged = setUpperThumbValue(getValueForXPosition((int) (event.getX()-mRadius),true));
                        } else if (boundStateHigh == 1) {
                            valueChanged = setUpperThumbValue(mLowerValue+ mBuffer);
                        } else if (boundStateHigh == 2) {
                            valueChanged = setUpperThumbValue(mMaxValue);
                        }
                        if (mListener != null && valueChanged) {
                            mListener.onHighRangeValueChanged(mUpperValue);
                        }
                        return true;
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel fall through to default, and the event is still consumed.
                mIsPressed = false;
                mTouchedView = null;
            default:
        }
        return true;
    }

    /**
     * An inner class, so its drawing reads the outer slider's thumb positions, colors and bar
     * height directly.
     */
    class MainBar extends View {

        public MainBar(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            // The inactive color covers the bar from its left end to a point set by the lower
            // thumb's x, and below in the same way from the upper thumb to the right end; the
            // gradient background stays visible in between.
            canvas.clipRect(0, 0, mLowerThumb.getX()-mLowerThumb.getWidth()/2, mBarHeight);
            canvas.drawColor(mBackGroundColor);
            canvas.restore();
            canvas.save();
            canvas.clipRect(mUpperThumb.getX()-mUpperThumb.getWidth()/2, 0, getWidth(), mBarHeight);
            canvas.drawColor(mBackGroundColor);
            canvas.restore();
        }
    }
}
