/*
 * Supplies an Android Context to Dagger by passing the Control application object from its
 * provider into AppModule.provideContext.
 */
package com.selrono.controlapp.di;

import android.content.Context;

import com.selrono.controlapp.application.Control;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideContextFactory implements Factory<Context> {
  private final AppModule module;

  private final Provider<Control> applicationProvider;

  public AppModule_ProvideContextFactory(AppModule module, Provider<Control> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    // Resolves the Control application from its provider on every call, before the module method
    // runs, and hands it to that method.
    return provideContext(module, applicationProvider.get());
  }

  public static AppModule_ProvideContextFactory create(AppModule module,
      Provider<Control> applicationProvider) {
    return new AppModule_ProvideContextFactory(module, applicationProvider);
  }

  public static Context provideContext(AppModule instance, Control application) {
    // Rejects a null Context from the module with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideContext(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
