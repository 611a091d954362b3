/*
 * Supplies EntryStateAudioHelper instances for dependency injection: get asks the stored context
 * provider for a Context on each call and passes it to newInstance, which builds a new helper
 * around it.
 */
package com.selrono.controlapp.entry;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EntryStateAudioHelper_Factory implements Factory<EntryStateAudioHelper> {
  private final Provider<Context> contextProvider;

  public EntryStateAudioHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EntryStateAudioHelper get() {
    return newInstance(contextProvider.get());
  }

  public static EntryStateAudioHelper_Factory create(Provider<Context> contextProvider) {
    return new EntryStateAudioHelper_Factory(contextProvider);
  }

  public static EntryStateAudioHelper newInstance(Context context) {
    return new EntryStateAudioHelper(context);
  }
}
