/*
 * Maps the app's permission request codes to sets of Android runtime permissions, checks them, and
 * can ask the system for any that are missing. The public checkPermission overloads all feed the
 * private one, which turns the code into a permission array. checkAndRequestPermission then checks
 * that array and may request it. The system delivers the answer to the activity's or fragment's
 * permission callback under the same code, where isGranted can read the result arrays.
 */
package com.selrono.controlapp.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionUtils {
    /**
     * Log tag used when an unknown request code is rejected.
     */
    private static final String TAG = PermissionUtils.class.getSimpleName();

    //region Permission requests for image picker
    public static final int IMAGE_PICKER_CAMERA_PERMISSION = 0;
    public static final int IMAGE_PICKER_GET_IMAGE_FROM_GALLERY_PERMISSION = 1;
    public static final int IMAGE_PICKER_GET_IMAGE_FROM_STOCK_PERMISSION = 2;
    //endregion

    //region Permission requests for scene settings view
    public static final int SCENE_SETTINGS_CAMERA_PERMISSION = 3;
    public static final int SCENE_SETTINGS_GET_IMAGE_FROM_GALLERY_PERMISSION = 4;
    public static final int SCENE_SETTINGS_GET_DEFAULT_IMAGE_PERMISSION = 5;
    //endregion

    public static final int FIX_AVDEVICE_ISSUE_PHONE_CALL_PERMISSION = 6;
    public static final int PAUSE_PUCK_SETUP_PHONE_CALL_PERMISSION = 7;

    public static final int SCENE_OVERVIEW_SETUP_EXTERNAL_STORAGE_PERMISSION = 8;

    public static final int EDIT_AV_FAVORITE_DIALOG_EXTERNAL_STORAGE_PERMISSION = 9;

    // AV Favorites
    public static final int AV_FAVORITES_FRAGMENT_EXTERNAL_STORAGE_PERMISSION = 10;
    public static final int AV_FAVORITES_LIST_EDITOR_EXTERNAL_STORAGE_PERMISSION = 11;

    public static final int LOCATION_PERMISSION = 12;

    public static final int EXTERNAL_STORAGE_PERMISSION = 13;

    public static final int EXTERNAL_STORAGE_EXPLANATORY_CAMERA_PERMISSION = 14;
    public static final int EXTERNAL_STORAGE_EXPLANATORY_SCENE_SETUP_PERMISSION = 15;

    /**
     * Call to determine whether a view has a certain permission already.
     * And optionally call to request the permission from the system if needed.
     *
     * @param requestCode You want to make sure if you try to test permission you use
     *                    the same code on the result for that same request.
     */
    public static boolean checkPermission(Activity activity, int requestCode) {
        // Only checks and never prompts the user.
        return PermissionUtils.checkPermission(activity, null, requestCode, false);
    }

    public static boolean checkPermission(Activity activity, int requestCode, boolean performRequest) {
        return PermissionUtils.checkPermission(activity, null, requestCode, performRequest);
    }

    /**
     * The fragment must be attached so that getActivity supplies the context. The fragment is
     * passed on so that any request goes through the fragment.
     */
    public static boolean checkPermission(Fragment fragment, int requestCode) {
        return PermissionUtils.checkPermission(fragment.getActivity(), fragment, requestCode, false);
    }

    public static boolean checkPermission(Fragment fragment, int requestCode, boolean performRequest) {
        return PermissionUtils.checkPermission(fragment.getActivity(), fragment, requestCode, performRequest);
    }

    /**
     * True only when there is at least one result and every result is PERMISSION_GRANTED. An empty
     * array gives false, and [GRANTED, DENIED] gives false.
     */
    public static boolean isGranted(String[] permissions, int[] grantResults) {
        boolean isGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }

        return isGranted;
    }

    /**
     * Camera codes need camera plus read and write storage. Image, favorites and storage codes
     * need read and write storage. The phone codes need CALL_PHONE, and the location code needs
     * fine location. An unknown code is logged and returns false without checking or requesting
     * anything.
     */
    private static boolean checkPermission(Activity activity, Fragment fragment, int requestCode, boolean performRequest) {
        String[] permissions = null;
        switch (requestCode) {
            case IMAGE_PICKER_CAMERA_PERMISSION:
            case SCENE_SETTINGS_CAMERA_PERMISSION:
            case EXTERNAL_STORAGE_EXPLANATORY_CAMERA_PERMISSION:
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                break;
            case IMAGE_PICKER_GET_IMAGE_FROM_GALLERY_PERMISSION:
            case IMAGE_PICKER_GET_IMAGE_FROM_STOCK_PERMISSION:
            case SCENE_SETTINGS_GET_IMAGE_FROM_GALLERY_PERMISSION:
            case SCENE_SETTINGS_GET_DEFAULT_IMAGE_PERMISSION:
            case SCENE_OVERVIEW_SETUP_EXTERNAL_STORAGE_PERMISSION:
            case EDIT_AV_FAVORITE_DIALOG_EXTERNAL_STORAGE_PERMISSION:
            case AV_FAVORITES_FRAGMENT_EXTERNAL_STORAGE_PERMISSION:
            case AV_FAVORITES_LIST_EDITOR_EXTERNAL_STORAGE_PERMISSION:
            case EXTERNAL_STORAGE_PERMISSION:
            case EXTERNAL_STORAGE_EXPLANATORY_SCENE_SETUP_PERMISSION:
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                break;
            case FIX_AVDEVICE_ISSUE_PHONE_CALL_PERMISSION:
            case PAUSE_PUCK_SETUP_PHONE_CALL_PERMISSION:
                permissions = new String[]{Manifest.permission.CALL_PHONE};
                break;
            case LOCATION_PERMISSION:
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                break;
            default:
                Log.e(TAG, "Cannot request permissions using unknown request code: " + requestCode);
                return false;
        }

        return PermissionUtils.checkAndRequestPermission(activity, fragment, permissions, requestCode, performRequest);
    }

    /**
     * Every permission in the array is checked, and one denial makes the result false. The request
     * asks for the whole array, including permissions already granted.
     */
    private static boolean checkAndRequestPermission(Activity activity, Fragment fragment, String[] permissions, int requestCode, boolean performRequest) {
        boolean permissionGranted = true;
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(activity, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
            }
        }

        // The returned value is the state before any request. The user's answer arrives later
        // through the callback, so true means no prompt was shown.
        if (!permissionGranted && performRequest) {
            if (fragment != null) {
                // Requesting through the fragment sends the result to the fragment's own callback
                // instead of the activity's.
                fragment.requestPermissions(permissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }

        return permissionGranted;
    }
}
