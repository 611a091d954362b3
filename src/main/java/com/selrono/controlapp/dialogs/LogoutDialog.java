/*
 * Confirmation dialog for signing out, built on the message dialog with sign-out and cancel
 * labels. newInstance opens it only when no message dialog is already showing. Confirming logs the
 * user out and navigates to the launch activity; under an automated monkey test it only dismisses,
 * and cancel dismisses through the base class.
 */
package com.selrono.controlapp.dialogs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.widget.Button;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.notifications.IntentNavigation;

/**
 * Dialog for logging out.
 */
public class LogoutDialog extends MessageDialogFragment {
    private static final String TAG = LogoutDialog.class.getSimpleName();

    /**
     * Shows the dialog and returns nothing; callers cannot get a reference to it.
     */
    public static void newInstance(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (!MessageDialogFragment.isActive(fragmentManager)) {
            MessageDialogFragment.newInstance(activity, LogoutDialog.class,
                    activity.getString(R.string.sign_out),
                    activity.getString(R.string.confirm_sign_out));
        }
    }

    @Override
    public void onPositive(Button button) {
        // True when the UI exerciser monkey drives the app, so automated runs never really sign
        // out.
        if (ActivityManager.isUserAMonkey()) {
            dismiss();
            return;
        }

        Savant.control.isDemoMode();
        Savant.context.logout();

        // The dialog is not dismissed here; navigation to the launch activity follows the logout.
        IntentNavigation.navigateToLaunchActivity(getActivity());
    }

    @Override
    protected String getButtonLabel() {
        return getString(R.string.sign_out);
    }

    @Override
    protected String getLinkLabel() {
        return getString(R.string.cancel);
    }
}
