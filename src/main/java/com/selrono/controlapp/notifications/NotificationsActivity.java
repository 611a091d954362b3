/*
 * Runs the notification setup flow by turning user navigation into NotificationSetupState moves on
 * a NotificationSetupHandler. On a fresh start it opens OVERVIEW with the trigger types found in
 * the home's rooms and manifest. next and onBackPressed choose the following step from the current
 * state and from whether the trigger is new or has an editable type. Leaving RULE_SELECT forward
 * sends a create or modify request, while previous() at RULE_SELECT sends a delete. Each request
 * reports back through a snackbar and refreshes the overview list when that fragment is on screen.
 */
package com.selrono.controlapp.notifications;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.selrono.Savant;
import com.selrono.control.messaging.SavantTrigger;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.notifications.fragments.NotificationOverviewFragment;
import com.selrono.controlapp.setup.SetupState;
import com.selrono.controlapp.setup.SetupStateHandler;
import com.selrono.controlapp.setup.StatefulSetupActivity;
import com.selrono.controlapp.utilities.DesignUtils;
import com.selrono.controlapp.utilities.EntityUtils;
import com.selrono.controlapp.utilities.TriggerUtils;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.notification.NotificationRequest;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.UIManifest;
import com.selrono.core.data.room.Room;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @brief Activity that handles the creation of a notification.
 */
public class NotificationsActivity extends StatefulSetupActivity<NotificationSetupHandler, NotificationSetupState> {
    /**
     * The enter transition is set before super.onCreate, and finish sets the matching exit
     * transition after super.finish.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Activity transition setup
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out_slow);

        super.onCreate(savedInstanceState);

        // Populate our welcome screen
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // The trigger types are computed once here and travel to the overview in its bundle
            // under TRIGGER_TYPE_OPTIONS.
            ArrayList<String> triggerTypes = getTriggerTypes();
            bundle.putStringArrayList(NotificationSetupHandler.TRIGGER_TYPE_OPTIONS, triggerTypes);
            // ANIM_NONE is used because the first screen has no earlier screen to animate from.
            getUIHandler().updateScreenState(NotificationSetupState.OVERVIEW, bundle, SetupStateHandler.ANIM_NONE, 0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        //Activity transition setup
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    protected boolean isHomeImageCapable() {
        return true;
    }

    @Override
    protected boolean allowMemoryTrimManager() {
        return true;
    }

    /**
     * Deliberately empty, so reconnecting to the home does not change the setup flow.
     */
    @Override
    protected void handleOnHomeReconnection() {
        //NO-OP
    }

    @Override
    protected int getBackground() {
        return R.drawable.img_home_mid;
    }

    @Override
    protected NotificationSetupHandler initStateHandler() {
        return new NotificationSetupHandler(this);
    }

    /**
     * Hardware back handles TYPE_SELECT and RULE_SELECT itself rather than calling previous(), so
     * pressing back on the rule screen returns without the delete request that previous() sends.
     */
    @Override
    public void onBackPressed() {
        NotificationSetupState state = getUIHandler().getState();
        // The trigger comes from the handler's current state bundle, and TriggerUtils decides from
        // it whether the flow is creating or editing.
        SavantTrigger currentTrigger = getUIHandler().getCurrentTrigger();
        if (state == null)
            return;

        switch (state) {
            case TYPE_SELECT:
                // If we're creating a new trigger, return to service select
                if (TriggerUtils.isNewTrigger(currentTrigger)) {
                    getUIHandler().moveStateBack(NotificationSetupState.SERVICE_SELECT);
                } else { // Otherwise return to the overview with the list of current triggers listed
                    getUIHandler().moveStateBack(NotificationSetupState.OVERVIEW);
                }
                break;
            case RULE_SELECT:
                // If it's a new trigger or editing a supported type, return to Type Select
                if (TriggerUtils.isNewTrigger(currentTrigger) || TriggerUtils.isTriggerTypeEditable(currentTrigger)) {
                    getUIHandler().moveStateBack(NotificationSetupState.TYPE_SELECT);
                } else { // Otherwise return to the overview with the list of current triggers listed
                    getUIHandler().moveStateBack(NotificationSetupState.OVERVIEW);
                }
                break;
            default:
                // For any other state the press goes to previous(). previous() returns false only
                // at OVERVIEW, and in that case the press goes to the base class, which leaves the
                // setup screens.
                if (!previous()) {
                    super.onBackPressed();
                }
                break;
        }
    }

