/*
 * Static helpers that open each scene-setup screen, packing the caller's choices into intent
 * extras and tagging result-returning launches with one of the request codes below. The caller's
 * own onActivityResult receives the outcome; fragment overloads route it to the fragment, activity
 * overloads to the activity. Service setup picks a per-type screen from the device's service type,
 * while settings and capture launches carry no extras and instead hand the scene over through the
 * ScenesController singleton.
 */
package com.selrono.controlapp.setup.scenes;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selrono.control.messaging.SavantScene;
import com.selrono.control.utility.SceneUtils;
import com.selrono.controlapp.scenes.SceneOverviewSetupActivity;
import com.selrono.controlapp.scenes.SceneSettingsDefaultImagePickerActivity;
import com.selrono.controlapp.scenes.SceneSettingsEditActivity;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.ScenesSettingsActivity;
import com.selrono.controlapp.scenes.fragments.ScenesConditionsEditorActivity;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.ServiceTypes;

public class ScenesSetupUtils {
    /**
     * Request codes that callers match in onActivityResult; add-service, service-setup and
     * power-setup launches all return under this same code, so the code alone does not tell them
     * apart.
     */
    public static final int SERVICE_SETUP_REQUEST_CODE = 1;
    public static final int SCHEDULE_SETUP_REQUEST_CODE = 3;
    public static final int EDIT_SETTINGS_REQUEST_CODE = 5;
    public static final int EDIT_IMAGE_REQUEST_CODE = 7;


    /**
     * Uses fragment.getActivity() as the context, so the fragment must be attached when this is
     * called; the result is delivered to the fragment.
     */
    public static void startAddServiceFlow(Fragment fragment, boolean isNewScene, boolean fromSettingsMenu) {
        Intent intent = new Intent(fragment.getActivity(), SceneAddServiceSetupActivity.class);
        intent.putExtra("is_new_scene", isNewScene);
        intent.putExtra("from_settings", fromSettingsMenu);
        fragment.startActivityForResult(intent, SERVICE_SETUP_REQUEST_CODE);
    }

    /**
     * A null device launches nothing, so no result arrives under SERVICE_SETUP_REQUEST_CODE.
     */
    public static void startServiceSetupFlow(AppCompatActivity activity, SavantDevice device, boolean isEdit, boolean fromSettings) {
        if (device != null) {
            final String serviceId = device.serviceID;

            Intent intent;

            // The first matching test wins. A Sonos device goes to the media screen only when
            // SceneUtils.isSonosEditSupported() is true; otherwise it falls through to the
            // favorite-channel check on serviceId and, failing that, to the generic AV screen.
            if (ServiceTypes.isLighting(device))
                intent = new Intent(activity, SceneLightingSetupActivity.class);
            else if (ServiceTypes.isShade(device))
                intent = new Intent(activity, SceneShadeSetupActivity.class);
            else if (ServiceTypes.isFan(device))
                intent = new Intent(activity, SceneFanSetupActivity.class);
            else if (ServiceTypes.isClimate(device))
                intent = new Intent(activity, SceneClimateSetupActivity.class);
            else if (ServiceTypes.isGarageDoor(device))
                intent = new Intent(activity, SceneGarageDoorSetupActivity.class);
            else if (ServiceTypes.isDoorLock(device))
                intent = new Intent(activity, SceneDoorLockSetupActivity.class);
            else if (ServiceTypes.isMediaQuery(device) || ServiceTypes.isSavantMusic(device) || (ServiceTypes.isSONOS(device) && SceneUtils.isSonosEditSupported()))
                intent = new Intent(activity, SceneMediaSetupActivity.class);
            else if (ServiceGrouping.isContainingFavoriteChannels(serviceId))
                intent = new Intent(activity, SceneAVFavoriteSetupActivity.class);
            else
                intent = new Intent(activity, SceneGenericAVSetupActivity.class);

            // Every branch receives the same three extras, with the whole device under
            // "selected_service".
            intent.putExtra("is_edit", isEdit);
            intent.putExtra("selected_service", device);
            intent.putExtra("from_settings", fromSettings);
            activity.startActivityForResult(intent, SERVICE_SETUP_REQUEST_CODE);
        }
    }

