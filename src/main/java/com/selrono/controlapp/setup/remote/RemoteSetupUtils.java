/*
 * Request codes and setup ids for the remote setup flow, plus launchers for its editor and picker
 * screens. Each launcher builds an intent from a fragment and starts it for result with a fixed
 * request code. The result therefore comes back to that fragment's onActivityResult, where the
 * code identifies which screen returned. REMOTE_SETUP_KNOWN and REMOTE_SETUP_INPUT_SWITCH are the
 * setupId values that RemoteBundleUtils checks when naming a component.
 */
package com.selrono.controlapp.setup.remote;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.config.components.EDMComponent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.services.av.AVFavoriteChannelEditorActivity;
import com.selrono.controlapp.services.av.AVFavoritesEditorActivity;
import com.selrono.controlapp.setup.remote.devices.config.picker.ProviderDetailPickerActivity;
import com.selrono.controlapp.setup.remote.devices.config.type.DeviceProviderSettingsActivity;
import com.selrono.core.data.Provider;
import com.selrono.core.data.SavantFavoriteChannel;
import com.selrono.core.data.service.Service;

public final class RemoteSetupUtils {

    public static final int PICK_PROVIDER = 18;
    public static final int PICK_GRACENOTE_PROVIDER = 19;
    public static final int REQUEST_CHANNEL_EDIT = 11;
    public static final int REQUEST_CHANNEL_PLUS = 12;
    public static final int REQUEST_COMPONENT_UPDATE = 15;
    public static final int REQUEST_DEVICE_PROVIDER_UPDATE = 20;

    /**
     * Values compared against EDMComponent.setupId to choose the model rather than the device name
     * as the component name.
     */
    public static final int REMOTE_SETUP_KNOWN = 6;
    public static final int REMOTE_SETUP_INPUT_SWITCH = 7;

    private RemoteSetupUtils() {
        // To prevent instantiation.
    }

    public static void startDeviceProviderSettings(Fragment fragment, EDMComponent edmComponent) {
        Bundle data = new Bundle();
        // The whole component is parcelled into the intent; the settings screen works on that
        // copy, and changes come back through the REQUEST_DEVICE_PROVIDER_UPDATE result.
        data.putParcelable("configure_component", edmComponent);

        Intent intent = new Intent(fragment.getActivity(), DeviceProviderSettingsActivity.class);
        intent.putExtras(data);
        fragment.startActivityForResult(intent, RemoteSetupUtils.REQUEST_DEVICE_PROVIDER_UPDATE);
    }

    public static void startProviderDetailPickerActivity(Fragment fragment, @Nullable Provider provider, String postalCode) {

        Intent intent = new Intent(fragment.getActivity(), ProviderDetailPickerActivity.class);

        // The type id is lowercased for the picker. It stays null when there is no provider or no
        // type, and that null is still stored under the key.
        String id = null;
        if (provider != null && provider.type != null) {
            id = provider.type.toLowerCase();
        }

        intent.putExtra(RemoteBundleUtils.PROVIDER_TYPE_ID, id);
        intent.putExtra("postal_code", postalCode);
        intent.putExtra(RemoteBundleUtils.EXTRA_CABLE_PROVIDER, provider);

        // The result arrives under PICK_GRACENOTE_PROVIDER, not PICK_PROVIDER.
        fragment.startActivityForResult(intent, PICK_GRACENOTE_PROVIDER);
    }

    public static void startAVFavoriteSetupActivity(Fragment fragment, Service service, Provider provider, boolean fromOnBoarding) {

        // Demo mode is checked before the network, so in demo mode only the demo toast shows and
        // no editor opens.
        if (Savant.control.isDemoMode()) {
            Toast.makeText(fragment.getActivity(), R.string.leave_demo_restriction, Toast.LENGTH_LONG).show();
            return;
        }

        if (!Savant.control.isLocalNetwork()) {
            Toast.makeText(fragment.getActivity(), R.string.only_local_network, Toast.LENGTH_LONG).show();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean(RemoteBundleUtils.EXTRA_FROM_ON_BOARDING, fromOnBoarding);
        bundle.putString("service_id", service.serviceID);
        bundle.putParcelable(RemoteBundleUtils.EXTRA_CABLE_PROVIDER, provider);

        Intent intent = new Intent(fragment.getActivity(), AVFavoritesEditorActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_CHANNEL_PLUS);
    }

    public static void startAVFavoriteAddCustom(Fragment fragment, SavantFavoriteChannel.Channel channel, int lineupId, String serviceId) {

        Intent intent = new Intent(fragment.getActivity(), AVFavoriteChannelEditorActivity.class);
        intent.putExtra(RemoteBundleUtils.EXTRA_CHANNEL, channel);
        intent.putExtra(RemoteBundleUtils.EXTRA_GRACE_NOTE, lineupId);
        intent.putExtra("service_id", serviceId);
        // This flag is the only difference from startAVFavoriteDetailEdit. The edit launcher
        // leaves it out, and getIsCreating then reads false. Both use REQUEST_CHANNEL_EDIT, so the
        // request code alone does not tell add from edit.
        intent.putExtra(RemoteBundleUtils.EXTRA_IS_CREATING, true);

        fragment.startActivityForResult(intent, REQUEST_CHANNEL_EDIT);
    }

    public static void startAVFavoriteDetailEdit(Fragment fragment, SavantFavoriteChannel.Channel channel, int lineupId, String serviceId) {

        Intent intent = new Intent(fragment.getActivity(), AVFavoriteChannelEditorActivity.class);
        intent.putExtra(RemoteBundleUtils.EXTRA_CHANNEL, channel);
        intent.putExtra(RemoteBundleUtils.EXTRA_GRACE_NOTE, lineupId);
        intent.putExtra("service_id", serviceId);

        fragment.startActivityForResult(intent, REQUEST_CHANNEL_EDIT);
    }
}
