/*
 * Shows the detailed providers under a parent provider and postal code, and sends the one the user
 * picks to UEIRequest.createProvider before returning it. The list fragment reads the parent
 * provider and provider type from this activity's launch intent extras. Its selection callback
 * hands the chosen Provider back to the activity. Only a successful create call sets RESULT_OK
 * with "cable_provider" and "postal_code". A failure shows the error and leaves the activity open.
 */
package com.selrono.controlapp.setup.remote.devices.config.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.BundleUtils;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.controlapp.setup.remote.RemoteBundleUtils;
import com.selrono.controlapp.setup.remote.devices.config.provider.ProviderDetailListFragment;
import com.selrono.controlapp.utilities.RestUtils;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.uei.UEIRequest;
import com.selrono.core.data.Provider;
import com.selrono.core.data.ProviderInfo;

import org.json.JSONObject;

public class ProviderDetailPickerActivity extends FragmentWrapperActivity {

    @Override
    protected Fragment createFragment(Bundle bundle) {
        // Reads from getIntent().getExtras() rather than the bundle parameter; a cable provider
        // found there is passed on as the previously chosen provider, which the list pre-checks.
        return ProviderDetailListFragment.newInstance(this, LocalProviderDetailListFragment.class,
                BundleUtils.getPostalCode(getIntent().getExtras()),
                RemoteBundleUtils.getCableProvider(getIntent().getExtras()),
                getString(R.string.cable_provider_label), R.drawable.stock_remote_base);
    }

    private void onProviderSelected(String postalCode, final Provider provider) {
        // The loader stays up until one of the two callbacks hides it, so each callback path must
        // call hideLoader.
        AppUtils.showLoader(this);

        new UEIRequest().createProvider(provider, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                AppUtils.hideLoader(ProviderDetailPickerActivity.this);

                Intent data = new Intent();
                data.putExtra("cable_provider", provider);
                data.putExtra("postal_code", postalCode);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(int statusCode, @NonNull String response) {
                AppUtils.hideLoader(ProviderDetailPickerActivity.this);
                // No result is set here, so the caller sees nothing until a later pick succeeds or
                // the user leaves.
                RestUtils.showFailure(ProviderDetailPickerActivity.this, statusCode, response);
            }
        });
    }

    /**
     * Binds the generic detail list to this activity: the parent provider name and type id come
     * from the launch intent extras, and selection is forwarded with the fragment's resolved
     * postal code.
     */
    public static class LocalProviderDetailListFragment extends ProviderDetailListFragment {

        @Override
        protected String getProviderName() {
            ProviderInfo ueiProvider = RemoteBundleUtils.getUEIProvider(getActivity().getIntent().getExtras());
            // A missing parent provider yields a null name, which makes the list show the generic
            // pick_provider title.
            return ueiProvider != null ? ueiProvider.name : null;
        }

        @Override
        protected String getProviderTypeId() {
            return RemoteBundleUtils.getProviderTypeId(getActivity().getIntent().getExtras());
        }

        @Override
        protected void onSelectedItem(Provider item) {
            ((ProviderDetailPickerActivity) getActivity()).onProviderSelected(getPostalCode(), item);
        }
    }
}
