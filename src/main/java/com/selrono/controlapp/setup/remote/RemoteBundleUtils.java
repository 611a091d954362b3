/*
 * Bundle keys and typed readers for the remote setup flow, plus the step that turns collected
 * setup values into a submittable component. prepareComponentForSubmission overwrites fields of an
 * EDMComponent only where the bundle holds a non-empty or non-null value. It then rebuilds the
 * component's connections through updateConnections and marks the component configured. The
 * Builder writes a few of these values into a bundle, either a new one or one the caller passes
 * in.
 */
package com.selrono.controlapp.setup.remote;

import android.os.Bundle;
import android.text.TextUtils;

import com.selrono.config.components.EDMComponent;
import com.selrono.config.components.SavantComponent;
import com.selrono.config.components.UEIComponent;
import com.selrono.controlapp.application.BundleUtils;
import com.selrono.controlapp.setup.remote.devices.DeviceType;
import com.selrono.controlapp.utilities.ComponentUtils;
import com.selrono.core.data.Connection;
import com.selrono.core.data.InputType;
import com.selrono.core.data.Provider;
import com.selrono.core.data.ProviderInfo;
import com.selrono.core.data.SavantFavoriteChannel;

import java.util.ListIterator;

public final class RemoteBundleUtils {

    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_GRACE_NOTE = "grace_note";
    public static final String EXTRA_UEI_PROVIDER = "uei_provider";
    public static final String EXTRA_CABLE_PROVIDER = "cable_provider";
    public static final String EXTRA_IS_CREATING = "is_adding";
    public static final String EXTRA_FROM_ON_BOARDING = "from_on_boarding";
    public static final String EXTRA_SIGNAL_SOURCE = "signal_source";
    public static final String EXTRA_VIDEO_CONNECTION = "video_input";
    public static final String EXTRA_AUDIO_CONNECTION = "audio_input";
    public static final String EXTRA_AUDIO_OUT_CONNECTION = "audio_output";
    public static final String EXTRA_UEI_CODESET_ID = "uei_codeset_id";
    public static final String EXTRA_UEI_KEYS = "uei_keys";

    public static final String PROVIDER_TYPE_ID = "provider_type_id";

    public static final int ERROR_NONE = 0;

    private RemoteBundleUtils() {
        // To prevent instantiation.
    }

    /**
     * These readers return Bundle defaults for absent keys: null for strings and parcelables,
     * false for booleans and 0 for ints, so callers cannot tell "missing" from a stored false or
     * 0.
     */
    public static String getProviderTypeId(Bundle bundle) {
        return bundle.getString(PROVIDER_TYPE_ID);
    }

    public static Provider getCableProvider(Bundle bundle) {
        return bundle.getParcelable(EXTRA_CABLE_PROVIDER);
    }

    public static boolean isFromOnBoarding(Bundle bundle) {
        return bundle.getBoolean(EXTRA_FROM_ON_BOARDING);
    }

    public static ProviderInfo getUEIProvider(Bundle bundle) {
        return bundle.getParcelable(EXTRA_UEI_PROVIDER);
    }

    public static int getGraceNoteType(Bundle bundle) {
        return bundle.getInt(EXTRA_GRACE_NOTE);
    }

    public static SavantFavoriteChannel.Channel getChannel(Bundle bundle) {
        return bundle.getParcelable(EXTRA_CHANNEL);
    }

    public static boolean getIsCreating(Bundle bundle) {
        return bundle.getBoolean(EXTRA_IS_CREATING);
    }

    private static SavantComponent getSignalSource(Bundle bundle) {
        return bundle.getParcelable(EXTRA_SIGNAL_SOURCE);
    }

