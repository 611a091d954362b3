/*
 * A FrameLayout that draws one schedule point as either a temperature label or a humidity label,
 * with the mode fixed when the widget is built. Every constructor ends in init, which inflates the
 * layout and, in humidity mode, swaps the visible frame. pointClicked and pointUnclicked toggle
 * the selected look, and setText fills the label of the active mode. setWidthHeight can pin the
 * measured size used by onMeasure.
 */
package com.selrono.controlapp.widgets.hvac.scheduling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

public class SchedulePointWidget extends FrameLayout {

    private final Context mContext;

    private SavantFontTextView mTempTextView;
    private SavantFontTextView mHumidTextView;
    private View mUnderline;
    private Integer mWidth;
    private Integer mHeight;

    private View mTextSelectedPill;

    /**
     * Read by init and by each state method to decide which set of views to change.
     */
    boolean mIsHumidity;

    public SchedulePointWidget(Context context) {
        this(context, null);
    }

    public SchedulePointWidget(Context context, boolean isHumidity) {
        this(context, null, isHumidity);
    }

    public SchedulePointWidget(Context context, AttributeSet attrs, boolean isHumidity) {
        this(context, attrs, 0, isHumidity);
    }

    public SchedulePointWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructors without an isHumidity argument leave mIsHumidity false, so the widget is in
     * temperature mode.
     */
    public SchedulePointWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context, attrs, defStyleAttr);
    }

    public SchedulePointWidget(Context context, AttributeSet attrs, int defStyleAttr, boolean isHumidity) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // This must be assigned before init runs, because init reads it to choose which frame to
        // show.
        mIsHumidity = isHumidity;
        init(context, attrs, defStyleAttr);
    }

    /**
     * onMeasure uses these values unchanged, as pixels. Nothing here asks for a new layout, so
     * they only take effect on the next measure pass.
     */
    public void setWidthHeight(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // In the layout editor nothing is inflated, and every view field stays null.
        if (isInEditMode()) {
            return;
        }

        inflate(context, R.layout.schedule_point_widget_layout, this);
        setClickable(true);
        mTextSelectedPill = findViewById(R.id.text_selected);
        mTempTextView = findViewById(R.id.text_view_temp);
        mHumidTextView = findViewById(R.id.text_view_humid);
        FrameLayout tempFrame = findViewById(R.id.temp_frame);
        FrameLayout humidFrame = findViewById(R.id.humid_frame);
        mUnderline= findViewById(R.id.underline);
        if(mIsHumidity){
            tempFrame.setVisibility(GONE);
            humidFrame.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super runs first so the children are still measured. A pinned size then replaces the
        // parent's constraints: after setWidthHeight(40, 60), the view measures 40x60 whatever
        // specs arrive.
        if (mWidth != null && mHeight != null) {
            setMeasuredDimension(mWidth, mHeight);
        }
    }

    /**
     * Selection uses shade01 and pointUnclicked reverts to shade03. Temperature mode also shows or
     * hides the pill and uses the color02 palette, while humidity mode recolors the text and
     * underline with color01.
     */
    public void pointClicked(){
        if(!mIsHumidity) {
            mTextSelectedPill.setVisibility(VISIBLE);
            mTempTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color02shade01));
        }
        else{
            mHumidTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color01shade01));
            mUnderline.setBackgroundColor(ContextCompat.getColor(mContext,R.color.color01shade01));
        }
    }

    public void pointUnclicked() {
        if(!mIsHumidity) {
            mTextSelectedPill.setVisibility(GONE);
            mTempTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color02shade03));
        }
        else{
            mHumidTextView.setTextColor(ContextCompat.getColor(mContext,R.color.color01shade03));
            mUnderline.setBackgroundColor(ContextCompat.getColor(mContext,R.color.color01shade03));
        }
    }

    public void setText(String text){
        if(!mIsHumidity) {
            mTempTextView.setText(text);

        }
        else{
            mHumidTextView.setText(text);
        }
    }
}
