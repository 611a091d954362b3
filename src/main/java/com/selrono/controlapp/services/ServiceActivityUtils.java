/*
 * Static helper that opens the permission blacklist picker with the current selection and expects
 * its result under Constants.REQUEST_SERVICE_SELECTION.
 */
package com.selrono.controlapp.services;

import android.app.Activity;
import android.content.Intent;

import com.selrono.controlapp.application.Constants;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ServiceActivityUtils {

    private ServiceActivityUtils() {

    }

    public static void startServicePermissionBlacklistPicker(Activity activity, List<PermissionType> selectedServices) {
        Intent intent = new Intent(activity, PermissionServiceBlacklistPickerActivity.class);
        // The caller must pass an ArrayList, because the list is cast here. The picker returns its
        // result under this same key.
        intent.putParcelableArrayListExtra(PermissionServiceBlacklistPickerActivity.EXTRA_SELECTED_SERVICE_TYPES, (ArrayList<PermissionType>) selectedServices);
        activity.startActivityForResult(intent, Constants.REQUEST_SERVICE_SELECTION);
    }
}