    /**
     * Same routing as the activity overload, except that door lock and garage door are tested
     * before climate here, which matters only for a device matching more than one of those tests.
     */
    public static void startServiceSetupFlow(Fragment fragment, SavantDevice device, boolean isEdit, boolean fromSettings) {
        if (device != null) {
            final String serviceId = device.serviceID;

            Intent intent;

            if (ServiceTypes.isLighting(device))
                intent = new Intent(fragment.getActivity(), SceneLightingSetupActivity.class);
            else if (ServiceTypes.isShade(device))
                intent = new Intent(fragment.getActivity(), SceneShadeSetupActivity.class);
            else if (ServiceTypes.isFan(device))
                intent = new Intent(fragment.getActivity(), SceneFanSetupActivity.class);
            else if (ServiceTypes.isDoorLock(device))
                intent = new Intent(fragment.getActivity(), SceneDoorLockSetupActivity.class);
            else if (ServiceTypes.isGarageDoor(device))
                intent = new Intent(fragment.getActivity(), SceneGarageDoorSetupActivity.class);
            else if (ServiceTypes.isClimate(device))
                intent = new Intent(fragment.getActivity(), SceneClimateSetupActivity.class);
            else if (ServiceTypes.isMediaQuery(device) || ServiceTypes.isSavantMusic(device) || (ServiceTypes.isSONOS(device) && SceneUtils.isSonosEditSupported()))
                intent = new Intent(fragment.getActivity(), SceneMediaSetupActivity.class);
            else if (ServiceGrouping.isContainingFavoriteChannels(serviceId))
                intent = new Intent(fragment.getActivity(), SceneAVFavoriteSetupActivity.class);
            else
                intent = new Intent(fragment.getActivity(), SceneGenericAVSetupActivity.class);

            intent.putExtra("is_edit", isEdit);
            intent.putExtra("selected_service", device);
            intent.putExtra("from_settings", fromSettings);
            fragment.startActivityForResult(intent, SERVICE_SETUP_REQUEST_CODE);
        }
    }

    /**
     * Besides the shared extras, tells the power screen whether the scene holds AV and lighting
     * services.
     */
    public static void startPowerSetupFlow(AppCompatActivity activity, int powerType, boolean isEdit, boolean fromSettings, boolean containsAV, boolean containsLights) {
        Intent intent = new Intent(activity, ScenePowerOptionSetupActivity.class);
        intent.putExtra("is_edit", isEdit);
        intent.putExtra("power_type", powerType);
        intent.putExtra("from_settings", fromSettings);
        intent.putExtra("has_av", containsAV);
        intent.putExtra("has_light", containsLights);
        activity.startActivityForResult(intent, SERVICE_SETUP_REQUEST_CODE);
    }

    /**
     * Unlike the activity overload, this one sends no "has_av" or "has_light" extras, so the power
     * screen gets whatever it uses when they are absent.
     */
    public static void startPowerSetupFlow(Fragment fragment, int powerType, boolean isEdit, boolean fromSettings) {
        Intent intent = new Intent(fragment.getActivity(), ScenePowerOptionSetupActivity.class);
        intent.putExtra("is_edit", isEdit);
        intent.putExtra("power_type", powerType);
        intent.putExtra("from_settings", fromSettings);
        fragment.startActivityForResult(intent, SERVICE_SETUP_REQUEST_CODE);
    }

    /**
     * Plain start with no request code, so no result comes back to the caller.
     */
    public static void startOverviewSetupActivity(AppCompatActivity activity) {
        activity.startActivity(new Intent(activity, SceneOverviewSetupActivity.class));
    }

    /**
     * The intent carries no scene, so the singleton must hold the item before the settings screen
     * starts and reads it.
     */
    public static void startSceneSettingsActivity(AppCompatActivity activity, SavantScene.SceneItem item) {
        ScenesController.getInstance().setScene(item);
        activity.startActivity(new Intent(activity, ScenesSettingsActivity.class));
    }

    /**
     * Stores the item in the singleton for the same reason as the settings launch, then opens
     * capture without awaiting a result.
     */
    public static void startCaptureFlow(AppCompatActivity activity, SavantScene.SceneItem item) {
        ScenesController.getInstance().setScene(item);
        activity.startActivity(new Intent(activity, SceneCaptureActivity.class));
    }

    /**
     * The result returns to the fragment under SCHEDULE_SETUP_REQUEST_CODE, separate from the
     * service-setup results.
     */
    public static void startScheduleEditorActivity(Fragment fragment, boolean fromSettings) {
        Intent intent = new Intent(fragment.getActivity(), ScenesConditionsEditorActivity.class);
        intent.putExtra("from_settings", fromSettings);
        fragment.startActivityForResult(intent, SCHEDULE_SETUP_REQUEST_CODE);
    }

    /**
     * Sends no extras; the edit screen's result comes back under EDIT_SETTINGS_REQUEST_CODE.
     */
    public static void startSceneSettingsEditActivity(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), SceneSettingsEditActivity.class);
        fragment.startActivityForResult(intent, EDIT_SETTINGS_REQUEST_CODE);
    }

    /**
     * Started from an activity, so the picked image result goes to that activity's
     * onActivityResult under EDIT_IMAGE_REQUEST_CODE.
     */
    public static void startSceneDefaultImagePickerActivity(AppCompatActivity activity) {
        Intent intent = new Intent(activity, SceneSettingsDefaultImagePickerActivity.class);
        activity.startActivityForResult(intent, EDIT_IMAGE_REQUEST_CODE);
    }
}
