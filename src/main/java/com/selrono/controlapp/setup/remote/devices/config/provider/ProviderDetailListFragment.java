/*
 * Base list screen for choosing a detailed Provider for a postal code, with the provider type id
 * and parent provider name supplied by subclasses. loadData fetches entries through
 * UEIRequest.getProviders and passes the parsed list to onResultUpdate. Before the request it sets
 * the title and subtitle from the parent name. Arguments carry the postal code and an optional
 * previously chosen provider, which becomes the pre-checked item. An analytics breadcrumb is
 * logged whenever the page is both visible and resumed.
 */
package com.selrono.controlapp.setup.remote.devices.config.provider;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.application.BundleUtils;
import com.selrono.controlapp.setup.remote.RemoteBundleUtils;
import com.selrono.controlapp.utilities.RestUtils;
import com.selrono.controlapp.view.selection.GenericListFragment;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.uei.UEIRequest;
import com.selrono.core.data.Provider;

import java.util.ArrayList;

import org.json.JSONArray;

public abstract class ProviderDetailListFragment extends GenericListFragment<Provider> {
    private static final String TAG = ProviderDetailListFragment.class.getSimpleName();

    /**
     * Compared case-insensitively with the parent provider name to choose a dedicated subtitle.
     */
    private static final String COMCAST_PROVIDER = "comcast";

    /**
     * All overloads build arguments with summaryStyle false; the shorter forms store a null postal
     * code and/or provider, so getPostalCode falls back to the current home and no item is
     * restored.
     */
    public static Fragment newInstance(Context context, Class classType, String postalCode,
                                       Provider cableProvider, String title, int iconResourceId) {
        Bundle bundle = createBundle(postalCode, cableProvider, false, title, iconResourceId);
        return Fragment.instantiate(context, classType.getName(), bundle);
    }

    public static Fragment newInstance(Context context, Class classType, String postalCode,
                                       String title, int iconResourceId) {
        Bundle bundle = createBundle(postalCode, null, false, title, iconResourceId);
        return Fragment.instantiate(context, classType.getName(), bundle);
    }

    public static Fragment newInstance(Context context, Class classType, String title, int iconResourceId) {
        Bundle bundle = createBundle(null, null, false, title, iconResourceId);
        return Fragment.instantiate(context, classType.getName(), bundle);
    }

    protected static Bundle createBundle(String postalCode, Provider cableProvider, boolean summaryStyle,
                                         String title, int iconResourceId) {
        // The postal code and provider are added on top of the GenericListFragment bundle; null
        // values are stored as null entries.
        Bundle bundle = GenericListFragment.createBundle(null, summaryStyle, title,
                iconResourceId, null);
        bundle.putString("postal_code", postalCode);
        bundle.putParcelable("cable_provider", cableProvider);
        return bundle;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The breadcrumb fires when the page becomes visible while already resumed, and onResume
        // covers the reverse order, where the visible hint was set before the fragment resumed.
        if (isVisibleToUser && isResumed()) {
            AppAnalytics.breadCrumbPickGracenoteProvider(getProviderTypeId(), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserVisibleHint()) {
            AppAnalytics.breadCrumbPickGracenoteProvider(getProviderTypeId(), null);
        }
    }

    @Override
    protected ArrayList<Provider> getPreCheckedItems(ArrayList<Provider> items) {
        ArrayList<Provider> preCheckedItems = new ArrayList<>();
        Provider cableProvider = RemoteBundleUtils.getCableProvider(getArguments());
        // When a provider is stored in the arguments, only that one is pre-checked, whatever the
        // loaded items are; otherwise the parent class decides.
        if (cableProvider != null) {
            // tried restoring previous selection
            preCheckedItems.add(cableProvider);
        } else {
            return super.getPreCheckedItems(items);
        }

        return preCheckedItems;
    }

    @Override
    protected void loadData(String filter) {
        // The filter argument is ignored; each load requests the full list for the current postal
        // code.
        loadProviderList(getPostalCode());
    }

    public String getPostalCode() {
        // A null or empty postal code argument falls back to the current home's postal code, so ""
        // yields the home value.
        return !TextUtils.isEmpty(BundleUtils.getPostalCode(getArguments())) ?
                BundleUtils.getPostalCode(getArguments()) :
                Savant.control.getCurrentHome().postalCode;
    }

    protected abstract String getProviderTypeId();
    protected abstract String getProviderName();

    /**
     * Load detailed provider list from UEI.
     *
     * @param newPostalCode user entered or default home postal code.
     */
    protected void loadProviderList(String newPostalCode) {
        String typeId = getProviderTypeId();
        String providerName = getProviderName();

        if (!TextUtils.isEmpty(providerName)) {
            updateTitle(String.format(getString(R.string.pick_specific_provider), providerName));
            // For example, a parent named "Comcast" or "COMCAST" selects
            // pick_specific_comcast_provider and any other name selects
            // pick_specific_provider_msg; with no name only the title changes and the subtitle is
            // left as it was.
            updateSubTitle(getString(providerName.equalsIgnoreCase(COMCAST_PROVIDER) ?
                    R.string.pick_specific_comcast_provider : R.string.pick_specific_provider_msg));
        } else {
            updateTitle(getString(R.string.pick_provider));
        }

        new UEIRequest().getProviders(newPostalCode, typeId, providerName, new ResourceRequest.RequestArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                // Fragment is no longer associated with activity
                if (getActivity() == null) {
                    return;
                }

                // The parsed list replaces the displayed items; no filtering by device type
                // happens in this class.
                onResultUpdate(Provider.parseProviders(response));
            }

            @Override
            public void onFailure(int statusCode, @NonNull String response) {
                Log.e(TAG, "getProviders failure response=" + response);
                // Fragment is no longer associated with activity
                if (getActivity() == null) {
                    return;
                }

                RestUtils.showFailure(getActivity(), statusCode, response);
            }
        });
    }
}
