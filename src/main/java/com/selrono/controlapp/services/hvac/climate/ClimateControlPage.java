/*
 * A climate screen that inflates its layout, binds its views and registers itself as the
 * ClimateWidget's listener. Calls from outside mostly pass straight through to the widget, while
 * slider, touch and hold-menu events from the widget are relayed to a pageCallback set by the
 * owner. Humidity and outside temperature are cached with Integer.MIN_VALUE as the no-value
 * marker, and refreshHumidity uses both to decide whether the view flipper cycles between them or
 * shows one fixed child. An AWAY home/away status shows a cover view over the page.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

import savant.savantmvp.model.environmental.climate.HomeAwayStatus;
import savant.savantmvp.model.environmental.climate.TemperatureMode;

public class ClimateControlPage extends RelativeLayout implements ClimateWidget.ClimateCallback
{
    /**
     * Child indexes in the flipper layout: humidity is first, remote temperature second.
     */
    private static final int VIEW_FLIPPER_CHILD_HUMIDITY = 0;
    private static final int VIEW_FLIPPER_CHILD_REMOTE_TEMP = 1;
    /**
     * Integer.MIN_VALUE means not yet known; refreshHumidity compares these against that int, so
     * the setters below must not be given null.
     */
    private Integer currentHumidity = Integer.MIN_VALUE;
    private Integer remoteTemp = Integer.MIN_VALUE;

    @BindView(R.id.climate_widget)
    ClimateWidget climateWidget;
    @BindView(R.id.inside_text)
    SavantFontTextView currentTemp;
    @BindView(R.id.view_flipper)
    ViewFlipper viewFlipper;
    @BindView(R.id.inside_humidity)
    SavantFontTextView insideHumidity;
    @BindView(R.id.outside_temp)
    SavantFontTextView outsideTemp;
    @BindView(R.id.child_one)
    LinearLayout mFlipperChildOne;
    @BindView(R.id.child_two)
    LinearLayout mFlipperChildTwo;
    @BindView(R.id.fan_holder)
    ImageView mFanHolder;

    @BindView(R.id.obfuscator)
    View obfuscator;

    /**
     * Events the owner receives; progress values are passed on exactly as the widget reports them.
     */
    interface pageCallback
    {
        void openHoldMenu();

        void progressChangedTop(int progress);

        void progressChangedBottom(int progress);

        void progressChangedSingleSetPoint(int progress);

        void onStartTrackingTouch();

        void stopTrackingTouch();
    }

    /**
     * Must be set before the widget reports progress or stop-tracking events, because those
     * handlers call it without a null check.
     */
    private pageCallback pageCallback;

    public void setPageCallback(pageCallback pageCallback)
    {
        this.pageCallback = pageCallback;
    }

    public void setEcoIconEnabled(Boolean ecoEnabled)
    {
        climateWidget.setEcoIconEnabled(ecoEnabled);
    }

    public void setHeatPoint(Integer heatPoint)
    {
        climateWidget.setHeatPoint(heatPoint);
    }

    public void setSingleSetPoint(Integer singleSetPoint)
    {
        climateWidget.setProgressSSPoint(singleSetPoint);
    }

    public void setCoolPoint(Integer coolPoint)
    {
        climateWidget.setCoolPoint(coolPoint);
    }

    public ClimateControlPage(Context context)
    {
        this(context, null);
    }

    public ClimateControlPage(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ClimateControlPage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        // Binding must follow inflation so the ids exist, and the listener can only be attached
        // once climateWidget is bound.
        inflate(context, R.layout.climate_control_page, this);
        ButterKnife.bind(this);
        climateWidget.setListener(this);

        // While flipping, the children alternate every 4.5 seconds with a fade in and out.
        viewFlipper.setFlipInterval(4500);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    public void setObfuscatorViewClickListener(OnClickListener obfuscatorViewClickListener)
    {
        obfuscator.setOnClickListener(obfuscatorViewClickListener);
    }

    @Override
    public void openHoldMenuEvent()
    {
        if (pageCallback != null)
            pageCallback.openHoldMenu();
    }

    public void setHomeAway(HomeAwayStatus awayStatus)
    {
        // Only AWAY shows the cover; any other status, including null, hides it.
        obfuscateView(awayStatus == HomeAwayStatus.AWAY);
    }

    public void setCurrentTempValue(int tempValue)
    {
        // Integer.MIN_VALUE hides the label but keeps its space with INVISIBLE; the widget
        // receives the value either way. tempValue serves as both the plural quantity and the
        // formatted number.
        if (tempValue != Integer.MIN_VALUE)
        {
            currentTemp.setText(getResources().getQuantityString(R.plurals.inside_temp, tempValue, tempValue));
            currentTemp.setVisibility(VISIBLE);
        }
        else
            currentTemp.setVisibility(INVISIBLE);

        climateWidget.setCurrentTemp(tempValue);
    }

    public void setTemperatureTolerance(String temperatureTolerance, boolean animate)
    {
        climateWidget.setTemperatureTolerance(temperatureTolerance, animate);
    }

    public void initializeFromModel(ClimatePageDataModel model)
    {
        // A null model is ignored and leaves the widget's current bounds in place.
        if (model != null)
        {
            climateWidget.setRangeArcSetPointCount(model.boundsModel.isSingleSetPoint);
            climateWidget.setBoundModel(model.boundsModel);
        }
    }

    public void setTemperatureMode(TemperatureMode tempMode)
    {
        climateWidget.setTemperatureMode(tempMode);
    }

    public void setFanMode(Boolean fanEnabled)
    {
        // Unboxes the Boolean; GONE removes the fan icon from the layout entirely.
        if (fanEnabled)
            mFanHolder.setVisibility(VISIBLE);
        else
            mFanHolder.setVisibility(GONE);

    }

    public void setCurrentHumidityValue(Integer currentHumidity)
    {
        this.currentHumidity = currentHumidity;
        refreshHumidity();
    }

    public void setRemoteTemp(Integer remoteTemp)
    {
        this.remoteTemp = remoteTemp;
        refreshHumidity();
    }

    /**
     * With both values known the flipper cycles. With only one, it shows that child unless it is
     * already flipping, in which case it keeps cycling and the other label keeps its old text.
     * With neither known nothing changes, so an already visible flipper stays as it is.
     */
    private void refreshHumidity()
    {
        if (remoteTemp != Integer.MIN_VALUE && currentHumidity != Integer.MIN_VALUE)
        {
            insideHumidity.setText(getResources().getQuantityString(R.plurals.inside_humidity, currentHumidity, currentHumidity));
            outsideTemp.setText(getResources().getString(R.string.outside_temp, remoteTemp.toString()));

            if (viewFlipper.getVisibility() != VISIBLE)
                viewFlipper.setVisibility(VISIBLE);

            if (!viewFlipper.isFlipping())
                viewFlipper.startFlipping();
        }
        else if (remoteTemp != Integer.MIN_VALUE)
        {
            outsideTemp.setText(getResources().getString(R.string.outside_temp, remoteTemp.toString()));

            if (viewFlipper.getVisibility() != VISIBLE)
                viewFlipper.setVisibility(VISIBLE);

            if (!viewFlipper.isFlipping())
                viewFlipper.setDisplayedChild(VIEW_FLIPPER_CHILD_REMOTE_TEMP);
        }
        else if (currentHumidity != Integer.MIN_VALUE)
        {
            insideHumidity.setText(getResources().getQuantityString(R.plurals.inside_humidity, currentHumidity, currentHumidity));

            if (viewFlipper.getVisibility() != VISIBLE)
                viewFlipper.setVisibility(VISIBLE);

            if (!viewFlipper.isFlipping())
                viewFlipper.setDisplayedChild(VIEW_FLIPPER_CHILD_HUMIDITY);
        }
    }

    public void setViewFlipperVisible(boolean visible)
    {
        // Uses alpha rather than visibility, so the visibility changes made in refreshHumidity do
        // not undo it.
        viewFlipper.setAlpha(visible ? 1f : 0f);
    }

    private void obfuscateView(boolean obfuscate)
    {
        obfuscator.setVisibility(obfuscate ? VISIBLE : GONE);
    }

    @Override
    public void onProgressChangedBottom(int progress, boolean fromUser)
    {
        pageCallback.progressChangedBottom(progress);
    }

    @Override
    public void onProgressChangedTop(int progress, boolean fromUser)
    {
        pageCallback.progressChangedTop(progress);
    }

    @Override
    public void onProgressChangedSingleSetPoint(int singleSetPoint, boolean fromUser)
    {
        pageCallback.progressChangedSingleSetPoint(singleSetPoint);
    }

    @Override
    public void onStartTrackingTouch(boolean fromUser)
    {
        // Only touches started by the user are forwarded, and only when a callback is set.
        if (fromUser)
        {
            if (pageCallback != null)
                pageCallback.onStartTrackingTouch();
        }
    }

    @Override
    public void onStopTrackingTouch()
    {
        // Unlike the start event, stop is forwarded for every touch.
        pageCallback.stopTrackingTouch();
    }
}
