/*
 * Reports failed REST requests to the user. showFailure opens an error dialog whose message is
 * picked by error code, and showGenericFailure shows a short toast whose text depends on whether
 * control runs over the local network.
 */
package com.selrono.controlapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.dialogs.RestErrorDialogFragment;

public final class RestUtils {

    private RestUtils(){}

    /**
     * Does nothing when the activity is null. Known codes replace the server text with a local
     * string; codes 805 and 82 share one title and message, and 208 adds the generic error title.
     * Any other code shows the passed text unchanged.
     */
    public static void showFailure(Activity activity, int code, String text) {
        if (activity == null) return;

        switch (code) {
            case 15:
                RestErrorDialogFragment.newInstance(activity, code,
                        activity.getString(R.string.error_max_brand_search_reached));
                break;
            case 805:
            case 82:
                RestErrorDialogFragment.newInstance(activity, code,
                        activity.getString(R.string.remote_error_title),
                        activity.getString(R.string.remote_error_msg));
                break;
            case 208:
                String permissionError = activity.getString(R.string.error_user_permission);
                RestErrorDialogFragment.newInstance(activity, code,
                        activity.getString(R.string.error), permissionError);
                break;
            case 207:
                RestErrorDialogFragment.newInstance(activity, code,
                        activity.getString(R.string.no_delete_last_admin));
                break;
            case 859:
                RestErrorDialogFragment.newInstance(activity, code,
                        activity.getString(R.string.max_model_search_reached));
                break;
            default:
                RestErrorDialogFragment.newInstance(activity, code, text);
                break;
        }
    }

    /**
     * With a null context nothing is shown; otherwise the local-network check chooses between the
     * host failure message and the cloud failure message.
     */
    public static void showGenericFailure(Context context) {
        if (context != null) {
            if (Savant.control.isLocalNetwork()) {
                Toast.makeText(context, R.string.api_request_host_failure, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(context, R.string.api_request_cloud_failure, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
