/*
 * Hosts a manual-setup screen where the user edits the home's postal code and a component's
 * provider, then saves those edits. When Save is pressed, the nested fragment passes the postal
 * code and the edited component back to this activity. The activity first updates the home's
 * postal code through HomeRequest when it differs. It then compares the chosen provider with the
 * one captured at launch. A changed provider finishes with RESULT_OK, after the old lineup is
 * deleted through UEIRequest when that lineup has an id. An unchanged provider finishes with
 * RESULT_CANCELED, and the loader is hidden before every finish and every failure message.
 */
package com.selrono.controlapp.setup.remote.devices.config.type;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.config.components.EDMComponent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.BundleUtils;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.controlapp.setup.remote.settings.ManualSetupFragment;
import com.selrono.controlapp.utilities.ComponentUtils;
import com.selrono.controlapp.utilities.RestUtils;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.cloud.resource.uei.UEIRequest;
import com.selrono.core.data.Provider;
import com.selrono.uielements.SavantToolbar;

import org.json.JSONObject;

/**
 * Settings screen for a device that handles editing of the postal code and the provider.
 */
public class DeviceProviderSettingsActivity extends FragmentWrapperActivity {

    private static final String TAG = DeviceProviderSettingsActivity.class.getSimpleName();

    /**
     * Provider the component had when the screen opened; the baseline that isSameProvider compares
     * the user's choice against.
     */
    private Provider provider;

    @Override
    protected void initWithBundle(Bundle bundle) {
        super.initWithBundle(bundle);
        // Captured from the launch bundle before the fragment applies any edits.
        provider = BundleUtils.getComponentToConfigure(bundle).provider;
    }

    @Override
    protected Fragment createFragment(Bundle bundle) {
        // Passes false for onboarding and 0 as the background, so the fragment shows the home
        // image instead of a blurred resource.
        return ManualSetupFragment.newInstance(this,
                CableSetupFragment.class, BundleUtils.getComponentToConfigure(bundle), false, 0);
    }

    /**
     * Turns on the postal code and provider rows, labels the positive button Save and hands the
     * result to the host activity instead of Navigable.next.
     */
    public static class CableSetupFragment extends ManualSetupFragment {

        @Override
        protected String getPositiveLabel() {
            return getString(R.string.save);
        }

        @Override
        public void setupHeader(SavantToolbar savantToolbar) {
            EDMComponent component = BundleUtils.getComponentToConfigure(getArguments());
            // Replaces the base header, which has a settings title and a surtitle, with just the
            // component's friendly name.
            savantToolbar.withTitle(ComponentUtils.getFriendlyName(getActivity(), component));
        }

        @Override
        protected void onPositive(Bundle bundle) {
            // This bundle comes from packageBundle, so its component already carries the provider
            // that onClick copied in.
            EDMComponent component = BundleUtils.getComponentToConfigure(bundle);
            // only proceed once a postal code and a provider lineup are known
            if (!TextUtils.isEmpty(getPostalCode()) && component != null && component.provider != null && !TextUtils.isEmpty(component.provider.lineupId)) {
                // When any check fails nothing happens: the screen stays open and no message is
                // shown.
                onManualSetupDone(component);
            }
        }

        /**
         * The cast requires this fragment to be hosted by DeviceProviderSettingsActivity.
         */
        private void onManualSetupDone(EDMComponent component) {
            ((DeviceProviderSettingsActivity) getActivity()).updatePostalCodeAndComponent(getPostalCode(), component);
        }

        @Override
        protected boolean enableSelectProvider() {
            return true;
        }

        @Override
        protected boolean hasPostalCodeSelection() {
            return true;
        }

        @Override
        protected boolean hasProviderSelection() {
            return true;
        }
    }

    private void updatePostalCodeAndComponent(String postalCode, EDMComponent component) {
        // Example: if the home code is 10001 and the user picked 94105, the home is updated first;
        // if the code is empty or still 10001, only the component step runs.
        if (postalCodeNeedsUpdate(postalCode)) {
            updatePostalCodeThenComponent(postalCode, component);
        } else {
            updateComponent(component);
        }
    }

    /**
     * The component step runs only after the server accepts the new code; on failure the error is
     * shown, the activity stays open and the provider is left as it was.
     */
    private void updatePostalCodeThenComponent(final String postalCode, final EDMComponent component) {
        AppUtils.showLoader(this);
        new HomeRequest().updateHomeNameAndZipCode(Savant.control.getHomeName(), postalCode, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The local home record changes only after success, so postalCodeNeedsUpdate
                // compares against the value the server holds.
                Savant.control.updateHomePostalCode(postalCode);
                updateComponent(component);
            }

            @Override
            public void onFailure(int errorCode, String response) {
                Log.e(TAG, "updatePostalCode onFailure response=" + response);
                AppUtils.hideLoader(DeviceProviderSettingsActivity.this);
                RestUtils.showFailure(DeviceProviderSettingsActivity.this, errorCode, response);
            }
        });
    }

    private void updateComponent(EDMComponent component) {
        // A null original provider never counts as the same, and because it has no lineupId it
        // goes straight to setupCompleted.
        if (!isSameProvider(component.provider)) {
            if (provider != null && !TextUtils.isEmpty(provider.lineupId)) {
                deleteProviderAndFinish(provider);
            } else {
                setupCompleted();
            }
        } else {
            // An unchanged provider yields RESULT_CANCELED even when the postal code was updated
            // just before.
            AppUtils.hideLoader(DeviceProviderSettingsActivity.this);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Deletes the previous lineup on the server; only success finishes with RESULT_OK, while
     * failure keeps the screen open for another try.
     */
    protected void deleteProviderAndFinish(Provider oldProvider) {
        AppUtils.showLoader(DeviceProviderSettingsActivity.this);
        new UEIRequest().deleteProvider(oldProvider.lineupId, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "deleteProvider success response=" + response);
                AppUtils.hideLoader(DeviceProviderSettingsActivity.this);
                setupCompleted();
            }

            @Override
            public void onFailure(int errorCode, String response) {
                Log.e(TAG, "deleteProvider failure response=" + response);
                AppUtils.hideLoader(DeviceProviderSettingsActivity.this);
                RestUtils.showFailure(DeviceProviderSettingsActivity.this, errorCode, response);
            }
        });
    }

    private void setupCompleted() {
        AppUtils.hideLoader(DeviceProviderSettingsActivity.this);
        setResult(RESULT_OK);
        finish();
    }

    private boolean isSameProvider(Provider newProvider) {
        // Relies on Provider.equals; when both the original and the new provider are null, the
        // result is false.
        return provider != null && provider.equals(newProvider);
    }

    private boolean postalCodeNeedsUpdate(final String postalCode) {
        // An empty code never triggers a home update.
        return !TextUtils.isEmpty(postalCode) && !postalCode.equals(Savant.control.getCurrentHome().postalCode);
    }
}
