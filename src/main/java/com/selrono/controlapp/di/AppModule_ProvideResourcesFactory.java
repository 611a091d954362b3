/*
 * Supplies Android Resources to Dagger by handing the Control application from its provider to
 * AppModule.provideResources on every get.
 */
package com.selrono.controlapp.di;

import android.content.res.Resources;

import com.selrono.controlapp.application.Control;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideResourcesFactory implements Factory<Resources> {
  private final AppModule module;

  private final Provider<Control> applicationProvider;

  public AppModule_ProvideResourcesFactory(AppModule module, Provider<Control> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Resources get() {
    // Both the application lookup and the module call are repeated on each get; nothing is cached
    // in this class.
    return provideResources(module, applicationProvider.get());
  }

  public static AppModule_ProvideResourcesFactory create(AppModule module,
      Provider<Control> applicationProvider) {
    return new AppModule_ProvideResourcesFactory(module, applicationProvider);
  }

  public static Resources provideResources(AppModule instance, Control application) {
    // A null Resources from the module triggers a NullPointerException here instead of being
    // injected.
    return Preconditions.checkNotNull(instance.provideResources(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
