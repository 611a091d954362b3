/*
 * Bootstraps process-wide state when Android creates the Application. It assigns the static
 * Instance and builds the ConnectionDevice that is passed to Savant.init, then initializes the
 * Savant and SavantMVP singletons. It also wires image caches, loggers and analytics recorders,
 * then builds the Dagger component and runs the injected AppInitializers last. The static helpers
 * isTablet, isLargeTablet, isLandscape and isPortrait read resources through Instance, so they
 * work only after onCreate has assigned it. naturalOrientation is computed once from them during
 * onCreate.
 */
package com.selrono.controlapp.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.selrono.Savant;
import com.selrono.analytics.AnalyticLogger;
import com.selrono.analytics.HostRecorder;
import com.selrono.config.DynamicCloudConfig;
import com.selrono.controlapp.R;
import com.selrono.control.migration.MigrationService;
import com.selrono.controlapp.widgets.ScenesWidget;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.analytics.CrashlyticsRecorder;
import com.selrono.controlapp.di.AppComponent;
import com.selrono.controlapp.di.DaggerAppComponent;
import com.selrono.controlapp.entry.EntryLibraryLoader;
import com.selrono.controlapp.notifications.NotificationChannels;
import com.selrono.controlapp.settings.devicesettings.DeviceModel;
import com.selrono.core.cloud.SavantRestUtils;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloudrx.SavantServiceFactory;
import com.selrono.core.connection.ConnectionDevice;
import com.selrono.core.data.OAuthVendor;
import com.selrono.core.images.MemoryCacheBridge;
import com.selrono.core.settings.SavantBitmapCache;
import com.selrono.data.initializers.AppInitializers;
import com.selrono.logger.SavantLog;
import com.selrono.logs.DeviceBasedLoggerFactory;
import com.selrono.logs.LogThrottlerFactory;
import com.selrono.style.text.SavantFont;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import net.danlew.android.joda.JodaTimeAndroid;

import savant.savantmvp.SavantMVP;
import savant.savantmvp.model.sdk.analytics.AppInfo;

public class Control extends Application {

    /**
     * A list of which services to blacklist from this project.
     */
    public static Set<String> BLACKLISTED_SERVICES = new HashSet<String>() {{
        // The set is filled by an instance initializer of an anonymous HashSet subclass and passed
        // to Savant.states.setBlacklistServices in onCreate.
        add("SVC_INFO_RPMOSD");
        add("SVC_INFO_SMARTVIEWTILING");
        add("SVC_AV_CCTV");
        add("SVC_COMM_CONFERENCE");
        add("SVC_COMM_TELEPHONY_PHONE");
        add("SVC_COMM_TELEPHONY_INTERCOM");
        add("SVC_COMM_TELEPHONY_DIALER");
        add("SVC_COMM_TELEPHONY_MDU_INTERCOM");
        add("SVC_COMM_TELEPHONY_PBX_INTERCOM");
        add("SVC_AV_LIVEMEDIAQUERY_CONFERENCE");
        add("SVC_AV_LIVEMEDIAQUERY_CONFERENCEAUDIO");
        add("SVC_AV_WEBACTIVEAUDIOSERVER");
        add("SVC_AV_WEBACTIVEVIDEOSERVER");
        add("SVC_ENV_AV_DOORBELL");
        add("SVC_AV_IPOD");
    }};

    /**
     * Handed to Savant.states.setSupportedOAuthVendors as a fixed-size list view created by
     * Arrays.asList.
     */
    private static OAuthVendor[] SUPPORTED_OAUTH_VENDORS = new OAuthVendor[] {
            OAuthVendor.NEST,
            OAuthVendor.RING,
            OAuthVendor.HONEYWELL,
            OAuthVendor.AUGUST
    };

    /**
     * The static helpers below dereference this, so calling them before onCreate assigns it throws
     * a NullPointerException.
     */
    public static Control Instance;
    /**
     * Holds Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT, set once by
     * getNaturalOrientation near the end of onCreate.
     */
    public static int naturalOrientation;
    public static AppInfo appInfo;

    private static String TAG = Control.class.getSimpleName();

    /**
     * Null until appComponent.inject(this) runs near the end of onCreate, so it must not be used
     * earlier.
     */
    @Inject
    public AppInitializers appInitializers;
    public AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before Joda-Time types, such as the LocalTime used in ControlActivity, are
        // used.
        JodaTimeAndroid.init(this);

        appInfo = new AppInfo(
                AppUtils.getAppGitHash(),
                AppUtils.getAppGitBranch(),
                AppUtils.getAppVersion(),
                true,
                false);

        // Set before isTablet and getNaturalOrientation run below, because those helpers read
        // resources through Instance.
        Instance = this;
        AppAnalytics.updateSystemAndUserInfo(this);
        setupLogging();

