/*
 * Draws a circular thermostat dial and turns touches, button steps and model updates into setpoint
 * changes. Every setpoint is held as progress from mMin to mMax, which is converted to degrees of
 * sweep for drawing and hit testing, and to a temperature between minSetPointValue and
 * maxSetPointValue for the listener and the labels. Touches go through onTouchEvent, findThumb and
 * getTouchDegrees into the updateProgress methods, which store the progress, recompute the sweep
 * and hit offsets, notify OnRangeArcChangeListener and invalidate. In AUTO with two thumbs, the
 * lower and upper setpoints are kept at least mBuffer progress units apart. COOl and HEAT show one
 * thumb, and single set point mode uses a third. onMeasure sets the radius and centre, so hit
 * tests and thumb positions only make sense after it has run.
 */
package com.selrono.controlapp.widgets.hvac;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.selrono.control.messaging.hvac.HVACBoundsModel;
import com.selrono.controlapp.R;
import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.style.text.SavantFont;

import savant.savantmvp.model.environmental.climate.TemperatureMode;

/**
 * Circular control with two knobs to select a range, or a single knob, for the climate widget.
 */

public class ClimateRange extends View {

    /**
     * Returned by getProgressForAngle when a touch falls outside the sweep. Every updateProgress
     * method returns early on it, so the thumb stays where it was.
     */
    private static int INVALID_PROGRESS_VALUE = -1;


    /**
     * Bounds of the progress scale, not temperatures. progressFromValue scales by 100, which
     * matches mMax as set here.
     */
    private float mMax = 100;
    private float mMin = 0;

    /**
     * Progress of the lower thumb, the left or heat knob, on the mMin to mMax scale.
     */
    private int mProgressBottom = 0;

    /**
     * Progress of the upper thumb, the right or cool knob. In AUTO it stays at least mBuffer above
     * mProgressBottom when it is changed through updateProgressTop or updateProgressBottom.
     */
    private int mProgressTop = 0;
    /**
     * Progress of the single set point thumb, used in place of the two fields above when
     * mSingleSetPoint is true.
     */
    private int mProgressSingleSetPoint =0;

    /**
     * Stroke width of the filled range arc. init scales this default by density, and the arcWidth
     * attribute replaces it when present.
     */
    private int mRangeWidth = 4;
    private int mArcWidth = 2;
    /**
     * Arc geometry in degrees. A start of 0 is twelve o'clock and the sweep runs clockwise,
     * because onDraw subtracts 90 from mStartAngle for Canvas, whose zero is at three o'clock.
     */
    private float mStartAngle = 0;
    private float mSweepAngle = 360;
    private boolean mRoundedEdges = true;
    private boolean mSingleSetPoint;
    /**
     * Initial positions in progress units. init clamps them into mMin to mMax and seeds the three
     * progress and sweep fields from them.
     */
    private float mLowerBeginValue = 0;
    private float mUpperBeginValue = 100;

    private Drawable rightDefThumb;
    private Drawable leftDefThumb;
    private Drawable singleDefThumb;
    private Drawable sspThumb;          //This is the thumb used between the single set point mode displays
    private Drawable leftThumb;
    private Drawable rightThumb;
    private Drawable mCurrentThumb;
    /**
     * Hit-test offsets of the lower, upper and single thumbs from the arc centre. Each is R cos
     * and R sin of the thumb angle, which is the negation of the offset onDraw draws the thumb at.
     * findThumb compares them with the centre minus the touch point, which has the same sign.
     */
    private int mThumbXPos, mThumbYPos, mThumb2XPos, mThumb2YPos, mThumb3XPos, mThumb3YPos;
    /**
     * Arc centre inside the square drawing area, set to half of backgroudSize in onMeasure.
     */
    private int mTranslateX, mTranslateY, mTranslateX2, mTranslateY2, mTranslateX3, mTranslateY3;

    /**
     * setThumbSelected puts these in place of leftThumb, rightThumb and sspThumb when that knob is
     * selected. init gives each of them bounds centred on the origin.
     */
    private Drawable mLeftSelected, mRightSelected, mSspSelected;   //one for each knob mode. Left Knob (heat mode value), right knob (cool mode value)
    /**
     * Set by init from attributes, by setBounds, or once by configureFromHVACBounds. Every
     * conversion between progress and temperature interpolates between these two values.
     */
    private float minSetPointValue, maxSetPointValue;//actual lowest number and highest number possible by the range display

    private ClimateRange.OnRangeArcChangeListener mOnSeekArcChangeListener;
    /**
     * Radius in pixels from onMeasure. It is zero until the first measure, so thumb offsets
     * computed before then sit on the centre.
     */
    private int mArcRadius = 0;
    /**
     * Degrees of arc covered by each setpoint, progress / mMax * mSweepAngle. This is used as the
     * thumb angle and to size the filled arcs.
     */
    private float mProgressSweepTop;
    private float mProgressSweepBottom;
    private float mProgressSweepSingleSetPoint;

    /**
     * Last touch angle from getTouchDegrees, measured relative to mStartAngle.
     */
    private double mTouchAngle;

    /**
     * Bounding oval for every arc that is drawn, set in onMeasure.
     */
    private RectF mArcRectBottom = new RectF();



    private Paint mArcPaintBottom, mProgressPaintBottom;

    //Paints used for the single set point
    private Paint mDotPaint;
    /**
     * Sweep of the dot marker set by setDotValueProgress. The COOl, HEAT and single set point
     * fills start from it.
     */
    private float mProgressDotSweep;
    /**
     * Becomes true on the first setDotValueProgress call and is never set back to false in this
     * class.
     */
    private boolean mDrawDot;

    /**
     * Field initializers run after the View superclass constructor and before init, so
     * getResources is already usable. arcInset insets the background, and arcInset plus arcPadding
     * insets the arc.
     */
    final int arcPadding = getResources().getDimensionPixelOffset(R.dimen.row02);
    final int arcInset = getResources().getDimensionPixelOffset(R.dimen.row04);

    //Arc color, set in colorStateList
    private ColorStateList mArcColor; //the inactive unfilled color. this is the gray highlight outside the dotted line
    private ColorStateList mDotColor; //the color of the dotted line
    private ColorStateList mRangeColor; //this is the fill color

    /**
     * Which of the two AUTO thumbs was chosen last. setThumbSelected sets both together, and both
     * are false once the single thumb is chosen. alterCurrentSelection and the AUTO labels read
     * them.
     */
    private boolean mLeftThumbSelected;
    private boolean mRightThumbSelected;
    /**
     * Null until setClimateMode is first called. Until then onDraw draws only the base arc, and
     * alterCurrentSelection does nothing.
     */
    private RangeType mRangeMode;
    private TextPaint textPaint;
    /**
     * Dimension resources. row03 is the half size of the square hit area around each thumb and the
     * value label's offset from the arc; row005 is the descriptor's offset.
     */
    private float row03, row005;

    /**
     * setClimateMode sets this to 0 for AUTO and 1 otherwise. Label radii shrink by percent *
     * row03, and the value label is drawn only when it is not 1.
     */
    private float percent = 1;
    private Drawable background;

    /**
     * Shape drawn beside the value of the unselected AUTO thumb. Its bounds hang downward from the
     * origin, so it can be rotated about its anchor point.
     */
    private Drawable unselectedDescriptor;

    /**
     * Smallest gap between the AUTO thumbs in progress units, converted from degrees by setBuffer.
     */
    private int mBuffer;

    /**
     * Temperatures shown in the AUTO label. Integer.MIN_VALUE means none has been computed yet,
     * and onDraw then skips the label.
     */
    private int upperDisplayValue = Integer.MIN_VALUE;
    private int lowerDisplayValue = Integer.MIN_VALUE;

    /**
     * Set by setBounds and by the first configureFromHVACBounds. Once it is true,
     * configureFromHVACBounds does nothing.
     */
    private boolean haveBoundsSet;

    /**
     * Mode of the dial. OFF draws only the base arc. POOLANDSPA adds just the dot. COOl uses the
     * upper thumb, HEAT the lower one, and AUTO both.
     */
    public enum RangeType {
        AUTO, COOl, HEAT, OFF, POOLANDSPA
    }

    /**
     * All three constructors finish in init, which reads the ClimateRange attributes only when
     * attrs is given.
     */
    public ClimateRange(Context context) {
        super(context);
        init(context, null);
    }

