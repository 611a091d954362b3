/*
 * Renders one schedule card and forwards its taps to a single registered callback. initialize
 * inflates the layout and caches the child views it needs. The chainable with* methods then fill
 * the numeric displays and time header for one mode: the left display holds the lower or single
 * value and the right display the upper one, and single-value modes hide the other frame and the
 * "to" label. withDateSelection swaps the bottom area for a time picker and reports each picked
 * time through onTimeChanged, and withEndDateSelection swaps it back. None of these methods makes
 * a hidden frame visible again.
 */
package com.selrono.controlapp.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.selrono.controlapp.R;
import com.selrono.controlapp.services.hvac.SetPointGroupModel;
import com.selrono.controlapp.view.SavantCardView;
import com.selrono.controlapp.view.TimePicker;
import com.selrono.style.text.SavantFontTextView;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScheduleCardView extends SavantCardView implements View.OnClickListener {

    /**
     * Names which control was tapped; onClick maps each view id to one of these.
     */
    public enum CardPresses {
        LEFT_ARROW_UP,
        LEFT_ARROW_DOWN,
        RIGHT_ARROW_UP,
        RIGHT_ARROW_DOWN,
        CLOSE_CARD,
        RIGHT_BUTTON_TIME
    }

    /**
     * Receives taps and picked times; each call passes this view, so one callback can serve many
     * cards.
     */
    public interface ScheduleCardItemCallback {
        void onButtonPressed(ScheduleCardView view, CardPresses buttonPressed);

        void onTimeChanged(ScheduleCardView view, LocalTime changedTime);

    }

    private LinearLayout mNormalBottomLayout;
    private FrameLayout mNewPickerFrame;
    private SavantFontTextView mRightDisplaybutton;
    private ImageView mRightDisplayImageView;
    private SavantFontTextView mRightSubDisplayText;
    private SavantFontTextView mToText;
    private SavantFontTextView mRightNumericDisplay;
    private SavantFontTextView mLeftNumericDisplay;
    private View mLeftFrame;
    private View mRightFrame;
    /**
     * The 12-hour pattern built in initialize, used by the with* methods to print the header time.
     */
    private DateTimeFormatter format;

    /**
     * Null until setCallback is called. onClick drops taps while it is null, but the picker
     * listener calls it directly, so set it before the picker can report a change.
     */
    private ScheduleCardItemCallback mCallback;

    private TimePicker mStartTimePicker;
    public ScheduleCardView(Context context) {
        super(context);
    }

    public ScheduleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public  void setCallback(ScheduleCardItemCallback callback){
        mCallback=callback;
    }

    /**
     * Inflates card_schedule_view into this view with attachToRoot true, then caches children by
     * id. The with* methods rely on these fields, and every id used here must exist in the layout,
     * or setOnClickListener hits a null view.
     */
    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_schedule_view,this,true);
        // For example, 19:05 prints as "7:05 PM".
        format = DateTimeFormat.forPattern("h:mm a");
        ImageButton closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        mRightDisplaybutton = findViewById(R.id.display_text);
        mRightDisplayImageView = findViewById(R.id.display_text_image);
        mRightSubDisplayText = findViewById(R.id.sub_display_text);
        mNormalBottomLayout = findViewById(R.id.bottom_frame_normal);
        mNewPickerFrame = findViewById(R.id.bottom_frame_picker);

        LinearLayout rightHeaderView = findViewById(R.id.right_header_view);
        rightHeaderView.setOnClickListener(this);

        mStartTimePicker = findViewById(R.id.start_time_picker);



        mLeftFrame = findViewById(R.id.left_frame);
        mRightFrame = findViewById(R.id.right_frame);
        mToText = findViewById(R.id.to_text);

        mRightNumericDisplay = findViewById(R.id.right_temp);
        mLeftNumericDisplay = findViewById(R.id.left_temp);

        ImageButton leftUp = findViewById(R.id.left_arrow_up);
        ImageButton leftDown = findViewById(R.id.left_arrow_down);
        ImageButton rightUp = findViewById(R.id.right_arrow_up);
        ImageButton rightDown = findViewById(R.id.right_arrow_down);

        leftUp.setOnClickListener(this);
        leftDown.setOnClickListener(this);
        rightUp.setOnClickListener(this);
        rightDown.setOnClickListener(this);

    }

    /**
     * Shows the upper bound on the right in the cool color and the lower bound on the left in
     * color04shade01. It hides nothing, so both frames and the "to" label stay as they were.
     */
    public ScheduleCardView withDualSetPointTemp(SetPointGroupModel mSetPoints){
        mRightNumericDisplay.setTextColor(ContextCompat.getColor(getContext(), R.color.coolOverlay));
        mRightNumericDisplay.setText(String.valueOf(mSetPoints.getRoundedUpperBound()));

        mLeftNumericDisplay.setTextColor(ContextCompat.getColor(getContext(), R.color.color04shade01));
        mLeftNumericDisplay.setText(String.valueOf(mSetPoints.getRoundedLowerBound()));

        mRightDisplaybutton.setText(format.print(mSetPoints.time));



        return this;
    }

    /**
     * Cool only: shows the upper bound on the right and hides the left frame and the "to" label.
     */
    public ScheduleCardView withCoolMode(SetPointGroupModel mSetPoints){
        mRightNumericDisplay.setTextColor(ContextCompat.getColor(getContext(), R.color.coolOverlay));
        mRightNumericDisplay.setText(String.valueOf(mSetPoints.getRoundedUpperBound()));
        mRightDisplaybutton.setText(format.print(mSetPoints.time));


        mLeftFrame.setVisibility(GONE);
        mToText.setVisibility(GONE);

        return this;
    }

    /**
     * Heat only: shows the lower bound on the left and hides the right frame and the "to" label.
     */
    public ScheduleCardView withHeatMode(SetPointGroupModel mSetPoints){
        mLeftNumericDisplay.setTextColor(ContextCompat.getColor(getContext(), R.color.color04shade01));
        mLeftNumericDisplay.setText(String.valueOf(mSetPoints.getRoundedLowerBound()));
        mRightDisplaybutton.setText(format.print(mSetPoints.time));


        mRightFrame.setVisibility(GONE);
        mToText.setVisibility(GONE);

        return this;
    }
    /**
     * Humidity range: both bounds use color06shade01, with the upper bound on the right and the
     * lower bound on the left.
     */
    public ScheduleCardView withDualSetPointHumid(SetPointGroupModel mSetPoints){
        mRightNumericDisplay.setTextColor(ContextCompat.getColor(getContext(), R.color.color06shade01));
        mRightNumericDisplay.setText(String.valueOf(mSetPoints.getRoundedUpperBound()));

        mLeftNumericDisplay.setTextColor(ContextCompat.getColor(getContext(), R.color.color06shade01));
        mLeftNumericDisplay.setText(String.valueOf(mSetPoints.getRoundedLowerBound()));

        mRightDisplaybutton.setText(format.print(mSetPoints.time));



        return this;
    }

    /**
     * Shows the desired point, not a bound, on the left and hides the right side.
     */
    public ScheduleCardView withHumidityOnly(SetPointGroupModel mSetPoints){
        mLeftNumericDisplay.setTextColor(ContextCompat.getColor(getContext(), R.color.color06shade01));
        mLeftNumericDisplay.setText(String.valueOf(mSetPoints.getRoundedDesiredPoint()));


        mRightFrame.setVisibility(GONE);
        mRightDisplaybutton.setText(format.print(mSetPoints.time));
        mToText.setVisibility(GONE);


        return this;
    }

    /**
     * Humidify shows the lower bound on the left; dehumidify, below, shows the upper bound on the
     * right.
     */
    public ScheduleCardView withHumidifyOnly(SetPointGroupModel mSetPoints){

        mLeftNumericDisplay.setTextColor(ContextCompat.getColor(getContext(), R.color.color06shade01));
        mLeftNumericDisplay.setText(String.valueOf(mSetPoints.getRoundedLowerBound()));

        mRightFrame.setVisibility(GONE);

        mRightDisplaybutton.setText(format.print(mSetPoints.time));

        mToText.setVisibility(GONE);



        return this;
    }
    public ScheduleCardView withDehumidifyOnly(SetPointGroupModel mSetPoints){
        mRightNumericDisplay.setTextColor(ContextCompat.getColor(getContext(), R.color.color06shade01));
        mRightNumericDisplay.setText(String.valueOf(mSetPoints.getRoundedUpperBound()));

        mLeftFrame.setVisibility(GONE);

        mRightDisplaybutton.setText(format.print(mSetPoints.time));

        mToText.setVisibility(GONE);



        return this;
    }


    /**
     * TEMPERATURE Methods
     */

    public ScheduleCardView withSingleSetPointTempAuto(SetPointGroupModel mSetPoints){

        // Auto shows the single desired point on the left in color03shade01, unlike the heat
        // variant's color04shade01.
        mLeftNumericDisplay.setTextColor(ContextCompat.getColor(getContext(), R.color.color03shade01));
        mLeftNumericDisplay.setText(String.valueOf(mSetPoints.getRoundedDesiredPoint()));

        mRightFrame.setVisibility(GONE);

        mRightDisplaybutton.setText(format.print(mSetPoints.time));

        mToText.setVisibility(GONE);



        return this;
    }
    /**
     * The single cool set point goes on the right, the same side as the cool bound in range modes.
     */
    public ScheduleCardView withSingleSetPointTempCool(SetPointGroupModel mSetPoints){
        mRightNumericDisplay.setTextColor(ContextCompat.getColor(getContext(), R.color.coolOverlay));
        mRightNumericDisplay.setText(String.valueOf(mSetPoints.getRoundedDesiredPoint()));

        mLeftFrame.setVisibility(GONE);

        mRightDisplaybutton.setText(format.print(mSetPoints.time));

        mToText.setVisibility(GONE);



        return this;
    }
    /**
     * The single heat set point goes on the left, the same side as the heat bound in range modes.
     */
    public ScheduleCardView withSingleSetPointTempHeat(SetPointGroupModel mSetPoints){
        mLeftNumericDisplay.setTextColor(ContextCompat.getColor(getContext(), R.color.color04shade01));
        mLeftNumericDisplay.setText(String.valueOf(mSetPoints.getRoundedDesiredPoint()));

        mRightFrame.setVisibility(GONE);

        mRightDisplaybutton.setText(format.print(mSetPoints.time));

        mToText.setVisibility(GONE);



        return this;
    }

    /**
     * Sets only the sub-display text; the picker listener later overwrites it with each picked
     * time.
     */
    public ScheduleCardView withNextDate(String nextDate){
        mRightSubDisplayText.setText(nextDate);
        return this;
    }

    /**
     * Enters time picking. The bottom layout becomes INVISIBLE, so it keeps its space, the picker
     * shows, the header shows the set-time string, and the icon turns to 180 degrees.
     */
    public  ScheduleCardView withDateSelection(LocalTime startTime){
        mNormalBottomLayout.setVisibility(View.INVISIBLE);
        mNewPickerFrame.setVisibility(View.VISIBLE);
        mRightDisplaybutton.setText(getResources().getString(R.string.climate_set_time));
        rotateIcon();

        // The hour decides the mode: 13:00 gives 1, 11:59 gives 0, and noon gives 1.
        int tmode = startTime.getHourOfDay()>11 ? 1:0;
        mStartTimePicker.setCurrentTime(startTime.getHourOfDay(),startTime.getMinuteOfHour(),tmode);
        mStartTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(View v, int hourOfDay, int minute, int mode, int timeMode, String displayTime) {
                mRightSubDisplayText.setText(displayTime);
                // For example, "7:30 PM" parses to 19:30. Text that does not match "h:mm a" makes
                // Joda throw IllegalArgumentException before the callback runs.
                LocalTime time = LocalTime.parse(displayTime,DateTimeFormat.forPattern("h:mm a"));

                mCallback.onTimeChanged(ScheduleCardView.this,time);

            }
        });
        return this;
    }

    /**
     * Leaves picking mode: it restores the bottom layout, hides the picker, prints the end time in
     * the header and turns the icon back to 0 degrees.
     */
    public ScheduleCardView withEndDateSelection(LocalTime endTime){
        mNormalBottomLayout.setVisibility(View.VISIBLE);
        mNewPickerFrame.setVisibility(View.INVISIBLE);
        mRightDisplaybutton.setText(format.print(endTime));
        mRightDisplayImageView.animate().rotation(0).start();

        return this;
    }

    public void rotateIcon(){
        if(mRightDisplayImageView!=null){
            // Rotation is absolute, so repeated calls leave the icon at 180 degrees rather than
            // turning it further.
            mRightDisplayImageView.animate().rotation(180).start();
        }
    }

    /**
     * Taps are forwarded only while a callback is set, and the header row maps to
     * RIGHT_BUTTON_TIME. Ids outside the six cases are ignored.
     */
    @Override
    public void onClick(View v) {
        if (mCallback != null) {
            switch (v.getId()) {
                case R.id.right_header_view:
                    mCallback.onButtonPressed(this, CardPresses.RIGHT_BUTTON_TIME);
                    break;

                case R.id.close:
                    mCallback.onButtonPressed(this, CardPresses.CLOSE_CARD);
                    break;
                case R.id.left_arrow_up:
                    mCallback.onButtonPressed(this, CardPresses.LEFT_ARROW_UP);
                    break;

                case R.id.left_arrow_down:
                    mCallback.onButtonPressed(this, CardPresses.LEFT_ARROW_DOWN);
                    break;

                case R.id.right_arrow_up:
                    mCallback.onButtonPressed(this, CardPresses.RIGHT_ARROW_UP);
                    break;
                case R.id.right_arrow_down:
                    mCallback.onButtonPressed(this, CardPresses.RIGHT_ARROW_DOWN);
                    break;
            }
        }
    }
}
