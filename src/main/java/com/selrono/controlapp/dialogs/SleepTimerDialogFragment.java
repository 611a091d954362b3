/*
 * Shows a sleep-timer card for the first service of a device, with actions to cancel the timer,
 * adjust it in a bottom sheet, or power off. Each action goes through SleepTimerRequests using
 * that service or its zone. The service is stored as a fragment argument and read back by
 * getService. While resumed, the fragment is registered on the event bus and updates its
 * remaining-time text from events for its own zone. Any press dismisses the dialog.
 */
package com.selrono.controlapp.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.Savant;
import com.selrono.control.events.states.env.SleepTimerRemainingTimeEvent;
import com.selrono.control.messaging.environment.SleepTimerRequests;
import com.selrono.controlapp.R;
import com.selrono.controlapp.services.SleepTimerViewController;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.dialog.BottomSheet;
import com.squareup.otto.Subscribe;

public class SleepTimerDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = SleepTimerDialogFragment.class.getSimpleName();
    private static final String SLEEP_SERVICE = "service";

    @BindView(com.selrono.controlapp.pro.R.id.time_left) SavantFontTextView timeLeft;
    @BindView(com.selrono.controlapp.pro.R.id.cancel_timer) MultiTextListItemView cancelTimer;
    @BindView(com.selrono.controlapp.pro.R.id.adjust) MultiTextListItemView adjust;
    @BindView(com.selrono.controlapp.pro.R.id.power_off) MultiTextListItemView powerOff;

    /**
     * Does nothing when a dialog with TAG already exists; executePendingTransactions makes the new
     * fragment findable by tag at once, so a second call right after this one sees it as active.
     */
    public static void newInstance(Activity activity, SavantDevice device) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (!isActive(fragmentManager)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(SLEEP_SERVICE, device.getFirstService());
            DialogFragment dialog = (DialogFragment) DialogFragment.instantiate(activity, SleepTimerDialogFragment.class.getName(), bundle);
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Savant_Theme_DimmedDialog);
            dialog.show(fragmentManager, TAG);
            fragmentManager.executePendingTransactions();
        }
    }

    public static boolean isActive(FragmentManager fragmentManager) {
        return (DialogFragment) fragmentManager.findFragmentByTag(TAG) != null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife fills the @BindView fields from the inflated view; the listeners below use
        // those fields, so binding must come first.
        View view = inflater.inflate(R.layout.fragment_sleep_timer_dialog, container, false);
        ButterKnife.bind(this, view);

        cancelTimer.setOnClickListener(this);
        adjust.setOnClickListener(this);
        powerOff.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width, height and gravity are applied in onStart because the dialog's window exists by
        // then.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.card_width_small);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means remaining-time events arrive
        // only while the dialog is in the foreground.
        Savant.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.selrono.controlapp.pro.R.id.cancel_timer:
                onCancelTimer();
                break;
            case com.selrono.controlapp.pro.R.id.adjust:
                onAdjust();
                break;
            case com.selrono.controlapp.pro.R.id.power_off:
                onPowerOff();
                break;
        }

        // Every click dismisses the dialog, including adjust, whose bottom sheet is built on the
        // activity rather than on this dialog.
        dismiss();
    }

    protected Service getService() {
        return (Service) getArguments().getParcelable(SLEEP_SERVICE);
    }

    private void onCancelTimer() {
        SleepTimerRequests.sendSleepTimerDisableRequest(getService().zone);
    }

    /**
     * The time picker lives in a bottom sheet; the listeners are attached after show() because
     * they need the returned sheet to close it. A selected time arms the timer for this zone and
     * closes the sheet, while cancelling only closes it.
     */
    private void onAdjust() {
        SleepTimerViewController sleepTimerViewController = new SleepTimerViewController(getActivity());
        BottomSheet.Builder sheetBuilder = new BottomSheet.Builder(getActivity(), R.style.Savant_Theme_DarkDialog);
        sheetBuilder.setBackgroundColor(android.R.color.transparent);
        sheetBuilder.setSheetViewController(sleepTimerViewController);

        BottomSheet bottomSheet = sheetBuilder.show();

        sleepTimerViewController.setOnTimeSelectedListener((timeSelected) -> {
            SleepTimerRequests.sendArmSleepTimerRequest(timeSelected, getService().zone);
            if (bottomSheet != null) {
                bottomSheet.dismiss();
            }
        });

        sleepTimerViewController.setOnCancelListener(bottomSheet::dismiss);
    }

    private void onPowerOff() {
        SleepTimerRequests.powerOff(getService());
    }

    @Subscribe
    public void SleepTimerRemainingTimeEvent(SleepTimerRemainingTimeEvent event) {
        // Events for other zones are ignored; the match compares the event's room name with the
        // service's zone string.
        if (event.room.name.equals(getService().zone)) {
            setTimeRemaining(event.timeRemaining);
        }
    }

    public void setTimeRemaining(String timeRemaining) {
        // An empty string shows the default time text instead of a blank label.
        if (timeRemaining.isEmpty()) {
            timeLeft.setText(getActivity().getString(R.string.sleepTimer_default_time));
        } else {
            timeLeft.setText(timeRemaining);
        }
    }
}
