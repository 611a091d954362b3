/*
 * List screen for choosing a parent provider (ProviderInfo) near a postal code, optionally limited
 * to cable or satellite entries. The postal code starts from the arguments or the current home and
 * is shown in the subtitle. Clicking the subtitle opens PostalCodePickerActivity, and a returned
 * code replaces the field and reloads the list. loadData calls getUEIProviders for the code in
 * effect, drops entries whose device type does not match the type id, and hands the rest to
 * onResultUpdate. Subclasses handle selection and use getPostalCode to read the code in effect.
 */
package com.selrono.controlapp.setup.remote.devices.config.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.application.BundleUtils;
import com.selrono.controlapp.setup.remote.devices.DeviceType;
import com.selrono.controlapp.setup.remote.devices.config.picker.PostalCodePickerActivity;
import com.selrono.controlapp.utilities.RestUtils;
import com.selrono.controlapp.view.selection.GenericListFragment;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.uei.UEIRequest;
import com.selrono.core.data.ProviderInfo;

import java.util.ArrayList;

import org.json.JSONArray;

public class ProviderListFragment extends GenericListFragment<ProviderInfo> {
    private static final String TAG = ProviderListFragment.class.getSimpleName();

    /**
     * Request code for the postal code picker; onActivityResult only acts on results tagged with
     * it.
     */
    private static final int PICK_POSTAL_CODE = 1002;

    /**
     * Postal code in effect: set in onViewCreated and replaced when the picker returns a result;
     * loadData and getPostalCode both read it.
     */
    private String postalCode;

    /**
     * Stores a null postal code, so onViewCreated falls back to the current home's code.
     */
    public static Fragment newInstance(Context context, Class classType, String title,
                                       String typeId, int iconResourceId) {
        Bundle bundle = createBundle(false, title, typeId, null, iconResourceId);
        return Fragment.instantiate(context, classType.getName(), bundle);
    }

    public static Fragment newInstance(Context context, Class classType, String title,
                                       String typeId, String postalCode, int iconResourceId) {
        Bundle bundle = createBundle(false, title, typeId, postalCode, iconResourceId);
        return Fragment.instantiate(context, classType.getName(), bundle);
    }

    protected static Bundle createBundle(boolean summaryStyle, String title, String typeId,
                                         String postalCode, int iconResourceId) {
        // getProviderType and BundleUtils.getPostalCode read these keys back from getArguments().
        Bundle arguments = new Bundle();
        arguments.putString("provider_type_id", typeId);
        arguments.putString("postal_code", postalCode);
        return GenericListFragment.createBundle(null, summaryStyle, title, iconResourceId,
                arguments);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // use an input postal code, and default to the home postal code if needed
        postalCode = !TextUtils.isEmpty(BundleUtils.getPostalCode(getArguments())) ?
                BundleUtils.getPostalCode(getArguments()) :
                Savant.control.getCurrentHome().postalCode;
        // The subtitle shows the code actually used, including the home fallback; clicking it
        // starts pickPostalCode.
        updateSubTitle(String.format(getString(R.string.provider_selection_msg), postalCode));

        AppAnalytics.breadCrumbPickEUIProvider(getProviderType(), null, null);
    }

    @Override
    protected String getTitle() {
        String typeId = getProviderType();
        // A null or unrecognised type id falls through to the generic provider_selection_title.
        if (typeId != null) {
            if (typeId.equals(DeviceType.AVD_CABLE_TV_LABEL.getTypeId())) {
                return getString(R.string.cable_provider_selection_title);
            }
            else if (typeId.equals(DeviceType.AVD_SATELLITE_TV_LABEL.getTypeId())) {
                return getString(R.string.satellite_provider_selection_title);
            }
        }

        return getString(R.string.provider_selection_title);
    }

    @Override
    protected void onSubTitleClicked() {
        pickPostalCode();
    }

    private void pickPostalCode() {
        Intent intent = new Intent(getActivity(), PostalCodePickerActivity.class);
        // The current code is passed so the entry screen starts prefilled with it.
        intent.putExtra("postal_code", postalCode);
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(intent, PICK_POSTAL_CODE);
    }

    @Override
    protected void loadData(String filter) {
        loadProviderList(postalCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick keeps the previous postal code and list unchanged.
        if (requestCode == PICK_POSTAL_CODE && resultCode == Activity.RESULT_OK) {
            // user changed postal code, so update the page and refresh
            postalCode = data.getStringExtra("postal_code");
            onPostalCodeLoaded(postalCode);
        }
    }

    protected void onPostalCodeLoaded(String newPostalCode) {
        updateSubTitle(String.format(getString(R.string.provider_selection_msg), newPostalCode));
        // Updates the subtitle before reloading so it names the code the new list is for.
        load();
    }

    public String getPostalCode() {
        return postalCode;
    }

    private String getProviderType() {
        return getArguments().getString("provider_type_id");
    }

    /**
     * Load provider list from UEI.
     *
     * @param newPostalCode user entered or default home postal code.
     */
    protected void loadProviderList(String newPostalCode) {
        new UEIRequest().getUEIProviders(newPostalCode, new ResourceRequest.RequestArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                // Fragment is no longer associated with activity
                if (getActivity() == null) {
                    return;
                }

                // filter providers based on device type, e.g. cable vs. satellite provider
                String deviceType = null;
                String providerType = getProviderType();
                if (providerType != null) {
                    if (providerType.equals(DeviceType.AVD_CABLE_TV_LABEL.getTypeId())) {
                        deviceType = "C";
                    } else if (providerType.equals(DeviceType.AVD_SATELLITE_TV_LABEL.getTypeId())) {
                        deviceType = "S";
                    }
                }

                ArrayList<ProviderInfo> providers = ProviderInfo.parseProviders(response);
                if (deviceType != null) {
                    ArrayList<ProviderInfo> toRemove = new ArrayList<>();
                    for (ProviderInfo provider : providers) {
                        // Exact, case-sensitive match; mismatches are collected first and removed
                        // after the loop, since removing inside the for-each would throw a
                        // ConcurrentModificationException.
                        if (!provider.providerDeviceType.equals(deviceType)) {
                            toRemove.add(provider);
                        }
                    }

                    providers.removeAll(toRemove);
                }

                onResultUpdate(providers);
            }

            @Override
            public void onFailure(int statusCode, @NonNull String response) {
                Log.e(TAG, "getUEIProviders failure response=" + response);
                // Fragment is no longer associated with activity
                if (getActivity() == null) {
                    return;
                }

                // Failure shows the error but does not call onResultUpdate, so the list keeps
                // whatever it showed before.
                RestUtils.showFailure(getActivity(), statusCode, response);
            }
        });
    }
}
