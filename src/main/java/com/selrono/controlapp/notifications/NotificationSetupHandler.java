/*
 * Builds the screen for each step of notification setup by mapping a NotificationSetupState to a
 * new fragment that receives the shared state bundle as its arguments. Entering SERVICE_SELECT
 * puts a blank SavantTrigger into that bundle under TRIGGER_MODEL. Later fragments and the
 * activity read the trigger back through getCurrentTrigger or the static bundle helper, so all
 * steps edit the same object as it travels in the bundle.
 */
package com.selrono.controlapp.notifications;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selrono.control.messaging.SavantTrigger;
import com.selrono.controlapp.notifications.fragments.NotificationDeliveryFragment;
import com.selrono.controlapp.notifications.fragments.NotificationOverviewFragment;
import com.selrono.controlapp.notifications.fragments.NotificationRulePickerFragment;
import com.selrono.controlapp.notifications.fragments.NotificationScopePickerFragment;
import com.selrono.controlapp.notifications.fragments.NotificationTimeFragment;
import com.selrono.controlapp.notifications.fragments.service.NotificationServicePickerFragment;
import com.selrono.controlapp.notifications.fragments.type.NotificationTypePickerFragment;
import com.selrono.controlapp.setup.SetupStateHandler;

public class NotificationSetupHandler extends SetupStateHandler<NotificationSetupState> {

    /**
     * Bundle key for the list of trigger type strings that the activity places in the OVERVIEW
     * bundle.
     */
    public static final String TRIGGER_TYPE_OPTIONS = "trigger_type_options";
    /**
     * Bundle key under which the trigger being created or edited is stored as a Parcelable and
     * shared by every step.
     */
    public static final String TRIGGER_MODEL = "trigger_model_object";

    public NotificationSetupHandler(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    protected Fragment onStateChange(NotificationSetupState state, FragmentActivity fragmentActivity, Bundle stateBundle) {
        Fragment fragment = null;
        switch (state) {
            case OVERVIEW:
                fragment = new NotificationOverviewFragment();
                fragment.setArguments(stateBundle);
                break;
            // The put replaces any trigger already stored under the key, so each pass through
            // service selection starts from an empty trigger.
            case SERVICE_SELECT:
                // Create a new trigger object on demand for saving and editing user inputs.
                stateBundle.putParcelable(TRIGGER_MODEL, new SavantTrigger());
                fragment = new NotificationServicePickerFragment();
                fragment.setArguments(stateBundle);
                break;
            case TYPE_SELECT:
                fragment = new NotificationTypePickerFragment();
                fragment.setArguments(stateBundle);
                break;
            case RULE_SELECT:
                fragment = new NotificationRulePickerFragment();
                fragment.setArguments(stateBundle);
                break;
            case ROOM_SELECT:
                // Unlike the other steps, the room picker is built through its own factory, which
                // receives the activity and the bundle instead of having setArguments called here.
                fragment = NotificationScopePickerFragment.newInstance(fragmentActivity, stateBundle);
                break;
            case TIME_SELECT:
                fragment = new NotificationTimeFragment();
                fragment.setArguments(stateBundle);
                break;
            case NOTIFY_SELECT:
                fragment = new NotificationDeliveryFragment();
                fragment.setArguments(stateBundle);
                break;
        }
        return fragment;
    }

    public SavantTrigger getCurrentTrigger() {
        return getTriggerFromStateBundle(this.getStateBundle());
    }

    /**
     * Returns null when the bundle is null or has no TRIGGER_MODEL entry, so callers such as
     * TriggerUtils checks must cope with a null trigger.
     */
    public static SavantTrigger getTriggerFromStateBundle(Bundle stateBundle) {
        return stateBundle == null ? null : (SavantTrigger) stateBundle.getParcelable(TRIGGER_MODEL);
    }
}