    public static void prepareComponentForSubmission(EDMComponent edmComponent, Bundle bundle) {

        final String deviceName = BundleUtils.getDeviceName(bundle);
        final String deviceTypeId = BundleUtils.getDeviceTypeId(bundle);
        final String deviceBrand = BundleUtils.getDeviceBrand(bundle);
        final String deviceModel = BundleUtils.getDeviceModel(bundle);
        final String ueiKeys = bundle.getString(EXTRA_UEI_KEYS);
        final String codesetId = bundle.getString(EXTRA_UEI_CODESET_ID);
        final EDMComponent signalSource = getSignalSource(bundle);
        final Provider cableProvider = getCableProvider(bundle);
        // The device type is resolved from the bundle's type id when present, otherwise from the
        // component's own type id. The TiVo check below therefore uses the type being submitted.
        final DeviceType deviceType = DeviceType.fromValue(TextUtils.isEmpty(deviceTypeId) ? edmComponent.typeId : deviceTypeId);

        // For known and input-switch setups the model doubles as the display name; other setups
        // use the entered device name. Example: setupId 6 with model "X" and name "Den" gives name
        // "X"; setupId 1 gives "Den".
        if (edmComponent.setupId == RemoteSetupUtils.REMOTE_SETUP_KNOWN || edmComponent.setupId == RemoteSetupUtils.REMOTE_SETUP_INPUT_SWITCH) {
            edmComponent.name = !TextUtils.isEmpty(deviceModel) ? deviceModel : edmComponent.name;
        } else {
            edmComponent.name = TextUtils.isEmpty(deviceName) ? edmComponent.name : deviceName;
        }

        //Sometimes this can return null
        if (signalSource != null) {
            // This has to run before updateConnections, which looks up the current TV by
            // controllerId.
            edmComponent.controllerId = signalSource.id;
        }

        edmComponent.typeId = TextUtils.isEmpty(deviceTypeId) ? edmComponent.typeId : deviceTypeId;

        if (deviceType == DeviceType.AVD_TIVO_LABEL) {
            // For this type the manufacturer is always forced to the type id, ignoring any brand
            // in the bundle.
            edmComponent.manufacturer = DeviceType.AVD_TIVO_LABEL.getTypeId();
        } else {
            edmComponent.manufacturer = TextUtils.isEmpty(deviceBrand) ? edmComponent.manufacturer : deviceBrand;
        }

        edmComponent.model = TextUtils.isEmpty(deviceModel) ? edmComponent.model : deviceModel;
        edmComponent.provider = cableProvider == null ? edmComponent.provider : cableProvider;

        // Component type 2 is an IR (UEI) component
        if (edmComponent.componentType == 2) {
            // The cast assumes every component with componentType 2 is a UEIComponent; any other
            // class here throws ClassCastException.
            UEIComponent component = (UEIComponent) edmComponent;
            component.ueiKeys = TextUtils.isEmpty(ueiKeys) ? component.ueiKeys : ueiKeys;
            component.codesetId = TextUtils.isEmpty(codesetId) ? component.codesetId : codesetId;
        }

        updateConnections(edmComponent, bundle);

        // Set last, after names, ids and connections are filled in, whether or not any bundle
        // value was present.
        edmComponent.configured = true;
    }

    /**
     * Replaces connections instead of appending. It drops every existing connection whose source
     * is this component or the controller's current TV, then adds the bundle's video, audio and
     * audio-out connections.
     */
    private static void updateConnections(EDMComponent edmComponent, Bundle bundle) {

        final Connection videoConnection = bundle.getParcelable(EXTRA_VIDEO_CONNECTION);
        final Connection audioConnection = bundle.getParcelable(EXTRA_AUDIO_CONNECTION);
        final Connection audioOutConnection = bundle.getParcelable(EXTRA_AUDIO_OUT_CONNECTION);

        final EDMComponent currentTV = ComponentUtils.getCurrentTV(edmComponent.controllerId);

        // An explicit iterator is used so entries can be removed while walking the list without a
        // ConcurrentModificationException.
        ListIterator<Connection> iter = edmComponent.connections.listIterator();
        while (iter.hasNext()) {
            Connection connection = iter.next();
            if (connection.srcComponent.equals(edmComponent.id) ||
                    (currentTV != null && currentTV.id.equals(connection.srcComponent))) {
                iter.remove();
            }
        }

        // When video and audio are both AUDIO_VIDEO, one combined connection covers both, so only
        // the video one is added. Example: video and audio both AUDIO_VIDEO add one entry; video
        // of another type plus audio add two.
        if (videoConnection != null && audioConnection != null && videoConnection.type == audioConnection.type && videoConnection.type == InputType.AUDIO_VIDEO) {
            edmComponent.connections.add(videoConnection);
        } else {
            if (videoConnection != null) {
                edmComponent.connections.add(videoConnection);
            }

            if (audioConnection != null) {
                edmComponent.connections.add(audioConnection);
            }
        }

        // Audio output is added independently of the input rule above.
        if (audioOutConnection != null) {
            edmComponent.connections.add(audioOutConnection);
        }
    }

    /**
     * Chainable writer for setup extras; each setter overwrites the value under its key.
     */
    public static class Builder {

        private Bundle bundle;

        /**
         * Create a builder with the passed in bundle.
         *
         * @param extras a bundle
         */
        public Builder(Bundle extras) {
            // A non-null bundle is written to directly, so the caller's bundle sees every change.
            bundle = extras == null ? new Bundle() : extras;
        }

        /**
         * Create an empty builder object.
         */
        public Builder() {
            bundle = new Bundle();
        }

        public Builder name(String name) {
            bundle.putString("name", name);
            return this;
        }

        public Builder provider(Provider provider) {
            bundle.putParcelable(RemoteBundleUtils.EXTRA_CABLE_PROVIDER, provider);
            return this;
        }

        public Builder ueiProvider(ProviderInfo provider) {
            bundle.putParcelable(RemoteBundleUtils.EXTRA_UEI_PROVIDER, provider);
            return this;
        }

        public Builder deviceBrand(String brand) {
            bundle.putString("brand", brand);
            return this;
        }

        public Builder deviceModel(String model) {
            bundle.putString("model", model);
            return this;
        }

        /**
         * Returns the same instance the setters wrote to, not a copy.
         */
        public Bundle build() {
            return bundle;
        }
    }
}
