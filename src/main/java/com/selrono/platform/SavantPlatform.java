/*
 * Holds the platform's services and starts them. The constructor injects every public field from a
 * PlatformComponent, building a default one when none is given, and only then calls start(), which
 * reads the injected config. shared() lazily creates one process-wide instance through init(),
 * which replaces any earlier instance.
 */
package com.selrono.platform;

import com.selrono.platform.clock.Clock;
import com.selrono.platform.clock.TimeSync;
import com.selrono.platform.config.PlatformConfig;
import com.selrono.platform.config.PlatformConfigModule;
import com.selrono.platform.crash.CrashHandler;
import com.selrono.platform.ota.OTA;
import com.selrono.platform.power.PlatformPowerManager;
import com.selrono.platform.screen.Screen;
import com.selrono.platform.version.Version;
import com.selrono.platform.wifi.PlatformWiFiManager;
import com.squareup.otto.Bus;

public class SavantPlatform {

    private static SavantPlatform sharedPlatform;

    public OTA ota;
    public TimeSync timeSync;
    public Clock clock;
    public Bus bus;
    public PlatformPowerManager power;
    public PlatformWiFiManager wifiManager;
    public PlatformConfig config;
    public Screen screen;
    public Version version;
    public CrashHandler crash;

    public static void init(PlatformConfig config) {
        sharedPlatform = new SavantPlatform(null, config);
    }

    public static SavantPlatform shared() {
        if (sharedPlatform == null) init(null);
        return sharedPlatform;
    }

    /**
     * The config argument is used only when component is null; a supplied component brings its own
     * config.
     */
    public SavantPlatform(PlatformComponent component, PlatformConfig config) {
        initDependencyGraph(component, config);
        start();
    }

    private void initDependencyGraph(PlatformComponent module, PlatformConfig config) {
        PlatformComponent component = module;
        if (module == null) {
            component = DaggerPlatformComponent.builder()
                    .platformConfigModule(new PlatformConfigModule(config))
                    .build();
        }

        component.inject(this);
    }

    /**
     * Must run after injection, because config and every started service are null before it.
     */
    private void start() {
        // OTA updates and the crash handler are optional per configuration.
        if (config.isOTAEnabled()) this.ota.start();
        if (config.usingCrashHandler()) this.crash.start();
        // clock, bus, version and wifiManager are only injected and are never started here.
        this.timeSync.start();
        this.power.start();
        this.screen.start();
    }
}
