/*
 * Builds and drives an HVAC options sheet for one entity: a mode selector, a fan selector, an
 * optional temperature-tolerance toggle and a humidity slider whose shape depends on the entity's
 * humidity setpoints. The constructor picks the humidity layout and the available modes from the
 * entity and wires three value latchers. onCreatePinnedView then inflates the views and replays
 * any mode or fan state already stored. User taps and slider drags go out through
 * ClimateViewControllerCallback, while device state comes in through the update methods; humidity
 * values pass through the latchers, which apply them to a slider only when the user is not
 * interacting. onShow and onDismiss bracket the sheet's life: the first registers on the event
 * bus, and the second unregisters, resets the latchers and drops the view and listener references.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.control.messaging.hvac.HVACBoundsModel;
import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.ClimateToleranceListItem;
import com.selrono.controlapp.view.listitems.ExpandableRadioGroupListItem;
import com.selrono.core.data.SavantEntities;
import com.selrono.elements.data.ContinuousValueLatcher;
import com.selrono.style.text.SavantFont;
import com.selrono.uielements.dialog.SheetViewController;
import com.selrono.uielements.progressbars.MinMaxSeekBar;
import com.selrono.uielements.progressbars.RangeSeekBar;
import com.selrono.uielements.views.CaretLineSeparator;

import java.util.ArrayList;
import java.util.Map;

import savant.savantmvp.SavantMVP;
import savant.savantmvp.model.environmental.climate.FanMode;
import savant.savantmvp.model.environmental.climate.TemperatureMode;
import savant.savantmvp.model.injectables.UtilsModel;

public class ClimateOptionsViewController implements SheetViewController, RangeSeekBar.RangeSliderListener,
    SeekBar.OnSeekBarChangeListener, ExpandableRadioGroupListItem.EventListener, ClimateToleranceListItem.EventListener, ClimateOptionView
{
    private static final int CONTINUOUS_SEND_INTERVAL = 3000;  //Sending off continuous values every 3 seconds
    private static final int BACK_OFF = 4500; //Wait 4.5 seconds after user hasn't interacted with
                                              //the slider before sending off a single final command

    public enum HumidityType
    {
        /**
         * Two setpoints on the range bar: the lower thumb feeds the humidify latcher and the upper
         * thumb feeds the dehumidify latcher.
         */
        DUAL_SETPOINTS,
        ONLY_DEHUYMIDIFY,
        ONLY_HUMIDIFY,
        NONE,
        /**
         * A single setpoint on the seek bar, chosen only when the entity has one setpoint and
         * neither the humidify nor the dehumidify flag is set.
         */
        HUMIDITY;
    }

    /**
     * Fixed after construction; every slider, tracking and latcher callback switches on it, and
     * NONE hides the whole humidity area.
     */
    private HumidityType humidityType;

    private Context context;
    private ExpandableRadioGroupListItem climateControl;
    private ExpandableRadioGroupListItem fanControl;
    private RangeSeekBar rangeBar;
    private MinMaxSeekBar seekBar;
    private LinearLayout rangeLayout;
    private ClimateToleranceListItem toleranceControl;
    /**
     * Humidity slider bounds; the constructor replaces its initial 0 and 100 with the bounds
     * model's points before any view reads them.
     */
    private float min;
    private float max;
    private SavantEntities.HVACEntity entity;
    private TemperatureMode temperatureMode;
    private FanMode fanMode;
    /**
     * Modes the entity supports, added in auto, cool, heat order with off always last; its size
     * chooses between the four-button and the two-button mode layout.
     */
    private ArrayList<TemperatureMode> possibleModes;
    private ClimateViewControllerCallback listener;
    /**
     * Mode code sent by the non-off button in the two-button layout; it stays -1 if the only mode
     * is off.
     */
    private int secondaryRequest;
    /**
     * Each latcher holds one humidity value: user values come in through setUIValue, device values
     * through setStateValue, and its callbacks send to the listener and push back to a slider.
     */
    private ContinuousValueLatcher<Integer> humidityLatcher;
    private ContinuousValueLatcher<Integer> humidifyLatcher;
    private ContinuousValueLatcher<Integer> dehumidifyLatcher;

    ClimateOptionsViewController(Context context, SavantEntities.HVACEntity entity, Map<String, Object> events)
    {
        min = 0;
        max = 100;
        secondaryRequest = -1;
        humidityType = HumidityType.NONE;
        this.context = context;
        this.entity = entity;

        UtilsModel utilsModel = new UtilsModel();
        SavantMVP.getMVPComponent().inject(utilsModel);

        // The checks run in order, so a count of 2 wins over the flags; for example,
        // humiditySPCount 2 with hasDehumidify true gives DUAL_SETPOINTS, and a count of 1 counts
        // only when neither flag is set.
        if (entity.humiditySPCount == 2)
        {
            humidityType = HumidityType.DUAL_SETPOINTS;
        }
        else if (entity.hasDehumidify)
        {
            humidityType = HumidityType.ONLY_DEHUYMIDIFY;
        }
        else if (entity.hasHumidify)
        {
            humidityType = HumidityType.ONLY_HUMIDIFY;
        }
        else if (entity.humiditySPCount == 1)
        {
            humidityType = HumidityType.HUMIDITY;
        }

        // The bounds come from the entity plus the events map, and they set the slider range used
        // in onCreatePinnedView.
        HVACBoundsModel boundsModel = new HVACBoundsModel(entity, events);
        min = boundsModel.humidityMinPoint;
        max = boundsModel.humidityMaxPoint;

        possibleModes = new ArrayList<>();
        if (entity.hasAuto)
        {
            possibleModes.add(TemperatureMode.MODE_AUTO);
        }
        if (entity.hasCool)
        {
            possibleModes.add(TemperatureMode.MODE_COOL);
        }
        if (entity.hasHeat)
        {
            possibleModes.add(TemperatureMode.MODE_HEAT);
        }
        // Off is added unconditionally, so the list is never empty; for example, hasCool alone
        // gives [COOL, OFF], size 2.
        possibleModes.add(TemperatureMode.MODE_OFF);

        //Continuous dehumidify latcher
        dehumidifyLatcher = new ContinuousValueLatcher<>(utilsModel.timers, utilsModel.schedulers);
        // All three latchers use the same back-off and send interval.
        dehumidifyLatcher.setBackoffDelay(BACK_OFF);
        dehumidifyLatcher.setContinuousSendInterval(CONTINUOUS_SEND_INTERVAL);

        // Device dehumidify values move the upper thumb or the single seek bar, depending on the
        // layout; null, Integer.MIN_VALUE, or any value reported while the user is interacting is
        // not applied, so a drag is not overridden.
        dehumidifyLatcher.setUpdateListener((value, interacting) ->
                {
                    switch (humidityType)
                    {
                        case DUAL_SETPOINTS:
                        {
                            if(value != null && value != Integer.MIN_VALUE && !interacting)
                            {
                                rangeBar.setUpperThumbValue(value);
                            }
                            break;
                        }
                        case ONLY_DEHUYMIDIFY:
                        {
                            if(value != null && value != Integer.MIN_VALUE && !interacting)
                            {
                                seekBar.setValue(value);
                            }
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                });

        // Outgoing values skip Integer.MIN_VALUE and are dropped when no callback is set or it was
        // cleared on dismiss.
        dehumidifyLatcher.setValueSender(value -> {
            if(listener != null && value != Integer.MIN_VALUE)
            {
                listener.onDeHumidifyLevelChanged(value);
            }

        });

        //Continuous humidify latcher
        humidifyLatcher = new ContinuousValueLatcher<>(utilsModel.timers, utilsModel.schedulers);
        humidifyLatcher.setBackoffDelay(BACK_OFF);
        humidifyLatcher.setContinuousSendInterval(CONTINUOUS_SEND_INTERVAL);

        // Mirrors the dehumidify listener but drives the lower thumb in the dual layout.
        humidifyLatcher.setUpdateListener((value, interacting) ->
                {
                    switch (humidityType)
                    {
                        case DUAL_SETPOINTS:
                        {
                            if(value != null && value != Integer.MIN_VALUE && !interacting)
                            {
                                rangeBar.setLowerThumbValue(value);
                            }
                            break;
                        }
                        case ONLY_HUMIDIFY:
                        {
                            if(value != null && value != Integer.MIN_VALUE && !interacting)
                            {
                                seekBar.setValue(value);
                            }
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                });

        humidifyLatcher.setValueSender(value -> {
            if(listener != null && value != Integer.MIN_VALUE)
            {
                listener.onHumidifyLevelChanged(value);
            }

        });

        //Continuous humidity latcher
        humidityLatcher = new ContinuousValueLatcher<>(utilsModel.timers, utilsModel.schedulers);
        humidityLatcher.setBackoffDelay(BACK_OFF);
        humidityLatcher.setContinuousSendInterval(CONTINUOUS_SEND_INTERVAL);

        // Only the HUMIDITY layout draws this value; every other layout ignores it here.
        humidityLatcher.setUpdateListener((value, interacting) ->
                {
                    switch (humidityType)
                    {
                        case HUMIDITY:
                        {
                            if(value != null && value != Integer.MIN_VALUE && !interacting)
                            {
                                seekBar.setValue(value);
                            }
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }

                });

        // Sends the single setpoint through onHumiditySetPointChanged under the same rules as the
        // other two senders.
        humidityLatcher.setValueSender(value -> {
            if(listener != null && value != Integer.MIN_VALUE)
            {
                listener.onHumiditySetPointChanged(value);
            }

        });
    }

    @Override
    public View onCreatePinnedView(LayoutInflater layoutInflater, ViewGroup inflatingView)
    {
        // This method must run before any update method or latcher callback touches the views,
        // since those dereference the fields assigned here.
        LinearLayout root = (LinearLayout) layoutInflater.inflate(R.layout.view_climate_options_controller, inflatingView, false);

        climateControl = root.findViewById(R.id.climate_control);
        climateControl.setBackgroundColor(ContextCompat.getColor(context, R.color.color01shade01));
        climateControl.setItemTitle(context.getString(R.string.mode).toUpperCase());
        climateControl.setLayoutMode(true, false);

        fanControl = root.findViewById(R.id.fan_control);
        // The fan group uses the two-button view, with slot 0 for on and slot 3 for auto, matching
        // fanModeToId and the fan branch of onButtonPressed.
        fanControl.setTwoButtonView();
        fanControl.setBackgroundColor(ContextCompat.getColor(context, R.color.color01shade01));
        fanControl.setItemTitle(context.getString(R.string.fan).toUpperCase());
        fanControl.setOnOffText(0, context.getString(R.string.on), context.getString(R.string.on));
        fanControl.getButton(0).setChecked(false);
        fanControl.setOnOffText(3, context.getString(R.string.auto), context.getString(R.string.auto));
        fanControl.getButton(3).setChecked(false);
        fanControl.setLayoutMode(true, false);

        rangeLayout = root.findViewById(R.id.range_layout);
        rangeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color01shade01));

        rangeBar = rangeLayout.findViewById(R.id.range_bar);
        seekBar = rangeLayout.findViewById(R.id.seek_bar);

        // Only the control that matches the humidity layout gets a listener and bounds;
        // refreshHumidityView later sets the final visibility of both bars.
        switch (humidityType)
        {
            case DUAL_SETPOINTS:
            {
                rangeBar.setVisibility(View.VISIBLE);
                rangeBar.setGradientColors(ContextCompat.getColor(context,R.color.color04shade01),
                        ContextCompat.getColor(context,R.color.color04shade01));
                Drawable drawable = ContextCompat.getDrawable(inflatingView.getContext(), R.drawable.climate_humidity_seek_bar_thumb);
                rangeBar.setThumbDrawable(drawable);
                rangeBar.setBarBackgroundColorResource(R.color.color03shade02);
                rangeBar.refreshDrawableState();
                rangeBar.getLowerUpperText().setTextColor(ContextCompat.getColor(context, R.color.color03shade02));
                rangeBar.getUpperUpperText().setTextColor(ContextCompat.getColor(context, R.color.color03shade02));
                rangeBar.setRangeSliderListener(this);
                // The range bar reports raw floats within these bounds, which the range callbacks
                // round before they reach a latcher.
                rangeBar.setMinMaxValues(this.min, this.max);
                break;
            }
            case ONLY_DEHUYMIDIFY:
            case ONLY_HUMIDIFY:
            case HUMIDITY:
            {
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setOnSeekBarChangeListener(this);
                seekBar.setPopupEnabled(true);
                seekBar.setMinAndMax(this.min, this.max);

                break;
            }
            case NONE:
            default:
            {
                rangeLayout.setVisibility(View.GONE);
                break;
            }
        }

        // More than two modes means off plus at least two of auto, cool and heat, so the
        // four-button layout is used with fixed slots (0 off, 1 auto, 2 cool, 3 heat) and
        // unsupported slots are hidden.
        if (possibleModes.size() > 2)
        {
            climateControl.setOnOffText(0, inflatingView.getResources().getString(R.string.off),
                inflatingView.getResources().getString(R.string.off));
            climateControl.setOnOffText(1, inflatingView.getResources().getString(R.string.auto),
                inflatingView.getResources().getString(R.string.auto));
            climateControl.setOnOffText(2, inflatingView.getResources().getString(R.string.cool),
                inflatingView.getResources().getString(R.string.cool));
            climateControl.setOnOffText(3, inflatingView.getResources().getString(R.string.heat),
                inflatingView.getResources().getString(R.string.heat));

            if (!possibleModes.contains(TemperatureMode.MODE_AUTO))
            {
                climateControl.setOptionGone(1);
            }
            if (!possibleModes.contains(TemperatureMode.MODE_COOL))
            {
                climateControl.setOptionGone(2);
            }
            if (!possibleModes.contains(TemperatureMode.MODE_HEAT))
            {
                climateControl.setOptionGone(3);
            }
        }
        else // Set the options to at most 2 buttons
        {
            // At most one non-off mode exists here, so it takes slot 3 and its code is kept in
            // secondaryRequest; for example, [HEAT, OFF] labels slot 3 heat and stores 6, the same
            // code slot 3 sends in the four-button layout.
            climateControl.setTwoButtonView();
            for (TemperatureMode mode : possibleModes)
            {
                switch (mode)
                {
                    case MODE_AUTO:
                    {
                        climateControl.setOnOffText(3, inflatingView.getResources().getString(R.string.auto),
                            inflatingView.getResources().getString(R.string.auto));
                        secondaryRequest = 4;
                        break;
                    }
                    case MODE_COOL:
                    {
                        climateControl.setOnOffText(3, inflatingView.getResources().getString(R.string.cool),
                            inflatingView.getResources().getString(R.string.cool));
                        secondaryRequest = 5;
                        break;
                    }
                    case MODE_HEAT:
                    {
                        climateControl.setOnOffText(3, inflatingView.getResources().getString(R.string.heat),
                            inflatingView.getResources().getString(R.string.heat));
                        secondaryRequest = 6;
                        break;
                    }
                    case MODE_OFF:
                    {
                        climateControl.setOnOffText(0, inflatingView.getResources().getString(R.string.off),
                            inflatingView.getResources().getString(R.string.off));
                        break;
                    }
                }
            }

        }
        // Checks the stored mode, if any, using the slot mapping for the layout just built.
        if (temperatureMode != null)
        {
            climateControl.setOptionCheckedFromNumber(temperatureModeToButtonId(temperatureMode));
        }
        climateControl.setListener(this);
        fanControl.setListener(this);

        toleranceControl = root.findViewById(R.id.tolerance_control);
        toleranceControl.setListener(this);

        // The tolerance toggle appears only for entities that have auto mode and a temperature
        // tolerance, and it starts disabled until updateTemperatureMode reports auto.
        if(entity.hasAuto && entity.hasTemperatureTolerance())
        {
            toleranceControl.setVisibility(View.VISIBLE);
            toleranceControl.setEnabled(false);

            CaretLineSeparator separator = root.findViewById(R.id.auto_control_caret_separator);
            separator.setVisibility(View.VISIBLE);
            // The separator's peak position depends on the layout; in a two-button layout without
            // auto it isn't set.
            if(possibleModes.size() > 2)
            {
                separator.setPeakPercentage(0.375f);
            }
            else
            {
                if(possibleModes.contains(TemperatureMode.MODE_AUTO))
                {
                    separator.setPeakPercentage(0.75F);
                }
            }

            climateControl.setDividerEnabled(false);
            climateControl.findViewById(R.id.button_group).setPadding(0,0,0,0);
        }

        ImageView backArrow = root.findViewById(R.id.closeButton);
        // The close arrow calls the listener directly, so setButtonCheckCallback must have been
        // called before the user can tap it.
        backArrow.setOnClickListener(v -> listener.onCloseClicked());

        // Replays the stored mode and fan state and settles humidity visibility now that the views
        // exist.
        refreshTemperatureMode();
        refreshFan();
        refreshHumidityView();

        TextView titleText = rangeLayout.findViewById(com.selrono.controlapp.pro.R.id.title_text);
        SavantFont.setTypeFaceFromType(titleText, 6);

        return root;
    }

    @Override
    public RecyclerView.Adapter onCreateAdapter()
    {
        // Returns no adapter; all of this controller's content is built in onCreatePinnedView.
        return null;
    }

    @Override
    public void onButtonPressed(ExpandableRadioGroupListItem item, int buttonPressed)
    {
        // Dispatches on which radio group was tapped; the codes sent must match the slot layout
        // built in onCreatePinnedView.
        switch (item.getId())
        {
            case R.id.climate_control:
            {
                // In the four-button layout, slot 0 sends 7 and slots 1 to 3 send 4, 5 and 6.
                if (possibleModes.size() > 2)
                {
                    switch (buttonPressed)
                    {
                        case 0:
                        {
                            listener.onTemperatureModeChanged(7);
                            break;
                        }
                        case 1:
                        {
                            listener.onTemperatureModeChanged(4);
                            break;
                        }
                        case 2:
                        {
                            listener.onTemperatureModeChanged(5);
                            break;
                        }
                        case 3:
                        {
                            listener.onTemperatureModeChanged(6);
                            break;
                        }
                    }
                    // Slot 1 is auto in this layout, so any other choice disables the tolerance
                    // toggle at once instead of waiting for updateTemperatureMode.
                    if(toleranceControl.getVisibility() == View.VISIBLE && buttonPressed != 1)
                    {
                        toleranceControl.setEnabled(false, true);
                    }
                }
                else //Requests could be MODE_COOL, MODE_HEAT, or MODE_AUTO depending on the available modes
                {
                    // In the two-button layout, slot 0 sends the same code as the four-button off
                    // slot and any other slot sends secondaryRequest; the toggle is disabled only
                    // for slot 0, because the secondary mode may be auto.
                    switch (buttonPressed)
                    {
                        case 0:
                        {
                            listener.onTemperatureModeChanged(7);
                            if(toleranceControl.getVisibility() == View.VISIBLE)
                            {
                                toleranceControl.setEnabled(false, true);
                            }
                            break;
                        }
                        default:
                        {
                            listener.onTemperatureModeChanged(secondaryRequest);
                            break;
                        }
                    }
                }
                break;
            }
            case R.id.fan_control:
            {
                // Fan slots 0 and 3 send 8 and 9; any other slot is ignored.
                switch (buttonPressed)
                {
                    case 0:
                    {
                        listener.setFanMode(8);
                        break;
                    }
                    case 3:
                    {
                        listener.setFanMode(9);
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onButtonStateChanged(CompoundButton compoundButton, boolean isChecked)
    {

    }

    @Override
    public void onToleranceButtonPressed(boolean isChecked)
    {
        // Forwards the toggle state straight to the callback; the toggle's enabled state is
        // managed by the mode methods.
        listener.onToleranceChanged(isChecked);
    }

    @Override
    public void updateFanMode(FanMode mode)
    {
        // Stored so refreshFan can replay it; a mode other than auto or on maps to -1.
        fanMode = mode;
        fanControl.setOptionCheckedFromNumber(fanModeToId(mode));
    }

    @Override
    public void updateHumdifyPoint(Integer value)
    {
        // Device values enter the latcher as state, and its update listener decides whether a
        // slider moves.
        humidifyLatcher.setStateValue(value);
    }

    @Override
    public void updateDehumdifyPoint(Integer value)
    {
        dehumidifyLatcher.setStateValue(value);
    }

    @Override
    public void updateHumdityPoint(Integer value)
    {
        humidityLatcher.setStateValue(value);
    }

    @Override
    public void updateTemperatureMode(TemperatureMode mode)
    {
        // Stored first so refreshTemperatureMode can replay it; the mode group is also made
        // visible in case it was hidden.
        temperatureMode = mode;
        climateControl.setOptionCheckedFromNumber(temperatureModeToButtonId(mode));
        if (climateControl.getVisibility() != View.VISIBLE)
        {
            climateControl.setVisibility(View.VISIBLE);
        }

        if(toleranceControl.getVisibility() == View.VISIBLE)
        {
            // The toggle is enabled only in auto; for example, switching to MODE_COOL disables it.
            toleranceControl.setEnabled(temperatureMode == TemperatureMode.MODE_AUTO ? true : false, true);
        }
    }

    @Override
    public void updateTemperatureTolerance(Float value)
    {
        // Formats through the entity, so the tolerance text follows the entity's temperature
        // formatting.
        toleranceControl.setToleranceText(context.getString(R.string.temp_tolerance,
            entity.formatTemperature(value)));
    }

    /**
     * Maps a mode to a slot in the current layout, so the same mode can land on different slots:
     * MODE_COOL gives 2 with four buttons and 3 with two, and modes outside the four give -1.
     */
    private int temperatureModeToButtonId(TemperatureMode mode)
    {
        if (possibleModes.size() > 2)
        {
            switch (mode)
            {
                case MODE_AUTO:
                {
                    return 1;
                }
                case MODE_COOL:
                {
                    return 2;
                }
                case MODE_HEAT:
                {
                    return 3;
                }
                case MODE_OFF:
                {
                    return 0;
                }
                default:
                {
                    return -1;
                }
            }
        }
        else
        {
            switch (mode)
            {
                case MODE_AUTO:
                case MODE_COOL:
                case MODE_HEAT:
                {
                    return 3;
                }
                case MODE_OFF:
                {
                    return 0;
                }
                default:
                {
                    return -1;
                }
            }
        }
    }

    /**
     * Fan slot mapping shared with onButtonPressed: auto is 3, on is 0, and anything else is -1.
     */
    private int fanModeToId(FanMode mode)
    {
        switch (mode)
        {
            case MODE_FAN_AUTO:
            {
                return 3;
            }
            case MODE_FAN_ON:
            {
                return 0;
            }
            default:
            {
                return -1;
            }
        }
    }

    /**
     * Sets the single callback for all outgoing events; onDismiss clears it.
     */
    public void setButtonCheckCallback(ClimateViewControllerCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        // Undoes the registration made in onShow.
        Savant.bus.unregister(this);

        dehumidifyLatcher.resetLatcher();
        humidifyLatcher.resetLatcher();
        humidityLatcher.resetLatcher();

        context = null;
        rangeBar = null;
        climateControl = null;
        fanControl = null;
        // The listener is told before it is nulled; reversing these two lines would throw.
        listener.onSheetDismissed();
        listener = null;
    }

    @Override
    public void onShow(DialogInterface dialogInterface)
    {
        Savant.bus.register(this);
    }

    @Override
    public void onLowRangeValueChanged(float rawProgress)
    {
        // Only the dual layout uses the range bar, and the raw value is rounded first, so 45.6
        // becomes 46 before it reaches the humidify latcher.
        if(humidityType == HumidityType.DUAL_SETPOINTS)
        {
            humidifyLatcher.setUIValue(Math.round(rawProgress));
        }
    }

    @Override
    public void onHighRangeValueChanged(float rawProgress)
    {
        if(humidityType == HumidityType.DUAL_SETPOINTS)
        {
            dehumidifyLatcher.setUIValue(Math.round(rawProgress));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser)
    {

        // Changes not made by the user are ignored, so only drags become latcher UI values.
        if (isFromUser)
        {
            switch (humidityType)
            {
                case DUAL_SETPOINTS:
                {
                    break;
                }
                case ONLY_DEHUYMIDIFY:
                {
                    dehumidifyLatcher.setUIValue(progress);

                    break;
                }
                case ONLY_HUMIDIFY:
                {
                    humidifyLatcher.setUIValue(progress);
                    break;
                }
                case HUMIDITY:
                {

                    humidityLatcher.setUIValue(progress);
                    break;
                }
                case NONE:
                {

                    break;
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Marks the latcher tied to the current layout as interacting, a state its update listener
        // receives and checks before moving the seek bar.
        switch (humidityType)
        {
            case DUAL_SETPOINTS:
            {
                break;
            }
            case ONLY_DEHUYMIDIFY:
            {
                dehumidifyLatcher.startInteraction();
                break;
            }
            case ONLY_HUMIDIFY:
            {
                humidifyLatcher.startInteraction();
                break;
            }
            case HUMIDITY:
            {
                humidityLatcher.startInteraction();
                break;
            }
            case NONE:
            {

                break;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Ends the interaction that onStartTrackingTouch began on the same latcher.
        switch (humidityType)
        {
            case DUAL_SETPOINTS:
            {
                break;
            }
            case ONLY_DEHUYMIDIFY:
            {
                dehumidifyLatcher.stopInteraction();
                break;
            }
            case ONLY_HUMIDIFY:
            {
                humidifyLatcher.stopInteraction();
                break;
            }
            case HUMIDITY:
            {
                humidityLatcher.stopInteraction();
                break;
            }
            case NONE:
            {

                break;
            }
        }
    }

    /**
     * Dual shows only the range bar, the three single-setpoint layouts show only the seek bar, and
     * NONE hides the whole humidity area.
     */
    private void refreshHumidityView()
    {
        switch (humidityType)
        {
            case DUAL_SETPOINTS:
            {
                rangeLayout.setVisibility(View.VISIBLE);
                rangeBar.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                break;
            }
            case ONLY_DEHUYMIDIFY:
            case ONLY_HUMIDIFY:
            case HUMIDITY:
            {
                rangeLayout.setVisibility(View.VISIBLE);
                rangeBar.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);
                break;
            }
            default:
            {
                rangeLayout.setVisibility(View.GONE);
                rangeBar.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until a mode has been received.
     */
    private void refreshTemperatureMode()
    {
        if (temperatureMode != null)
        {
            updateTemperatureMode(temperatureMode);
        }
    }

    private void refreshFan()
    {
        if (fanControl.getVisibility() != View.VISIBLE)
        {
            fanControl.setVisibility(View.VISIBLE);
        }
        if (fanMode != null)
        {
            updateFanMode(fanMode);
        }
    }

    public void refreshClimateOptionsButtonsView()
    {
        // Clears all four mode slots.
        climateControl.getButton(0).setChecked(false);
        climateControl.getButton(1).setChecked(false);
        climateControl.getButton(2).setChecked(false);
        climateControl.getButton(3).setChecked(false);
    }

    /**
     * Outgoing events: mode and fan codes are the ints chosen in onButtonPressed, and humidity
     * values come from integer latchers widened to float.
     */
    public interface ClimateViewControllerCallback
    {
        void setFanMode(int mode);
        void onTemperatureModeChanged(int mode);
        void onToleranceChanged(boolean toleranceEnabled);
        void onCloseClicked();
        void onSheetDismissed();
        void onHumiditySetPointChanged(float humiditySetpoint);
        void onHumidifyLevelChanged(float humidifySetpoint);
        void onDeHumidifyLevelChanged(float dehumidifySetpoint);
    }
}
