/*
 * Supplies SecurityTabHostViewModel.Factory with its single SecurityRepository provider. get calls
 * newInstance, which passes the provider through unresolved, so the repository is fetched only
 * when the built factory calls get on it.
 */
package com.selrono.controlapp.dev.security;

import com.selrono.controlapp.dev.security.repository.SecurityRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityTabHostViewModel_Factory_Factory implements Factory<SecurityTabHostViewModel.Factory> {
  private final Provider<SecurityRepository> securityRepositoryProvider;

  public SecurityTabHostViewModel_Factory_Factory(
      Provider<SecurityRepository> securityRepositoryProvider) {
    this.securityRepositoryProvider = securityRepositoryProvider;
  }

  /**
   * Returns a fresh factory per call. Every factory this instance returns shares the one stored
   * provider.
   */
  @Override
  public SecurityTabHostViewModel.Factory get() {
    return newInstance(securityRepositoryProvider);
  }

  public static SecurityTabHostViewModel_Factory_Factory create(
      Provider<SecurityRepository> securityRepositoryProvider) {
    return new SecurityTabHostViewModel_Factory_Factory(securityRepositoryProvider);
  }

  public static SecurityTabHostViewModel.Factory newInstance(
      Provider<SecurityRepository> securityRepositoryProvider) {
    return new SecurityTabHostViewModel.Factory(securityRepositoryProvider);
  }
}
