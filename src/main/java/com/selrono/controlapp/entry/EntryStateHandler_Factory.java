/*
 * Supplies EntryStateHandler instances for dependency injection from four providers: a Context, an
 * EntryStateAudioHelper, an Otto event Bus and an EntryPreferenceModel. create stores the
 * providers. get resolves all four on each call before newInstance passes them to the constructor
 * in that order. Each call gives a new handler; whether the bus, helper or model is shared between
 * handlers depends on the providers.
 */
package com.selrono.controlapp.entry;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EntryStateHandler_Factory implements Factory<EntryStateHandler> {
  private final Provider<Context> contextProvider;

  private final Provider<EntryStateAudioHelper> audioHelperProvider;

  private final Provider<Bus> busProvider;

  private final Provider<EntryPreferenceModel> preferenceModelProvider;

  public EntryStateHandler_Factory(Provider<Context> contextProvider,
      Provider<EntryStateAudioHelper> audioHelperProvider, Provider<Bus> busProvider,
      Provider<EntryPreferenceModel> preferenceModelProvider) {
    this.contextProvider = contextProvider;
    this.audioHelperProvider = audioHelperProvider;
    this.busProvider = busProvider;
    this.preferenceModelProvider = preferenceModelProvider;
  }

  @Override
  public EntryStateHandler get() {
    // All four values are fetched again on every call; nothing is cached in this class.
    return newInstance(contextProvider.get(), audioHelperProvider.get(), busProvider.get(), preferenceModelProvider.get());
  }

  public static EntryStateHandler_Factory create(Provider<Context> contextProvider,
      Provider<EntryStateAudioHelper> audioHelperProvider, Provider<Bus> busProvider,
      Provider<EntryPreferenceModel> preferenceModelProvider) {
    return new EntryStateHandler_Factory(contextProvider, audioHelperProvider, busProvider, preferenceModelProvider);
  }

  public static EntryStateHandler newInstance(Context context, EntryStateAudioHelper audioHelper,
      Bus bus, EntryPreferenceModel preferenceModel) {
    return new EntryStateHandler(context, audioHelper, bus, preferenceModel);
  }
}
