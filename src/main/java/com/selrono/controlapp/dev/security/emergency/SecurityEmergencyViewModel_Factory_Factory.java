/*
 * Builds SecurityEmergencyViewModel.Factory objects for Dagger's object graph, handing each one
 * the SecurityRepository provider rather than a resolved repository. Callers either call create
 * once and then get, or call newInstance directly with a provider of their own.
 */
package com.selrono.controlapp.dev.security.emergency;

import com.selrono.controlapp.dev.security.repository.SecurityRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityEmergencyViewModel_Factory_Factory implements Factory<SecurityEmergencyViewModel.Factory> {
  private final Provider<SecurityRepository> securityRepositoryProvider;

  public SecurityEmergencyViewModel_Factory_Factory(
      Provider<SecurityRepository> securityRepositoryProvider) {
    this.securityRepositoryProvider = securityRepositoryProvider;
  }

  @Override
  public SecurityEmergencyViewModel.Factory get() {
    // Passes the provider itself, so no repository is built here; a new Factory is returned on
    // every call, all sharing the same provider.
    return newInstance(securityRepositoryProvider);
  }

  public static SecurityEmergencyViewModel_Factory_Factory create(
      Provider<SecurityRepository> securityRepositoryProvider) {
    return new SecurityEmergencyViewModel_Factory_Factory(securityRepositoryProvider);
  }

  public static SecurityEmergencyViewModel.Factory newInstance(
      Provider<SecurityRepository> securityRepositoryProvider) {
    return new SecurityEmergencyViewModel.Factory(securityRepositoryProvider);
  }
}
