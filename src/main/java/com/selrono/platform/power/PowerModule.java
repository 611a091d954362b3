/*
 * Supplies the PlatformPowerManager, building a new one from the context, config and bus on every
 * call.
 */
package com.selrono.platform.power;

import android.content.Context;

import com.selrono.platform.config.PlatformConfig;
import com.squareup.otto.Bus;

public class PowerModule {

    PlatformPowerManager providePower(Context context, PlatformConfig config, Bus bus) {
        return new PlatformPowerManager(context, config, bus);
    }
}