        DeviceModel.initializeDeviceType(this);

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The name defaults to manufacturer and model joined by a space. It is replaced by the
        // Bluetooth adapter name only when that name is non-empty and differs from the model. For
        // example, manufacturer M, model X1 and Bluetooth name Kitchen Panel give Kitchen Panel,
        // while a Bluetooth name of X1 keeps M X1.
        String name = manufacturer + " " + model;
        // getDefaultAdapter returns null on devices without Bluetooth, and the default name is
        // then kept.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            String bluetoothName = bluetoothAdapter.getName();
            if (!TextUtils.isEmpty(bluetoothName) && !TextUtils.equals(model, bluetoothName)) {
                name = bluetoothName;
            }
        }

        // The builder fills in system details first; the name, protocol, message format and media
        // version set next override or add to them before the device is built for Savant.init.
        ConnectionDevice.DeviceBuilder connectionDeviceBuilder = ConnectionDevice.builder();
        connectionDeviceBuilder.initializeWithSystemInfo(this);
        connectionDeviceBuilder.name(name);
        connectionDeviceBuilder.communicationProtocol("6", "3");
        connectionDeviceBuilder.messageFormat(2);
        connectionDeviceBuilder.mediaVersion(1);

        Savant.init(this, connectionDeviceBuilder.build(), 0);
        Savant.states.setBlacklistServices(BLACKLISTED_SERVICES);
        Savant.states.setRecentServicesStatePolicy(0);
        Savant.states.setSupportedOAuthVendors(Arrays.asList(SUPPORTED_OAUTH_VENDORS));

        SavantMVP.initialize(this, appInfo);

        SavantFont.loadTypeface(getBaseContext().getAssets());

        // Both REST layers get the same user agent, built from this context and the tablet flag;
        // isTablet works here only because Instance was set above.
        ResourceRequest.setSavantAgent(SavantRestUtils.getSavantUserAgent(this, isTablet()));
        SavantServiceFactory.setSavantUserAgent(SavantRestUtils.getSavantUserAgent(this, isTablet()));

        // The stored flag makes First Time Launch fire once. On the first launch the flag is
        // absent, so the event is recorded and the flag saved as true; later launches skip this
        // block.
        if (!Savant.settings.getAppSettings().getBoolean("event_has_opened_app_before")) {
            AppAnalytics.getSavantAnalytics().recordEvent("First Time Launch");
            Savant.settings.getAppSettings().put("event_has_opened_app_before", true);
        }

        // Lets the image layer invalidate both the in-memory bitmap cache, keyed by URL, and
        // Picasso's cache entry for a file. Null arguments are ignored rather than passed on.
        Savant.images.setMemoryCache(new MemoryCacheBridge() {
            @Override
            public void invalidateKey(String imageUrl) {
                if(imageUrl != null) {
                    SavantBitmapCache.getInstance().evictBitmap(imageUrl);
                }
            }

            @Override
            public void invalidateFile(File file) {
                if (file != null) {
                    Picasso.get().invalidate(file);
                }
            }
        });

        Savant.control.setDisconnectLogger(LogThrottlerFactory.disabledThrottler());
        Savant.control.setMJPEGThrottler(LogThrottlerFactory.mJPEGThrottler());
        Savant.control.setDeviceBasedLogger(DeviceBasedLoggerFactory.appBasedLogger());
        Savant.analytics.addRecorder(new AnalyticLogger());
        Savant.analytics.addRecorder(new HostRecorder(false));
        Savant.analytics.addRecorder(new CrashlyticsRecorder());
        EntryLibraryLoader.initialize();
        NotificationChannels.initializeChannels(this);
        MigrationService.performMigrationIfNeed(this);
        ScenesWidget.registerWidgetForUpdates();

        // Fixes the cloud configuration to its RELEASE values; the method is private, so
        // subclasses cannot change this step.
        setUpBuildType();

        // Runs after Instance is set, because getNaturalOrientation calls isLandscape and
        // isPortrait.
        naturalOrientation = getNaturalOrientation();

        // The component is built only after all the setup above. inject(this) fills
        // appInitializers, which then runs last with this Application.
        appComponent = buildAppComponent();
        appComponent.inject(this);

        appInitializers.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install loads the secondary dex files and must run here, before onCreate, so
        // classes from those files resolve when onCreate uses them.
        MultiDex.install(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only logs the trim level as a warning; no memory is released here.
        AppAnalytics.log(Log.WARN, TAG, "Memory trimmed with level: " + level);
    }

    /**
     * @return true if the current device is a tablet
     */
    public static boolean isTablet() {
        // Reads a boolean resource, so the answer follows the resource qualifiers of the current
        // configuration.
        return Instance.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isLargeTablet() {
        return Instance.getResources().getBoolean(R.bool.isLargeTablet);
    }

    public static boolean isLandscape() {
        // Reads the current configuration, so the result changes as the device rotates.
        return (Instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static boolean isPortrait() {
        return (Instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Infers the natural orientation from the current rotation and current orientation. Rotation 0
     * or 180 while showing landscape, or 90 or 270 while showing portrait, means natural
     * landscape; anything else yields portrait. For example, a phone turned sideways reports
     * rotation 90 and landscape, which gives portrait. A tablet held normally reports rotation 0
     * and landscape, which gives landscape.
     */
    public int getNaturalOrientation() {
        // If no WindowManager is available, rotation stays ROTATION_0 and the result follows the
        // current orientation alone.
        int rotation = Surface.ROTATION_0;
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowManager != null) {
            rotation = windowManager.getDefaultDisplay().getRotation();
        }

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && isLandscape()) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && isPortrait())) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Protected, so a subclass can supply a different component; onCreate calls it once and then
     * injects this Application into the result.
     */
    protected AppComponent buildAppComponent() {
        return DaggerAppComponent.factory().create(this);
    }

    protected void setupLogging() {
        // Called from onCreate right after Instance is set, so log output from the rest of startup
        // reaches this writer.
        SavantLog.addWriter(new CrashlyticsLogWriter());
    }

    private void setUpBuildType() {
        DynamicCloudConfig.setValues(DynamicCloudConfig.CloudConfigBuildType.RELEASE);
    }
}