    public ClimateRange(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClimateRange(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RangeType getClimateMode() {
        return mRangeMode;
    }

    /**
     * Steps the active setpoint by one degree of temperature, not by one progress unit.
     */
    public void incrementCurrentSelection() {
        alterCurrentSelection(1);
    }

    public void decrementCurrentSelection() {
        alterCurrentSelection(-1);
    }

    /**
     * Converts the active thumb's progress to a temperature, adds offset and converts back, so the
     * step is measured in temperature. With bounds 60 to 80, progress 50 is 70; adding 1 gives 71,
     * which maps to progress 55. Values past the bounds clamp to mMin or mMax in
     * progressFromValue. The change goes through the update methods with fromUser true, so
     * listeners hear it and AUTO keeps its buffer.
     */
    public void alterCurrentSelection(int offset) {
        if (mRangeMode != null) {
            switch (mRangeMode) {
                case HEAT:
                    if (!mSingleSetPoint) {
                        updateProgressBottom(progressFromValue(valueFromProgress(mProgressBottom) + offset), true);
                    } else {
                        updateProgressSingleSet(progressFromValue(valueFromProgress(mProgressSingleSetPoint) + offset), true);
                    }
                    break;
                case COOl:
                    if (!mSingleSetPoint) {
                        updateProgressTop(progressFromValue(valueFromProgress(mProgressTop) + offset), true);
                    } else {
                        updateProgressSingleSet(progressFromValue(valueFromProgress(mProgressSingleSetPoint) + offset), true);
                    }
                    break;
                // AUTO with two thumbs changes only the thumb chosen last. If neither thumb is
                // selected, the call does nothing.
                case AUTO:
                    if (!mSingleSetPoint) {
                        if (isLowerThumbSelected()) {
                            updateProgressBottom(progressFromValue(valueFromProgress(mProgressBottom) + offset), true);
                        } else if (isUpperThumbSelected()) {
                            updateProgressTop(progressFromValue(valueFromProgress(mProgressTop) + offset), true);
                        }
                    } else {
                        updateProgressSingleSet(progressFromValue(valueFromProgress(mProgressSingleSetPoint) + offset), true);
                    }
                    break;
            }
        }

    }

    /**
     * Maps the four listed TemperatureMode values. Any other value falls through the switch and
     * leaves the mode as it was.
     */
    public void setTemperatureMode(TemperatureMode temperatureMode) {
        switch (temperatureMode) {
            case MODE_AUTO:
                setClimateMode(RangeType.AUTO);
                break;
            case MODE_COOL:
                setClimateMode(RangeType.COOl);
                break;
            case MODE_HEAT:
                setClimateMode(RangeType.HEAT);
                break;
            case MODE_OFF:
                setClimateMode(RangeType.OFF);
                break;
        }
    }

    /**
     * POOLANDSPA has no TemperatureMode of its own and reports MODE_OFF. Null is returned while no
     * mode has been set.
     */
    public TemperatureMode getTemperatureMode() {
        if (getClimateMode() != null) {
            switch (getClimateMode()) {
                case AUTO:
                    return TemperatureMode.MODE_AUTO;
                case COOl:
                    return TemperatureMode.MODE_COOL;
                case HEAT:
                    return TemperatureMode.MODE_HEAT;
                case OFF:
                case POOLANDSPA:
                    return TemperatureMode.MODE_OFF;
            }
        }

        return null;
    }

    /**
     * Redraws only when the mode changes, but percent is reset on every call. Entering AUTO in
     * single set point mode puts the unselected single drawable back into sspThumb.
     */
    public void setClimateMode(RangeType rangeType) {
        if (mRangeMode == null || mRangeMode != rangeType) {
            mRangeMode = rangeType;

            if (mSingleSetPoint) {

                if (rangeType.equals(RangeType.AUTO))
                    sspThumb = singleDefThumb;
            }
            invalidate();
        }
        if (rangeType == RangeType.AUTO) {
            percent = 0;
        } else {
            percent = 1;
        }
    }

    /**
     * Stores the flag and, when a mode is already set, passes that mode back through
     * setClimateMode. This method requests no redraw itself.
     */
    public void setSingleSetPoint(boolean singleSetPoint) {
        mSingleSetPoint = singleSetPoint;
        if (mSingleSetPoint && mRangeMode != null) {
            setClimateMode(mRangeMode);
        }
    }

    public Drawable getLeftThumb() {
        return leftThumb;
    }

    public Drawable getRightThumb() {
        return rightThumb;
    }

    public Drawable getSspThumb() {
        return sspThumb;
    }

    /**
     * Temperature of the lower thumb, rounded through valueFromProgress.
     */
    public int getLowerThumbValue() {
        return valueFromProgress(mProgressBottom);
    }

    /**
     * Maps a temperature to progress. Values at or past the bounds clamp to mMin or mMax, compared
     * against the bounds truncated to int. Other values scale linearly and round: with bounds 60
     * to 80, a value of 65 gives round(5 / 20 * 100) = 25. Results stay within 0 to 100.
     */
    public int progressFromValue(int value) {
        if (value <= (int) minSetPointValue) {
            return (int) mMin;
        } else if (value >= (int) maxSetPointValue) {
            return (int) mMax;
        } else {
            return Math.round((value - this.minSetPointValue) / (this.maxSetPointValue - this.minSetPointValue) * 100);
        }
    }

    /**
     * Inverse of progressFromValue: progress 25 with bounds 60 to 80 gives round(60 + 0.25 * 20) =
     * 65. A round trip can shift the progress, because with bounds 50 to 90, progress 51 gives 70,
     * which maps back to 50.
     */
    private int valueFromProgress(int progress) {
        return Math.round(minSetPointValue + ((float) progress / mMax * (maxSetPointValue - minSetPointValue)));
    }

    private void init(Context context, AttributeSet attrs) {
        setWillNotDraw(false);

        row03 = getResources().getDimension(R.dimen.row03);
        row005 = getResources().getDimension(R.dimen.row005);

        final float density = context.getResources().getDisplayMetrics().density;
        final int defaultArcColor = ContextCompat.getColor(context, R.color.color04shade01);
        final int defaultRangeColor = ContextCompat.getColor(context, android.R.color.holo_blue_light);
        final int defaultDotColor = ContextCompat.getColor(context, android.R.color.holo_blue_dark);

        // Default thumbs, kept when the attributes name none.
        leftThumb = ContextCompat.getDrawable(getContext(), R.drawable.range_thumb_default);
        rightThumb = ContextCompat.getDrawable(getContext(), R.drawable.range_thumb_default);
        sspThumb = ContextCompat.getDrawable(getContext(), R.drawable.range_thumb_default);

        // Density scaling of the default range width. The arcWidth attribute below replaces it
        // when present.
        mRangeWidth = (int) (mRangeWidth * density);

        // The bounds default to the progress scale, so temperature equals progress until
        // attributes or setBounds change them.
        maxSetPointValue = mMax;
        minSetPointValue = mMin;

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.ClimateRange, 0, 0);
            rightDefThumb = a.getDrawable(R.styleable.ClimateRange_thumbRight);
            if (rightDefThumb != null) {//if they set the right def thumb, set it to be the right thumb
                rightThumb = rightDefThumb;
            }
            leftDefThumb = a.getDrawable(R.styleable.ClimateRange_thumbLeft);
            if (leftDefThumb != null) {
                leftThumb = leftDefThumb;
            }

            Drawable leftSelectedDrawable = a.getDrawable(R.styleable.ClimateRange_thumbLeftSelected);

            if (leftSelectedDrawable != null) {
                mLeftSelected = leftSelectedDrawable;
            }

            Drawable rightSelectedDrawable = a.getDrawable(R.styleable.ClimateRange_thumbRightSelected);

            if (rightSelectedDrawable != null) {
                mRightSelected = rightSelectedDrawable;
            }

            Drawable sspSelectedDrawable = a.getDrawable(R.styleable.ClimateRange_thumbRightSelected);//TODO there should be a drawable here for the selected single set point

            if (sspSelectedDrawable != null) {
                mSspSelected = sspSelectedDrawable;
            }




            //Left Normal Thumb
            int thumbHalfHeight = leftThumb.getIntrinsicHeight() / 2;
            // Each thumb gets bounds centred on the origin, so onDraw can translate to the point
            // on the arc and rotate about the thumb's centre.
            int thumbHalfWidth = leftThumb.getIntrinsicWidth() / 2;
            leftThumb.setBounds(-thumbHalfWidth, -thumbHalfHeight, thumbHalfWidth, thumbHalfHeight);
             //Right Normal Thumb
            int rightThumbHalfHeight = rightThumb.getIntrinsicHeight()/2;
            int rightThumbHalfWidth = rightThumb.getIntrinsicWidth()/2;
            rightThumb.setBounds(-rightThumbHalfWidth,-rightThumbHalfHeight,
                    rightThumbHalfWidth,rightThumbHalfHeight);
             //Single Normal Thumb
            singleDefThumb = ContextCompat.getDrawable(getContext(), R.drawable.range_thumb_default_single);
            // The single thumb and sspThumb take the right thumb's size, whatever their own
            // intrinsic size is.
            singleDefThumb.setBounds(-rightThumbHalfWidth,-rightThumbHalfHeight,
                    rightThumbHalfWidth,rightThumbHalfHeight);

            //Single Set Point Between Line Mode thumbs, should be the same size for general consistency
            sspThumb.setBounds(-rightThumbHalfWidth,-rightThumbHalfHeight,
                    rightThumbHalfWidth,rightThumbHalfHeight);

            //Right Selected Thumb
            int rightThumbSelectedHalfHeight = mRightSelected.getIntrinsicHeight()/2;
            // Selected variants are sized from their own drawables, so a selected thumb may differ
            // in size from its unselected one.
            int rightThumbSelectedHalfWidth = mRightSelected.getIntrinsicWidth()/2;
            mRightSelected.setBounds(-rightThumbSelectedHalfWidth,-rightThumbSelectedHalfHeight,
                    rightThumbSelectedHalfWidth,rightThumbSelectedHalfHeight);

            //Left Selected Thumb
            int leftThumbSelectedHalfHeight = mLeftSelected.getIntrinsicHeight()/2;
            int leftThumbSelectedHalfWidth = mLeftSelected.getIntrinsicWidth()/2;
            mLeftSelected.setBounds(-leftThumbSelectedHalfWidth,-leftThumbSelectedHalfHeight,
                    leftThumbSelectedHalfWidth,leftThumbSelectedHalfHeight);

            //Single Selected Thumb
            int singleThumbSelectedHalfHeight = mSspSelected.getIntrinsicHeight()/2;
            int singleThumbSelectedHalfWidth = mSspSelected.getIntrinsicWidth()/2;
            mSspSelected.setBounds(-singleThumbSelectedHalfWidth,-singleThumbSelectedHalfHeight,
                    singleThumbSelectedHalfWidth,singleThumbSelectedHalfHeight);

            // Setpoint bounds and arc geometry come from attributes, falling back to the defaults
            // above.
            maxSetPointValue = a.getFloat(R.styleable.ClimateRange_maxSetpoint, mMax);
            minSetPointValue = a.getFloat(R.styleable.ClimateRange_minSetpoint, mMin);
            mSweepAngle = a.getFloat(R.styleable.ClimateRange_sweepAngle, mSweepAngle);
            mStartAngle = a.getFloat(R.styleable.ClimateRange_startAngle, mStartAngle);
            mArcWidth = a.getDimensionPixelSize(R.styleable.ClimateRange_arcWidth, mArcWidth);
            // Reads arcWidth again, so both stroke widths come from that one attribute when it is
            // set. Otherwise the range arc keeps its density-scaled default.
            mRangeWidth = a.getDimensionPixelSize(R.styleable.ClimateRange_arcWidth, mRangeWidth);
            mArcColor = a.getColorStateList(R.styleable.ClimateRange_arcColor);
            mDotColor  = a.getColorStateList(R.styleable.ClimateRange_dotColor);
            mRangeColor = a.getColorStateList(R.styleable.ClimateRange_progressColor);

            mRoundedEdges = a.getBoolean(R.styleable.ClimateRange_rounded_edges,
                    mRoundedEdges);

            // A TypedArray must be recycled after use, and nothing reads it after this point.
            a.recycle();
        }

        // The begin values are clamped to the progress scale before they seed the three progress
        // fields.
        mLowerBeginValue = mLowerBeginValue < mMin ? mMin: mLowerBeginValue;
        mUpperBeginValue = mUpperBeginValue > mMax ? mMax : mUpperBeginValue;



        mProgressTop = (int) mUpperBeginValue;
        mProgressBottom = (int) mLowerBeginValue;
        mProgressSingleSetPoint = (int) mUpperBeginValue;



        // This equals progress / mMax * mSweepAngle, the formula the update methods use.
        mProgressSweepBottom = ((mLowerBeginValue - mMin) / (mMax - mMin)) * mSweepAngle;
        // With the defaults 0 and 100, the lower sweep is 0 and the upper and single sweeps cover
        // all of mSweepAngle.
        mProgressSweepTop = ((mUpperBeginValue - mMin) / (mMax - mMin)) * mSweepAngle;
        mProgressSweepSingleSetPoint = ((mUpperBeginValue - mMin) / (mMax - mMin)) * mSweepAngle;


        // The base arc paint uses the arc colour's default state, or the fallback colour when the
        // attribute is absent. The dot and range paints below follow the same rule.
        mArcPaintBottom = new Paint();
        if (mArcColor != null) {
            mArcPaintBottom.setColor(mArcColor.getDefaultColor());
        } else {
            mArcPaintBottom.setColor(defaultArcColor);
        }
        mArcPaintBottom.setAntiAlias(true);
        mArcPaintBottom.setStyle(Paint.Style.STROKE);
        mArcPaintBottom.setStrokeWidth(mArcWidth);

        mDotPaint = new Paint();
        if (mDotColor != null) {
            mDotPaint.setColor(mDotColor.getDefaultColor());
        } else {
            mDotPaint.setColor(defaultDotColor);
        }
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStyle(Paint.Style.STROKE);
        // The dot is drawn as a one-degree arc twice as thick as the base arc, so it extends past
        // the base arc on both sides.
        mDotPaint.setStrokeWidth(mArcWidth * 2);

        mProgressPaintBottom = new Paint();
        if (mRangeColor != null) {
            mProgressPaintBottom.setColor(mRangeColor.getDefaultColor());
        } else {
            mProgressPaintBottom.setColor(defaultRangeColor);
        }


        mProgressPaintBottom.setAntiAlias(true);
        mProgressPaintBottom.setStyle(Paint.Style.STROKE);
        mProgressPaintBottom.setStrokeWidth(mRangeWidth);

        // Round caps go only on the base and range arcs; the dot paint keeps the default cap.
        if (mRoundedEdges) {
            mArcPaintBottom.setStrokeCap(Paint.Cap.ROUND);
            mProgressPaintBottom.setStrokeCap(Paint.Cap.ROUND);
        }

        // The background's bounds are set in onMeasure, once the size is known.
        background = ContextCompat.getDrawable(context, R.drawable.climate_widget_main);

        unselectedDescriptor = ContextCompat.getDrawable(context, R.drawable.alternate_setpoint_label_shape);
        int unselectedDescriptorHalfHeight = unselectedDescriptor.getIntrinsicHeight()/2;
        int unselectedDescriptorHalfWidth = unselectedDescriptor.getIntrinsicWidth()/2;
        // The bounds are centred horizontally and hang downward from the origin, so the translate
        // and rotate in onDraw put the shape's top edge at the anchor point.
        unselectedDescriptor.setBounds(-unselectedDescriptorHalfWidth,0,unselectedDescriptorHalfWidth,unselectedDescriptorHalfHeight*2);

        textPaint = new TextPaint();
        textPaint.setTypeface(SavantFont.regular);
        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(context, R.color.color01shade01));
        textPaint.setTextSize(getResources().getDimension(R.dimen.caption1));
        // Sets a default gap of three degrees, converted with the bounds known at this point, and
        // configureFromHVACBounds can replace it. With attribute bounds 50 to 90 this gives
        // round(7.5) = 8 progress units.
        setBuffer(3);
    }

    /**
     * Side of the square drawing area: the smaller of the measured default width and height.
     * onDraw and the touch code offset by the difference between this square and the view's size
     * to centre it.
     */
    private int backgroudSize = 0;
    /**
     * Draws in this order: the AUTO descriptor, the background, the full base arc, the filled
     * range or line, the dot, the thumbs, and finally the AUTO value label. The canvas is first
     * shifted so the backgroudSize square sits in the middle of the view. Each thumb's translate
     * and rotate happen inside its own save and restore.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        canvas.translate(canvas.getWidth()/2 - backgroudSize/2,  canvas.getHeight()/2 - backgroudSize/2);


        double textAngle = 0;
        double labelDirectionX = 0;
        // Only AUTO with two thumbs shows a descriptor. It is placed by the thumb that is not
        // selected: the upper thumb when the lower is selected, otherwise the lower thumb.
        if (mRangeMode == RangeType.AUTO && !mSingleSetPoint) {
            canvas.save();

            double arcEndAngle;
            if (isLowerThumbSelected()) {
                arcEndAngle = mStartAngle + 90 + mProgressSweepTop;
            } else {
                arcEndAngle = mStartAngle + 90 + mProgressSweepBottom;
            }

            // The anchor sits just outside the arc. percent is 0 in AUTO, so the radius here works
            // out to mArcRadius + row005.
            int upperX = (int) (mTranslateX - ((mArcRadius - percent * row03) + row005) * Math.cos(Math.toRadians(arcEndAngle)));
            int upperY = (int) (mTranslateY - ((mArcRadius - percent * row03) + row005) * Math.sin(Math.toRadians(arcEndAngle)));

            canvas.translate(upperX, upperY);

            // labelDirectionX and textAngle are kept for the value label below, so both labels
            // turn alike. acos of the vertical offset over the distance gives the angle from
            // straight down, between 0 and 180.
            labelDirectionX = upperX - mTranslateX;
            double b = upperY - mTranslateY;

            double hyp = Math.sqrt(labelDirectionX * labelDirectionX + b * b);

            textAngle = Math.toDegrees(Math.acos(b / hyp));

            // On the left half the angle is used as it is. On the right half it becomes 180 + |180
            // - angle|, so the shape turns the opposite way.
            if (labelDirectionX < 0) {
                canvas.rotate((float) textAngle);
            } else {
                canvas.rotate((float) (180 + Math.abs(180 - textAngle)));
            }
            unselectedDescriptor.draw(canvas);
            canvas.restore();
        }
        // The background is drawn after the descriptor, so it covers the descriptor wherever they
        // overlap.
        background.draw(canvas);

        // Canvas arcs start at three o'clock, so subtracting 90 makes mStartAngle count from
        // twelve o'clock.
        final float start = mStartAngle  -90;
        float sweep = mSweepAngle;
        canvas.drawArc(mArcRectBottom, start, sweep, false, mArcPaintBottom);

        // The COOl, HEAT and single set point fills start at the dot, so they show the span
        // between the dot and the setpoint.
        float progressStart = start + mProgressDotSweep;
        if (mRangeMode != null && mRangeMode != RangeType.OFF) {
            if (!mSingleSetPoint) {

                if (mRangeMode == RangeType.AUTO) {
                    // AUTO fills from the lower thumb to the upper one; the sweep is the
                    // difference of the two sweeps.
                    final float bottomStart = start + mProgressSweepBottom;
                    final float bottomSweep = start + mProgressSweepTop - bottomStart;
                    canvas.drawArc(mArcRectBottom, bottomStart, bottomSweep, false, mProgressPaintBottom);

                } else if (mRangeMode == RangeType.COOl) {
                    // In COOl the fill runs from the dot to the upper thumb, and the equality test
                    // skips the call when the two coincide.
                    float range = mProgressSweepTop - mProgressDotSweep;
                    if (mProgressDotSweep != mProgressSweepTop) {
                        canvas.drawArc(mArcRectBottom, progressStart, range, false, mProgressPaintBottom);
                    }
                    // Marks the upper thumb selected on every COOl frame. setThumbSelected also
                    // sends onStartTrackingTouch(false) to the listener each time.
                    setThumbSelected(getRightThumb(), false);

                } else if (mRangeMode == RangeType.HEAT) {
                    // HEAT mirrors COOl, filling from the dot to the lower thumb.
                    float range = mProgressSweepBottom - mProgressDotSweep;
                    if (mProgressDotSweep != mProgressSweepBottom) {
                        canvas.drawArc(mArcRectBottom, progressStart, range, false, mProgressPaintBottom);
                    }
                    setThumbSelected(getLeftThumb(), false);
                }
                // A one-degree arc at the dot's sweep, drawn only after a dot value has been set.
                if (mDrawDot) {
                    canvas.drawArc(mArcRectBottom, progressStart, 1, false, mDotPaint);
                }
                // Each thumb is drawn by moving the origin to its point on the arc and rotating so
                // it follows the arc, the same steps as prepareCanvasForThumbDraw. The lower thumb
                // is drawn first, so the upper one lies on top where they overlap.
                if (mRangeMode == RangeType.AUTO) {
                    canvas.save();

                    final float bottomAngle = mStartAngle + 90 + mProgressSweepBottom;
                    // With mStartAngle 0 and a sweep of 90, the angle is 180. That gives centre x
                    // + R and centre y, three o'clock, which matches where the arc's sweep ends.
                    int thumbBX = (int) (mTranslateX - mArcRadius * Math.cos(Math.toRadians(bottomAngle)));
                    int thumbBY = (int) (mTranslateY - mArcRadius * Math.sin(Math.toRadians(bottomAngle)));

                    canvas.translate(thumbBX, thumbBY);

                    double a = thumbBX - mTranslateX;
                    double b = thumbBY - mTranslateY;

                    double hyp = Math.sqrt(a * a + b * b);

                    float leftDragAngle = (float) Math.toDegrees(Math.acos(b / hyp));
                    // rotate the thumb to follow the arc
                    if (a < 0) {
                        canvas.rotate(leftDragAngle - 180);
                    } else {
                        canvas.rotate(Math.abs(180 - leftDragAngle));
                    }
                    leftThumb.invalidateSelf();
                    leftThumb.draw(canvas);

                    canvas.restore();

                    canvas.save();


                    final float topAngle = mStartAngle + 90 + mProgressSweepTop;
                    int thumbTX = (int) (mTranslateX - mArcRadius * Math.cos(Math.toRadians(topAngle)));
                    int thumbTY = (int) (mTranslateY - mArcRadius * Math.sin(Math.toRadians(topAngle)));

                    canvas.translate(thumbTX, thumbTY);

                    a = thumbTX - mTranslateX;
                    b = thumbTY - mTranslateY;

                    hyp = Math.sqrt(a * a + b * b);

                    float rightDragAngle = (float) Math.toDegrees(Math.acos(b / hyp));
                    // rotate the thumb to follow the arc
                    if (a < 0) {
                        canvas.rotate(rightDragAngle - 180);
                    } else {
                        canvas.rotate(Math.abs(180 - rightDragAngle));
                    }
                    rightThumb.invalidateSelf();
                    rightThumb.draw(canvas);
                    canvas.restore();
                } else if (mRangeMode == RangeType.COOl) {
                    canvas.save();

                    final float topAngle = mStartAngle + 90 + mProgressSweepTop;
                    int thumbTX = (int) (mTranslateX - mArcRadius * Math.cos(Math.toRadians(topAngle)));
                    int thumbTY = (int) (mTranslateY - mArcRadius * Math.sin(Math.toRadians(topAngle)));

                    canvas.translate(thumbTX, thumbTY);

                    double a = thumbTX - mTranslateX;
                    double b = thumbTY - mTranslateY;

                    double hyp = Math.sqrt(a * a + b * b);

                    float rightDragAngle = (float) Math.toDegrees(Math.acos(b / hyp));
                    // rotate the thumb to follow the arc
                    if (a < 0) {
                        canvas.rotate(rightDragAngle - 180);
                    } else {
                        canvas.rotate(Math.abs(180 - rightDragAngle));
                    }
                    rightThumb.invalidateSelf();
                    rightThumb.draw(canvas);
                    canvas.restore();


                } else if (mRangeMode == RangeType.HEAT) {
                    // HEAT draws only the lower thumb.
                    canvas.save();

                    final float bottomAngle = mStartAngle + 90 + mProgressSweepBottom;
                    int thumbBX = (int) (mTranslateX - mArcRadius * Math.cos(Math.toRadians(bottomAngle)));
                    int thumbBY = (int) (mTranslateY - mArcRadius * Math.sin(Math.toRadians(bottomAngle)));

                    canvas.translate(thumbBX, thumbBY);

                    double a = thumbBX - mTranslateX;
                    double b = thumbBY - mTranslateY;

                    double hyp = Math.sqrt(a * a + b * b);

                    float leftDragAngle = (float) Math.toDegrees(Math.acos(b / hyp));
                    // rotate the thumb to follow the arc
                    if (a < 0) {
                        canvas.rotate(leftDragAngle - 180);
                    } else {
                        canvas.rotate(Math.abs(180 - leftDragAngle));
                    }
                    leftThumb.invalidateSelf();
                    leftThumb.draw(canvas);

                    canvas.restore();
                    canvas.save();



                }
            } else { //mSingleSetPoint was set to true
                // Marks the single thumb selected through setThumbSelected, which also sends
                // onStartTrackingTouch(false) to the listener on each frame.
                setThumbSelected(getSspThumb(), false);

                canvas.save();

                if (mDrawDot) {
                    canvas.drawArc(mArcRectBottom, progressStart, 1, false, mDotPaint);
                }

                canvas.restore();


                canvas.save();
                //Draw the line between the dotted line and the single set point thumb
                if(mRangeMode != RangeType.OFF && mRangeMode != RangeType.POOLANDSPA){
                    if((mProgressSweepSingleSetPoint - mProgressDotSweep) != 0f)  //prevents a single pixel line from being drawn between the dotted line and the single set point thumb
                canvas.drawArc(mArcRectBottom, progressStart, mProgressSweepSingleSetPoint - mProgressDotSweep, false, mProgressPaintBottom);
                }


                canvas.restore();

                canvas.save();
                // The dot is drawn again after the line, so it appears on top of the fill.
                if (mDrawDot) {
                    canvas.drawArc(mArcRectBottom, progressStart, 1, false, mDotPaint);
                }

                canvas.restore();

                // POOLANDSPA shows only the dot in single set point mode, with no line and no
                // thumb.
                if(mRangeMode != RangeType.OFF && mRangeMode != RangeType.POOLANDSPA) {
                    canvas.save();

                    prepareCanvasForThumbDraw(canvas, mProgressSweepSingleSetPoint);
                    sspThumb.invalidateSelf();
                    sspThumb.draw(canvas);

                    canvas.restore();
                }

            }
        }

        // The value label shows the thumb that is not selected, matching the descriptor.
        int displayValue;
        if (isLowerThumbSelected()) {
            displayValue = upperDisplayValue;
        } else {
            displayValue = lowerDisplayValue;
        }
        // Only AUTO, where percent is 0, with a known value draws the label.
        if(displayValue != Integer.MIN_VALUE && percent != 1){
            double labelAngle;
            if (isLowerThumbSelected()) {
                labelAngle = mStartAngle + 90 + mProgressSweepTop;
            } else {
                labelAngle = mStartAngle + 90 + mProgressSweepBottom;
            }
            // The anchor moves back 1.55 degrees per character, so a two-digit value starts 3.1
            // degrees before the thumb angle.
            labelAngle = (float) (labelAngle - String.valueOf(displayValue).length() * 1.55);
            // In AUTO the radius is mArcRadius + row03, further out than the descriptor's anchor.
            int valueX = (int) (mTranslateX - ((mArcRadius - percent * row03) + row03) * Math.cos(Math.toRadians(labelAngle)));
            int valueY = (int) (mTranslateY - ((mArcRadius - percent * row03) + row03) * Math.sin(Math.toRadians(labelAngle)));
            canvas.save();
            // The rotation reuses the descriptor's angle. In single set point AUTO both values
            // stay 0, which gives a fixed 180 degree turn.
            if (labelDirectionX < 0) {
                canvas.rotate((float) textAngle + 180, valueX, valueY);
            } else {
                canvas.rotate((float) Math.abs(180 - textAngle), valueX, valueY);
            }
            canvas.drawText(String.valueOf(displayValue), valueX, valueY, textPaint);
            canvas.restore();
        }
        // Undoes the centring translate made at the start.
        canvas.restore();
    }

    /**
     * Moves the origin to the point on the arc at the given sweep and rotates it so that a thumb
     * drawn at the origin follows the arc. The angle from straight down, acos(dy / distance), is
     * used minus 180 on the left half and as |180 - angle| on the right half. Callers wrap this
     * call in save and restore.
     */
    public void prepareCanvasForThumbDraw(Canvas canvas, float progressSet) {
        final float singleAngle = mStartAngle + 90 + progressSet;
        int thumbSSX = (int) (mTranslateX - mArcRadius * Math.cos(Math.toRadians(singleAngle)));
        int thumbSSY = (int) (mTranslateY - mArcRadius * Math.sin(Math.toRadians(singleAngle)));

        canvas.translate(thumbSSX, thumbSSY);

        double a = thumbSSX - mTranslateX;
        double b = thumbSSY - mTranslateY;

        double hyp = Math.sqrt(a * a + b * b);

        float singleDragAngle = (float) Math.toDegrees(Math.acos(b / hyp));

        // rotate the thumb to follow the arc
        if (a < 0) {
            canvas.rotate(singleDragAngle - 180);
        } else {
            canvas.rotate(Math.abs(180 - singleDragAngle));
        }
    }

    /**
     * Derives all geometry from the smaller of the two default sizes: the background bounds, the
     * centre, the arc rectangle, the radius and the three hit-test offsets. The arc diameter is
     * also capped at the screen width. super.onMeasure runs last and records the measured size
     * from the same specs, so the view can be wider or taller than backgroudSize, which onDraw and
     * the touch code then centre.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        backgroudSize = Math.min(getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec), getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec));
        background.setBounds(arcInset,arcInset, backgroudSize - arcInset,backgroudSize - arcInset);

        mTranslateY = mTranslateX = mTranslateY2 = mTranslateX2 = mTranslateY3 = mTranslateX3 = (int) (backgroudSize * 0.5f);

        // Space left for the arc after the inset and padding on both sides. A 400 px square with
        // an inset of 20 and padding of 10 leaves 340.
        final int clearArea = backgroudSize - (arcInset*2) - (arcPadding *2);
        int arcDiameter = Math.min(clearArea, ScreenUtils.getScreenSize(getContext()).x);

        mArcRadius  = arcDiameter / 2;
        final float left = arcInset + arcPadding;
        final float top =  arcInset + arcPadding;
        final float right = left + arcDiameter;
        final float bottom = top + arcDiameter;

        mArcRectBottom.set(left, top, right, bottom);


        // The hit-test offsets are refreshed here because the radius may have changed. The
        // updateThumbPosition methods do the same after each progress change.
        final float leftDragAngle = mStartAngle + mProgressSweepBottom + 90;
        mThumbXPos = (int) (mArcRadius * Math.cos(Math.toRadians(leftDragAngle)));
        mThumbYPos = (int) (mArcRadius * Math.sin(Math.toRadians(leftDragAngle)));

        final float rightDragAngle = mStartAngle + mProgressSweepTop + 90;
        mThumb2XPos = (int) (mArcRadius * Math.cos(Math.toRadians(rightDragAngle)));
        mThumb2YPos = (int) (mArcRadius * Math.sin(Math.toRadians(rightDragAngle)));

        final float singleDragAngle = mStartAngle + mProgressSweepSingleSetPoint + 90;
        mThumb3XPos = (int) (mArcRadius * Math.cos(Math.toRadians(singleDragAngle)));
        mThumb3YPos = (int) (mArcRadius * Math.sin(Math.toRadians(singleDragAngle)));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Latch for a gesture. While it is false, every event goes to the thumb found at the gesture's
     * first event.
     */
    private boolean thumbFree = true;
    /**
     * Picks a thumb on the first event after a release and sends every later event of the gesture
     * to it, until UP or CANCEL frees the latch. If no thumb is under the first event, the latch
     * is reset and false is returned, so Android's usual dispatch sends no more of that gesture
     * here. Each event also calls setThumbSelected with true, so the listener hears
     * onStartTrackingTouch(true) on every event, not only once.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (thumbFree) {
            mCurrentThumb = findThumb(event);
            thumbFree = false;
        }
        if (mCurrentThumb != null) {
            // Both forms are checked because setThumbSelected swaps leftThumb for mLeftSelected,
            // so the latched drawable can be either one.
            if (mCurrentThumb == leftThumb || mCurrentThumb == mLeftSelected) {
                setThumbSelected(mCurrentThumb, true);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        updateOnTouchBottom(event);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        updateOnTouchBottom(event);
                        return true;
                    case MotionEvent.ACTION_UP:
                        onStopTrackingTouchBottom();
                        setPressed(false);

                        thumbFree = true;
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        onStopTrackingTouchBottom();
                        setPressed(false);

                        thumbFree = true;
                        return true;
                }
            } else if (mCurrentThumb == rightThumb || mCurrentThumb == mRightSelected) {
                setThumbSelected(mCurrentThumb, true);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        updateOnTouchTop(event);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        updateOnTouchTop(event);
                        // MOVE for the upper thumb breaks instead of returning. After the update,
                        // control reaches the single thumb check and then returns false.
                        break;
                    case MotionEvent.ACTION_UP:
                        onStopTrackingTouchTop();
                        setPressed(false);

                        thumbFree = true;
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        onStopTrackingTouchTop();
                        setPressed(false);

                        thumbFree = true;
                        return true;
                }
            }
            // This is tested on its own rather than as an else branch, so it also runs after an
            // upper-thumb MOVE.
            if (mCurrentThumb == sspThumb) {
                setThumbSelected(mCurrentThumb, true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        updateOnTouchSingleSet(event);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        updateOnTouchSingleSet(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        onStopTrackingTouchSingleSet();
                        setPressed(false);

                        thumbFree = true;
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        onStopTrackingTouchSingleSet();
                        setPressed(false);

                        thumbFree = true;
                        return true;
                }
            }
        } else {
            thumbFree = true;
        }
        return false;
    }

    /**
     * Makes the given drawable the selected thumb. The matching selected drawable replaces it, the
     * other side goes back to its attribute default, and the two flags are set. Anything that is
     * neither the current right thumb nor the current left thumb is treated as the single thumb.
     * Each call ends with onStartTrackingTouch(doEvent) on the listener, if one is set.
     */
    public void setThumbSelected(Drawable currentThumb, boolean doEvent) {//TODO TIME TO MAKE THIS AN ENUM
        if (currentThumb == rightThumb) {
            rightThumb = mRightSelected;
            leftThumb = leftDefThumb;
            mCurrentThumb = rightThumb;
            mRightThumbSelected = true;
            mLeftThumbSelected = false;
            onStartTrackingTouchTop(doEvent);
        } else if (currentThumb == leftThumb) {
            leftThumb = mLeftSelected;
            rightThumb = rightDefThumb;
            mCurrentThumb = leftThumb;
            mLeftThumbSelected = true;
            mRightThumbSelected = false;
            onStartTrackingTouchBottom(doEvent);
        } else {
            sspThumb = mSspSelected;
            mCurrentThumb = sspThumb;
            mRightThumbSelected = mLeftThumbSelected = false;
            onStartTrackingTouchSingleSet(doEvent);
        }

    }

    /**
     * Returns the thumb whose square hit area, row03 on each side of its stored offset, contains
     * the touch, or null. Only thumbs shown in the current mode can be hit, so OFF, POOLANDSPA and
     * a null mode never match. In AUTO with two thumbs, the lower thumb wins where the two areas
     * overlap.
     */
    private Drawable findThumb(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The centre minus the touch point, after removing the centring shift, which has the same
        // sign as the stored offsets. getWidth()/2 and backgroudSize/2 are integer divisions.
        float upX = (mTranslateX - x + getWidth() / 2 - backgroudSize / 2);
        float upY = (mTranslateY - y + getHeight() / 2 - backgroudSize / 2);

        if (mRangeMode == RangeType.AUTO && !mSingleSetPoint) {

            if (Math.abs(upX - mThumbXPos) <= row03 && Math.abs(upY - mThumbYPos) <= row03) {
                return leftThumb;
            } else if (Math.abs(upX - mThumb2XPos) <= row03 && Math.abs(upY - mThumb2YPos) <= row03) {
                return rightThumb;
            }
        } else if( mRangeMode == RangeType.AUTO) {
            if(Math.abs(upX - mThumb3XPos) <= row03 && Math.abs(upY - mThumb3YPos) <= row03){
                return sspThumb;
            }
        } else if (mRangeMode == RangeType.HEAT) {
            if (!mSingleSetPoint) {
                if (Math.abs(upX - mThumbXPos) <= row03 && Math.abs(upY - mThumbYPos) <= row03) {
                    return leftThumb;
                }
            } else { //if in single set point mode
                if (Math.abs(upX - mThumb3XPos) <= row03 && Math.abs(upY - mThumb3YPos) <= row03) {
                    return sspThumb;
                }
            }
        } else if (mRangeMode == RangeType.COOl) {
            if (!mSingleSetPoint) {
                if (Math.abs(upX - mThumb2XPos) <= row03 && Math.abs(upY - mThumb2YPos) <= row03) {
                    return rightThumb;
                }
            } else { //if in single set point mode
                if (Math.abs(upX - mThumb3XPos) <= row03 && Math.abs(upY - mThumb3YPos) <= row03) {
                    return sspThumb;
                }
            }

        }
        return null;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only the right thumb follows the view's drawable state; the other thumbs keep theirs.
        if (rightThumb != null && rightThumb.isStateful()) {
            int[] state = getDrawableState();
            rightThumb.setState(state);
        }

        invalidate();
    }

    /**
     * The three start helpers and the three stop helpers forward to the same two listener
     * callbacks and differ only in name.
     */
    private void onStartTrackingTouchBottom(boolean doEvent) {
        if (mOnSeekArcChangeListener != null) {
            mOnSeekArcChangeListener.onStartTrackingTouch(doEvent);
        }
    }

    private void onStartTrackingTouchSingleSet(boolean doEvent) {
        if (mOnSeekArcChangeListener != null) {
            mOnSeekArcChangeListener.onStartTrackingTouch(doEvent);
        }
    }

    private void onStopTrackingTouchBottom() {
        if (mOnSeekArcChangeListener != null) {
            mOnSeekArcChangeListener.onStopTrackingTouch();
        }
    }

    private void onStartTrackingTouchTop(boolean doEvent) {
        if (mOnSeekArcChangeListener != null) {
            mOnSeekArcChangeListener.onStartTrackingTouch(doEvent);
        }
    }

    private void onStopTrackingTouchTop() {
        if (mOnSeekArcChangeListener != null) {
            mOnSeekArcChangeListener.onStopTrackingTouch();
        }
    }

    private void onStopTrackingTouchSingleSet() {
        if (mOnSeekArcChangeListener != null) {
            mOnSeekArcChangeListener.onStopTrackingTouch();
        }
    }

    /**
     * Turns the touch point into an angle, then a progress, and sends it through the same update
     * path as programmatic changes, with fromUser true.
     */
    private void updateOnTouchBottom(MotionEvent event) {
        mTouchAngle = getTouchDegrees(event.getX(), event.getY());
        onProgressRefreshBottom(getProgressForAngle(mTouchAngle), true);
    }

    private void updateOnTouchTop(MotionEvent event) {
        mTouchAngle = getTouchDegrees(event.getX(), event.getY());
        onProgressRefreshTop(getProgressForAngle(mTouchAngle), true);
    }

    private void updateOnTouchSingleSet(MotionEvent event) {
        mTouchAngle = getTouchDegrees(event.getX(), event.getY());
        onProgressRefreshSingleSet(getProgressForAngle(mTouchAngle), true);
    }

    /**
     * Angle of the touch around the centre, clockwise from twelve o'clock, then shifted by
     * mStartAngle. Angles below mStartAngle gain 360 - mStartAngle, and the rest, including
     * exactly mStartAngle, lose mStartAngle. With mStartAngle 30, 10 becomes 340 and 340
     * becomes 310.
     */
    private double getTouchDegrees(float x, float y) {
        // Removes the centring shift, so the coordinates are relative to the arc centre inside the
        // square.
        float tempX = (x - mTranslateX - getWidth() / 2  + backgroudSize / 2);
        float tempY = (y - mTranslateY - getHeight() / 2 +  backgroudSize / 2);
        // angle of the touch point around the center, measured from the top
        double rad = Math.atan2(tempY, tempX) + Math.PI / 2;
        double degrees = Math.toDegrees(rad);
        // After the shift the range is -90 to 270, so only negative angles need wrapping.
        if (degrees < 0) {
            degrees += 360;
        }

        if (degrees < mStartAngle) {
            return degrees + (360 - mStartAngle);
        } else {
            return degrees - mStartAngle;
        }

    }

    /**
     * Scales the angle by mMax / mSweepAngle. With a 300 degree sweep, 150 degrees gives 50. 330
     * degrees gives 110, which exceeds mMax and becomes INVALID_PROGRESS_VALUE, so touches in the
     * gap past the sweep are ignored.
     */
    private int getProgressForAngle(double angle) {
        int touchProgress = (int) Math.round(valuePerDegree() * angle);

        touchProgress = (touchProgress < 0) ? INVALID_PROGRESS_VALUE : touchProgress;
        touchProgress = (touchProgress > mMax) ? INVALID_PROGRESS_VALUE : touchProgress;
        return touchProgress;
    }

    private float valuePerDegree() {
        return mMax / mSweepAngle;
    }

    private void onProgressRefreshTop(int progress, boolean b) {
        updateProgressTop(progress, b);
    }

    private void onProgressRefreshSingleSet(int progress, boolean b) { //TODO maybe do not pass b, hard code this to true
        updateProgressSingleSet(progress, b);
    }

    private void onProgressRefreshBottom(int progress, boolean b) {
        updateProgressBottom(progress, b);

    }

    private void updateThumbPositionBottom() {

        // Gives the same offsets as onMeasure, except the angle is truncated to whole degrees
        // first. The added 90 degrees matches onDraw's thumb angle.
        final int left = (int) (mStartAngle + mProgressSweepBottom + 90);
        final Double xPos = mArcRadius * Math.cos(Math.toRadians(left));
        final Double yPos = mArcRadius * Math.sin(Math.toRadians(left));

        mThumbXPos = xPos.intValue();
        mThumbYPos = yPos.intValue();
    }
    private void updateThumbPositionTop() {

        final int right = (int) (mStartAngle + mProgressSweepTop + 90);
        final Double xPos2 = mArcRadius * Math.cos(Math.toRadians(right));
        final Double yPos2 = mArcRadius * Math.sin(Math.toRadians(right));

        mThumb2XPos = xPos2.intValue();
        mThumb2YPos = yPos2.intValue();
    }

    private void updateThumbPositionSingleSet() {

        final int single = (int) (mStartAngle + mProgressSweepSingleSetPoint + 90);
        final Double xPos3 = mArcRadius * Math.cos(Math.toRadians(single));
        final Double yPos3 = mArcRadius * Math.sin(Math.toRadians(single));

        mThumb3XPos = xPos3.intValue();
        mThumb3YPos = yPos3.intValue();


    }


    /**
     * Applies a new upper progress. It drops INVALID_PROGRESS_VALUE, enforces the AUTO buffer,
     * converts the progress to a temperature for upperDisplayValue and the listener, then stores
     * the progress, sweep and hit offsets and redraws. The listener is called only when fromUser
     * is true, and before mProgressTop changes. Outside AUTO the progress is stored as given.
     */
    private void updateProgressTop(int progress, boolean fromUser) {

        if (progress == INVALID_PROGRESS_VALUE) {
            return;
        }
        if(mRangeMode == RangeType.AUTO) {
            // AUTO keeps the upper thumb at least mBuffer above the lower one. If there is room
            // below, both move and the lower thumb is pushed down: with buffer 8 and lower 40,
            // dragging the upper thumb to 45 gives lower 37. The upper thumb never goes below
            // mMin + mBuffer.
            if (progress - mBuffer <= mMin) {
                // With a buffer of 8, any progress up to 8 becomes 8.
                progress = (int) (mMin + mBuffer);
            }
            // When the upper thumb would come within mBuffer of the lower one and the lower thumb
            // can still move, movePointsTogether sets both thumbs. This method then returns
            // without making its own listener call.
            if (progress < mProgressBottom + mBuffer && (mProgressBottom >= mMin && progress - mBuffer >= mMin)) {
                movePointsTogether(progress, true);
                return;
            }
        }

        // Rounds to a whole temperature: with bounds 60 to 80, progress 37 gives 60 + 7.4, which
        // rounds to 67.
        float progressTopValue = Math.round(minSetPointValue + ((float) progress / mMax * (maxSetPointValue - minSetPointValue)));
        upperDisplayValue = Math.round(progressTopValue);
        if ((this.mOnSeekArcChangeListener != null) && fromUser) {
            mOnSeekArcChangeListener.onProgressChangedTop(upperDisplayValue, fromUser);
        }

        mProgressTop = progress;

        mProgressSweepTop = ((float) mProgressTop / mMax) * mSweepAngle;
        updateThumbPositionTop();

        invalidate();
    }

    /**
     * Single set point has no buffer. The value is clamped to the scale, and the listener hears
     * the temperature before the progress is stored, and only when fromUser is true.
     */
    private void updateProgressSingleSet(int progress, boolean fromUser) {

        if (progress == INVALID_PROGRESS_VALUE) {
            return;
        }
        if(progress > mMax){
            progress = (int) mMax;
        }
        if (progress < mMin){
            progress = (int) mMin;
        }

        if ((this.mOnSeekArcChangeListener != null) && fromUser) {
            // With bounds 50 to 90, progress 25 gives 60.
            int progressSingleSetValue = Math.round(minSetPointValue + ((float) progress / mMax * (maxSetPointValue - minSetPointValue)));
            mOnSeekArcChangeListener.onProgressChangedSingleSetPoint(progressSingleSetValue, fromUser);
        }

        mProgressSingleSetPoint = progress;
        mProgressSweepSingleSetPoint = (mProgressSingleSetPoint / mMax) * mSweepAngle;
        updateThumbPositionSingleSet();

        invalidate();

    }

    /**
     * Mirror of updateProgressTop for the lower thumb. The upper thumb is pushed to progress +
     * mBuffer, and the lower thumb never goes above mMax - mBuffer. With
     * buffer 8 and upper 60, dragging the lower thumb to 55 gives upper 63. Listeners get the
     * temperature before mProgressBottom is stored, so querying the view from the callback sees
     * the previous position.
     */
    private void updateProgressBottom(int progress, boolean fromUser) {

        if (progress == INVALID_PROGRESS_VALUE) {
            return;
        }
        if (mRangeMode == RangeType.AUTO) {
            if(progress < mMin) { //first make sure progress is within bounds
                progress = (int) mMin;
            }

            //now we check the bufferRange
            if (progress + mBuffer >= mMax) {
                progress = (int) (mMax - mBuffer);
            }
            if (progress > mProgressTop - mBuffer &&
                    (mProgressTop <= mMax && progress + mBuffer <= mMax)) {
                movePointsTogether(progress, false);
                return;
            }
        }

        // Convert progressBottom to temperature value
        lowerDisplayValue = Math.round(minSetPointValue + ((float) progress / mMax * (maxSetPointValue - minSetPointValue)));
        if (mOnSeekArcChangeListener != null && fromUser) {
            mOnSeekArcChangeListener.onProgressChangedBottom(lowerDisplayValue, fromUser);
        }

        mProgressBottom = progress;
        mProgressSweepBottom = ((float) mProgressBottom / mMax) * mSweepAngle;
        updateThumbPositionBottom();

        invalidate();
    }

    /**
     * Sets both AUTO thumbs exactly mBuffer apart, measured from the thumb being moved, then
     * updates both temperatures, sweeps and hit offsets and redraws. The listener hears both
     * temperatures, upper first, always with fromUser false, even during a drag. Moving the lower
     * thumb to 58 with a buffer of 5 puts the upper thumb at 63.
     */
    private void movePointsTogether(int progress, boolean movingTop) {
        int displayProgressTop, displayProgressBottom;
        if (movingTop) {
            mProgressBottom = progress - mBuffer;
            mProgressTop = progress;
        } else {
            mProgressTop = progress + mBuffer;
            mProgressBottom = progress;
        }

        displayProgressTop = Math.round(minSetPointValue + ((float) mProgressTop / mMax * (maxSetPointValue - minSetPointValue)));
        displayProgressBottom = Math.round(minSetPointValue + ((float) mProgressBottom / mMax * (maxSetPointValue - minSetPointValue)));

        lowerDisplayValue = displayProgressBottom;
        upperDisplayValue = displayProgressTop;

        if (mOnSeekArcChangeListener != null ) {
            mOnSeekArcChangeListener.onProgressChangedTop(displayProgressTop, false);
            mOnSeekArcChangeListener.onProgressChangedBottom(displayProgressBottom, false);
        }
        mProgressSweepTop = ((float) mProgressTop / mMax) * mSweepAngle;
        mProgressSweepBottom = ((float) mProgressBottom / mMax) * mSweepAngle;
        updateThumbPositionBottom();
        updateThumbPositionTop();
        invalidate();
    }

    /**
     * Converts a gap in degrees to progress units using the current bounds: 2 degrees over a span
     * of 50 to 90 is round(2 / 40 * 100) = 5. It has to run after the bounds it depends on are
     * set, and setBounds does not call it.
     */
    public void setBuffer(int buffer) {
        mBuffer = Math.round((float) buffer / (maxSetPointValue - minSetPointValue) * 100);
    }

    /**
     * Keeps every progress value and reads it against the new bounds, so the thumbs stay put while
     * their temperatures change: progress 50 reads 70 with bounds 60 to 80. Both updates run with
     * fromUser false, so the display values refresh and in AUTO the buffer may push the thumbs.
     * Only movePointsTogether would notify the listener in that case.
     */
    public void setBounds(float min, float max) {
        maxSetPointValue = max;
        minSetPointValue = min;
        updateProgressTop(mProgressTop, false);
        updateProgressBottom(mProgressBottom, false);
        haveBoundsSet = true;
        invalidate();
    }

    /**
     * Applies the model's bounds and buffer only if no bounds have been set yet, so later calls
     * and calls after setBounds do nothing. Unlike setBounds, it neither recomputes the display
     * values nor redraws.
     */
    public void configureFromHVACBounds(HVACBoundsModel model) {
        if (!haveBoundsSet) {
            minSetPointValue = model.temperatureMinPoint;
            maxSetPointValue = model.temperatureMaxPoint;
            setBuffer(model.temperaturePointBuffer);
            haveBoundsSet = true;
        }
    }

    /**
     * Takes a temperature, since it goes through progressFromValue, and places the single thumb
     * without notifying the listener or redrawing. progressFromValue already clamps the result
     * into mMin to mMax.
     */
    public void setProgressSweepSingleSetPoint(int sweep){
        int progressSingleSetPoint = progressFromValue(sweep);
        if(progressSingleSetPoint == INVALID_PROGRESS_VALUE){
            if(progressSingleSetPoint < mMin){
                progressSingleSetPoint = (int) mMin;
            } if(progressSingleSetPoint > mMax){
                progressSingleSetPoint = (int) mMax;
            }
        }
        this.mProgressSingleSetPoint = progressSingleSetPoint;
        // mMax is a float, so this division is not an integer division.
        mProgressSweepSingleSetPoint = (mProgressSingleSetPoint/mMax) * mSweepAngle;
        updateThumbPositionSingleSet();

    }

    /**
     * Places both two-thumb setpoints from temperatures without notifying the listener, redrawing
     * or applying the AUTO buffer. The display values keep the temperatures as passed, not the
     * rounded values the progress would give.
     */
    public void setProgressSweeps(int lowerBottomValue, int upperBottomValue){
        int lowerProgress = progressFromValue(lowerBottomValue);
        int upperProgress = progressFromValue(upperBottomValue);
        if(lowerProgress == INVALID_PROGRESS_VALUE || upperProgress == INVALID_PROGRESS_VALUE ){
            return;
        }
        if(lowerProgress < mMin){
            lowerProgress = (int) mMin;
        } if(upperProgress > mMax){
            upperProgress = (int) mMax;
        }

        mProgressBottom = lowerProgress;
        mProgressTop = upperProgress;
        mProgressSweepBottom = (mProgressBottom/mMax) * mSweepAngle;
        mProgressSweepTop = (mProgressTop/mMax)* mSweepAngle;
        this.lowerDisplayValue = lowerBottomValue;
        this.upperDisplayValue = upperBottomValue;

        updateThumbPositionBottom();
        updateThumbPositionTop();
    }

    /**
     * Places the lower thumb from a temperature, with no buffer check, listener call or redraw.
     */
    public void setProgressSweepBottom(int bottomSweep) {
        int bottomProgress = progressFromValue(bottomSweep);
        if(bottomProgress == INVALID_PROGRESS_VALUE ){
            return;
        } if(bottomProgress < mMin){
            bottomProgress = (int) mMin;
        }
        this.mProgressBottom = bottomProgress;
            mProgressSweepBottom = (mProgressBottom / mMax) * mSweepAngle;
        this.lowerDisplayValue = bottomSweep;

        updateThumbPositionBottom();
    }

    /**
     * Places the upper thumb from a temperature, with no buffer check, listener call or redraw.
     */
    public void setProgressSweepTop(int upperSweep) {
        int upperProgress = progressFromValue(upperSweep);
        if (upperProgress == INVALID_PROGRESS_VALUE) {
            return;
        }

        if(upperProgress > mMax){
            upperProgress = (int) mMax;
        }

        mProgressTop = upperProgress;
        mProgressSweepTop = (mProgressTop/mMax) * mSweepAngle;
        this.upperDisplayValue = upperSweep;
        updateThumbPositionTop();

    }

    /**
     * Places the dot marker from a temperature and turns dot drawing on. With bounds 60 to 80, a
     * value of 70 puts the dot at half of mSweepAngle. It redraws only when needUpdate is true.
     */
    public void setDotValueProgress(int progress, boolean needUpdate){
        progress = progressFromValue(progress);
        if(progress == INVALID_PROGRESS_VALUE){
            return;
        }
        if(progress < mMin){
            progress = (int) mMin;
        }

        mProgressDotSweep = ((progress > mMax ? mMax : progress)/mMax) * mSweepAngle;
        mDrawDot = true;
        if(needUpdate) {
            invalidate();
        }
    }

    public void setOnSeekArcChangeListener(ClimateRange.OnRangeArcChangeListener l) {
        mOnSeekArcChangeListener = l;
    }

