/*
 * Hosts a single text-entry screen for a postal code and returns the typed value to the caller as
 * the "postal_code" extra with RESULT_OK. createFragment builds the entry fragment from the
 * launching bundle's header title, current postal code and screen background. The nested
 * fragment's onDone hands the text back to the activity, which sets the result and closes.
 */
package com.selrono.controlapp.setup.remote.devices.config.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.BundleUtils;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.controlapp.setup.remote.SimpleEntryFragment;

public class PostalCodePickerActivity extends FragmentWrapperActivity {
    private static final String TAG = PostalCodePickerActivity.class.getSimpleName();

    @Override
    protected Fragment createFragment(Bundle bundle) {
        String title = getString(R.string.postal_code_title);

        return SimpleEntryFragment.newInstance(this, PostalCodeEntryFragment.class,
                BundleUtils.getHeaderTitle(bundle), title, BundleUtils.getPostalCode(bundle),
                BundleUtils.getScreenBackground(bundle));
    }

    /**
     * Only reached through PostalCodeEntryFragment.onDone; setResult comes before finish so the
     * caller's onActivityResult receives this intent.
     */
    private void onPostalCodeEntered(String postalCode) {
        Intent data = new Intent();
        data.putExtra("postal_code", postalCode);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    public static class PostalCodeEntryFragment extends SimpleEntryFragment {

        @Override
        protected void onDone(String postalCode) {
            ((PostalCodePickerActivity) getActivity()).onPostalCodeEntered(postalCode);
        }

        @Override
        protected int getInputType() {
            // Requests a numeric input type, so the keyboard offers digits.
            return InputType.TYPE_CLASS_NUMBER;
        }
    }
}
