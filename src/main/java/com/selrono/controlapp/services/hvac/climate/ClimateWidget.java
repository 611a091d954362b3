/*
 * Shows and edits an HVAC set point on a ClimateRange arc with a temperature label in the middle.
 * Callers supply a bounds model, a temperature mode and heat, cool or single set points;
 * attempInitialization sets up the arc and label once the current mode has the values it needs,
 * and refreshSetPoint updates them after that. Arc changes come back through the
 * OnRangeArcChangeListener methods. These update the label, pass the event on to the
 * ClimateCallback and start a lock of 4000 ms. During the lock, incoming set points are stored but
 * not drawn, and when it ends refreshSetPoint redraws from the stored values.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.selrono.control.messaging.hvac.HVACBoundsModel;
import com.selrono.controlapp.R;
import com.selrono.controlapp.widgets.hvac.ClimateRange;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.views.AutoFitTextView;

import savant.savantmvp.model.environmental.climate.TemperatureMode;

public class ClimateWidget extends FrameLayout implements ClimateRange.OnRangeArcChangeListener {

    /**
     * Receives the arc events this widget passes on, plus a request to open the hold menu when the
     * temperature label is long-pressed.
     */
    interface ClimateCallback extends ClimateRange.OnRangeArcChangeListener {
        void openHoldMenuEvent();
    }

    private static final int INVALID_SIZE = -1;
    /**
     * Lock length in milliseconds, as passed to Handler.postDelayed; each arc event restarts it.
     */
    private final static long BACK_OFF    = 4000;
    @BindView(R.id.range_arc) protected ClimateRange climateRange;
    @BindView(R.id.eco_icon) protected ImageView ecoIcon;
    @BindView(R.id.display_temp) protected AutoFitTextView displayTemp;
    @BindView(R.id.tolerance_text) protected SavantFontTextView toleranceText;
    private boolean initialized;
    /**
     * Integer.MIN_VALUE marks a set point not yet received; the initialization and refresh paths
     * skip drawing any point that still holds it.
     */
    private Integer coolPoint = Integer.MIN_VALUE;
    private Integer heatPoint = Integer.MIN_VALUE;
    private Integer singleSetPoint = Integer.MIN_VALUE;
    private TemperatureMode temperatureMode;
    private HVACBoundsModel hvacModel;
    private ClimateCallback listener;
    private Handler handler;
    /**
     * False while the lock is active; the set point setters then store values without redrawing.
     */
    private boolean unlocked = true;
    private Runnable lock;
    /**
     * Upper limit in pixels on the height used for content; INVALID_SIZE means no limit.
     */
    int maxHeight = INVALID_SIZE;
    
    public ClimateWidget(Context context) {
        this(context, null);
    }

    public ClimateWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClimateWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        // The handler is created after init, so startLock and lockCallback rely on construction
        // having finished.
        handler =  new Handler();
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_climate_widget, this);
        ButterKnife.bind(this);
        SavantFont.setTypeFaceFromType(displayTemp, 17);
        climateRange.setOnSeekArcChangeListener(this);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClimateWidget);
            // The dimension is read at index 0 of the ClimateWidget styleable; without attrs, or
            // when it is absent, maxHeight stays INVALID_SIZE.
            maxHeight = a.getDimensionPixelSize(0, INVALID_SIZE);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // When the offered height is above maxHeight, the surplus is split into equal top and
        // bottom padding before measuring; a height of 900 with maxHeight 600 gives 150 px above
        // and below. Otherwise padding is left unchanged.
        if (maxHeight != INVALID_SIZE) {
            if (height > maxHeight) {
                final int padding = (height - maxHeight) / 2;
                setPadding(0, padding, 0, padding);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTemperatureMode(TemperatureMode mode){
        // Moving from one mode to another clears initialized, so the arc is rebuilt for the new
        // mode; the first mode, or the same mode again, keeps the current state.
        if ((temperatureMode != null) && (temperatureMode != mode)){
            initialized = false;
        }
        temperatureMode = mode;

        if (!initialized){
            attempInitialization();
        }
    }

    /**
     * For MODE_HEAT, MODE_COOL and MODE_AUTO this reads hvacModel.isSingleSetPoint, so
     * setBoundModel must have been called first. Each branch sets initialized only when its points
     * are known: heat alone, cool alone, both for two-point auto, or the single set point.
     * Otherwise the widget stays uninitialized and the next setter tries again. MODE_OFF needs no
     * points and always completes.
     */
    private void attempInitialization(){
        if (temperatureMode != null){
            switch (temperatureMode){
                case MODE_HEAT:
                    if (!hvacModel.isSingleSetPoint) {
                        if (heatPoint != Integer.MIN_VALUE) {
                            climateRange.setTemperatureMode(TemperatureMode.MODE_HEAT);
                            climateRange.setProgressSweepBottom(heatPoint);
                            displayTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.color04shade01));
                            displayTemp.setText(String.valueOf(heatPoint));
                            initialized = true;
                        }
                    } else{
                        if (singleSetPoint != Integer.MIN_VALUE) {
                            climateRange.setTemperatureMode(TemperatureMode.MODE_HEAT);
                            climateRange.setProgressSweepSingleSetPoint(singleSetPoint);
                            displayTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.color04shade01));
                            displayTemp.setText(String.valueOf(singleSetPoint));
                            initialized = true;
                        }
                    }
                    break;

                case MODE_COOL:
                    if (!hvacModel.isSingleSetPoint) {
                        if (coolPoint != Integer.MIN_VALUE) {
                            climateRange.setTemperatureMode(TemperatureMode.MODE_COOL);
                            climateRange.setProgressSweepTop(coolPoint);
                            displayTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.coolOverlay));
                            displayTemp.setText(String.valueOf(coolPoint));
                            initialized = true;
                        }
                    } else{
                        if (singleSetPoint != Integer.MIN_VALUE) {
                            climateRange.setTemperatureMode(TemperatureMode.MODE_COOL);
                            climateRange.setProgressSweepSingleSetPoint(singleSetPoint);
                            displayTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.coolOverlay));
                            displayTemp.setText(String.valueOf(singleSetPoint));
                            initialized = true;
                        }
                    }
                    break;

                case MODE_AUTO:
                    if (!hvacModel.isSingleSetPoint) {
                        if ((coolPoint != Integer.MIN_VALUE) && (heatPoint != Integer.MIN_VALUE)) {
                            climateRange.setTemperatureMode(TemperatureMode.MODE_AUTO);
                            // Auto mode starts with the left thumb selected, so the label shows
                            // the heat point in the heat colour.
                            climateRange.setThumbSelected(climateRange.getLeftThumb(), false);
                            displayTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.color04shade01));
                            climateRange.setProgressSweeps(heatPoint, coolPoint);
                            displayTemp.setText(String.valueOf(heatPoint));
                            initialized = true;
                        }
                    } else{
                        if (singleSetPoint != Integer.MIN_VALUE) {
                            climateRange.setTemperatureMode(TemperatureMode.MODE_AUTO);
                            climateRange.setThumbSelected(climateRange.getLeftThumb(), false);
                            displayTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.color05shade02));
                            climateRange.setProgressSweepSingleSetPoint(singleSetPoint);
                            displayTemp.setText(String.valueOf(singleSetPoint));
                            initialized = true;
                        }
                    }
                    break;

                case MODE_OFF:
                    climateRange.setClimateMode(ClimateRange.RangeType.OFF);
                    displayTemp.setText(getResources().getText(R.string.off));
                    displayTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.color05shade02));
                    initialized = true;
                    break;

            }
        }
    }

    @OnLongClick
    protected boolean onHoldEvent(){
        if (listener != null) {
            listener.openHoldMenuEvent();
        }
        // The long click is reported as consumed even when no listener is set.
        return true;
    }

    @OnClick
    protected void upArrowClicked(){
        climateRange.incrementCurrentSelection();
    }

    @OnClick
    protected void downArrowClicked(){
        climateRange.decrementCurrentSelection();
    }


    /**
     * The model also supplies isSingleSetPoint, which decides between the two-point and
     * single-point paths in attempInitialization and refreshSetPoint.
     */
    public void setBoundModel(HVACBoundsModel model){
        hvacModel = model;
        climateRange.configureFromHVACBounds(model);
    }

    /**
     * A null point keeps the stored value but still causes a redraw. While locked nothing is
     * drawn, and the stored value is applied by the refresh in lockCallback. Before initialization
     * the call may complete setup, for example when this was the last missing point.
     */
    public void setProgressSSPoint(Integer point){
        if (point != null) {
            singleSetPoint = point;
        }
        if (unlocked) {
            if (!initialized) {
                attempInitialization();
            } else {
                refreshSetPoint();
            }
        }
    }

    public void setCurrentTemp(int current){
        climateRange.setDotValueProgress(current, true);
    }

    /**
     * Same flow as setProgressSSPoint, applied to coolPoint.
     */
    public void setCoolPoint(Integer point){
        if (point != null) {
            coolPoint = point;
        }
        if (unlocked) {
            if (!initialized) {
                attempInitialization();
            } else {
                refreshSetPoint();
            }
        }
    }

    /**
     * Redraws the arc and label from the stored points for the current mode, so temperatureMode
     * must be non-null. MODE_OFF has no case and changes nothing. Each case draws nothing while
     * the point it needs still holds Integer.MIN_VALUE.
     */
    private void refreshSetPoint(){
        switch (temperatureMode){
            case MODE_AUTO:
                if (!hvacModel.isSingleSetPoint) {
                    if ((heatPoint != Integer.MIN_VALUE) && (coolPoint != Integer.MIN_VALUE)) {
                        climateRange.setProgressSweeps(heatPoint, coolPoint);
                        // In two-point auto the label follows whichever thumb is selected; with
                        // neither selected, the left thumb is selected and the heat point shown,
                        // as in the initial auto state.
                        if (climateRange.isLowerThumbSelected()){
                            displayTemp.setText(String.valueOf(heatPoint));
                        } else if (climateRange.isUpperThumbSelected()){
                            displayTemp.setText(String.valueOf(coolPoint));
                        }else {
                            climateRange.setThumbSelected(climateRange.getLeftThumb(), false);
                            displayTemp.setText(String.valueOf(heatPoint));
                        }
                        climateRange.invalidate();
                    }
                } else{
                    if (singleSetPoint != Integer.MIN_VALUE){
                        climateRange.setProgressSweepSingleSetPoint(singleSetPoint);
                        climateRange.invalidate();
                        displayTemp.setText(String.valueOf(singleSetPoint));
                    }
                }
                break;
            case MODE_COOL:
                if (!hvacModel.isSingleSetPoint) {
                    if (coolPoint != Integer.MIN_VALUE) {
                        climateRange.setProgressSweepTop(coolPoint);
                        climateRange.invalidate();
                        displayTemp.setText(String.valueOf(coolPoint));
                    }
                } else{
                    if (singleSetPoint != Integer.MIN_VALUE){
                        climateRange.setProgressSweepSingleSetPoint(singleSetPoint);
                        climateRange.invalidate();
                        displayTemp.setText(String.valueOf(singleSetPoint));
                    }
                }
                break;
            case MODE_HEAT:
                if (!hvacModel.isSingleSetPoint) {
                    if (heatPoint != Integer.MIN_VALUE) {
                        climateRange.setProgressSweepBottom(heatPoint);
                        climateRange.invalidate();
                        displayTemp.setText(String.valueOf(heatPoint));
                    }
                } else{
                    if (singleSetPoint != Integer.MIN_VALUE){
                        climateRange.setProgressSweepSingleSetPoint(singleSetPoint);
                        climateRange.invalidate();
                        displayTemp.setText(String.valueOf(singleSetPoint));
                    }
                }
                break;
        }
    }

    /**
     * Same flow as setProgressSSPoint, applied to heatPoint.
     */
    public void setHeatPoint(Integer point){
        if (point != null) {
            heatPoint = point;
        }
        if (unlocked) {
            if (!initialized) {
                attempInitialization();
            } else {
                refreshSetPoint();
            }
        }
    }

    public void setRangeArcSetPointCount(boolean useSinglePoint) {
        climateRange.setSingleSetPoint(useSinglePoint);
    }

    public void setListener(ClimateCallback listener) {
        this.listener = listener;
    }

    public void setEcoIconEnabled(boolean enabled) {
        if (enabled) {
            ecoIcon.setVisibility(VISIBLE);
        }else{
            ecoIcon.setVisibility(GONE);
        }
    }

    public void setTemperatureTolerance(String tolerance, boolean isVisible) {
        toleranceText.setText(getResources().getString(R.string.temp_tolerance_delta, tolerance));
        toleranceText.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Each call cancels the pending unlock and posts a new one, so a run of arc events keeps the
     * widget locked until 4000 ms after the last one; events at 0 ms and 3000 ms release the lock
     * at 7000 ms.
     */
    private void startLock(){
        if (lock != null){
            handler.removeCallbacks(lock);
        }
        unlocked = false;
        lock = () -> lockCallback();
        handler.postDelayed(lock, BACK_OFF);
    }

    /**
     * Redraws from the stored points before clearing the lock, so values that arrived while locked
     * are shown now.
     */
    private void lockCallback(){
        handler.removeCallbacks(lock);
        refreshSetPoint();
        lock = null;
        unlocked = true;
    }

    @Override
    public void onProgressChangedBottom(int temp, boolean isUser) {
        // The label changes only when the lower thumb is the one shown: in heat mode, or in auto
        // with the lower thumb selected. heatPoint is not updated here, so the redraw when the
        // lock ends shows the last value passed to setHeatPoint.
        if ((temperatureMode == TemperatureMode.MODE_HEAT) || ((temperatureMode == TemperatureMode.MODE_AUTO) && climateRange.isLowerThumbSelected())) {
            displayTemp.setText(String.valueOf(temp));
        }
        if (listener != null) {
            listener.onProgressChangedBottom(temp, isUser);
        }
        startLock();
    }

    @Override
    public void onProgressChangedTop(int temp, boolean isUser) {
        // Matches the bottom case for the cool side; coolPoint is not updated here either.
        if ((temperatureMode == TemperatureMode.MODE_COOL) || ((temperatureMode == TemperatureMode.MODE_AUTO) && climateRange.isUpperThumbSelected())){
            displayTemp.setText(String.valueOf(temp));
        }
        if (listener != null) {
            listener.onProgressChangedTop(temp, isUser);
        }
        startLock();
    }

    @Override
    public void onProgressChangedSingleSetPoint(int temp, boolean isUser) {
        displayTemp.setText(String.valueOf(temp));
        // Unlike the two-point callbacks, this stores the value, so the redraw after the lock
        // keeps the user's choice unless setProgressSSPoint stored another value in the meantime.
        singleSetPoint = temp;
        if (listener != null) {
            listener.onProgressChangedSingleSetPoint(temp, isUser);
        }
        startLock();
    }

    @Override
    public void onStartTrackingTouch(boolean isLowerThumbSelected) {
        if (listener != null){
            listener.onStartTrackingTouch(isLowerThumbSelected);
        }
        // The text colour follows the thumb the touch starts on, and the lock starts.
        refreshTextColor();
        startLock();
    }

    /**
     * Only auto mode has two thumbs, so only there does the colour switch: heat colour for the
     * lower thumb, cool colour for the upper one.
     */
    private void refreshTextColor(){
        if (temperatureMode == TemperatureMode.MODE_AUTO){
            if (climateRange.isLowerThumbSelected()) {
                displayTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.color04shade01));
            }else if (climateRange.isUpperThumbSelected()){
                displayTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.coolOverlay));
            }
        }
    }

    @Override
    public void onStopTrackingTouch() {
        if (listener != null){
            listener.onStopTrackingTouch();
        }
    }
}
