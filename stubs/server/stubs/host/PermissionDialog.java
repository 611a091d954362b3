package stubs.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import java.util.Arrays;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host stand-in: the phone's permission dialog, which Robolectric never shows (it only records an activity's last
 * request). A test taps Allow or Don't allow on it: the phone grants or denies the requested permissions and the
 * system hands the answer back to the activity as it does on a phone, as the permission controller's result
 * (Activity.dispatchActivityResult under "@android:requestPermissions:"), so the activity's own
 * onRequestPermissionsResult (or the androidx result registry behind a fragment's request) runs.
 */
public final class PermissionDialog {

    private PermissionDialog() {
    }

    /** The user taps Allow on the dialog [activity]'s last permission request opened. */
    public static void allow(Activity activity) {
        answer(activity, true);
    }

    /** The user taps Don't allow. */
    public static void deny(Activity activity) {
        answer(activity, false);
    }

    private static void answer(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Shadows.shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, answer),
                ClassParameter.from(String.class, "ACTIVITY_RESULT"));
    }
}