    /**
     * Advances from the current state using the bundle supplied by the calling fragment and
     * returns false only when no state is set.
     */
    @Override
    public boolean next(Bundle nextState) {
        NotificationSetupState state = getUIHandler().getState();
        if (state == null)
            return false;

        switch (state) {
            case OVERVIEW:
                // Create a new trigger or edit supported triggers, otherwise display details to user.
                SavantTrigger trigger = NotificationSetupHandler.getTriggerFromStateBundle(nextState);
                // A new or type-editable trigger goes through type selection, while any other
                // existing trigger skips straight to its rules.
                if (TriggerUtils.isNewTrigger(trigger) || TriggerUtils.isTriggerTypeEditable(trigger)) {
                    getUIHandler().moveStateForward(NotificationSetupState.TYPE_SELECT, nextState);
                } else {
                    getUIHandler().moveStateForward(NotificationSetupState.RULE_SELECT, nextState);
                }
                return true;
            case SERVICE_SELECT:
                getUIHandler().moveStateForward(NotificationSetupState.TYPE_SELECT, nextState);
                return true;
            case TYPE_SELECT:
                getUIHandler().moveStateForward(NotificationSetupState.RULE_SELECT, nextState);
                return true;
            case RULE_SELECT:
                // The move back to OVERVIEW comes before the save so that the overview is likely
                // the current fragment when the success callback looks for it to refresh.
                getUIHandler().moveStateBack(NotificationSetupState.OVERVIEW);
                saveNotification(getUIHandler().getCurrentTrigger());
                return true;
            case ROOM_SELECT:
            case NOTIFY_SELECT:
            case TIME_SELECT:
                // The sub-pickers return to RULE_SELECT with their own bundle and a back
                // animation. updateScreenState is used here rather than moveStateBack so that the
                // edited bundle reaches the rule screen.
                getUIHandler().updateScreenState(NotificationSetupState.RULE_SELECT, nextState, SetupStateHandler.ANIM_BACK, 0);
                return true;
        }
        return false;
    }

    @Override
    public boolean previous() {
        NotificationSetupState state = getUIHandler().getState();
        if (state == null)
            return false;

        // previous() has no case for OVERVIEW, which falls through to return false.
        switch (state) {
            case SERVICE_SELECT:
                getUIHandler().moveStateBack(NotificationSetupState.OVERVIEW);
                return true;
            case ROOM_SELECT:
            case NOTIFY_SELECT:
            case TIME_SELECT:
                getUIHandler().moveStateBack(NotificationSetupState.RULE_SELECT);
                return true;
            case RULE_SELECT:
                getUIHandler().moveStateBack(NotificationSetupState.OVERVIEW);
                // The current trigger is sent for deletion after the screen returns to the
                // overview, and deleteNotification's callback refreshes that list.
                deleteNotification(getUIHandler().getCurrentTrigger());
                return true;
            case TYPE_SELECT:
                getUIHandler().moveStateBack(NotificationSetupState.SERVICE_SELECT);
                return true;
        }
        return false;
    }

    @Override
    public void moveState(SetupState state) {
        // The cast throws ClassCastException if a SetupState of another enum type is passed.
        getUIHandler().moveStateForward((NotificationSetupState) state);
    }

    // region Data Checking Methods

    /**
     * Generate a list of notification types that the user may configure based off of what hardware
     * is available in the home.
     *
     * @return a list of notification types as strings that the user can configure
     */
    private ArrayList<String> getTriggerTypes() {
        // Each flag becomes true if any room has the matching hardware, so the order of the rooms
        // does not matter.
        boolean hasAudio = false;
        boolean hasLighting = false;
        boolean hasCamera = false;
        boolean hasGarage = false;
        boolean hasLock = false;
        boolean hasWindowDoor = false;
        boolean hasEnergy = false;
        boolean hasThermostat = false;

        // Pull metadata from our current home
        SavantData data = Savant.control.getData();
        // With no home data every flag stays false and the method returns an empty list.
        if (data != null) {
            // Determine what services are available to the user
            for (Room room : data.getAllRooms()) {
                if (room.hasAV) {
                    hasAudio = true;
                }
                if (room.hasLighting) {
                    hasLighting = true;
                }
                if (room.hasHVAC) {
                    hasThermostat = true;
                }
                if (room.hasGarageDoor) {
                    hasGarage = true;
                }
                if (room.hasDoorLock) {
                    hasLock = true;
                }
                if (room.hasEntry) {
                    hasWindowDoor = true;
                }
                // A camera counts only if the room also has a Ring service, as reported by
                // EntityUtils for that room name.
                if (room.hasCameras && EntityUtils.roomHasRingService(room.name)) {
                    hasCamera = true;
                }
            }

            // Check to see what energy meters are in use
            UIManifest.Settings settings = data.getUIManifestSettings();
            if (settings != null && settings.notifications != null) {
                Map<String, List<String>> trigger_energy = settings.notifications;
                // Energy counts only when the manifest's notifications map has a non-empty list
                // under the "energy" key.
                if (trigger_energy.get("energy") != null && !trigger_energy.get("energy").isEmpty()) {
                    hasEnergy = true;
                }
            }
        }

        // The output order is fixed by these checks, not by the rooms. For example, one room with
        // AV and another with HVAC and lighting yield temperature, lighting, entertainment.
        ArrayList<String> supportedTriggers = new ArrayList<>();
        if (hasThermostat) {
            supportedTriggers.add("temperature");
        }
        if (hasLighting) {
            supportedTriggers.add("lighting");
        }
        if (hasAudio) {
            supportedTriggers.add("entertainment");
        }
        if (hasGarage) {
            supportedTriggers.add("garage");
        }
        if (hasLock) {
            supportedTriggers.add("doorLock");
        }
        if (hasWindowDoor) {
            supportedTriggers.add("doorEntry");
        }
        if (hasCamera) {
            supportedTriggers.add("securityCamera");
        }
        if (hasEnergy) {
            supportedTriggers.add("energy");
        }
        return supportedTriggers;
    }

