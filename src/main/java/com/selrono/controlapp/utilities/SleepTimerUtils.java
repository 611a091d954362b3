/*
 * Opens the sleep timer flow for a device and reports whether a room's timer is running, using the
 * global environmental state. A device with exactly one service either gets a time picker sheet
 * that arms the timer for that service's zone, or, if a timer is already running there, the
 * existing timer dialog. Devices with several services get an error message instead.
 */
package com.selrono.controlapp.utilities;

import android.app.Activity;

import com.selrono.Savant;
import com.selrono.control.messaging.environment.SleepTimerRequests;
import com.selrono.controlapp.R;
import com.selrono.controlapp.dialogs.MessageDialogFragment;
import com.selrono.controlapp.dialogs.SleepTimerDialogFragment;
import com.selrono.controlapp.services.SleepTimerViewController;
import com.selrono.core.data.SavantDevice;
import com.selrono.uielements.dialog.BottomSheet;

public class SleepTimerUtils {
    public static void handleSleepTimerLogic(SavantDevice selectedService, Activity fragmentActivity) {
        if (selectedService.services.size() == 1) {
            // The timer is keyed by zone, so the first service's zone decides which room's timer
            // is checked and armed.
            if (!isTimerActive(selectedService.getFirstService().zone)) {
                SleepTimerViewController controller = new SleepTimerViewController(fragmentActivity);
                BottomSheet.Builder builder = new BottomSheet.Builder(fragmentActivity, R.style.Savant_Theme_DarkDialog);
                builder.setBackgroundColor(android.R.color.transparent);
                builder.setSheetViewController(controller);
                BottomSheet sheet = builder.show();

                // Choosing a time sends the arm request for that zone and closes the sheet;
                // cancelling only closes it.
                controller.setOnTimeSelectedListener((timeInMilliseconds) -> {
                    SleepTimerRequests.sendArmSleepTimerRequest(timeInMilliseconds, selectedService.getFirstService().zone);
                    sheet.dismiss();
                });

                controller.setOnCancelListener(sheet::dismiss);
            } else {
                SleepTimerDialogFragment.newInstance(fragmentActivity, selectedService);
            }
        } else {
            MessageDialogFragment.newInstance(fragmentActivity, MessageDialogFragment.class,
                    fragmentActivity.getString(R.string.sleepTimer_error_title),
                    fragmentActivity.getString(R.string.sleepTimer_error_message), "");
        }
    }

    public static boolean isTimerActive(String zone) {
        // Reads the current state for the zone, so the result reflects the last update received.
        return Savant.states.getEnvironmentalValues().getSleepTimerActiveByRoom(zone);
    }
}
