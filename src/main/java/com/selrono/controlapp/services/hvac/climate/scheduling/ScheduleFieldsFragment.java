/*
 * Shows an editable form for one HVAC schedule, with rows for the name, all-year, start and end
 * dates, days, thermostats and mode. onCreate takes the parceled model from the arguments and
 * keeps the result of its copy() as the working model. onViewCreated binds every row from that
 * model. Later edits are written back to the model by picker, checkbox and text callbacks, or
 * through onActivityResult from EditScheduleFieldActivityForResult. The positive and negative
 * buttons hide the keyboard and post one delayed task that calls the weakly held CloseCallback,
 * and onPause cancels a pending task.
 */
package com.selrono.controlapp.services.hvac.climate.scheduling;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.selrono.control.utility.ListUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Constants;
import com.selrono.controlapp.rooms.RoomZoneItem;
import com.selrono.controlapp.services.hvac.HVACSchedulerDataModel;
import com.selrono.controlapp.services.hvac.climate.ClimateType;
import com.selrono.controlapp.utilities.ScheduleUtils;
import com.selrono.controlapp.view.DatePicker;
import com.selrono.controlapp.view.listitems.EditableListItemView;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.core.data.SavantEntities;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.selrono.elements.utillities.ClimateUtils;
import com.selrono.elements.utillities.KeyboardUtils;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontButton;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

