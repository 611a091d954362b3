/*
 * Shows a message dialog whose extra action opens the app's store listing. newInstance builds it
 * through MessageDialogFragment with no title, getLinkLabel names the action, and onNegative fires
 * the store intent after the base handling.
 */
package com.selrono.controlapp.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.selrono.controlapp.R;

public class Pro7DialogFragment extends MessageDialogFragment {
    @SuppressWarnings("unused")
    private static final String TAG = Pro7DialogFragment.class.getSimpleName();

    @SuppressWarnings("unused")
    public static void newInstance(Activity activity) {
        String message = activity.getString(R.string.use_pro_7_host);

        MessageDialogFragment.newInstance(activity, Pro7DialogFragment.class, null, message);
    }

    @Override
    protected String getLinkLabel() {
        return getString(R.string.get_the_app);
    }

    @Override
    public void onNegative(TextView messageView) {
        super.onNegative(messageView);

        // Runs after the base negative handling.
        launchPlayStorePro7(getActivity());
    }

    private static void launchPlayStorePro7(Context host) {
        // ACTION_VIEW with a market: URI opens the listing in whichever installed app handles that
        // scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.selrono.controlapp"));
        host.startActivity(intent);
    }
}
