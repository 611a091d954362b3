/*
 * Draws a 24-hour schedule strip for an HVAC or humidity entity, with one clickable child widget
 * per schedule item. Each child's position comes from the item's time, and its height from the
 * set-point values within a min/max range. The constructor reads colors and dimensions, then takes
 * the current time, sunrise and sunset from global host state. onMeasure fixes the horizontal
 * scale, onLayout builds the children through setUpChildren, and onDraw paints a current-time
 * marker with a sun or moon icon plus two-hourly labels. onLayout reads mItems, so setItems or
 * refreshItems must run before the first layout pass.
 */
package com.selrono.controlapp.widgets.hvac.scheduling;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.cards.ScheduleCardItem;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.controlapp.services.hvac.SetPointGroupModel;
import com.selrono.core.data.SavantEntities;
import com.selrono.style.text.SavantFont;

import java.util.ArrayList;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Implements OnClickListener because every child widget built in setUpChildren registers this view
 * as its click handler.
 */
public class ScheduleTimeline extends RelativeLayout implements View.OnClickListener{
    private static final String TAG = ScheduleTimeline.class.getSimpleName();

    private Context     mContext;
    /**
     * Layout mode 0 draws a bar spanning the lower to upper bound, 1 uses the lower bound and 2
     * the upper bound. In setUpChildren any other value leaves top and bottom as the previous item
     * set them.
     */
    private int         mMode;
    private boolean     mIsHumidity;
    /**
     * Height from the last onMeasure; it is the vertical extent that set-point values are mapped
     * into.
     */
    private int         mHeight;

    private int         mRangeMin;
    private int         mRangeMax;
    /**
     * Set to 12 in onMeasure whenever the width is nonzero; each interval covers two hours, so 12
     * intervals make a day.
     */
    private int         intervalCount;

    private ColorStateList mTextUnselectedColor;
    private ColorStateList mPillSelectedColor;
    private ColorStateList mPillUnselectedColor;
    private ColorStateList mUnderlayColor;

    private TextPaint mTextBottomLabelPaint;

    private Paint mPillUnselectedPaint;
    private Paint mPillSelectedPaint;

    private float mPaddingColumn02;
    private float mPaddingColumn01;
    private float mPaddingColumn03;
    private float mPaddingRow005;
    private float mPaddingRow01;
    private float mPaddingRow02;
    private float mPaddingRow03;
    private float mPaddingRow04;
    private float mCaptionSize;

    private ArrayList<ScheduleCardItem> mItems;

    private SavantEntities.HVACEntity mEntity;

    /**
     * Width computed in onMeasure, kept so setUpChildren can use the same horizontal scale onDraw
     * derives from getWidth.
     */
    private int origWidth;

    private SchedulePointCallback mSchedulePointCallback;

    private DateTime sunsetDT;
    private DateTime sunriseDT;

    /**
     * Taken once in the constructor and never updated, so the marker stays where it was when the
     * view was built.
     */
    private DateTime currentDT;

    /**
     * Index of the item whose widget should start highlighted; it is cleared after first use so
     * later rebuilds do not reselect it.
     */
    private Integer startPositionFlag = null;

    @SuppressWarnings("ConstantConditions")
    public ScheduleTimeline(Context context, SavantEntities.HVACEntity entity, boolean isHumidity) {
        this(context, null);
        mIsHumidity = isHumidity;
        mEntity = entity;
    }
    public ScheduleTimeline(Context context, AttributeSet attrs){
        this(context, attrs, R.attr.ClimatePointScrollerStyle);
    }

    public ScheduleTimeline(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        // In the layout editor the view returns before any paint or time setup, so those fields
        // stay null there.
        if(isInEditMode()) return;

        setWillNotDraw (false);

        int defaultTextColor;
        int defaultPillColorUnselected;
        int defaultPillColorSelected;
        int defaultPillUnderlayColor;

        this.mContext = context;
        Resources res = getResources();

        setWillNotDraw(false);

        defaultTextColor = res.getColor(R.color.color01shade03);
        defaultPillColorUnselected = res.getColor(R.color.color01shade03);
        defaultPillColorSelected = res.getColor(R.color.color01shade01);
        defaultPillUnderlayColor = res.getColor(R.color.color01shade06);

        // Attributes are read by index 0 to 3 into text, selected pill, unselected pill and
        // underlay colors; any that is absent leaves its field null and the matching resource
        // default is used below.
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClimatePointScroller);

