/*
 * Lets the user edit the schedule of a trigger passed in the arguments under
 * "trigger_model_object". On first creation it works on a clone of that trigger's schedule, and
 * after recreation it reads the edited copy back from saved state. SchedulingViewController holds
 * the working schedule and reports row taps. Each tap opens either a bottom sheet for the type and
 * celestial references or WeekdayPickerActivity for the days, and the choice is fed back into the
 * controller. Done writes the controller's schedule into the trigger and hands it to the hosting
 * Navigable's next().
 */
package com.selrono.controlapp.notifications.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.selrono.control.messaging.SavantTrigger;
import com.selrono.control.messaging.SchedulingSettings;
import com.selrono.controlapp.R;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.setup.scheduling.CelestialReferenceBottomSheet;
import com.selrono.controlapp.setup.scheduling.SchedulingTypeBottomSheet;
import com.selrono.controlapp.setup.scheduling.SchedulingViewController;
import com.selrono.controlapp.setup.scheduling.WeekdayPickerActivity;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.List;

public class NotificationTimeFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener, View.OnClickListener, SchedulingViewController.OnItemClickedListener {

    /**
     * Bundle key for the schedule being edited; onSaveInstanceState writes it and onViewCreated
     * reads it back when restoring.
     */
    private final static String SCHEDULE = "current_editing_schedule";
    private SchedulingViewController mController;
    /**
     * Request code for the weekday picker, matched in onActivityResult to tell its result apart
     * from others.
     */
    private static final int WEEK_RESULT_CODE = 1436;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_time, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SavantToolbar toolbar = view.findViewById(R.id.header);
        toolbar.setListener(this);

        SchedulingSettings settings;
        // After recreation the saved working copy wins over the arguments, so edits made before a
        // rotation are kept.
        if (savedInstanceState != null) {
            settings = savedInstanceState.getParcelable(SCHEDULE);
        } else {
            SavantTrigger trigger = getArguments().getParcelable("trigger_model_object");
            // A clone is the working copy; the trigger in the arguments gets the edited schedule
            // only when Done is pressed.
            settings = trigger.schedule.clone();
        }

        mController = new SchedulingViewController(settings, view);
        mController.setOnItemClickedListener(this);

        Button positiveButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        positiveButton.setText(R.string.done);
        positiveButton.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the controller's current schedule, not the original from the arguments, so
        // unfinished edits survive recreation.
        outState.putParcelable(SCHEDULE, mController.getSchedule());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment as the controller's listener before dropping the controller.
        mController.setOnItemClickedListener(null);
        mController = null;
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.selrono.controlapp.pro.R.id.positive_button) {
            if (getActivity() instanceof Navigable) {
                // The trigger is read again from the arguments, given the edited schedule, and
                // passed on in a new bundle under the same key; if the host is not Navigable, Done
                // does nothing.
                SavantTrigger trigger = getArguments().getParcelable("trigger_model_object");
                trigger.schedule = mController.getSchedule();
                Bundle bundle = new Bundle();
                bundle.putParcelable("trigger_model_object", trigger);
                ((Navigable) getActivity()).next(bundle);
            }
        }
    }

    @Override
    public void onItemClicked(int position) {
        // Every branch below needs the activity, for its fragment manager or to build an intent,
        // so a detached fragment ignores taps.
        if (getActivity() == null) {
            return;
        }

        switch (position) {
            case SchedulingViewController.ITEM_TYPE:
                SchedulingTypeBottomSheet scheduleSheet = new SchedulingTypeBottomSheet();
                // The method reference sends the type picked in the sheet straight into the
                // controller.
                scheduleSheet.setItemListener(mController::setScheduleType);
                scheduleSheet.showDialog(getActivity().getSupportFragmentManager());
                break;
            case SchedulingViewController.ITEM_DAYS:
                Intent intent = new Intent(getActivity(), WeekdayPickerActivity.class);
                SchedulingSettings schedule = mController.getSchedule();
                // toArray reuses the 7-slot array when the list has at most 7 entries. A shorter
                // list leaves the trailing slots null, and a longer one gets a new, larger array.
                Boolean[] preSelected = schedule.scheduledDays.toArray(new Boolean[7]);
                intent.putExtra("pre_selected", preSelected);
                startActivityForResult(intent, WEEK_RESULT_CODE);
                break;
            case SchedulingViewController.ITEM_START_CELESTIAL:
                CelestialReferenceBottomSheet startSheet = new CelestialReferenceBottomSheet();
                startSheet.setItemListener(mController::setStartCelestialRef);
                startSheet.showDialog(getActivity().getSupportFragmentManager());
                break;
            case SchedulingViewController.ITEM_END_CELESTIAL:
                CelestialReferenceBottomSheet endSheet = new CelestialReferenceBottomSheet();
                endSheet.setItemListener(mController::setEndCelestialRef);
                endSheet.showDialog(getActivity().getSupportFragmentManager());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the weekday request is applied; a cancelled picker leaves the days
        // unchanged.
        if (requestCode == WEEK_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            boolean[] selected = data.getBooleanArrayExtra("selected_item");
            if (selected != null) {
                // Boxes the primitive array into a list for the controller, e.g. {true,false,true}
                // becomes [true, false, true].
                List<Boolean> list = new ArrayList<>();
                for(boolean selectedItem: selected) {
                    list.add(selectedItem);
                }
                mController.setWeekDays(list);
            }
        }
    }
}
