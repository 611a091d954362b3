/*
 * Runs provider selection during device setup: a list of parent providers for a postal code, then
 * possibly a detailed provider pick, and finally returns "uei_provider", "cable_provider" and
 * "postal_code" to the caller. After a parent is chosen, getProviders is queried for its detailed
 * entries. Zero results return the parent alone, and exactly one is passed to createProvider
 * automatically. Two or more launch ProviderDetailPickerActivity so the user can choose. The
 * chosen parent is kept in a field, and saved across recreation, because the detail pick comes
 * back through onActivityResult, which needs it to build the final result.
 */
package com.selrono.controlapp.setup.remote.devices.config.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.BundleUtils;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.controlapp.setup.remote.RemoteBundleUtils;
import com.selrono.controlapp.setup.remote.devices.config.provider.ProviderListFragment;
import com.selrono.controlapp.utilities.RestUtils;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.uei.UEIRequest;
import com.selrono.core.data.Provider;
import com.selrono.core.data.ProviderInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderPickerActivity extends FragmentWrapperActivity {
    private static final String TAG = ProviderPickerActivity.class.getSimpleName();

    private static final int REQUEST_DETAILED_PROVIDER = 1001;

    /**
     * Provider type id taken from the launch bundle; createFragment reads this field, so it relies
     * on initWithBundle having run first, and it also filters the detailed provider query.
     */
    private String typeId;
    /**
     * Parent provider last chosen; saved under "state_uei_provider" so it is still set when the
     * detail picker's result arrives after the activity is recreated.
     */
    private ProviderInfo ueiProvider;

    @Override
    protected void initWithBundle(Bundle bundle) {
        super.initWithBundle(bundle);

        typeId = RemoteBundleUtils.getProviderTypeId(bundle);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("state_uei_provider", ueiProvider);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ueiProvider = savedInstanceState.getParcelable("state_uei_provider");
    }

    @Override
    protected Fragment createFragment(Bundle bundle) {
        return ProviderListFragment.newInstance(this, LocalProviderListFragment.class,
                getString(R.string.cable_provider_label), typeId, BundleUtils.getPostalCode(bundle),
                R.drawable.stock_remote_base);
    }

    private void onUEIProviderSelected(final String postalCode, final ProviderInfo ueiProvider) {
        // Stored before the request so onActivityResult can pair it with whatever detailed
        // provider comes back.
        this.ueiProvider = ueiProvider;

        // check if we need to pick a detailed provider
        new UEIRequest().getProviders(postalCode, typeId, ueiProvider.name,
                new ResourceRequest.RequestArrayCallback() {
                    @Override
                    public void onSuccess(JSONArray response) {
                        List<Provider> providers = Provider.parseProviders(response);
                        // For example, an empty array returns the parent with a null
                        // "cable_provider", and a one-element array skips the detail screen and
                        // uses that element.
                        if (providers.isEmpty()) {
                            // didn't receive any detailed results, so we'll use parent provider
                            AppUtils.hideLoader(ProviderPickerActivity.this);

                            forwardProviderResults(postalCode, ueiProvider, null);
                        } else if (providers.size() == 1) {
                            // received only one detailed result, so we'll use it
                            AppUtils.hideLoader(ProviderPickerActivity.this);

                            forwardProviderResults(postalCode, ueiProvider, providers.get(0));
                        } else {
                            // user needs to pick a detailed provider from multiple options
                            AppUtils.hideLoader(ProviderPickerActivity.this);

                            // Two or more entries: the detail picker runs its own list query with
                            // the same postal code, type id and parent name.
                            pickGracenoteProvider(postalCode, ueiProvider);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, @NonNull String response) {
                        Log.e(TAG, "getProviders failure response=" + response);
                        AppUtils.hideLoader(ProviderPickerActivity.this);

                        // On failure no result is set and the parent list stays open for another
                        // choice.
                        RestUtils.showFailure(ProviderPickerActivity.this, statusCode, response);
                    }
                });
    }

    private void pickGracenoteProvider(String postalCode, ProviderInfo ueiProvider) {
        Bundle bundle = new Bundle();
        // The detail picker and its fragment read the parent provider, type id and postal code
        // back from these extras.
        bundle.putParcelable("uei_provider", ueiProvider);
        bundle.putString("provider_type_id", typeId);
        bundle.putString("postal_code", postalCode);

        Intent detailActivity = new Intent(this, ProviderDetailPickerActivity.class);
        detailActivity.putExtras(bundle);
        startActivityForResult(detailActivity, REQUEST_DETAILED_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancelled detail pick, does nothing and leaves the
        // parent list open. The parent comes from the ueiProvider field because the returned
        // intent carries only the detailed provider and postal code.
        if (requestCode == REQUEST_DETAILED_PROVIDER && resultCode == Activity.RESULT_OK) {
            Provider provider = data.getParcelableExtra("cable_provider");
            forwardProviderResults(data.getStringExtra("postal_code"),
                    ueiProvider, provider);
        }
    }

    private void forwardProviderResults(final String postalCode, final ProviderInfo ueiProvider,
                                        final Provider provider) {
        // A null provider finishes at once without a network call; otherwise the provider goes
        // through createProvider and the results are forwarded only on success.
        if (provider == null) {
            doForwardResults(postalCode, ueiProvider, null);
        } else {
            AppUtils.showLoader(this);

            new UEIRequest().createProvider(provider, new ResourceRequest.RequestCallback() {
                @Override
                public void onSuccess(@NonNull JSONObject response) {
                    AppUtils.hideLoader(ProviderPickerActivity.this);

                    doForwardResults(postalCode, ueiProvider, provider);
                }

                @Override
                public void onFailure(int statusCode, @NonNull String response) {
                    AppUtils.hideLoader(ProviderPickerActivity.this);
                    // A failed create shows the error and sets no result, so the activity stays
                    // open.
                    RestUtils.showFailure(ProviderPickerActivity.this, statusCode, response);
                }
            });
        }
    }

    /**
     * detailedProvider may be null, in which case the "cable_provider" extra is null and only the
     * parent provider identifies the choice.
     */
    private void doForwardResults(String postalCode, ProviderInfo ueiProvider,
                               Provider detailedProvider) {
        Intent data = new Intent()
                .putExtra("uei_provider", ueiProvider)
                .putExtra("cable_provider", detailedProvider)
                .putExtra("postal_code", postalCode);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Casts getActivity(), so this fragment only works inside ProviderPickerActivity.
     */
    public static class LocalProviderListFragment extends ProviderListFragment {

        @Override
        protected void onSelectedItem(ProviderInfo item) {
            ((ProviderPickerActivity) getActivity()).onUEIProviderSelected(getPostalCode(), item);
        }
    }
}
