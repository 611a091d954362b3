/*
 * Dagger module that answers HomeState requests with a new PlatformHomeState.
 */
package com.selrono.platform.home;

import dagger.Module;
import dagger.Provides;

@Module
public class HomeModule {

    @Provides
    HomeState provideHomeUsage() {
        return new PlatformHomeState();
    }
}