//*****************************************************Getters and Setters*************************************************************//

    public void setProgressBottom(int progress) {
        // Takes progress units, not a temperature, and does not notify the listener.
        // setProgressTop and setProgressSingleSetPoint below pass fromUser true, so they do notify
        // it.
        updateProgressBottom(progress, false);
    }

    public void setProgressTop(int progress) {
        updateProgressTop(progress, true);
    }

    public void setProgressSingleSetPoint(int progress) {
        updateProgressSingleSet(progress, true);
    }

    public boolean isLowerThumbSelected() {
        return mLeftThumbSelected;
    }

    public boolean isUpperThumbSelected() {
        return mRightThumbSelected;
    }

    /**
     * One animator per setpoint, so each animation can be cancelled when a new target arrives.
     */
    private ValueAnimator mBottomAnimator, mTopAnimator;
    private ValueAnimator mSingleSetAnimator; //another one for single set point mode's animator

    /**
     * Animates the lower thumb from its current progress to the progress for a temperature,
     * cancelling any animation already running for this thumb. Each frame goes through
     * updateProgressBottom with fromUser false, so the AUTO buffer applies, and frames equal to
     * the current progress are skipped.
     */
    public void animateProgressBottom(int progress){
        progress = progressFromValue(progress);
        if(progress != mProgressBottom) {
            if (mBottomAnimator != null) {
                mBottomAnimator.cancel();
            }
            mBottomAnimator = ValueAnimator.ofInt(mProgressBottom, progress);
            mBottomAnimator.addUpdateListener(valueAnimator -> {
                int value = (int) valueAnimator.getAnimatedValue();
                if (value != mProgressBottom) {
                    updateProgressBottom(value, false);
                }
            });
            int diff = Math.abs(mProgressBottom - progress);

            // Five milliseconds per progress unit, so a move of 20 units lasts 100 ms.
            mBottomAnimator.setDuration((long) (diff / 0.2f));
            mBottomAnimator.start();
        }
    }
    /**
     * Same as animateProgressBottom for the upper thumb, going through updateProgressTop.
     */
    public void animateProgressTop(int progress){
        progress = progressFromValue(progress);
        if(progress != mProgressTop) {
            if (mTopAnimator != null) {
                mTopAnimator.cancel();
            }
            mTopAnimator = ValueAnimator.ofInt(mProgressTop, progress);
            mTopAnimator.addUpdateListener(valueAnimator -> {
                int value = (int) valueAnimator.getAnimatedValue();
                if (value != mProgressTop) {
                    updateProgressTop(value, false);
                }
            });
            int diff = Math.abs(mProgressTop - progress);

            mTopAnimator.setDuration((long) (diff / 0.2f));
            mTopAnimator.start();
        }
    }

    /**
     * Same again for the single set point thumb, which has no buffer but is clamped to the scale.
     */
    public void animateProgressSingleSetPoint(int progress){
        progress = progressFromValue(progress);
        if(progress != mProgressSingleSetPoint) {
            if (mSingleSetAnimator != null) {
                mSingleSetAnimator.cancel();
            }
            mSingleSetAnimator = ValueAnimator.ofInt(mProgressSingleSetPoint, progress);
            mSingleSetAnimator.addUpdateListener(valueAnimator -> {
                int value = (int) valueAnimator.getAnimatedValue();
                if (value != mProgressSingleSetPoint) {
                    updateProgressSingleSet(value, false);
                }
            });
            int diff = Math.abs(mProgressSingleSetPoint - progress);

            mSingleSetAnimator.setDuration((long) (diff / 0.2f));
            mSingleSetAnimator.start();
        }
    }

    /**
     * Callbacks from the view. The progress-changed methods receive rounded temperatures, not
     * progress. onStartTrackingTouch comes with true from touches, and with false from
     * setThumbSelected calls made while drawing and from alterCurrentSelection's path.
     */
    public interface OnRangeArcChangeListener {
        void onProgressChangedTop(int displayProgress, boolean fromUser);

        void onProgressChangedBottom(int progress, boolean fromUser);

        void onProgressChangedSingleSetPoint(int displayProgress, boolean fromUser);

        void onStartTrackingTouch(boolean fromUser);

        void onStopTrackingTouch();


    }
}