            mTextUnselectedColor = a.getColorStateList(0);
            mPillSelectedColor = a.getColorStateList(1);
            mPillUnselectedColor = a.getColorStateList(2);
            mUnderlayColor = a.getColorStateList(3);

            a.recycle();
        }

        mTextBottomLabelPaint = new TextPaint();
        if(mTextUnselectedColor != null){
            mTextBottomLabelPaint.setColor(mTextUnselectedColor.getDefaultColor());
        }else{
            mTextBottomLabelPaint.setColor(defaultTextColor);
        }
        mTextBottomLabelPaint.setTypeface(SavantFont.regular);

        mPillUnselectedPaint = new Paint();
        if(mPillUnselectedColor != null){
            mPillUnselectedPaint.setColor(mPillUnselectedColor.getDefaultColor());
        }else{
            mPillUnselectedPaint.setColor(defaultPillColorUnselected);
        }

        mPillSelectedPaint = new Paint();
        if(mPillSelectedColor != null){
            mPillSelectedPaint.setColor(mPillSelectedColor.getDefaultColor());
        }else{
            mPillSelectedPaint.setColor(defaultPillColorSelected);
        }

        Paint underlayPaint = new Paint();
        if(mUnderlayColor != null){
            underlayPaint.setColor(mUnderlayColor.getDefaultColor());
        }else{
            underlayPaint.setColor(defaultPillUnderlayColor);
        }

        mPaddingColumn02 = getResources().getDimension(R.dimen.column02);
        mPaddingColumn01 = getResources().getDimension(R.dimen.column01);
        mPaddingColumn03 = getResources().getDimension(R.dimen.column03);

        mPaddingRow005 = getResources().getDimension(R.dimen.row005);
        mPaddingRow01 = getResources().getDimension(R.dimen.row01);
        mPaddingRow02 = getResources().getDimension(R.dimen.row02);
        mPaddingRow03 = getResources().getDimension(R.dimen.row03);
        mPaddingRow04 = getResources().getDimension(R.dimen.row04);

        mCaptionSize = getResources().getDimension(R.dimen.caption1);

        mTextBottomLabelPaint.setTextSize(getResources().getDimension(R.dimen.caption1));

        // Width of the vertical current-time line that onDraw strokes with the unselected pill
        // paint.
        mPillUnselectedPaint.setStrokeWidth(4);
        DateTimeZone dateTimeZone = null;
        String timezone = Savant.states.getGlobalValues().getGlobalTimeZone();
        String sunSetString = Savant.states.getGlobalValues().getGlobalSunset();
        String sunRiseString = Savant.states.getGlobalValues().getGlobalSunrise();

        // A null timezone string or an unparseable sunrise or sunset string throws here and is
        // only logged. Sunrise or sunset may then stay null, which sends onDraw to its noon-based
        // fallback. The finally block always sets currentDT, in the host zone when one was built
        // and in the device zone otherwise.
        try {
            dateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timezone));
            sunsetDT = parseSavantHostDate(sunSetString, dateTimeZone);
            sunriseDT = parseSavantHostDate(sunRiseString, dateTimeZone);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        } finally {
            if (dateTimeZone != null) {
                currentDT = DateTime.now().toDateTime(dateTimeZone);
            } else {
                currentDT = DateTime.now();
            }
        }
    }

    /**
     * Only stores values and requests no layout; children are built later in onLayout, and only
     * while the child count is below the item count.
     */
    public void setItems(int rangeMin, int rangeMax, boolean isHumidity, int mode,
                         ArrayList<ScheduleCardItem> items, Integer startPositionFlag){
        mRangeMax = rangeMax;
        mRangeMin = rangeMin;
        mMode = mode;
        mIsHumidity = isHumidity;
        this.mItems = items;

        this.startPositionFlag = startPositionFlag;
    }

    /**
     * Replaces the list without touching existing children or requesting a new layout.
     */
    public void refreshItems(ArrayList<ScheduleCardItem> items){
        this.mItems = items;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentSize;
        mHeight = RelativeLayout.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        parentSize = RelativeLayout.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        if(parentSize!=0) {
            intervalCount = 12;
            parentSize = (int) (parentSize * 2 - mPaddingColumn02 * 2);
            origWidth = parentSize;
        }
        setMeasuredDimension(parentSize, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float currTime = mPaddingColumn02;

        // With a width of 1960, 20 px padding and a 40 px caption, each two-hour interval is 1900
        // / 12 ≈ 158.3 px, which makes about 1.32 px per minute.
        float hourInterval = (getWidth() - mPaddingColumn02 - mCaptionSize) / (float) intervalCount;
        // Each interval spans two hours
        float minuteInterval = hourInterval / 120;

        // Hours are scaled by half an interval because one interval covers two hours. At 14:30
        // this gives 14 × 79.17 + 30 × 1.32 ≈ 1147.9, and the padding added below brings the
        // marker to about 1167.9.
        float currentTime = ((float)currentDT.getHourOfDay() * hourInterval/2) + minuteInterval*(float)currentDT.getMinuteOfHour();

        float left = currTime + currentTime;

        canvas.save();
        currTime = left;

        canvas.drawLine(currTime,mPaddingRow02, currTime, mHeight-mPaddingRow03, mPillUnselectedPaint);

        Drawable drawable = null;
        // With both host times known, the sun shows strictly between sunrise and sunset, comparing
        // full date-times rather than only the time of day. Without them, any hour before 12
        // counts as day.
        if(sunriseDT != null && sunsetDT != null) {
            if (currentDT.isAfter(sunriseDT) && currentDT.isBefore(sunsetDT)) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_climate_sun_32);
            }else{
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_climate_moon_32);
            }
        }else{
            if(currentDT.getHourOfDay() < 12){
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_climate_sun_32);
            }else{
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_climate_moon_32);
            }
        }

        canvas.save();
        // Shifts the canvas left by two row paddings so the square icon, sized by row03, sits
        // roughly centered on the marker line near the bottom edge.
        canvas.translate(currTime-mPaddingRow01-mPaddingRow005, mHeight - mPaddingRow04);
        if (drawable != null) {
            drawable.setBounds(0, 0, (int)mPaddingRow03, (int)mPaddingRow03);
            drawable.draw(canvas);
        }
        canvas.restore();

        String[] hours;
        // Thirteen labels mark the twelve two-hour intervals, with midnight at both ends of the
        // strip.
        hours = new String[]{"12","2","4","6","8","10","12","2","4","6","8","10","12"};

        mPillSelectedPaint.setTextSize(mCaptionSize);
        // Starts half a text size left of the first tick so each label sits roughly centered on
        // its tick.
        left = mPaddingColumn02 - mPillSelectedPaint.getTextSize()/2;

        for(int i = 0; i < 13; i++) {
            String currHour = hours[i];
            canvas.save();
            canvas.drawText(currHour, left, mHeight - mPillUnselectedPaint.getTextSize(), mTextBottomLabelPaint);
            left += hourInterval;
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // setUpChildren adds an extra wrap-around widget for the last item, so after one build the
        // child count exceeds the item count and later layout passes do not build again.
        if(getChildCount()<mItems.size()) {
            setUpChildren();
        }

        super.onLayout(changed, l, t, r, b);
    }

    public void setUpChildren(){
        float startTime = mPaddingColumn02;
        float currTime = startTime;

        // Uses the same two-hour interval scale as onDraw, so each widget lines up with the hour
        // labels.
        float hourInterval = (origWidth - mPaddingColumn02 - mCaptionSize) / (float) intervalCount;
        // Each interval spans two hours
        float minuteInterval = hourInterval / 120;
        // A zero span makes the float divisions below yield infinity or NaN instead of throwing.
        float rangeVal = Math.abs(mRangeMax-mRangeMin);

        boolean lastItem = false;
        if(mItems!=null&&!mItems.isEmpty()) {
            // Positions carry over to the next item when its mode or set point type is unhandled
            float top = 0;
            float bottom = 0;

            for (int i = 0; i < mItems.size(); i++) {
                ScheduleCardItem tempItem = mItems.get(i);

                // Same time-to-x mapping as the marker in onDraw, including the left padding.
                currTime = (tempItem.mSetPoints.time.getHourOfDay() * hourInterval / 2) + (minuteInterval * (float) tempItem.mSetPoints.time.getMinuteOfHour()) + mPaddingColumn02;

                int width = 0;

                if(!mIsHumidity) {
                    if (!ServiceGrouping.isSingleSetPointClimateService(mEntity.service.serviceID)) {
                        switch (mMode) {
                            case 0:
                                // Values are first measured upward from the range minimum. With a
                                // range of 60 to 80, upper 75, lower 68, height 400 and padding
                                // 20, the usable height is 360. That gives top = 15 / 20 × 360 =
                                // 270 and bottom = 8 / 20 × 360 = 144, which are flipped to screen
                                // coordinates further down.
                                top = ((float) (tempItem.mSetPoints.getRoundedUpperBound() - mRangeMin) / rangeVal) * (mHeight - mPaddingColumn02*2);
                                bottom = ((float) (tempItem.mSetPoints.getRoundedLowerBound() - mRangeMin) / rangeVal) * (mHeight - mPaddingColumn02*2);
                                break;
                            case 1:
                                top = ((float) (tempItem.mSetPoints.getRoundedLowerBound() - mRangeMin) / rangeVal) * (mHeight - mPaddingColumn02*2);
                                bottom = top + mPaddingRow03;
                                break;
                            case 2:
                                top = ((float) (tempItem.mSetPoints.getRoundedUpperBound() - mRangeMin) / rangeVal) * (mHeight - mPaddingColumn02*2);
                                bottom = top + mPaddingRow03;
                                break;
                        }
                    }else{
                        // Single-set-point services show the desired point as a bar one row03
                        // tall, offset by column01 before the flip.
                        top = mPaddingColumn01 + ((float) (tempItem.mSetPoints.getRoundedDesiredPoint() - mRangeMin) / rangeVal) * (mHeight - mPaddingColumn02*2);
                        bottom = top + mPaddingRow03;
                    }
                }
                else{
                    // Humidity shows one value chosen by the entity's set-point type; the dual
                    // type uses its lower bound, and every bar is one row03 tall.
                    switch (SetPointGroupModel.getSetPointTypeFromHVACEntity(mEntity, true)) {
                        case DUAL_SETPOINTS:
                            top = ((float) (tempItem.mSetPoints.getRoundedLowerBound() - mRangeMin) / rangeVal) *  (mHeight - mPaddingColumn02*2);
                            break;
                        case ONLY_LOWER:
                            top = ((float) (tempItem.mSetPoints.getRoundedLowerBound() - mRangeMin) / rangeVal) * (mHeight - mPaddingColumn02*2);
                            break;
                        case ONLY_UPPER:
                            top = ((float) (tempItem.mSetPoints.getRoundedUpperBound() - mRangeMin) / rangeVal) * (mHeight - mPaddingColumn02*2);
                            break;
                        case ONLY_DESIRED:
                            top = ((float) (tempItem.mSetPoints.getRoundedDesiredPoint() - mRangeMin) / rangeVal) * (mHeight - mPaddingColumn02*2);
                            break;
                    }
                    bottom = top + mPaddingRow03;
                }

                float left2;

                // Each widget stretches to where the next item starts. The last one stretches to
                // the end of the twelfth interval, midnight, and marks that the wrap-around widget
                // is needed.
                if(i<mItems.size()-1){
                    left2 = mItems.get(i+1).mSetPoints.time.getHourOfDay() * hourInterval / 2 + ((minuteInterval * mItems.get(i+1).mSetPoints.time.getMinuteOfHour())) + mPaddingColumn02;
                }else{
                    left2 = mPaddingColumn02+ 12 * hourInterval;
                    lastItem = true;
                }

                // A right edge at or beyond twice the padded width is clamped to the view's width.
                if(left2>=(origWidth-mPaddingColumn02)*2){
                    left2 = getWidth();
                }

                // Flips the upward distances into screen y, where 0 is the top. In the example
                // above, with column03 at 60, top becomes 400 - 270 - 60 = 70. Portrait and
                // landscape differ only in the bottom offset for temperature bars.
                if(!Control.isLandscape()){
                    if(mIsHumidity) {
                        top = mHeight - top - mPaddingRow04;
                        bottom = mHeight - bottom - mPaddingRow04;
                    }else{
                        top = mHeight - top - mPaddingColumn03;
                        bottom = mHeight - bottom - mPaddingColumn02;
                    }
                }else{
                    if(mIsHumidity) {
                        top = mHeight - top - mPaddingRow04;
                        bottom = mHeight - bottom - mPaddingRow04;
                    }else{
                        top = mHeight - top - mPaddingColumn03;
                        bottom = mHeight - bottom - mPaddingColumn01;
                    }
                }

                // Keeps temperature bars between the top padding and the area above the hour
                // labels.
                if(!mIsHumidity) {
                    if (top < mPaddingColumn01) {
                        top = mPaddingColumn01;
                    }
                    if (bottom > (mHeight - mPillUnselectedPaint.getTextSize() - mPaddingColumn01)) {
                        bottom = (mHeight - mPillUnselectedPaint.getTextSize() - mPaddingColumn01);
                    }
                }
                SchedulePointWidget sChild;

                width = (int)(left2-currTime);

                // After the flip, top is normally above bottom, so the absolute value gives a
                // positive height, which is never less than row03.
                int height = (int)Math.abs(top-bottom);
                if(height<mPaddingRow03){
                    height = (int) mPaddingRow03;
                }

                sChild = new SchedulePointWidget(mContext, mIsHumidity);
                // The tag is the item index, which onClick passes to the callback; the wrap-around
                // widget reuses the same index.
                sChild.setTag(i);

                sChild.setWidthHeight(width, height);

                LayoutParams params = null;
                params = new LayoutParams(width, height);
                sChild.setText(buildString(tempItem));
                sChild.setX(currTime);
                sChild.setY(top);
                sChild.setOnClickListener(this);

                if(startPositionFlag!=null&&startPositionFlag==i){
                    sChild.pointClicked();
                    startPositionFlag = null;
                }

                // Children are added in item order, each last-item widget followed by its
                // wrap-around piece; setCurrentSelected relies on that order.
                addView(sChild, params);

                // The last schedule period runs past midnight, so a second widget covers from the
                // strip's start up to the first item's time. If the first item is at 06:00, widthb
                // = 6 × hourInterval / 2. heightb is not made absolute, so a negative difference
                // falls back to row03.
                if(lastItem){
                    currTime = startTime;

                    int widthb = (int)(mPaddingColumn02+(mItems.get(0).mSetPoints.time.getHourOfDay() * hourInterval / 2) + ((minuteInterval * mItems.get(0).mSetPoints.time.getMinuteOfHour())) - currTime);
                    int heightb = (int)(bottom - top);
                    if(heightb<mPaddingRow03){
                        heightb = (int) mPaddingRow03;
                    }

                    SchedulePointWidget sChild2;
                    sChild2 = new SchedulePointWidget(mContext, mIsHumidity);
                    sChild2.setTag(i);

                    sChild2.setWidthHeight(widthb, heightb);

                    params = new LayoutParams(widthb, heightb);

                    sChild2.setText(buildString(tempItem));
                    sChild2.setX(currTime);
                    sChild2.setY(top);
                    sChild2.setOnClickListener(this);
                    addView(sChild2, params);
                }
            }

            // Highlighting the first child also reports its position through computeScroll when a
            // callback is set.
            setCurrentSelected(0);
        }
    }

    public void setCallback(SchedulePointCallback schedulePointCallback){
        this.mSchedulePointCallback = schedulePointCallback;
    }

    public interface SchedulePointCallback{
        void onPointClicked(int position);
        void computeScroll(float currX, int width);
    }

    @Override
    public void onClick(View view) {
        setUnclicked();
        ((SchedulePointWidget)view).pointClicked();
        mSchedulePointCallback.onPointClicked((int)view.getTag());
    }

    public void setUnclicked(){
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            // Every child is cast to SchedulePointWidget, so adding any other view type would fail
            // here.
            SchedulePointWidget v = (SchedulePointWidget)getChildAt(i);
            v.pointUnclicked();
        }
    }

    /**
     * Returns null when no branch applies, for example for a temperature service that is neither a
     * climate nor a single-set-point service.
     */
    public String buildString(ScheduleCardItem tempItem){
        String pointText = null;
        if(mIsHumidity) {
            switch (SetPointGroupModel.getSetPointTypeFromHVACEntity(mEntity, true)) {
                case DUAL_SETPOINTS:
                    pointText = String.valueOf(tempItem.mSetPoints.getRoundedLowerBound()) + "-" + String.valueOf(tempItem.mSetPoints.getRoundedUpperBound());
                    break;
                case ONLY_LOWER:
                    pointText = String.valueOf(tempItem.mSetPoints.getRoundedLowerBound());
                    break;
                case ONLY_UPPER:
                    pointText = String.valueOf(tempItem.mSetPoints.getRoundedUpperBound());
                    break;
                case ONLY_DESIRED:
                    pointText = String.valueOf(tempItem.mSetPoints.getRoundedDesiredPoint());
                    break;
            }
        }else {
            if (ServiceGrouping.isClimateService(mEntity.service.serviceID, false)) {
                // Mode 1 shows the lower bound, mode 0 shows "lower-upper" and any other mode
                // shows the upper bound, matching the bar placement in setUpChildren.
                switch (mMode) {
                    case 1:
                        pointText = String.valueOf(tempItem.mSetPoints.getRoundedLowerBound());
                        break;
                    default:
                        pointText = String.valueOf(tempItem.mSetPoints.getRoundedUpperBound());
                        break;
                    case 0:
                        pointText = String.valueOf(tempItem.mSetPoints.getRoundedLowerBound()) + "-" + String.valueOf(tempItem.mSetPoints.getRoundedUpperBound());
                        break;
                }
            }else if(ServiceGrouping.isSingleSetPointClimateService(mEntity.service.serviceID)){
                pointText = String.valueOf(tempItem.mSetPoints.getRoundedDesiredPoint());
            }
        }
        return pointText;
    }

    public void setCurrentSelected(int index){
        setUnclicked();
        // An index past the last child only clears the selection and reports no scroll.
        if(index <= getChildCount()-1) {
            ((SchedulePointWidget) getChildAt(index)).pointClicked();
            // The second-to-last child is the last item's main widget and the last child is its
            // wrap-around piece, so both light up together. With 3 items there are 4 children, and
            // index 2 also highlights child 3.
            if (index == getChildCount() - 2) {
                ((SchedulePointWidget) getChildAt(index + 1)).pointClicked();
            }
            if(mSchedulePointCallback!=null){
                mSchedulePointCallback.computeScroll(getChildAt(index).getX(), getChildAt(index).getWidth());
            }
        }
    }

    /**
     * Tries an offset-bearing pattern first, then a month-name pattern read as UTC and converted
     * to the given zone. Parse errors from each attempt are swallowed, and only when both fail
     * does it throw, which the constructor catches.
     */
    private static DateTime parseSavantHostDate(String dateTimeString, DateTimeZone dateTimeZone) throws java.lang.IllegalArgumentException {
        DateTime formatedDT = null;

        try {
            formatedDT = DateTimeFormat.forPattern("YYY-MM-dd HH:mm:ss Z").parseDateTime(dateTimeString);
        } catch (Exception e) {
        }

        if (formatedDT != null) {
            return formatedDT;
        }

        try {
            formatedDT = DateTimeFormat.forPattern("MMM dd, yyyy hh:mm:ss aa").withZoneUTC().parseDateTime(dateTimeString).toDateTime(dateTimeZone);
        } catch (Exception e) {
        }
        if (formatedDT != null) {
            return formatedDT;
        } else {
            throw new java.lang.IllegalArgumentException("Can't parse host date : " + dateTimeString);
        }
    }
}
