/*
 * Confirmation dialog for resetting the panel: the button triggers
 * PanelConfiguration.factoryReset, while the cancel link only dismisses the dialog.
 */
package com.selrono.controlapp.settings.devicesettings;

import android.widget.Button;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.dialogs.MessageDialogFragment;

public class FactoryResetMessageFragment extends MessageDialogFragment {
    private static final String TAG = FactoryResetMessageFragment.class.getSimpleName();

    @Override
    protected String getButtonLabel() {
        return getResources().getString(R.string.reset_panel_button);
    }

    @Override
    protected String getLinkLabel() {
        return getString(R.string.cancel);
    }

    @Override
    public void onPositive(Button btn) {
        super.onPositive(btn);
        // Runs after the base class's positive handling and passes the application context, which
        // is not tied to this dialog's activity.
        PanelConfiguration.factoryReset(getActivity().getApplicationContext());
    }

    @Override
    public void onNegative(TextView textView) {
        super.onNegative(textView);
        dismiss();
    }
}
