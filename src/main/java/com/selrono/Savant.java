/*
 * Holds the SDK's process-wide objects in static fields and builds them once in init. init sets up
 * the shared bus and control first, then sets control's connection device, market, cloud keys and
 * vault flag from DynamicCloudConfig. It then creates the state, config, image, media, settings
 * and scene wrappers and registers each on the bus. reinit removes those registrations, clears the
 * guard flag and runs init again with the stored device and control type.
 */
package com.selrono;

import android.content.Context;
import android.text.TextUtils;

import com.selrono.analytics.Analytics;
import com.selrono.config.DynamicCloudConfig;
import com.selrono.config.SavantConfig;
import com.selrono.control.SavantControl;
import com.selrono.control.events.SavantBus;
import com.selrono.control.media.SavantMedia;
import com.selrono.control.paths.SavantPaths;
import com.selrono.control.scenes.ScenesManager;
import com.selrono.core.connection.ConnectionDevice;
import com.selrono.core.images.SavantImageManager;
import com.selrono.core.settings.SettingsManager;
import com.selrono.core.state.StateManager;
import com.selrono.logs.Slog;
import com.squareup.otto.Bus;

public class Savant {

    public static Bus bus;
    public static SavantPaths paths;

    public static SavantConfig config;
    public static SavantControl control;
    public static SavantContext context;
    public static SavantImageManager images;
    public static SavantMedia media;
    public static SettingsManager settings;
    public static StateManager states;
    public static ScenesManager scenes;

    public static Analytics analytics;

    /**
     * Kept from the first init call so reinit can rebuild with the same control type.
     */
    private static int controlType;
    private static boolean mInitialized = false;

    public static void init(Context context, ConnectionDevice device, int controlType) {
        if (!mInitialized) {
            // Set before anything is built, so a second init call, even one made while this one is
            // still running, does nothing.
            mInitialized = true;

            bus = SavantBus.shared;
            paths = new SavantPaths(context, device.externalStorageEnabled);
            control = SavantControl.shared(context);
            control.registerBus();

            Savant.controlType = controlType;

            // control type 1 runs without IP control
            if (controlType == 1) {
                control.disableIPControl();
            }
            control.setConnectionDevice(device);

            String market = DynamicCloudConfig.FLAVOR;
            String cloudKey = DynamicCloudConfig.REST_API_KEY;
            String cloudUrl = DynamicCloudConfig.REST_URL;
            String vaultUrl = DynamicCloudConfig.REST_VAULT_URL;
            Boolean enableVault = DynamicCloudConfig.ENABLE_VAULT;
            control.setMarketType(market);
            control.setCloudRestKeys(cloudUrl, vaultUrl, cloudKey, market);
            // Vault is on only when the flag is non-null and true and a vault URL is given;
            // testing for null first keeps the Boolean from throwing when it is unboxed.
            boolean vaultEnabled = enableVault != null && enableVault && !TextUtils.isEmpty(vaultUrl);
            control.setVaultEnabled(vaultEnabled);

            Slog.init(context);

            // initialize wrappers
            states = new StateManager(control);
            states.registerBus();

            config = new SavantConfig();
            config.registerBus();

            images = new SavantImageManager(context);
            images.registerBus();

            media = new SavantMedia();
            media.registerBus();

            settings = new SettingsManager(context);
            settings.registerBus();

            scenes = new ScenesManager();
            scenes.registerBus();

            // Analytics is not registered on the bus, and reinit does not unregister it.
            analytics = new Analytics();

            // Built last: with the control already ready, its constructor sets up the system
            // through the states, settings, images and scenes above.
            Savant.context = new SavantContext(context);
            Savant.context.registerBus();
        }
    }

    public static boolean initialized() {
        return mInitialized;
    }

    /**
     * Must follow init, since it reads the connection device back from control; each wrapper is
     * unregistered before init replaces the static fields with new instances, so the old objects
     * stop receiving bus events.
     */
    public static void reinit(Context context) {
        ConnectionDevice device = control.getConnectionDevice();

        control.unregisterBus();
        Savant.context.unregisterBus();
        states.unregisterBus();
        config.unregisterBus();
        images.unregisterBus();
        media.unregisterBus();
        settings.unregisterBus();
        scenes.unregisterBus();

        mInitialized = false;

        Savant.init(context, device, Savant.controlType);
    }
}
