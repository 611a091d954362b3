/*
 * Dagger module supplying the PlatformConfig given at construction.
 */
package com.selrono.platform.config;

import dagger.Module;
import dagger.Provides;

@Module
public class PlatformConfigModule {
    private PlatformConfig mConfig;

    public PlatformConfigModule(PlatformConfig config) {
        mConfig = config;
    }

    @Provides
    public PlatformConfig provideConfig() {
        // A null config is replaced once by a default instance, which is cached so later calls
        // return that same object.
        if (mConfig == null) {
            mConfig = new PlatformConfig();
        }
        return mConfig;
    }
}
