/*
 * Builds LocalClientCloudDataSource objects from an Android Context and a SavantControlFacade,
 * both taken from stored providers when get() is called.
 */
package com.selrono.data.localclient;

import android.content.Context;

import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalClientCloudDataSource_Factory implements Factory<LocalClientCloudDataSource> {
  private final Provider<Context> contextProvider;

  private final Provider<SavantControlFacade> savantControlFacadeProvider;

  public LocalClientCloudDataSource_Factory(Provider<Context> contextProvider,
      Provider<SavantControlFacade> savantControlFacadeProvider) {
    this.contextProvider = contextProvider;
    this.savantControlFacadeProvider = savantControlFacadeProvider;
  }

  @Override
  public LocalClientCloudDataSource get() {
    // The Context comes first and the facade second, matching the constructor. Every call produces
    // a new data source, and the factory keeps no reference to it.
    return new LocalClientCloudDataSource(contextProvider.get(), savantControlFacadeProvider.get());
  }

  public static LocalClientCloudDataSource_Factory create(Provider<Context> contextProvider,
      Provider<SavantControlFacade> savantControlFacadeProvider) {
    return new LocalClientCloudDataSource_Factory(contextProvider, savantControlFacadeProvider);
  }
}
