/*
 * Dagger factory that has no dependencies and builds a new PanelConfigurationFacade on every
 * get(); create() returns a single shared factory held in a holder class that is loaded on first
 * use.
 */
package com.selrono.controlapp.settings.devicesettings;

import dagger.internal.Factory;

public final class PanelConfigurationFacade_Factory implements Factory<PanelConfigurationFacade> {
  @Override
  public PanelConfigurationFacade get() {
    return newInstance();
  }

  public static PanelConfigurationFacade_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PanelConfigurationFacade newInstance() {
    return new PanelConfigurationFacade();
  }

  private static final class InstanceHolder {
    static final PanelConfigurationFacade_Factory INSTANCE = new PanelConfigurationFacade_Factory();
  }
}
