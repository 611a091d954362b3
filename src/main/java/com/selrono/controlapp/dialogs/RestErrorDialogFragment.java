/*
 * Shows a REST error as a message dialog. The factories fill in a default title, put the error
 * text into the arguments and hand the code and text to MessageDialogFragment. getMessage then
 * wraps whatever message the base class yields in the error-code template string.
 */
package com.selrono.controlapp.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selrono.controlapp.R;

public class RestErrorDialogFragment extends MessageDialogFragment implements View.OnClickListener {

    private static final String TAG = RestErrorDialogFragment.class.getSimpleName();
    private static final String EXTRA_ERROR_RESPONSE = "extra_error_response";

    @SuppressWarnings("unused")
    public static void newInstance(Activity activity, int errorCode, String errorText) {
        // An empty title makes the four-argument factory use the default internal-error title.
        newInstance(activity, errorCode, "", errorText);
    }

    public static void newInstance(Activity activity, int errorCode, String errorTitle, String errorText) {
        Bundle args = new Bundle();
        // The error text is also stored under this key in the extra arguments.
        args.putString(EXTRA_ERROR_RESPONSE, errorText);

        if(TextUtils.isEmpty(errorTitle)) {
            errorTitle = activity.getString(R.string.dialog_internal_error_title);
        }
        // The error code is passed on as its decimal string.
        MessageDialogFragment.newInstance(activity, RestErrorDialogFragment.class, errorTitle, String.valueOf(errorCode), errorText, args);
    }

    @Override
    public String getMessage() {
        String responseMessage = super.getMessage();
        // An empty or null base message is replaced with the default code string, so the template
        // always receives a value.
        if (TextUtils.isEmpty(responseMessage)) {
            responseMessage = getActivity().getString(R.string.dialog_internal_error_default_code);
        }
        return String.format(getActivity().getString(R.string.dialog_internal_error_code), responseMessage);
    }
}
