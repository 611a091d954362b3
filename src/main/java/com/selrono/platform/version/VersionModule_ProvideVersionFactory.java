package com.selrono.platform.version;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Use this module to get the version of the Savant Control. If no version file can be found, the version
 * name will be set to Unknown.
 */
public final class VersionModule_ProvideVersionFactory implements Factory<Version> {
  private final VersionModule module;

  public VersionModule_ProvideVersionFactory(VersionModule module) {
    this.module = module;
  }

  @Override
  public Version get() {
    // No caching here, so every get() asks the module for a new instance.
    return provideVersion(module);
  }

  /**
   * Use this module to get the version of the Savant Control. If no version file can be found, the version
   * name will be set to Unknown.
   */
  public static VersionModule_ProvideVersionFactory create(VersionModule module) {
    return new VersionModule_ProvideVersionFactory(module);
  }

  /**
   * Use this module to get the version of the Savant Control. If no version file can be found, the version
   * name will be set to Unknown.
   */
  public static Version provideVersion(VersionModule instance) {
    // Throws if the module ever returns null. RemoteVersion's constructor cannot return null, so
    // this only matters if the provider changes.
    return Preconditions.checkNotNull(instance.provideVersion(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
