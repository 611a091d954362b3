package com.selrono.controlapp.view.cards.message.runtimepermissions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.controlapp.view.cards.message.MessagingFragment;
import com.selrono.uielements.SavantToolbar;

/**
 * The Base Explanatory Activity is a base class which can be used to show an explanatory message about a feature. Inheriting
 * classes use this class to construct the message and link the action of the positive button to the feature. If the
 * feature is enabled, this class finishes with the RESULT_OK, otherwise it forwards the failure to an Error Dialog
 *
 * Used for runtime permissions
 */

public abstract class BaseExplanatoryActivity extends FragmentWrapperActivity {

    /**
     * Override the default backpressed behavior to simply finish this activity
     */
    @Override
    public void onBackPressed() {
        // Back only closes this screen. No result is set here, so the caller receives
        // RESULT_CANCELED.
        finish();
    }

    /**
     * If the feature was successfully enabled, finish with RESULT_OK
     */
    protected void onFeatureEnabled() {
        // The result must be set before finish(), or the launching activity will not receive
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Return false, no reconnect manager for this activity
     */
    @Override
    protected boolean allowReconnectManager() {
        return false;
    }

    /**
     * Show an Error Dialog if the feature was not enabled. Forwards the title to the error dialog. Forwards a
     * generic 'Go Back' label for the positive button
     */
    protected void showErrorDialog(int featureErrorRes) {
        // PermissionErrorActivity reads all three ids under these keys. A key left out reads back
        // as 0 there.
        Bundle args = new Bundle();
        args.putInt(PermissionErrorActivity.KEY_CENTERED_TITLE_RES, featureErrorRes);
        args.putInt(PermissionErrorActivity.KEY_NAV_CENTERED_RES, R.string.enable_permission_error_button);
        args.putInt(PermissionErrorActivity.KEY_BACKGROUND_RES, R.drawable.stock_smart_host);
        Intent intent = new Intent(BaseExplanatoryActivity.this, PermissionErrorActivity.class);
        intent.putExtras(args);
        // This activity stays open beneath the error screen and is not finished here.
        startActivity(intent);
    }

    /**
     * Inheriting classes override this method to each perform their specific explanatory fragment. There is generally
     * a default MessagingFragment that should be -- background, title, subtitle and positive button label. If any
     * fragment layout changes must be made beyond just these strings, create a new MessagingFragment and
     * pass it in as the LocalMessagingFragment parameter.
     */
    @Override
    protected abstract Fragment createFragment(Bundle savedInstanceState);

    /**
     * Inheriting classes should override to loosely define how the feature is enabled. This method should,
     * provided all the correct permissions are met, call onFeatureEnabled().
     */
    protected abstract void onPositiveActionTap();

   /**
     * This is an modified MessagingFragment. All we do is provide the interface to the Activity.
    */
    public static class PermissionExplanatoryFragment extends MessagingFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.fragment_generic_image_setup, container, false);
        }

        /**
         * Every toolbar button, not only back, goes to the activity's back handling. In
         * BaseExplanatoryActivity that just finishes.
         */
        @Override
        public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
            // Allow the back button to take us back
            getActivity().onBackPressed();
        }

        /**
         * The host must be a BaseExplanatoryActivity; any other activity throws ClassCastException
         * here.
         */
        @Override
        public void onPositiveAction() {
            ((BaseExplanatoryActivity) getActivity()).onPositiveActionTap();
        }
    }
}