public class ScheduleFieldsFragment extends SavantServiceFragment implements View.OnClickListener,
        DatePicker.OnDateChangedListener, SelectableListItemView.OnStateChangedListener, EditableListItemView.OnEditableTextChangeListener {

    /**
     * Argument key for the parceled model; the intents started from onClick pass the model under
     * the same string as a literal.
     */
    public static final String dataTag = "data_model";
    /**
     * Argument key for the boolean read into isInEditMode; newInstance stores it only when a model
     * is given, so it is false otherwise.
     */
    public static final String newScheduleTag = "new_tag";

    /**
     * Set in onCreate from the argument's copy(). Every row reads this object and every callback
     * writes to it, and getDataModel returns it.
     */
    private HVACSchedulerDataModel mDataModel;
    /**
     * Both delayed close tasks check the reference and its referent for null before calling, so a
     * cleared owner just gets no call.
     */
    private WeakReference<CloseCallback> mCloseCallback;
    /**
     * Chooses the positive button label (next when false, done when true) and which CloseCallback
     * method the negative button calls.
     */
    private boolean isInEditMode;
    /**
     * True while the mode row is disabled because no zones were selected; the first thermostat
     * result re-enables the row and clears it.
     */
    private boolean modeFlag;
    /**
     * Passed to onEditFieldsPositiveCall. It becomes true on every updateModeLabel call, and
     * onViewCreated always makes one.
     */
    private boolean modeUpdated;
    /**
     * Null until the name is edited. The positive button keeps the old name when this is null and
     * refuses to close when it is empty.
     */
    private String newNameValue;
    /**
     * Read once in onCreate and used only for the starting visibility of the date rows; later
     * toggles go straight to the model.
     */
    private boolean isAllYear;
    protected EditableListItemView editName;
    private SelectableTextListItemView allyear;

    //date row
    private MultiTextListItemView mStartDateRow, mEndDateRow;
    private DatePicker mStartDatePicker, mEndDatePicker;
    private MultiTextListItemView mModeRow, mDaysRow, mTstatRow;
    /**
     * Formats as a month name and day, for example "March 5", in the default locale.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MMMM d");
    /**
     * Created in onCreate, so it posts to the looper of the thread that created the fragment;
     * mCloseRunnable holds at most one pending close task.
     */
    private Handler mHandler;
    private Runnable mCloseRunnable;

    protected ArrayList<SavantEntities.HVACEntity> entities;

    public void setCloseCallback(WeakReference<CloseCallback> callback) { mCloseCallback = callback; }

    public ScheduleFieldsFragment() {}

    /**
     * With a null model the bundle stays empty, so onCreate leaves mDataModel null and
     * isInEditMode false.
     */
    public static ScheduleFieldsFragment newInstance(final HVACSchedulerDataModel model, final boolean isNew) {
        final ScheduleFieldsFragment fragment = new ScheduleFieldsFragment();
        final Bundle bundle = new Bundle();
        if (model != null) {
            bundle.putParcelable(dataTag, model);
            bundle.putBoolean(newScheduleTag, isNew);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().getParcelable(dataTag) != null) {
                final HVACSchedulerDataModel parcelable = getArguments().getParcelable(dataTag);
                if (parcelable != null) {
                    mDataModel = parcelable.copy();
                }
            }
            // getBoolean returns false when the key is absent.
            isInEditMode = getArguments().getBoolean(newScheduleTag);
        }
        // Null-guarded, unlike onViewCreated, which dereferences the model and its day schedule
        // directly.
        isAllYear = mDataModel != null && mDataModel.getDaySchedule() != null && mDataModel.getDaySchedule().isAllYear();

        entities = new ArrayList<>();
        mHandler = new Handler();
    }

    /**
     * Needs a non-null mDataModel with a day schedule, a start date and an end date, or the first
     * binding calls fail.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Calendar c = Calendar.getInstance();
        editName = view.findViewById(R.id.edit_name);
        editName.setValue(mDataModel.getName());
        editName.setListener(this);
        editName.setEnabled(true);
        editName.setItemTitle(getString(R.string.name));
        editName.getEditView().setTextAppearance(getActivity(), R.style.TextAppearance_Caption4_ScheduleEdit);
        SavantFont.setTypeFaceFromType(editName.getEditView(), 6);
        editName.getEditView().setTextAppearance(getActivity(), R.style.TextAppearance_Caption4_ScheduleEdit);
        editName.getEditView().setHighlightColor(ContextCompat.getColor(requireContext(), R.color.black_20));
        // Starts in display mode; the click listener below switches the row into editing on tap.
        editName.exitEditMode();
        editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editName.enterEditMode();
            }
        });

        allyear = view.findViewById(R.id.all_year);
        allyear.setChecked(mDataModel.getDaySchedule().isAllYear());
        allyear.setOnClickListener(this);
        allyear.setOnButtonChangedListener(this);

        SavantFontButton positive = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        positive.setVisibility(View.VISIBLE);
        if (!isInEditMode) {positive.setText(getString(R.string.next));}
        else {positive.setText(getString(R.string.done));}
        positive.setAllCaps(true);
        positive.setOnClickListener(this);

        SavantFontButton negative = view.findViewById(com.selrono.controlapp.pro.R.id.negative_button);
        negative.setVisibility(View.VISIBLE);
        negative.setAllCaps(true);
        negative.setText(getString(R.string.cancel));
        negative.setOnClickListener(this);

        // Replaces the all-year checkbox drawable with a tinted copy of the standard material
        // check drawable.
        final AppCompatCheckBox button = (AppCompatCheckBox) allyear.getCompoundButton();
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.abc_btn_check_material);
        drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color03shade01), PorterDuff.Mode.SRC_ATOP);
        button.setButtonDrawable(drawable);

        mStartDateRow = view.findViewById(R.id.start_date);
        mEndDateRow = view.findViewById(R.id.end_date);
        mStartDatePicker = view.findViewById(R.id.date_picker_start);
        mEndDatePicker = view.findViewById(R.id.date_picker_end);
        // All-year schedules start with both date rows hidden; the pickers' own visibility comes
        // from the layout.
        mStartDateRow.setVisibility(isAllYear ? View.GONE : View.VISIBLE);
        mStartDateRow.getRightTextView().setMaxLines(1);
        mStartDateRow.getRightTextView().setEllipsize(TextUtils.TruncateAt.END);
        mStartDateRow.setOnClickListener(this);
        // Calendar months are 0-based and Joda months are 1-based, so March (3) becomes
        // Calendar.MONTH 2. The year stays at the current year, which affects only leap days.
        c.set(Calendar.MONTH, mDataModel.getDaySchedule().getStartDate().getMonthOfYear() - 1);
        c.set(Calendar.DAY_OF_MONTH, mDataModel.getDaySchedule().getStartDate().getDayOfMonth());
        mStartDateRow.setRightText(mDateFormat.format(c.getTime()));

        mEndDateRow.setVisibility(isAllYear ? View.GONE : View.VISIBLE);
        mEndDateRow.setOnClickListener(this);
        c.set(Calendar.MONTH, mDataModel.getDaySchedule().getEndDate().getMonthOfYear() - 1);
        c.set(Calendar.DAY_OF_MONTH, mDataModel.getDaySchedule().getEndDate().getDayOfMonth());
        mEndDateRow.setRightText(mDateFormat.format(c.getTime()));

        // On this only call the pickers' listener is registered after setDate, so the initial
        // dates are not routed through onDateChanged.
        refreshDatePickers();

        // Makes one arrow drawable, scaled to the row03 dimension and tinted, and shares that same
        // instance between the days, thermostat and mode rows.
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ic_av_arrow_down_48)).getBitmap();
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, getResources().getDimensionPixelOffset(R.dimen.row03), getResources().getDimensionPixelOffset(R.dimen.row03), true));
        d.setColorFilter(getResources().getColor(R.color.color03shade01), PorterDuff.Mode.MULTIPLY);

        mDaysRow = view.findViewById(R.id.days);
        mDaysRow.setOnClickListener(this);
        mDaysRow.setRightDrawable(d);
        mDaysRow.getRightTextView().setMaxLines(1);
        mDaysRow.getRightTextView().setEllipsize(TextUtils.TruncateAt.END);
        updateDaysLabel();

        mTstatRow = view.findViewById(R.id.tstats);
        mTstatRow.setOnClickListener(this);
        mTstatRow.getRightTextView().setMaxLines(1);
        mTstatRow.getRightTextView().setEllipsize(TextUtils.TruncateAt.END);
        mTstatRow.setRightDrawable(d);
        updateThermostatLabel();

        mModeRow = view.findViewById(R.id.mode);
        mModeRow.setOnClickListener(this);
        mModeRow.getRightTextView().setMaxLines(1);
        mModeRow.getRightTextView().setEllipsize(TextUtils.TruncateAt.END);
        mModeRow.setRightDrawable(d);

        // With no zones selected, the mode row is disabled: its listener is removed and its text
        // and arrow are greyed. modeFlag records this so onActivityResult can restore the row
        // after a thermostat result.
        if (mDataModel.getSelectedZones().size() == 0) {
            mModeRow.setOnClickListener(null);
            mModeRow.getTitleView().setTextColor(ContextCompat.getColor(getActivity(), R.color.color05shade04));
            mModeRow.getRightTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.color05shade04));
            Bitmap bitmap2 = ((BitmapDrawable)ContextCompat.getDrawable(getActivity(), R.drawable.ic_av_arrow_down_48)).getBitmap();
            Drawable d1 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap2, getResources().getDimensionPixelOffset(R.dimen.row03), getResources().getDimensionPixelOffset(R.dimen.row03), true));
            d1.setColorFilter(getResources().getColor(R.color.color05shade04), PorterDuff.Mode.MULTIPLY);
            mModeRow.setRightDrawable(d1);
            modeFlag = true;
        }
        updateModeLabel();
    }

    /**
     * The positive button calls onEditFieldsPositiveCall(modeUpdated). The negative button calls
     * onNewFieldsNegativeCall when isInEditMode is false and onEditFieldsCloseFieldsCall when it
     * is true.
     */
    public interface CloseCallback {
        void onEditFieldsPositiveCall(boolean modeChange);
        void onNewFieldsNegativeCall();
        void onEditFieldsCloseFieldsCall();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a close task still waiting in its delay, so no callback fires once the fragment is
        // paused.
        mHandler.removeCallbacks(mCloseRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Mode codes 0, 1 and 2 show auto, heat and cool. Any other value leaves the text unchanged
     * but still sets modeUpdated.
     */
    private void updateModeLabel() {
        modeUpdated = true;
        switch(mDataModel.getMode()) {
            case 0:
                mModeRow.setRightText(getString(R.string.auto));
                break;
            case 1:
                mModeRow.setRightText(getString(R.string.heat));
                break;
            case 2:
                mModeRow.setRightText(getString(R.string.cool));
                break;
        }
    }

    private void updateDaysLabel() {
        mDaysRow.setRightText(ClimateUtils.formatDateRepresentation(mDataModel.getDaySchedule(), getActivity()));
    }

    private void updateThermostatLabel() {
        // Shows "no thermostats" when none are selected and "all" when the selected count equals
        // the scheduler's zone count. Otherwise ListUtils.join builds the text from the selected
        // zones.
        int size = mDataModel.getSelectedZones().size();
        if (size == 0) mTstatRow.setRightText(getString(R.string.no_thermostats));
        else if (size == mDataModel.getSchedulerZoneItems().size()) mTstatRow.setRightText(getString(R.string.all));
        else mTstatRow.setRightText(ListUtils.join(mDataModel.getSelectedZones(), 2, ", ", getString(R.string.and), getString(R.string.more)));

    }

    /**
     * Passes the Joda 1-based month and day straight to each picker; the pickers carry no year.
     */
    private void refreshDatePickers() {
        final Calendar c = Calendar.getInstance();
        ScheduleUtils.clearTimeCalendar(c);
        mStartDatePicker.setDate(mDataModel.getDaySchedule().getStartDate().getMonthOfYear(), mDataModel.getDaySchedule().getStartDate().getDayOfMonth());
        mStartDatePicker.setOnDateChangedListener(this);

        ScheduleUtils.clearTimeCalendar(c);
        mEndDatePicker.setDate(mDataModel.getDaySchedule().getEndDate().getMonthOfYear(), mDataModel.getDaySchedule().getEndDate().getDayOfMonth());
        mEndDatePicker.setOnDateChangedListener(this);
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
     */
    private static void toggleVisibility(View v) {
        if (v.getVisibility() == View.VISIBLE)
            v.setVisibility(View.GONE);
        else
            v.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_fields_edit, container, false);
    }

    @Override
    public void onClick(final View v) {

        // The start and end rows toggle their inline pickers. The days, thermostat and mode rows
        // open an editor activity, and the all-year row forwards its click to its checkbox.
        switch (v.getId()) {
            case com.selrono.controlapp.pro.R.id.positive_button:

                // An empty name restores the stored name, reopens editing and breaks out without
                // scheduling a close. A null name leaves the model's name as it is.
                if (newNameValue != null) {
                    if (!newNameValue.isEmpty()) {
                        mDataModel.setNewName(newNameValue);
                    } else {
                        editName.setValue(mDataModel.getName());
                        editName.enterEditMode();
                        break;
                    }
                }

                final Runnable closeTask = new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseCallback != null && mCloseCallback.get() != null) {
                            mCloseCallback.get().onEditFieldsPositiveCall(modeUpdated);
                        }
                        mCloseRunnable = null;
                    }
                };
                KeyboardUtils.hideKeyboard(getActivity());
                // Replaces any pending close task and posts the new one after 500 ms. Two quick
                // taps therefore fire only the last task, which clears mCloseRunnable when it
                // runs.
                if (mCloseRunnable != null) {
                    mHandler.removeCallbacks(mCloseRunnable);
                }
                mCloseRunnable = closeTask;
                mHandler.postDelayed(mCloseRunnable, 500);
                break;
            case com.selrono.controlapp.pro.R.id.negative_button:
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseCallback != null && mCloseCallback.get() != null) {
                            // A fragment that is not in edit mode reports a negative press on new
                            // fields; otherwise it reports closing the edit fields.
                            if(!isInEditMode) {
                                mCloseCallback.get().onNewFieldsNegativeCall();
                            } else {
                                mCloseCallback.get().onEditFieldsCloseFieldsCall();
                            }
                        }
                        mCloseRunnable = null;
                    }
                };
                KeyboardUtils.hideKeyboard(getActivity());
                if (mCloseRunnable != null) {
                    mHandler.removeCallbacks(mCloseRunnable);
                }
                mCloseRunnable = runnable;
                mHandler.postDelayed(mCloseRunnable, 500);
                break;
            case R.id.start_date:
                toggleVisibility(mStartDatePicker);
                break;
            case R.id.end_date:
                toggleVisibility(mEndDatePicker);
                break;
            case R.id.tstats:
                // The thermostat, mode and days rows all use request code 5102. onActivityResult
                // tells the results apart by resultCode only.
                final Intent intent = new Intent(getActivity(), EditScheduleFieldActivityForResult.class);
                intent.putExtra("list_model", ClimateUtils.Type.Thermostats);
                intent.putExtra("data_model", mDataModel);
                startActivityForResult(intent, 5102);
                break;
            case R.id.mode:
                final Intent intent2 = new Intent(getActivity(), EditScheduleFieldActivityForResult.class);
                intent2.putExtra("list_model", ClimateUtils.Type.Mode);
                intent2.putExtra("data_model", mDataModel);
                startActivityForResult(intent2, 5102);
                break;
            case R.id.days:
                final Intent intent1 = new Intent(getActivity(), EditScheduleFieldActivityForResult.class);
                intent1.putExtra("list_model", ClimateUtils.Type.Days);
                intent1.putExtra("data_model", mDataModel);
                startActivityForResult(intent1, 5102);
                break;
            case R.id.all_year:
                // The checkbox change reaches onButtonStateChanged, which writes the all-year flag
                // into the model.
                allyear.getCompoundButton().performClick();
                break;
        }

    }

    @Override
    public void onTextChange(EditableListItemView adapter, String changedText) {
        // Stores every keystroke; the model changes only when the positive button accepts a
        // non-empty value.
        newNameValue = changedText;

    }

    @Override
    public void onDateChanged(View v, int month, int dayOfMonth, String displayDate) {
        switch (v.getId()) {
            case R.id.date_picker_start:
                // The year is fixed at 2000 so that only month and day matter. 2000 is a leap
                // year, so a picked February 29 still forms a valid DateTime.
                mDataModel.getDaySchedule().setStartDate(new DateTime(2000, month, dayOfMonth, 0, 0));
                mStartDateRow.setRightText(displayDate);
                break;
            case R.id.date_picker_end:
                mDataModel.getDaySchedule().setEndDate(new DateTime(2000, month, dayOfMonth, 0, 0));
                mEndDateRow.setRightText(displayDate);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Clears the status of every scheduler zone item, then sets the returned status on each
        // item whose title equals a result id. Items missing from the result stay deselected, and
        // data must be non-null on this path.
        if (resultCode == Constants.RESULT_TSTATS) { // get thermostat list
            List<RoomZoneItem> selectedZones = mDataModel.getSchedulerZoneItems();
            for (RoomZoneItem z : selectedZones) {
                z.setStatus(false);
            }
            List<ClimateType> list = data.getParcelableArrayListExtra("result_list");
            for (final ClimateType z : list) {
                for (int i = 0; i < selectedZones.size(); i++) {
                    if (z.id().equals(selectedZones.get(i).getTitle())) {
                        selectedZones.get(i).setStatus(z.status);
                    }
                }
            }
            updateThermostatLabel();

            // Re-enables the greyed mode row after any thermostat result, even if the new
            // selection is still empty.
            if (modeFlag) {
                mModeRow.setOnClickListener(this);
                mModeRow.getTitleView().setTextColor(ContextCompat.getColor(getActivity(), R.color.color03shade01));
                mModeRow.getRightTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.color03shade01));
                Bitmap bitmap = ((BitmapDrawable)ContextCompat.getDrawable(getActivity(), R.drawable.ic_av_arrow_down_48)).getBitmap();
                Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, getResources().getDimensionPixelOffset(R.dimen.row03), getResources().getDimensionPixelOffset(R.dimen.row03), true));
                d.setColorFilter(getResources().getColor(R.color.color03shade01), PorterDuff.Mode.MULTIPLY);
                mModeRow.setRightDrawable(d);
                modeFlag = false;
            }
        } else if (resultCode == Constants.RESULT_DAYS) { // get days list
            // Clears all seven day flags, indexes 0 to 6, then applies each returned entry. Every
            // id other than "header" is parsed as a day index, so a non-numeric id throws.
            for (int i = 0; i < 7; i++) {
                mDataModel.getDaySchedule().setDayState(i, false);
            }
            List<ClimateType> list = data.getParcelableArrayListExtra("result_list");
            for (final ClimateType z : list) {
                if (!z.id().equals("header")) {
                    mDataModel.getDaySchedule().setDayState(Integer.parseInt(z.id()), z.status);
                }
            }
            updateDaysLabel();
        }
        // Checked separately from the chain above. The first list entry's id is parsed as the new
        // mode, and the label is refreshed only when the mode changes.
        if (resultCode == Constants.RESULT_MODE) {
            List<ClimateType> list = data.getParcelableArrayListExtra("result_list");
            if (mDataModel.getMode() != Integer.parseInt(list.get(0).id())) {
                mDataModel.setMode(Integer.parseInt(list.get(0).id()));
                updateModeLabel();
            }
        }
    }

    @Override
    public void onButtonStateChanged(CompoundButton v, boolean isChecked) {
        // Reacts only to the all-year checkbox. Checking it hides both rows and both pickers.
        // Unchecking it shows the rows and the start row's text but leaves the pickers hidden
        // until a row is tapped.
        if(v.getId() == allyear.getCompoundButton().getId()) {
            if(isChecked) {
                mStartDateRow.setVisibility(View.GONE);
                mStartDatePicker.setVisibility(View.GONE);
                mEndDateRow.setVisibility(View.GONE);
                mEndDatePicker.setVisibility(View.GONE);
            } else {
                mStartDateRow.setVisibility(View.VISIBLE);
                mStartDateRow.getRightTextView().setVisibility(View.VISIBLE);
                mEndDateRow.setVisibility(View.VISIBLE);
                mEndDateRow.setVisibility(View.VISIBLE);
            }

            mDataModel.getDaySchedule().setIsAllYear(isChecked);
        }
    }

    /**
     * Returns the working model, which already holds every edit. The new name is an exception and
     * enters the model only through the positive button.
     */
    public HVACSchedulerDataModel getDataModel() {
        return mDataModel;
    }
}
