/*
 * Lets the user pick push and email delivery for one trigger, which arrives in the fragment
 * arguments under "trigger_model_object". Both rows start checked from the trigger's delivery map.
 * Tapping a row toggles it and re-checks the Done button, which stays enabled only while at least
 * one channel is on. Done writes both row states back into the trigger and passes it in a new
 * bundle to the hosting activity's next(). Any toolbar button acts as back.
 */
package com.selrono.controlapp.notifications.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selrono.control.messaging.SavantTrigger;
import com.selrono.controlapp.R;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

public class NotificationDeliveryFragment extends Fragment implements SavantToolbar.OnToolbarItemClickedListener, View.OnClickListener {

    private SelectableTextListItemView pushOption;
    private SelectableTextListItemView emailOption;
    private SavantFontButton doneButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_delivery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final SavantToolbar toolbar = view.findViewById(R.id.header);
        toolbar.setListener(this);

        final SavantTrigger trigger = getArguments().getParcelable("trigger_model_object");
        pushOption = view.findViewById(R.id.option_notification);
        pushOption.setChecked(trigger.delivery.get("push"));
        // The row's own switch takes no input, so every tap reaches onClick below, which toggles
        // the row and updates the Done button in one place.
        pushOption.setCompoundButtonEnabled(false);
        pushOption.setOnClickListener(this);

        emailOption = view.findViewById(R.id.option_email);
        emailOption.setChecked(trigger.delivery.get("email"));
        emailOption.setCompoundButtonEnabled(false);
        emailOption.setOnClickListener(this);

        doneButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(this);
        // The Done button needs at least one channel: push false and email true enables it, while
        // both false disables it.
        doneButton.setEnabled(pushOption.isChecked() || emailOption.isChecked());
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        // Any toolbar button type goes back, because buttonType is not checked.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.option_notification:
                pushOption.toggle();
                doneButton.setEnabled(pushOption.isChecked() || emailOption.isChecked());
                break;
            case R.id.option_email:
                emailOption.toggle();
                doneButton.setEnabled(pushOption.isChecked() || emailOption.isChecked());
                break;
            case com.selrono.controlapp.pro.R.id.positive_button:
                // If the host activity is not Navigable, Done does nothing and the choices are not
                // written anywhere.
                if (getActivity() instanceof Navigable) {
                    // The trigger is read from the arguments again, and both delivery keys are
                    // overwritten with the current row states before it is handed on.
                    final SavantTrigger trigger = getArguments().getParcelable("trigger_model_object");
                    trigger.delivery.put("push", pushOption.isChecked());
                    trigger.delivery.put("email", emailOption.isChecked());

                    final Bundle data = new Bundle();
                    data.putParcelable("trigger_model_object", trigger);
                    ((Navigable) getActivity()).next(data);
                }
                break;
        }
    }
}
