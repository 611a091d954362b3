/*
 * Shows the editable summary of one notification trigger, passed in the fragment arguments, and
 * sends the user to the steps that change its scope, schedule and delivery. onViewCreated fills
 * the toolbar title, the where, when and delivery rows, the done and delete buttons and any
 * third-party disclaimer from that trigger. For climate-like triggers it also sets up a two-thumb
 * range slider through configureRangeSlider. The slider listener writes the chosen bounds back
 * into the trigger's triggerValues and rebuilds the label, so the trigger object is the state
 * shared between setup and the callbacks. Clicks become state moves on the hosting activity, which
 * must implement Navigable for any of them to act.
 */
package com.selrono.controlapp.notifications.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantTrigger;
import com.selrono.controlapp.R;
import com.selrono.controlapp.notifications.NotificationSetupState;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.utilities.ScheduleUtils;
import com.selrono.controlapp.utilities.TriggerUtils;
import com.selrono.controlapp.view.listitems.HeaderListItemView;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.service.Service;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.progressbars.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import savant.savantmvp.SavantMVP;
import savant.savantmvp.model.environmental.entry.EntryModel;

/**
 * The same instance listens to every row, both buttons and the toolbar, so onClick has to dispatch
 * on the view id.
 */
public class NotificationRulePickerFragment extends SavantFragment implements
        View.OnClickListener, SavantToolbar.OnToolbarItemClickedListener {

    /**
     * Temperature slider bounds and the thumbs used for a new rule; the stored values replace the
     * defaults whenever the trigger already holds exactly two values.
     */
    private static final Float MIN_TEMP = -17F;
    private static final Float MAX_TEMP = 120F;
    private static final Float DEFAULT_LOW_TEMP = 36F;
    private static final Float DEFAULT_HIGH_TEMP = 48F;
    /**
     * Humidity bounds as a percentage from 0 to 100, with thumbs at 30 and 70 for a rule that has
     * no stored pair yet.
     */
    private static final Float MIN_HUM = 0F;
    private static final Float MAX_HUM = 100F;
    private static final Float DEFAULT_LOW_HUM = 30F;
    private static final Float DEFAULT_HIGH_HUM = 70F;


    /**
     * Trigger being edited, read from the "trigger_model_object" argument; configureRangeSlider
     * and the slider listener change its triggerValues in place.
     */
    private SavantTrigger mTrigger;
    /**
     * Label above the slider, rebuilt from the trigger after each thumb move.
     */
    private SavantFontTextView mRangeText;
    private RangeSeekBar mRangeSeekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_rule_picker, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        //Which trigger
        Bundle args = getArguments();
        // Read first because every section below branches on this trigger's type, id, schedule or
        // values.
        mTrigger = args.getParcelable("trigger_model_object");

        // Toolbar
        SavantToolbar toolbar = v.findViewById(R.id.header);
        // Routes toolbar taps to onToolbarItemClicked, which treats them all as back.
        toolbar.setListener(this);

        if (TriggerUtils.isNewTrigger(mTrigger)) {
            toolbar.withTitle(R.string.notifications_add);
        } else {
            toolbar.withTitle(R.string.notifications_edit);
        }

        // Range text and slider
        mRangeText = v.findViewById(R.id.range_text);
        mRangeSeekBar = v.findViewById(R.id.range_bar);

        HeaderListItemView whenHeaderView = v.findViewById(R.id.when_header);
        // Climate-like triggers show their condition in the range label and hide the "when"
        // header; other triggers put the same label in the header and drop the slider.
        // configureRangeSlider runs before the label is built, so a new temperature or humidity
        // trigger already carries its default bounds when the text is made.
        if(TriggerUtils.isClimateLikeTrigger(mTrigger)) {
            whenHeaderView.setVisibility(View.GONE);
            configureRangeSlider(mTrigger);
            mRangeText.setText(TriggerUtils.getTriggerIfLabel(mTrigger, getResources()));
        } else {
            whenHeaderView.setItemTitle(TriggerUtils.getTriggerIfLabel(mTrigger, getResources()));
            mRangeSeekBar.setVisibility(View.GONE);
            mRangeText.setVisibility(View.GONE);
        }

        //Which room
        MultiTextListItemView whereView = v.findViewById(R.id.select_where);
        whereView.setRightText(TriggerUtils.getTriggerLocation(mTrigger, getResources()));
        whereView.setRightDrawable(R.drawable.ic_masterlist_arrow);
        whereView.setOnClickListener(this);

        //When
        MultiTextListItemView whenView = v.findViewById(R.id.select_when);
        whenView.setRightTextSingleLine(false);
        // The schedule text can span several lines, which is why single-line mode is turned off
        // just above.
        whenView.setRightText(ScheduleUtils.scheduleToString(getResources(), mTrigger.schedule, true));
        whenView.setRightDrawable(R.drawable.ic_masterlist_arrow);
        whenView.setOnClickListener(this);

        // Hide location for energy triggers
        if (mTrigger.type.equals("energy")) {
            // Only the row's visibility changes; its click listener stays set, but a gone view
            // gets no taps.
            whereView.setVisibility(View.GONE);
        }

        // Notify here
        MultiTextListItemView deliveryView = v.findViewById(R.id.select_delivery);
        deliveryView.setRightText(TriggerUtils.getTriggerDelivery(mTrigger, getResources()));
        deliveryView.setRightDrawable(R.drawable.ic_masterlist_arrow);
        deliveryView.setOnClickListener(this);

        // Both buttons come from another R class; the positive one always reads Done and calls
        // next(null) on the host.
        SavantFontButton button = v.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        button.setText(R.string.done);
        button.setOnClickListener(this);

        if (mTrigger.type.equals("doorEntry")) {
            Set<EntryModel.EntryVendor> entryVendors = SavantMVP.shared().getModels().entryModel.getSupportedVendors();
            // The entry disclaimer needs both NN and RING among the supported vendors; either one
            // alone shows nothing.
            if (entryVendors.contains(EntryModel.EntryVendor.NN) && entryVendors.contains(EntryModel.EntryVendor.RING)) {
                SavantFontTextView bodyTextView = v.findViewById(R.id.disclaimerMsg);
                bodyTextView.setVisibility(View.VISIBLE);
                bodyTextView.setText(R.string.third_party_entry_disclaimer);
            }
        }

        if(mTrigger.type.equals("securityCamera")) {
            SavantData data = Savant.control.getData();
            if(data != null) {
                // A null data source or a null camera list skips the check. One camera with
                // partner "ring" is enough to show the disclaimer, and further matches only repeat
                // the same setText.
                List<SavantEntities.Entity> cameras = data.getEntities(null, null, Service.fromServiceID("SVC_ENV_SECURITYCAMERA"));
                if(cameras != null) {
                    for(SavantEntities.Entity camera : cameras) {
                        if(camera instanceof SavantEntities.CameraEntity) {
                            String partner = ((SavantEntities.CameraEntity) camera).partner;
                            if(partner != null && partner.equals("ring")) {
                                SavantFontTextView bodyTextView = v.findViewById(R.id.disclaimerMsg);
                                bodyTextView.setVisibility(View.VISIBLE);
                                bodyTextView.setText(R.string.third_party_camera_disclaimer);
                            }
                        }
                    }
                }
            }
        }

        // Delete is offered only when the trigger has a non-empty id; in onClick that button calls
        // previous() on the host.
        if (!TextUtils.isEmpty(mTrigger.id)) {
            button = v.findViewById(com.selrono.controlapp.pro.R.id.negative_button);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.delete);
            button.setOnClickListener(this);
        }
    }


    @Override
    public void onToolbarItemClicked(View v, SavantToolbar.ButtonType type) {
        // Any toolbar button, whatever its type, acts as a back press once the fragment is
        // attached.
        if(getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Without a Navigable host every click is ignored; each case below hands a setup state,
        // next or previous to that host.
        if (!(getActivity() instanceof Navigable)) return;

        switch (v.getId()) {
            case R.id.select_delivery: {
                ((Navigable) getActivity()).moveState(NotificationSetupState.NOTIFY_SELECT);
                break;
            }

            case R.id.select_when: {
                // The warning appears only for an energy trigger whose schedule is still anytime.
                // OK moves to the time step, and closing the dialog any other way leaves the user
                // here.
                if ("energy".contentEquals(mTrigger.type)
                        && ScheduleUtils.isAnytime(mTrigger.schedule)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.Savant_AlertDialog);
                    builder.setMessage(R.string.notification_energy_when_warning);
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                        ((Navigable) getActivity()).moveState(NotificationSetupState.TIME_SELECT);
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    ((Navigable) getActivity()).moveState(NotificationSetupState.TIME_SELECT);
                }
                break;
            }

            case R.id.select_where: {
                ((Navigable) getActivity()).moveState(NotificationSetupState.ROOM_SELECT);
                break;
            }
            // The host gets a null bundle, so whatever this screen changed is carried only by the
            // trigger object.
            case com.selrono.controlapp.pro.R.id.positive_button:
                ((Navigable) getActivity()).next(null);
                break;
            case com.selrono.controlapp.pro.R.id.negative_button:
                ((Navigable) getActivity()).previous();
                break;
        }
    }

    /**
     * For temperature and humidity, sets the slider's range, thumbs, colours and unit, then either
     * shows the stored bounds or stores the defaults. Any other type only gets the listener.
     */
    private void configureRangeSlider(SavantTrigger item) {
        // Exactly two stored values mean an existing rule. Example: ["40","50"] puts the thumbs at
        // 40 and 50, while an empty list gives 36 and 48 for temperature and replaces the list
        // with the slider's text for those two values.
        final boolean isEditMode = item.triggerValues.size() == 2;

        // Configure Slider values based on type
        if (item.type.equals("temperature")) {
            mRangeSeekBar.setMinMaxValues(MIN_TEMP, MAX_TEMP);
            mRangeSeekBar.setThumbDrawable(
                    ContextCompat.getDrawable(getActivity(), R.drawable.notification_climate_thumb_cool),
                    ContextCompat.getDrawable(getActivity(), R.drawable.notification_climate_thumb_heat));
            mRangeSeekBar.setGradientColorResources(R.color.coolOverlay, R.color.hotOverlay);
            mRangeSeekBar.setUnit(getString(R.string.degree_symbol));

            // Add or edit values
            if (isEditMode) {
                // Stored values are strings parsed with Float.valueOf, so a non-numeric entry
                // throws NumberFormatException here.
                mRangeSeekBar.setLowerThumbValue(Float.valueOf(item.triggerValues.get(0)));
                mRangeSeekBar.setUpperThumbValue(Float.valueOf(item.triggerValues.get(1)));
            } else {
                // A fresh list replaces whatever was there. Index 0 is filled before index 1, and
                // both hold the slider's own text form, the same form the listener writes later.
                mTrigger.triggerValues = new ArrayList<>();
                mRangeSeekBar.setLowerThumbValue(DEFAULT_LOW_TEMP);
                mRangeSeekBar.setUpperThumbValue(DEFAULT_HIGH_TEMP);
                mTrigger.triggerValues.add(0, mRangeSeekBar.getLowerValueText(false));
                mTrigger.triggerValues.add(1, mRangeSeekBar.getUpperValueText(false));
            }

        } else if (item.type.equals("humidity")) {
            mRangeSeekBar.setMinMaxValues(MIN_HUM, MAX_HUM);
            mRangeSeekBar.setThumbDrawable(
                    ContextCompat.getDrawable(getActivity(), R.drawable.notification_himidity_thumb_low),
                    ContextCompat.getDrawable(getActivity(), R.drawable.notification_humidity_thumb_upper));
            mRangeSeekBar.setGradientColorResources(R.color.greyOverlay, R.color.color06shade01);
            mRangeSeekBar.setUnit(getString(R.string.percent_symbol));

            // Add or edit values
            if (isEditMode) {
                mRangeSeekBar.setLowerThumbValue(Float.valueOf(item.triggerValues.get(0)));
                mRangeSeekBar.setUpperThumbValue(Float.valueOf(item.triggerValues.get(1)));
            } else {
                mTrigger.triggerValues = new ArrayList<>();
                mRangeSeekBar.setLowerThumbValue(DEFAULT_LOW_HUM);
                mRangeSeekBar.setUpperThumbValue(DEFAULT_HIGH_HUM);
                mTrigger.triggerValues.add(0, mRangeSeekBar.getLowerValueText(false));
                mTrigger.triggerValues.add(1, mRangeSeekBar.getUpperValueText(false));
            }
        }

        // Listen to changes in sliders
        mRangeSeekBar.setRangeSliderListener(new RangeSeekBar.RangeSliderListener() {
            @Override
            public void onLowRangeValueChanged(float value) {
                if (mTrigger != null) {
                    mTrigger.triggerValues.set(0, mRangeSeekBar.getLowerValueText(false));
                    mRangeText.setText(TriggerUtils.getTriggerIfLabel(mTrigger, getResources()));
                }
            }

            @Override
            public void onHighRangeValueChanged(float value) {
                if (mTrigger != null) {
                    mTrigger.triggerValues.set(1, mRangeSeekBar.getUpperValueText(false));
                    mRangeText.setText(TriggerUtils.getTriggerIfLabel(mTrigger, getResources()));
                }
            }
        });
    }
}
