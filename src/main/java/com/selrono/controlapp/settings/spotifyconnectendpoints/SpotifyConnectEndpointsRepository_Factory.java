/*
 * Builds SpotifyConnectEndpointsRepository instances for dependency injection from five providers:
 * an Otto event bus, the service repository, the SavantControlFacade, the ContentStateModelImpl
 * and the app schedulers. The constructor stores each provider. get() resolves all five and passes
 * the results to the repository constructor, so each call constructs a new repository from
 * whatever the providers return at that moment. create() builds this factory from providers, while
 * newInstance() constructs the repository directly from objects the caller has already resolved.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints;

import com.selrono.data.async.AppSchedulers;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.service.ServiceRepository;
import com.selrono.data.states.ContentStateModelImpl;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpotifyConnectEndpointsRepository_Factory implements Factory<SpotifyConnectEndpointsRepository> {
  private final Provider<Bus> busProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  /**
   * The ContentStateModelImpl type is requested here, rather than the ContentStateModel type that
   * SpeakerConfigurationModel_Factory uses.
   */
  private final Provider<ContentStateModelImpl> contentStateModelImplProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  public SpotifyConnectEndpointsRepository_Factory(Provider<Bus> busProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<ContentStateModelImpl> contentStateModelImplProvider,
      Provider<AppSchedulers> schedulersProvider) {
    this.busProvider = busProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.controlProvider = controlProvider;
    this.contentStateModelImplProvider = contentStateModelImplProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public SpotifyConnectEndpointsRepository get() {
    // Java evaluates the arguments left to right, so the providers are resolved in the order bus,
    // service repository, control facade, content state, schedulers. If a provider throws,
    // construction stops before the later providers run.
    return new SpotifyConnectEndpointsRepository(busProvider.get(), serviceRepositoryProvider.get(), controlProvider.get(), contentStateModelImplProvider.get(), schedulersProvider.get());
  }

  public static SpotifyConnectEndpointsRepository_Factory create(Provider<Bus> busProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<ContentStateModelImpl> contentStateModelImplProvider,
      Provider<AppSchedulers> schedulersProvider) {
    return new SpotifyConnectEndpointsRepository_Factory(busProvider, serviceRepositoryProvider, controlProvider, contentStateModelImplProvider, schedulersProvider);
  }

  public static SpotifyConnectEndpointsRepository newInstance(Bus bus,
      ServiceRepository serviceRepository, SavantControlFacade control,
      ContentStateModelImpl contentStateModelImpl, AppSchedulers schedulers) {
    return new SpotifyConnectEndpointsRepository(bus, serviceRepository, control, contentStateModelImpl, schedulers);
  }
}
