package com.selrono.platform.version;

import dagger.Module;
import dagger.Provides;

/**
 * Use this module to get the version of the Savant Control. If no version file can be found, the version
 * name will be set to Unknown.
 */
@Module
public class VersionModule {
    /**
     * Each call builds a new RemoteVersion, which reads the files again.
     */
    @Provides
    Version provideVersion() {
        return new RemoteVersion();
    }
}
