/*
 * Tells Dagger to supply an Installer built around the injected event bus, with a new one for each
 * request.
 */
package com.selrono.platform.ota.installer;

import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

@Module
public class InstallerModule {

    @Provides
    public Installer provideInstaller(Bus eventBus) {
        return new Installer(eventBus);
    }
}