    // endregion Data Checking Methods

    // region Server Request Methods

    /**
     * Save a notification to the server via a notification request.
     *
     * @param trigger Notification payload data model.
     */
    private void saveNotification(SavantTrigger trigger) {
        // In demo mode no request is sent, and an empty trigger id chooses the create message over
        // the edit message.
        if (trigger == null) return;
        if (Savant.control.isDemoMode()) {
            int text = TextUtils.isEmpty(trigger.id) ? R.string.notifications_create_successful
                    : R.string.notifications_edit_successful;
            showSnackBarMessage(getString(text));
            return;
        }

        // Determine if we're editing or creating a brand new trigger
        if (TextUtils.isEmpty(trigger.id)) {
            // Record an analytics event for the new trigger.
            AppAnalytics.recordNotificationEvent(trigger);

            ResourceRequest.RequestCallback callback = new ResourceRequest.RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The list is refetched only if the overview is still the current fragment,
                    // and the snackbar is shown either way.
                    Fragment fragment = getUIHandler().getCurrentFragment();
                    if (fragment instanceof NotificationOverviewFragment) {
                        ((NotificationOverviewFragment) fragment).fetchTriggers();
                    }
                    showSnackBarMessage(getString(R.string.notifications_create_successful));
                }

                @Override
                public void onFailure(int error, String response) {
                    // The server's response string is shown as is, and showSnackBarMessage ignores
                    // it when it is null.
                    showSnackBarMessage(response);
                }
            };
            new NotificationRequest().createTrigger(Savant.control.getCurrentHome(), trigger, callback);
        } else {
            // Edit an existing trigger
            ResourceRequest.RequestCallback callback = new ResourceRequest.RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Fragment fragment = getUIHandler().getCurrentFragment();
                    if (fragment instanceof NotificationOverviewFragment) {
                        ((NotificationOverviewFragment) fragment).fetchTriggers();
                    }
                    showSnackBarMessage(getString(R.string.notifications_edit_successful));
                }

                @Override
                public void onFailure(int error, String response) {
                    showSnackBarMessage(response);
                }
            };
            new NotificationRequest().modifyTrigger(Savant.control.getCurrentHome(), trigger, callback);
        }
    }

    /**
     * Ask the server to delete an existing notification (trigger).
     *
     * @param trigger Notification (trigger) object.
     */
    public void deleteNotification(SavantTrigger trigger) {
        // A null trigger is ignored, and demo mode reports success without contacting the server.
        if (trigger == null) return;
        if (Savant.control.isDemoMode()) {
            showSnackBarMessage(getString(R.string.notifications_delete_successful));
            return;
        }

        ResourceRequest.RequestCallback callback = new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Both the state and the fragment type are checked before refetching, so a success
                // that arrives after the user has left the overview only shows the message.
                if (getUIHandler().getState() == NotificationSetupState.OVERVIEW) {
                    Fragment fragment = getUIHandler().getCurrentFragment();
                    if (fragment instanceof NotificationOverviewFragment) {
                        ((NotificationOverviewFragment) fragment).fetchTriggers();
                    }
                }
                showSnackBarMessage(getString(R.string.notifications_delete_successful));
            }

            @Override
            public void onFailure(int error, String response) {
                showSnackBarMessage(response);
            }
        };
        new NotificationRequest().deleteTrigger(Savant.control.getCurrentHome(), trigger, callback);
    }

    // endregion Server Request Methods

    /**
     * Show a snackbar at the bottom of the activity containing information to display to the user.
     *
     * @param message String containing information to display to the user.
     */
    private void showSnackBarMessage(String message) {
        if (message != null) {
            // The snackbar is anchored to the activity's content root. DesignUtils may return
            // null, in which case nothing is shown.
            Snackbar snackbar = DesignUtils.getWhiteSnackBar(findViewById(android.R.id.content), message);
            if (snackbar != null) {
                snackbar.show();
            }
        }
    }
}
