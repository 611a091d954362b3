/*
 * Builds and hands out the application's object graph with Dagger. A static factory() returns a
 * Factory whose create(Control) makes an AppModule and the component, and initialize() then links
 * every Provider field to the providers it depends on without constructing any application object.
 * Most providers are wrapped in DoubleCheck, so one instance per component is shared by every
 * consumer; the rest build a fresh object on each get(). The inject overloads give the Control its
 * AppInitializers and give activities a ConnectionMonitor, an MviViewModelFactory over 74
 * view-model factories, or both. Those view-model factories receive Provider references rather
 * than instances, so their repositories are resolved only when a factory asks.
 */
package com.selrono.controlapp.di;

import android.content.Context;
import android.content.res.Resources;

import androidx.lifecycle.ViewModel;

import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.application.Control_MembersInjector;
import com.selrono.controlapp.dev.DevFeaturesViewModel;
import com.selrono.controlapp.dev.cameras.CameraStreamModel;
import com.selrono.controlapp.dev.cameras.CameraStreamModel_Factory;
import com.selrono.controlapp.dev.cameras.fullscreen.CameraFullScreenViewModel;
import com.selrono.controlapp.dev.cameras.mjpeg.MJPEGClient;
import com.selrono.controlapp.dev.cameras.mjpeg.MJPEGClient_Factory;
import com.selrono.controlapp.dev.cameras.webrtc.WebRTCClient;
import com.selrono.controlapp.dev.cameras.webrtc.WebRTCClient_Factory;
import com.selrono.controlapp.dev.cameras.webrtc.WebRTCInitializer_Factory;
import com.selrono.controlapp.dev.cameras.webrtc.WebRTCRemoteSdpHelper;
import com.selrono.controlapp.dev.cameras.webrtc.WebRTCRemoteSdpHelper_Factory;
import com.selrono.controlapp.dev.components.ComponentTestingViewModel;
import com.selrono.controlapp.dev.customcommands.CustomCommandViewModel;
import com.selrono.controlapp.dev.daylight.DaylightEditCurveViewModel;
import com.selrono.controlapp.dev.daylight.days.DaySelectionViewModel;
import com.selrono.controlapp.dev.daylight.model.DaylightRepository;
import com.selrono.controlapp.dev.daylight.model.DaylightRepository_Factory;
import com.selrono.controlapp.dev.daylight.preview.DayLightPreviewViewModel;
import com.selrono.controlapp.dev.daylight.rooms.DaylightRoomSelectionViewModel;
import com.selrono.controlapp.dev.daylight.scope.LightingScopeSelectorViewModel;
import com.selrono.controlapp.dev.daylight.status.DaylightStatusViewModel;
import com.selrono.controlapp.dev.doorlock.DoorLockLoadModel;
import com.selrono.controlapp.dev.doorlock.DoorLockLoadModel_Factory;
import com.selrono.controlapp.dev.doorlock.DoorLockViewModel;
import com.selrono.controlapp.dev.energy.EnergyTabHostViewModel;
import com.selrono.controlapp.dev.energy.dashboard.EnergyDashboardViewModel;
import com.selrono.controlapp.dev.energy.donut.EnergyUsageDonutViewModel;
import com.selrono.controlapp.dev.energy.history.EnergyHistoryViewModel;
import com.selrono.controlapp.dev.energy.history.EnergyLoadSelectionViewModel;
import com.selrono.controlapp.dev.energy.mode.EnergyModeSelectionViewModel;
import com.selrono.controlapp.dev.energy.mode.behavior.EditModeBehaviorViewModel;
import com.selrono.controlapp.dev.energy.powerloads.EnergyPowerLoadsViewModel;
import com.selrono.controlapp.dev.energy.repository.EnergyHostHistoryDataSource;
import com.selrono.controlapp.dev.energy.repository.EnergyHostHistoryDataSource_Factory;
import com.selrono.controlapp.dev.energy.repository.EnergyHostTotalsDataSource;
import com.selrono.controlapp.dev.energy.repository.EnergyHostTotalsDataSource_Factory;
import com.selrono.controlapp.dev.energy.repository.EnergyHostTreeDataSource;
import com.selrono.controlapp.dev.energy.repository.EnergyHostTreeDataSource_Factory;
import com.selrono.controlapp.dev.energy.repository.EnergyRepository;
import com.selrono.controlapp.dev.energy.repository.EnergyRepository_Factory;
import com.selrono.controlapp.dev.energy.totals.EnergyTotalsViewModel;
import com.selrono.controlapp.dev.garagedoor.GarageDoorLoadModel;
import com.selrono.controlapp.dev.garagedoor.GarageDoorLoadModel_Factory;
import com.selrono.controlapp.dev.garagedoor.GarageDoorViewModel;
import com.selrono.controlapp.dev.images.ImageTestingViewModel;
import com.selrono.controlapp.dev.lighting.LightingRepository;
import com.selrono.controlapp.dev.lighting.LightingRepository_Factory;
import com.selrono.controlapp.dev.lighting.tabhost.LightingTabHostViewModel;
import com.selrono.controlapp.dev.music.MusicNowPlayingViewModel;
import com.selrono.controlapp.dev.music.browse.MusicBrowseViewModel;
import com.selrono.controlapp.dev.music.home.MusicHomeViewModel;
import com.selrono.controlapp.dev.music.model.MusicRepository;
import com.selrono.controlapp.dev.music.model.MusicRepository_Factory;
import com.selrono.controlapp.dev.music.oauth.MusicOAuthViewModel;
import com.selrono.controlapp.dev.music.queue.MusicQueueViewModel;
import com.selrono.controlapp.dev.music.search.MusicSearchViewModel;
import com.selrono.controlapp.dev.music.streamers.MusicStreamersViewModel;
import com.selrono.controlapp.dev.ring.RingCallViewModel;
import com.selrono.controlapp.dev.ring.RingClient;
import com.selrono.controlapp.dev.ring.RingClient_Factory_Factory;
import com.selrono.controlapp.dev.security.SecurityTabHostViewModel;
import com.selrono.controlapp.dev.security.arm.SecurityArmViewModel;
import com.selrono.controlapp.dev.security.emergency.SecurityEmergencyViewModel;
import com.selrono.controlapp.dev.security.repository.SecurityRepository;
import com.selrono.controlapp.dev.security.repository.SecurityRepository_Factory;
import com.selrono.controlapp.dev.security.status.SecurityStatusViewModel;
import com.selrono.controlapp.dev.securitycameras.SecurityCameraViewModel;
import com.selrono.controlapp.discovery.user.UserSelectorViewModel;
import com.selrono.controlapp.distribution.DeviceDistributionViewModel;
import com.selrono.controlapp.entry.EntryPreferenceModel;
import com.selrono.controlapp.entry.EntryPreferenceModel_Factory;
import com.selrono.controlapp.entry.EntryStateAudioHelper;
import com.selrono.controlapp.entry.EntryStateAudioHelper_Factory;
import com.selrono.controlapp.entry.EntryStateHandler;
import com.selrono.controlapp.entry.EntryStateHandler_Factory;
import com.selrono.controlapp.framework.BaseActivity_MembersInjector;
import com.selrono.controlapp.framework.BaseFragmentActivity;
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity;
import com.selrono.controlapp.framework.autofinish.AutoFinishStream;
import com.selrono.controlapp.framework.autofinish.AutoFinishStream_Factory;
import com.selrono.controlapp.framework.autofinish.AutoFinishViewModel;
import com.selrono.controlapp.framework.connection.ConnectionMonitor;
import com.selrono.controlapp.home.HomeActivity;
import com.selrono.controlapp.home.HomeActivity_MembersInjector;
import com.selrono.controlapp.home.settings.HomeSettingsViewModel;
import com.selrono.controlapp.launch.LocalClientManager;
import com.selrono.controlapp.launch.LocalClientManager_Factory;
import com.selrono.controlapp.services.ServiceActivity;
import com.selrono.controlapp.services.active.ActiveServiceManager;
import com.selrono.controlapp.services.active.ActiveServiceManager_Factory;
import com.selrono.controlapp.services.entry.EntryActivity;
import com.selrono.controlapp.services.entry.EntryActivity_MembersInjector;
import com.selrono.controlapp.settings.audiosettings.AudioSettingsViewModel;
import com.selrono.controlapp.settings.defaultrooms.DefaultRoomsRepository;
import com.selrono.controlapp.settings.defaultrooms.DefaultRoomsRepository_Factory;
import com.selrono.controlapp.settings.defaultrooms.rooms.DefaultRoomsSelectionViewModel;
import com.selrono.controlapp.settings.defaultrooms.streamers.DefaultRoomsStreamerSelectionViewModel;
import com.selrono.controlapp.settings.devicesettings.PanelConfigurationFacade;
import com.selrono.controlapp.settings.devicesettings.PanelConfigurationFacade_Factory;
import com.selrono.controlapp.settings.devicesettings.PanelSettingsViewModel;
import com.selrono.controlapp.settings.devicesettings.proximity.ProximitySensorViewModel;
import com.selrono.controlapp.settings.devicesettings.proximity.ProximitySensorViewModelFactory;
import com.selrono.controlapp.settings.entrysettings.EntrySettingsViewModel;
import com.selrono.controlapp.settings.equalizer.editpreset.EQEditPresetViewModel;
import com.selrono.controlapp.settings.equalizer.model.EqualizerModel;
import com.selrono.controlapp.settings.equalizer.model.EqualizerModel_Factory;
import com.selrono.controlapp.settings.equalizer.presets.EQPresetsListViewModel;
import com.selrono.controlapp.settings.equalizer.rooms.EQRoomPresetViewModel;
import com.selrono.controlapp.settings.equalizer.services.EQApplyPresetToServiceViewModel;
import com.selrono.controlapp.settings.interfacelock.InterfaceLockSettingsViewModel;
import com.selrono.controlapp.settings.modesettings.ModeSettingsViewModel;
import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerConfigurationModel;
import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerConfigurationModel_Factory;
import com.selrono.controlapp.settings.speakerconfigsettings.modes.SpeakerModeViewModel;
import com.selrono.controlapp.settings.speakerconfigsettings.speakers.SpeakerSelectionViewModel;
import com.selrono.controlapp.settings.speakerconfigsettings.zones.SpeakerZonesViewModel;
import com.selrono.controlapp.settings.spotifyconnectendpoints.SpotifyConnectEndpointsRepository;
import com.selrono.controlapp.settings.spotifyconnectendpoints.SpotifyConnectEndpointsRepository_Factory;
import com.selrono.controlapp.settings.spotifyconnectendpoints.SpotifyConnectEndpointsViewModel;
import com.selrono.controlapp.settings.spotifyconnectendpoints.SpotifyEndpointCreationViewModel;
import com.selrono.controlapp.settings.spotifyconnectendpoints.SpotifyEndpointStreamersViewModel;
import com.selrono.controlapp.settings.surroundsound.model.SurroundSettingsRepository;
import com.selrono.controlapp.settings.surroundsound.model.SurroundSettingsRepository_Factory;
import com.selrono.controlapp.settings.surroundsound.preview.SurroundSetupPreviewViewModel;
import com.selrono.controlapp.settings.surroundsound.services.SurroundSettingsServicesViewModel;
import com.selrono.controlapp.settings.surroundsound.setup.SurroundSetupViewModel;
import com.selrono.controlapp.settings.surroundsound.speakers.SurroundSpeakerSearchViewModel;
import com.selrono.controlapp.settings.thirdpartydevices.action.DeviceActionViewModel;
import com.selrono.controlapp.settings.thirdpartydevices.auth.DeviceAuthViewModel;
import com.selrono.controlapp.settings.thirdpartydevices.distribution.ThirdPartyDeviceDistributionViewModel;
import com.selrono.controlapp.settings.thirdpartydevices.link.DeviceLinkListViewModel;
import com.selrono.controlapp.settings.thirdpartydevices.list.VendorListViewModel;
import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel;
import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel_Factory;
import com.selrono.controlapp.settings.user.EditUserActivity;
import com.selrono.controlapp.settings.user.EditUserActivity_MembersInjector;
import com.selrono.controlapp.settings.user.pin.add.AddPinCodeViewModel;
import com.selrono.controlapp.settings.user.pin.change.ChangePinCodeViewModel;
import com.selrono.controlapp.settings.user.pin.confirm.ConfirmCodeViewModel;
import com.selrono.controlapp.settings.user.pin.login.LoginCodeViewModel;
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeViewModel;
import com.selrono.controlapp.sleeptimer.PowerOffViewModel;
import com.selrono.controlapp.volume.VolumeDistributionViewModel;
import com.selrono.data.async.AppDispatchers;
import com.selrono.data.async.AppSchedulers;
import com.selrono.data.cache.CacheDataModel;
import com.selrono.data.cache.CacheDataModel_Factory;
import com.selrono.data.cache.CacheDataSource;
import com.selrono.data.components.ComponentCacheDataSource;
import com.selrono.data.components.ComponentCacheDataSource_Factory;
import com.selrono.data.components.ComponentLocalDataSource;
import com.selrono.data.components.ComponentLocalDataSource_Factory;
import com.selrono.data.components.ComponentRepository;
import com.selrono.data.components.ComponentRepository_Factory;
import com.selrono.data.connection.HomeConnectionModelImpl;
import com.selrono.data.connection.HomeConnectionModelImpl_Factory;
import com.selrono.data.entity.EntityCacheDataSource;
import com.selrono.data.entity.EntityCacheDataSource_Factory;
import com.selrono.data.entity.EntityLocalDataSource;
import com.selrono.data.entity.EntityLocalDataSource_Factory;
import com.selrono.data.entity.EntityRepository;
import com.selrono.data.entity.EntityRepository_Factory;
import com.selrono.data.facade.SavantContextFacade;
import com.selrono.data.facade.SavantContextFacade_Factory;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.facade.SavantControlFacade_Factory;
import com.selrono.data.facade.StateManagerFacade_Factory;
import com.selrono.data.home.HomeRepository;
import com.selrono.data.home.HomeRepository_Factory;
import com.selrono.data.initializers.AppInitializer;
import com.selrono.data.initializers.AppInitializers;
import com.selrono.data.initializers.AppInitializers_Factory;
import com.selrono.data.localclient.LocalClientCacheDataSource;
import com.selrono.data.localclient.LocalClientCacheDataSource_Factory;
import com.selrono.data.localclient.LocalClientCloudDataSource;
import com.selrono.data.localclient.LocalClientCloudDataSource_Factory;
import com.selrono.data.localclient.LocalClientRepository;
import com.selrono.data.localclient.LocalClientRepository_Factory;
import com.selrono.data.rooms.RoomCacheDataSource;
import com.selrono.data.rooms.RoomCacheDataSource_Factory;
import com.selrono.data.rooms.RoomLocalDataSource;
import com.selrono.data.rooms.RoomLocalDataSource_Factory;
import com.selrono.data.rooms.RoomRepository;
import com.selrono.data.rooms.RoomRepository_Factory;
import com.selrono.data.service.ActiveServiceRepository;
import com.selrono.data.service.ActiveServiceRepository_Factory;
import com.selrono.data.service.ServiceCacheDataSource;
import com.selrono.data.service.ServiceCacheDataSource_Factory;
import com.selrono.data.service.ServiceLocalDataSource;
import com.selrono.data.service.ServiceLocalDataSource_Factory;
import com.selrono.data.service.ServiceRepository;
import com.selrono.data.service.ServiceRepository_Factory;
import com.selrono.data.settings.SettingsRepository;
import com.selrono.data.settings.SettingsRepository_Factory;
import com.selrono.data.sleeptimer.SleepTimerRepository;
import com.selrono.data.sleeptimer.SleepTimerRepository_Factory;
import com.selrono.data.states.ContentStateModelImpl;
import com.selrono.data.states.ContentStateModelImpl_Factory;
import com.selrono.data.thirdparty.ring.RingSnapshotRepository;
import com.selrono.data.thirdparty.ring.RingSnapshotRepository_Factory_Factory;
import com.selrono.data.tiling.TilingCacheDataSource;
import com.selrono.data.tiling.TilingCacheDataSource_Factory;
import com.selrono.data.users.UserRepository;
import com.selrono.data.users.UserRepository_Factory;
import com.selrono.data.volume.VolumeRepository;
import com.selrono.data.volume.VolumeRepository_Factory;
import com.squareup.otto.Bus;
import com.evrino.mvi.BaseMviViewModel;
import com.evrino.mvi.di.InjectableViewModelFactory;
import com.evrino.mvi.di.MviViewModelFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetFactory;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * The class-level unchecked suppression covers the raw (Provider) casts used throughout, which
 * pass contentStateModelImplProvider and homeConnectionModelImplProvider to factories whose
 * parameters are not typed as those exact Provider types. Every Provider field below belongs to
 * one component instance, so "singleton" in these comments means one object per
 * DaggerAppComponent, not one per process.
 */
@SuppressWarnings("unchecked")
public final class DaggerAppComponent implements AppComponent {
  /**
   * Cached by DoubleCheck, and the same instance is both a member of the CacheDataSource set read
   * by CacheDataModel and the cache layer given to ComponentRepository, so both work on one cache
   * object.
   */
  private Provider<ComponentCacheDataSource> componentCacheDataSourceProvider;

  /**
   * Singleton shared by the cache set and ServiceRepository, following the same pattern as the
   * room, entity and component cache sources.
   */
  private Provider<ServiceCacheDataSource> serviceCacheDataSourceProvider;

  /**
   * Not wrapped in DoubleCheck, so each get() returns a new RingClient.Factory; only
   * RingCallViewModel's factory receives this provider.
   */
  private Provider<RingClient.Factory> ringClientFactoryProvider;

  /**
   * The tree and totals sources are singletons while energyHostHistoryDataSourceProvider is not;
   * all three feed the singleton EnergyRepository.
   */
  private Provider<EnergyHostTreeDataSource> energyHostTreeDataSourceProvider;

  /**
   * Singleton that is also one of the five members of setOfAppInitializerProvider, so it is first
   * requested when AppInitializers is built for the Control.
   */
  private Provider<LocalClientManager> localClientManagerProvider;

  /**
   * Resolved eagerly with get() in getProximitySensorViewModelFactory instead of being handed on
   * as a Provider; being a singleton, each rebuild of the view-model map reuses the same facade.
   */
  private Provider<PanelConfigurationFacade> panelConfigurationFacadeProvider;

  /**
   * Singleton read only by injectControl; its first get() is what starts resolving the whole
   * initializer set.
   */
  private Provider<AppInitializers> appInitializersProvider;

  private Provider<LightingRepository> lightingRepositoryProvider;

  /**
   * A SetFactory, not cached: every get() assembles a new Set by calling all five member
   * providers. Its only consumer is the AppInitializers singleton, which is constructed once per
   * component.
   */
  private Provider<Set<AppInitializer>> setOfAppInitializerProvider;

  /**
   * Singleton passed, mostly through a raw cast, to EntryPreferenceModel, LocalClientManager,
   * RoomRepository and UserRepository, and resolved directly by getConnectionMonitor, so every one
   * of them observes the same connection model.
   */
  private Provider<HomeConnectionModelImpl> homeConnectionModelImplProvider;

  /**
   * Singleton; CameraStreamModel is unscoped, so every new stream model is built over this one
   * MJPEG client and the one WebRTC client.
   */
  private Provider<MJPEGClient> mJPEGClientProvider;

  private Provider<LocalClientCacheDataSource> localClientCacheDataSourceProvider;

  /**
   * Singleton combining the cloud and cache local-client sources with schedulers and the bus;
   * LocalClientManager, an initializer, is the only consumer here.
   */
  private Provider<LocalClientRepository> localClientRepositoryProvider;

  /**
   * Unscoped: two get() calls yield two distinct MusicRepository objects, so anything the music
   * screens must share has to live in its singleton dependencies, SavantControlFacade and
   * ContentStateModelImpl.
   */
  private Provider<MusicRepository> musicRepositoryProvider;

  /**
   * Singleton Context produced by AppModule from the Control instance; the entry code, the
   * local-client cloud source and both Ring factories take it.
   */
  private Provider<Context> provideContextProvider;

  private Provider<LocalClientCloudDataSource> localClientCloudDataSourceProvider;

  /**
   * Singleton shared by five third-party-device view-model factories and HomeSettingsViewModel's
   * factory, so all six see the same model object.
   */
  private Provider<ThirdPartyDevicesModel> thirdPartyDevicesModelProvider;

  /**
   * Singleton used only by PowerOffViewModel's factory.
   */
  private Provider<SleepTimerRepository> sleepTimerRepositoryProvider;

  /**
   * Unscoped, like the entity, service and component local sources; each wraps SavantControlFacade
   * and is requested by its repository's factory rather than by any view model.
   */
  private Provider<RoomLocalDataSource> roomLocalDataSourceProvider;

  private Provider<ComponentLocalDataSource> componentLocalDataSourceProvider;

  /**
   * Unscoped: each get() makes a new SurroundSettingsRepository, so the four surround view-model
   * factories do not resolve to one shared instance.
   */
  private Provider<SurroundSettingsRepository> surroundSettingsRepositoryProvider;

  /**
   * Singleton built from settings, entities and the home connection model; EntryStateHandler and
   * EntrySettingsViewModel's factory receive the same one.
   */
  private Provider<EntryPreferenceModel> entryPreferenceModelProvider;

  /**
   * Singleton shared by the PIN, user selector, login, interface-lock and home settings factories.
   */
  private Provider<UserRepository> userRepositoryProvider;

  /**
   * Unscoped although seven view-model factories, HomeSettings among them, take it; each get()
   * yields a separate DaylightRepository, while its entity repository, bus, schedulers and facade
   * are shared singletons.
   */
  private Provider<DaylightRepository> daylightRepositoryProvider;

  private Provider<EntryStateHandler> entryStateHandlerProvider;

  /**
   * Unscoped, so each get() made by DoorLockViewModel's factory returns a new load model.
   */
  private Provider<DoorLockLoadModel> doorLockLoadModelProvider;

  /**
   * Singleton shared by the four equalizer view-model factories.
   */
  private Provider<EqualizerModel> equalizerModelProvider;

  /**
   * Appears only as a member of the cache set; nothing else in this component asks for it.
   */
  private Provider<TilingCacheDataSource> tilingCacheDataSourceProvider;

  /**
   * Unscoped; three Spotify Connect view-model factories each receive this provider, and each
   * get() builds a fresh repository.
   */
  private Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider;

  /**
   * Singleton built from the bus, schedulers, a StateManagerFacade provider and
   * ActiveServiceRepository, so it must be assigned after those in initialize; most consumers
   * receive it through a raw cast.
   */
  private Provider<ContentStateModelImpl> contentStateModelImplProvider;

  /**
   * Holds exactly the Control passed to create(); AppModule derives the Context and Resources
   * providers from it.
   */
  private Provider<Control> applicationProvider;

  /**
   * Singleton over the unscoped service local source and the shared service cache.
   */
  private Provider<ServiceRepository> serviceRepositoryProvider;

  private Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * Unscoped: each get() creates a new history data source, unlike the cached tree and totals
   * sources.
   */
  private Provider<EnergyHostHistoryDataSource> energyHostHistoryDataSourceProvider;

  /**
   * Singleton from AppModule; only the Ring client factory and the Ring snapshot factory take it.
   */
  private Provider<AppDispatchers> provideAppDispatchersProvider;

  private Provider<RoomCacheDataSource> roomCacheDataSourceProvider;

  /**
   * Singleton combining the unscoped room local source, the room cache, the context facade and the
   * home connection model.
   */
  private Provider<RoomRepository> roomRepositoryProvider;

  private Provider<EntityCacheDataSource> entityCacheDataSourceProvider;

  /**
   * Unscoped provider of RingSnapshotRepository.Factory objects, not of the repository itself; the
   * security camera, door lock and garage door factories receive it.
   */
  private Provider<RingSnapshotRepository.Factory> ringSnapshotFactoryProvider;

  /**
   * Unscoped; only DefaultRoomsStreamerSelectionViewModel's factory receives it.
   */
  private Provider<DefaultRoomsRepository> defaultRoomsRepositoryProvider;

  private Provider<EntryStateAudioHelper> entryStateAudioHelperProvider;

  private Provider<HomeRepository> homeRepositoryProvider;

  /**
   * Singleton Resources from AppModule, derived from the Control, used by the equalizer, speaker
   * mode and camera-related factories.
   */
  private Provider<Resources> provideResourcesProvider;

  /**
   * Singleton shared by the four security view-model factories.
   */
  private Provider<SecurityRepository> securityRepositoryProvider;

  private Provider<EnergyHostTotalsDataSource> energyHostTotalsDataSourceProvider;

  /**
   * Singleton initializer that shares autoFinishStreamProvider with AutoFinishViewModel's factory.
   */
  private Provider<ActiveServiceManager> activeServiceManagerProvider;

  /**
   * Singleton that pairs its unscoped local source with the shared entity cache.
   */
  private Provider<EntityRepository> entityRepositoryProvider;

  /**
   * Singleton AppSchedulers from AppModule, passed to many repositories and data sources.
   */
  private Provider<AppSchedulers> provideAppSchedulersProvider;

  /**
   * Singleton, so ActiveServiceManager and every AutoFinishViewModel factory resolve to the same
   * stream object.
   */
  private Provider<AutoFinishStream> autoFinishStreamProvider;

  private Provider<WebRTCClient> webRTCClientProvider;

  /**
   * Singleton that has to be wired before contentStateModelImplProvider, because
   * ContentStateModelImpl takes it.
   */
  private Provider<ActiveServiceRepository> activeServiceRepositoryProvider;

  /**
   * Singleton initializer that receives the six-member cache set.
   */
  private Provider<CacheDataModel> cacheDataModelProvider;

  /**
   * Singleton with no dependencies of its own; nearly every repository and many view-model
   * factories take it.
   */
  private Provider<SavantControlFacade> savantControlFacadeProvider;

  /**
   * Singleton needed by WebRTCClient, so it is wired first.
   */
  private Provider<WebRTCRemoteSdpHelper> webRTCRemoteSdpHelperProvider;

  /**
   * Unscoped: each get() builds a new ComponentRepository over the singleton component cache.
   */
  private Provider<ComponentRepository> componentRepositoryProvider;

  private Provider<SavantContextFacade> savantContextFacadeProvider;

  /**
   * Singleton that is both the energy repository and the sixth member of the cache set, so cache
   * handling and every energy view model operate on one object.
   */
  private Provider<EnergyRepository> energyRepositoryProvider;

  private Provider<GarageDoorLoadModel> garageDoorLoadModelProvider;

  /**
   * SetFactory rebuilt on each get() from its six providers; its only consumer is CacheDataModel,
   * itself a singleton.
   */
  private Provider<Set<CacheDataSource>> setOfCacheDataSourceProvider;

  /**
   * Unscoped; the three speaker configuration factories each receive this provider.
   */
  private Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider;

  private Provider<EntityLocalDataSource> entityLocalDataSourceProvider;

  private Provider<ServiceLocalDataSource> serviceLocalDataSourceProvider;

  /**
   * Singleton used by VolumeDistributionViewModel and MusicStreamersViewModel factories.
   */
  private Provider<VolumeRepository> volumeRepositoryProvider;

  /**
   * Singleton Otto Bus; events only reach subscribers registered on the same Bus instance, and
   * caching it here gives every consumer wired below the one bus.
   */
  private Provider<Bus> provideBusProvider;

  /**
   * Unscoped: every get() creates a new CameraStreamModel, though each shares the singleton WebRTC
   * and MJPEG clients and control facade.
   */
  private Provider<CameraStreamModel> cameraStreamModelProvider;

  /**
   * Private, so only Factory.create can build the component; initialize assigns every Provider
   * field but constructs no application object, since DoubleCheck and the other factories build
   * only on get().
   */
  private DaggerAppComponent(AppModule appModuleParam, Control applicationParam) {

    initialize(appModuleParam, applicationParam);

  }

  /**
   * Entry point for building the graph; each create() on the returned Factory produces an
   * independent component with its own set of singletons.
   */
  public static AppComponent.Factory factory() {
    return new Factory();
  }

  /**
   * Unlike the other view-model factory getters, this resolves its dependency immediately, so
   * building the view-model map creates PanelConfigurationFacade if it does not exist yet.
   */
  private ProximitySensorViewModelFactory getProximitySensorViewModelFactory() {
    return new ProximitySensorViewModelFactory(panelConfigurationFacadeProvider.get());
  }

  /**
   * Receives the Provider rather than a model, so EntryPreferenceModel is resolved only when this
   * factory asks for it.
   */
  private EntrySettingsViewModel.Factory getEntrySettingsViewModelFactory(
      ) {
    return new EntrySettingsViewModel.Factory(entryPreferenceModelProvider);
  }

  private EQPresetsListViewModel.Factory getEQPresetsListViewModelFactory(
      ) {
    // Shares the singleton EqualizerModel with the other three equalizer factories and adds the
    // Resources provider.
    return new EQPresetsListViewModel.Factory(equalizerModelProvider,
        provideResourcesProvider);
  }

  private EQEditPresetViewModel.Factory getEQEditPresetViewModelFactory() {
    return new EQEditPresetViewModel.Factory(equalizerModelProvider);
  }

  private EQRoomPresetViewModel.Factory getEQRoomPresetViewModelFactory() {
    return new EQRoomPresetViewModel.Factory(equalizerModelProvider);
  }

  private EQApplyPresetToServiceViewModel.Factory getEQApplyPresetToServiceViewModelFactory(
      ) {
    return new EQApplyPresetToServiceViewModel.Factory(equalizerModelProvider);
  }

  private VendorListViewModel.Factory getVendorListViewModelFactory() {
    // One of five third-party factories holding the same provider, which resolves to one singleton
    // model.
    return new VendorListViewModel.Factory(thirdPartyDevicesModelProvider);
  }

  private ThirdPartyDeviceDistributionViewModel.Factory getThirdPartyDeviceDistributionViewModelFactory(
      ) {
    return new ThirdPartyDeviceDistributionViewModel.Factory(thirdPartyDevicesModelProvider);
  }

  private DeviceAuthViewModel.Factory getDeviceAuthViewModelFactory() {
    return new DeviceAuthViewModel.Factory(thirdPartyDevicesModelProvider);
  }

  private DeviceLinkListViewModel.Factory getDeviceLinkListViewModelFactory(
      ) {
    return new DeviceLinkListViewModel.Factory(thirdPartyDevicesModelProvider);
  }

  private DeviceActionViewModel.Factory getDeviceActionViewModelFactory() {
    return new DeviceActionViewModel.Factory(thirdPartyDevicesModelProvider);
  }

  private SecurityCameraViewModel.Factory getSecurityCameraViewModelFactory() {
    // Six providers: cameraStreamModelProvider and ringSnapshotFactoryProvider are unscoped, so
    // each get() through them returns a new object, while resources, rooms, entities and the
    // control facade resolve to singletons.
    return new SecurityCameraViewModel.Factory(provideResourcesProvider, roomRepositoryProvider, cameraStreamModelProvider, entityRepositoryProvider, ringSnapshotFactoryProvider, savantControlFacadeProvider);
  }

  private SpeakerZonesViewModel.Factory getSpeakerZonesViewModelFactory() {
    return new SpeakerZonesViewModel.Factory(speakerConfigurationModelProvider);
  }

  private SpeakerSelectionViewModel.Factory getSpeakerSelectionViewModelFactory(
      ) {
    return new SpeakerSelectionViewModel.Factory(speakerConfigurationModelProvider);
  }

  private SpeakerModeViewModel.Factory getSpeakerModeViewModelFactory() {
    return new SpeakerModeViewModel.Factory(speakerConfigurationModelProvider,
        provideResourcesProvider);
  }

  private CameraFullScreenViewModel.Factory getCameraFullScreenViewModelFactory(
      ) {
    return new CameraFullScreenViewModel.Factory(cameraStreamModelProvider, serviceRepositoryProvider, savantControlFacadeProvider);
  }

  private DoorLockViewModel.Factory getDoorLockViewModelFactory() {
    // Argument order differs from GarageDoorViewModel.Factory's although most providers are the
    // same, because each call must follow its own constructor's parameter order; swapping two
    // same-typed providers would compile only if their types matched.
    return new DoorLockViewModel.Factory(provideResourcesProvider, roomRepositoryProvider, entityRepositoryProvider, doorLockLoadModelProvider, cameraStreamModelProvider, ringSnapshotFactoryProvider, savantControlFacadeProvider);
  }

  private GarageDoorViewModel.Factory getGarageDoorViewModelFactory() {
    return new GarageDoorViewModel.Factory(provideResourcesProvider, roomRepositoryProvider, entityRepositoryProvider, ringSnapshotFactoryProvider, garageDoorLoadModelProvider, cameraStreamModelProvider, savantControlFacadeProvider);
  }

  private EnergyHistoryViewModel.Factory getEnergyHistoryViewModelFactory(
      ) {
    // Every energy factory holds the singleton EnergyRepository provider; this one also reads the
    // settings repository.
    return new EnergyHistoryViewModel.Factory(energyRepositoryProvider, settingsRepositoryProvider);
  }

  private EnergyLoadSelectionViewModel.Factory getEnergyLoadSelectionViewModelFactory(
      ) {
    return new EnergyLoadSelectionViewModel.Factory(energyRepositoryProvider, savantControlFacadeProvider);
  }

  private EnergyDashboardViewModel.Factory getEnergyDashboardViewModelFactory(
      ) {
    return new EnergyDashboardViewModel.Factory(energyRepositoryProvider, savantControlFacadeProvider, settingsRepositoryProvider);
  }

  private EnergyUsageDonutViewModel.Factory getEnergyUsageDonutViewModelFactory(
      ) {
    return new EnergyUsageDonutViewModel.Factory(energyRepositoryProvider, savantControlFacadeProvider);
  }

  private EnergyTotalsViewModel.Factory getEnergyTotalsViewModelFactory() {
    return new EnergyTotalsViewModel.Factory(energyRepositoryProvider);
  }

  private EnergyModeSelectionViewModel.Factory getEnergyModeSelectionViewModelFactory(
      ) {
    return new EnergyModeSelectionViewModel.Factory(energyRepositoryProvider);
  }

  private EnergyPowerLoadsViewModel.Factory getEnergyPowerLoadsViewModelFactory(
      ) {
    return new EnergyPowerLoadsViewModel.Factory(energyRepositoryProvider);
  }

  private EnergyTabHostViewModel.Factory getEnergyTabHostViewModelFactory() {
    return new EnergyTabHostViewModel.Factory(energyRepositoryProvider, savantControlFacadeProvider);
  }

  private SecurityTabHostViewModel.Factory getSecurityTabHostViewModelFactory(
      ) {
    return new SecurityTabHostViewModel.Factory(securityRepositoryProvider);
  }

  private SecurityStatusViewModel.Factory getSecurityStatusViewModelFactory(
      ) {
    // The raw cast lets the Provider of ContentStateModelImpl go where the factory declares a
    // differently typed Provider; the unchecked warning is silenced at class level.
    return new SecurityStatusViewModel.Factory(securityRepositoryProvider, roomRepositoryProvider, (Provider) contentStateModelImplProvider);
  }

  private SecurityEmergencyViewModel.Factory getSecurityEmergencyViewModelFactory(
      ) {
    return new SecurityEmergencyViewModel.Factory(securityRepositoryProvider);
  }

  private SecurityArmViewModel.Factory getSecurityArmViewModelFactory() {
    return new SecurityArmViewModel.Factory(securityRepositoryProvider);
  }

  private EditModeBehaviorViewModel.Factory getEditModeBehaviorViewModelFactory(
      ) {
    return new EditModeBehaviorViewModel.Factory(energyRepositoryProvider);
  }

  private DevFeaturesViewModel.Factory getDevFeaturesViewModelFactory() {
    return new DevFeaturesViewModel.Factory(savantControlFacadeProvider, savantContextFacadeProvider);
  }

  private DaylightEditCurveViewModel.Factory getDaylightEditCurveViewModelFactory(
      ) {
    return new DaylightEditCurveViewModel.Factory(daylightRepositoryProvider);
  }

  private DaylightStatusViewModel.Factory getDaylightStatusViewModelFactory(
      ) {
    return new DaylightStatusViewModel.Factory(daylightRepositoryProvider, roomRepositoryProvider);
  }

  private LightingScopeSelectorViewModel.Factory getLightingScopeSelectorViewModelFactory(
      ) {
    return new LightingScopeSelectorViewModel.Factory(serviceRepositoryProvider, savantControlFacadeProvider, lightingRepositoryProvider);
  }

  private LightingTabHostViewModel.Factory getLightingTabHostViewModelFactory(
      ) {
    return new LightingTabHostViewModel.Factory(daylightRepositoryProvider, entityRepositoryProvider, savantControlFacadeProvider, settingsRepositoryProvider);
  }

  private DayLightPreviewViewModel.Factory getDayLightPreviewViewModelFactory(
      ) {
    return new DayLightPreviewViewModel.Factory(daylightRepositoryProvider);
  }

  private AutoFinishViewModel.Factory getAutoFinishViewModelFactory() {
    // Shares the singleton AutoFinishStream with ActiveServiceManager, so both hold one stream
    // object.
    return new AutoFinishViewModel.Factory(autoFinishStreamProvider);
  }

  private DaylightRoomSelectionViewModel.Factory getDaylightRoomSelectionViewModelFactory(
      ) {
    return new DaylightRoomSelectionViewModel.Factory(daylightRepositoryProvider);
  }

  private MusicHomeViewModel.Factory getMusicHomeViewModelFactory() {
    return new MusicHomeViewModel.Factory(serviceRepositoryProvider, musicRepositoryProvider);
  }

  private MusicNowPlayingViewModel.Factory getMusicNowPlayingViewModelFactory(
      ) {
    return new MusicNowPlayingViewModel.Factory((Provider) contentStateModelImplProvider, musicRepositoryProvider, serviceRepositoryProvider);
  }

  private MusicQueueViewModel.Factory getMusicQueueViewModelFactory() {
    return new MusicQueueViewModel.Factory((Provider) contentStateModelImplProvider, serviceRepositoryProvider, musicRepositoryProvider);
  }

  private MusicSearchViewModel.Factory getMusicSearchViewModelFactory() {
    return new MusicSearchViewModel.Factory(serviceRepositoryProvider, musicRepositoryProvider);
  }

  private MusicBrowseViewModel.Factory getMusicBrowseViewModelFactory() {
    return new MusicBrowseViewModel.Factory(serviceRepositoryProvider, (Provider) contentStateModelImplProvider, musicRepositoryProvider);
  }

  private AudioSettingsViewModel.Factory getAudioSettingsViewModelFactory() {
    return new AudioSettingsViewModel.Factory(serviceRepositoryProvider, savantControlFacadeProvider);
  }

  private DeviceDistributionViewModel.Factory getDeviceDistributionViewModelFactory(
      ) {
    return new DeviceDistributionViewModel.Factory(savantControlFacadeProvider, roomRepositoryProvider, serviceRepositoryProvider, activeServiceRepositoryProvider);
  }

  private SurroundSetupViewModel.Factory getSurroundSetupViewModelFactory() {
    return new SurroundSetupViewModel.Factory(surroundSettingsRepositoryProvider, activeServiceRepositoryProvider, serviceRepositoryProvider);
  }

  private SurroundSettingsServicesViewModel.Factory getSurroundSettingsServicesViewModelFactory(
      ) {
    return new SurroundSettingsServicesViewModel.Factory(serviceRepositoryProvider, savantControlFacadeProvider);
  }

  private SurroundSpeakerSearchViewModel.Factory getSurroundSpeakerSearchViewModelFactory(
      ) {
    return new SurroundSpeakerSearchViewModel.Factory(surroundSettingsRepositoryProvider);
  }

  private SurroundSetupPreviewViewModel.Factory getSurroundSetupPreviewViewModelFactory(
      ) {
    return new SurroundSetupPreviewViewModel.Factory(surroundSettingsRepositoryProvider);
  }

  private HomeSettingsViewModel.Factory getHomeSettingsViewModelFactory() {
    // The widest view-model factory here, with seven providers that mix singletons with the
    // unscoped DaylightRepository.
    return new HomeSettingsViewModel.Factory(settingsRepositoryProvider, userRepositoryProvider, savantControlFacadeProvider, savantContextFacadeProvider, serviceRepositoryProvider, thirdPartyDevicesModelProvider, daylightRepositoryProvider);
  }

  private ImageTestingViewModel.Factory getImageTestingViewModelFactory() {
    return new ImageTestingViewModel.Factory(roomRepositoryProvider);
  }

  private AddPinCodeViewModel.Factory getAddPinCodeViewModelFactory() {
    return new AddPinCodeViewModel.Factory(userRepositoryProvider);
  }

  private RemovePinCodeViewModel.Factory getRemovePinCodeViewModelFactory() {
    return new RemovePinCodeViewModel.Factory(userRepositoryProvider);
  }

  private ChangePinCodeViewModel.Factory getChangePinCodeViewModelFactory() {
    return new ChangePinCodeViewModel.Factory(userRepositoryProvider);
  }

  private UserSelectorViewModel.Factory getUserSelectorViewModelFactory() {
    return new UserSelectorViewModel.Factory(savantContextFacadeProvider, userRepositoryProvider, homeRepositoryProvider);
  }

  private PanelSettingsViewModel.Factory getPanelSettingsViewModelFactory() {
    return new PanelSettingsViewModel.Factory(serviceRepositoryProvider);
  }

  private InterfaceLockSettingsViewModel.Factory getInterfaceLockSettingsViewModelFactory(
      ) {
    return new InterfaceLockSettingsViewModel.Factory(userRepositoryProvider, settingsRepositoryProvider);
  }

  private ConfirmCodeViewModel.Factory getConfirmCodeViewModelFactory() {
    return new ConfirmCodeViewModel.Factory(savantControlFacadeProvider, savantContextFacadeProvider, userRepositoryProvider);
  }

  private LoginCodeViewModel.Factory getLoginCodeViewModelFactory() {
    return new LoginCodeViewModel.Factory(homeRepositoryProvider, userRepositoryProvider);
  }

  private ModeSettingsViewModel.Factory getModeSettingsViewModelFactory() {
    return new ModeSettingsViewModel.Factory(daylightRepositoryProvider);
  }

  private PowerOffViewModel.Factory getPowerOffViewModelFactory() {
    return new PowerOffViewModel.Factory(activeServiceRepositoryProvider, serviceRepositoryProvider, sleepTimerRepositoryProvider);
  }

  private VolumeDistributionViewModel.Factory getVolumeDistributionViewModelFactory(
      ) {
    // No field holds a StateManagerFacade provider; every use in this component, here and in
    // initialize, calls StateManagerFacade_Factory.create() afresh, so a new provider object is
    // made on each call of this getter.
    return new VolumeDistributionViewModel.Factory(volumeRepositoryProvider, serviceRepositoryProvider, activeServiceRepositoryProvider, StateManagerFacade_Factory.create(), savantControlFacadeProvider, (Provider) contentStateModelImplProvider);
  }

  private MusicStreamersViewModel.Factory getMusicStreamersViewModelFactory(
      ) {
    return new MusicStreamersViewModel.Factory(activeServiceRepositoryProvider, (Provider) contentStateModelImplProvider, musicRepositoryProvider, serviceRepositoryProvider, volumeRepositoryProvider, savantControlFacadeProvider);
  }

  private MusicOAuthViewModel.Factory getMusicOAuthViewModelFactory() {
    return new MusicOAuthViewModel.Factory(savantControlFacadeProvider, (Provider) contentStateModelImplProvider);
  }

  private ComponentTestingViewModel.Factory getComponentTestingViewModelFactory(
      ) {
    return new ComponentTestingViewModel.Factory(componentRepositoryProvider);
  }

  private DefaultRoomsStreamerSelectionViewModel.Factory getDefaultRoomsStreamerSelectionViewModelFactory(
      ) {
    return new DefaultRoomsStreamerSelectionViewModel.Factory(defaultRoomsRepositoryProvider, savantControlFacadeProvider);
  }

  private DefaultRoomsSelectionViewModel.Factory getDefaultRoomsSelectionViewModelFactory(
      ) {
    return new DefaultRoomsSelectionViewModel.Factory(roomRepositoryProvider);
  }

  private RingCallViewModel.Factory getRingCallViewModelFactory() {
    // The only view-model factory given the Context provider; the Ring client factory provider it
    // receives is unscoped.
    return new RingCallViewModel.Factory(ringClientFactoryProvider, entityRepositoryProvider, serviceRepositoryProvider, (Provider) contentStateModelImplProvider, savantControlFacadeProvider, provideContextProvider);
  }

  private CustomCommandViewModel.Factory getCustomCommandViewModelFactory() {
    return new CustomCommandViewModel.Factory(serviceRepositoryProvider);
  }

  private SpotifyConnectEndpointsViewModel.Factory getSpotifyConnectEndpointsViewModelFactory(
      ) {
    return new SpotifyConnectEndpointsViewModel.Factory(spotifyConnectEndpointsRepositoryProvider);
  }

  private SpotifyEndpointStreamersViewModel.Factory getSpotifyEndpointStreamersViewModelFactory(
      ) {
    return new SpotifyEndpointStreamersViewModel.Factory(spotifyConnectEndpointsRepositoryProvider);
  }

  private SpotifyEndpointCreationViewModel.Factory getSpotifyEndpointCreationViewModelFactory(
      ) {
    return new SpotifyEndpointCreationViewModel.Factory(spotifyConnectEndpointsRepositoryProvider, roomRepositoryProvider);
  }

  /**
   * Builds a fresh map on every call, and each getter it calls constructs a new factory object, so
   * every activity injection gets its own 74 factories; only the providers behind them are shared.
   */
  private Map<Class<? extends ViewModel>, InjectableViewModelFactory<? extends BaseMviViewModel<?, ?>, ?, ?>> getViewModelFactoryMap(
      ) {
    // The capacity 74 matches the 74 put calls and only sizes the builder;
    // DaySelectionViewModel.Factory is constructed inline because it takes no dependencies. Adding
    // a view model means adding a getter and a put here, and a class put twice would keep only the
    // later factory.
    return MapBuilder.<Class<? extends ViewModel>, InjectableViewModelFactory<? extends BaseMviViewModel<?, ?>, ?, ?>>newMapBuilder(74).put(ProximitySensorViewModel.class, getProximitySensorViewModelFactory()).put(EntrySettingsViewModel.class, getEntrySettingsViewModelFactory()).put(EQPresetsListViewModel.class, getEQPresetsListViewModelFactory()).put(EQEditPresetViewModel.class, getEQEditPresetViewModelFactory()).put(EQRoomPresetViewModel.class, getEQRoomPresetViewModelFactory()).put(EQApplyPresetToServiceViewModel.class, getEQApplyPresetToServiceViewModelFactory()).put(VendorListViewModel.class, getVendorListViewModelFactory()).put(ThirdPartyDeviceDistributionViewModel.class, getThirdPartyDeviceDistributionViewModelFactory()).put(DeviceAuthViewModel.class, getDeviceAuthViewModelFactory()).put(DeviceLinkListViewModel.class, getDeviceLinkListViewModelFactory()).put(DeviceActionViewModel.class, getDeviceActionViewModelFactory()).put(SecurityCameraViewModel.class, getSecurityCameraViewModelFactory()).put(SpeakerZonesViewModel.class, getSpeakerZonesViewModelFactory()).put(SpeakerSelectionViewModel.class, getSpeakerSelectionViewModelFactory()).put(SpeakerModeViewModel.class, getSpeakerModeViewModelFactory()).put(CameraFullScreenViewModel.class, getCameraFullScreenViewModelFactory()).put(DoorLockViewModel.class, getDoorLockViewModelFactory()).put(GarageDoorViewModel.class, getGarageDoorViewModelFactory()).put(EnergyHistoryViewModel.class, getEnergyHistoryViewModelFactory()).put(EnergyLoadSelectionViewModel.class, getEnergyLoadSelectionViewModelFactory()).put(EnergyDashboardViewModel.class, getEnergyDashboardViewModelFactory()).put(EnergyUsageDonutViewModel.class, getEnergyUsageDonutViewModelFactory()).put(EnergyTotalsViewModel.class, getEnergyTotalsViewModelFactory()).put(EnergyModeSelectionViewModel.class, getEnergyModeSelectionViewModelFactory()).put(EnergyPowerLoadsViewModel.class, getEnergyPowerLoadsViewModelFactory()).put(EnergyTabHostViewModel.class, getEnergyTabHostViewModelFactory()).put(SecurityTabHostViewModel.class, getSecurityTabHostViewModelFactory()).put(SecurityStatusViewModel.class, getSecurityStatusViewModelFactory()).put(SecurityEmergencyViewModel.class, getSecurityEmergencyViewModelFactory()).put(SecurityArmViewModel.class, getSecurityArmViewModelFactory()).put(EditModeBehaviorViewModel.class, getEditModeBehaviorViewModelFactory()).put(DevFeaturesViewModel.class, getDevFeaturesViewModelFactory()).put(DaylightEditCurveViewModel.class, getDaylightEditCurveViewModelFactory()).put(DaylightStatusViewModel.class, getDaylightStatusViewModelFactory()).put(DaySelectionViewModel.class, new DaySelectionViewModel.Factory()).put(LightingScopeSelectorViewModel.class, getLightingScopeSelectorViewModelFactory()).put(LightingTabHostViewModel.class, getLightingTabHostViewModelFactory()).put(DayLightPreviewViewModel.class, getDayLightPreviewViewModelFactory()).put(AutoFinishViewModel.class, getAutoFinishViewModelFactory()).put(DaylightRoomSelectionViewModel.class, getDaylightRoomSelectionViewModelFactory()).put(MusicHomeViewModel.class, getMusicHomeViewModelFactory()).put(MusicNowPlayingViewModel.class, getMusicNowPlayingViewModelFactory()).put(MusicQueueViewModel.class, getMusicQueueViewModelFactory()).put(MusicSearchViewModel.class, getMusicSearchViewModelFactory()).put(MusicBrowseViewModel.class, getMusicBrowseViewModelFactory()).put(AudioSettingsViewModel.class, getAudioSettingsViewModelFactory()).put(DeviceDistributionViewModel.class, getDeviceDistributionViewModelFactory()).put(SurroundSetupViewModel.class, getSurroundSetupViewModelFactory()).put(SurroundSettingsServicesViewModel.class, getSurroundSettingsServicesViewModelFactory()).put(SurroundSpeakerSearchViewModel.class, getSurroundSpeakerSearchViewModelFactory()).put(SurroundSetupPreviewViewModel.class, getSurroundSetupPreviewViewModelFactory()).put(HomeSettingsViewModel.class, getHomeSettingsViewModelFactory()).put(ImageTestingViewModel.class, getImageTestingViewModelFactory()).put(AddPinCodeViewModel.class, getAddPinCodeViewModelFactory()).put(RemovePinCodeViewModel.class, getRemovePinCodeViewModelFactory()).put(ChangePinCodeViewModel.class, getChangePinCodeViewModelFactory()).put(UserSelectorViewModel.class, getUserSelectorViewModelFactory()).put(PanelSettingsViewModel.class, getPanelSettingsViewModelFactory()).put(InterfaceLockSettingsViewModel.class, getInterfaceLockSettingsViewModelFactory()).put(ConfirmCodeViewModel.class, getConfirmCodeViewModelFactory()).put(LoginCodeViewModel.class, getLoginCodeViewModelFactory()).put(ModeSettingsViewModel.class, getModeSettingsViewModelFactory()).put(PowerOffViewModel.class, getPowerOffViewModelFactory()).put(VolumeDistributionViewModel.class, getVolumeDistributionViewModelFactory()).put(MusicStreamersViewModel.class, getMusicStreamersViewModelFactory()).put(MusicOAuthViewModel.class, getMusicOAuthViewModelFactory()).put(ComponentTestingViewModel.class, getComponentTestingViewModelFactory()).put(DefaultRoomsStreamerSelectionViewModel.class, getDefaultRoomsStreamerSelectionViewModelFactory()).put(DefaultRoomsSelectionViewModel.class, getDefaultRoomsSelectionViewModelFactory()).put(RingCallViewModel.class, getRingCallViewModelFactory()).put(CustomCommandViewModel.class, getCustomCommandViewModelFactory()).put(SpotifyConnectEndpointsViewModel.class, getSpotifyConnectEndpointsViewModelFactory()).put(SpotifyEndpointStreamersViewModel.class, getSpotifyEndpointStreamersViewModelFactory()).put(SpotifyEndpointCreationViewModel.class, getSpotifyEndpointCreationViewModelFactory()).build();
  }

  /**
   * Wraps the map in a new MviViewModelFactory on each call, so activities never share one factory
   * instance.
   */
  private MviViewModelFactory getMviViewModelFactory() {
    return new MviViewModelFactory(getViewModelFactoryMap());
  }

  /**
   * Resolves both singletons immediately; a new monitor is built per injected activity, but all
   * monitors observe the same HomeConnectionModelImpl and SavantControlFacade.
   */
  private ConnectionMonitor getConnectionMonitor() {
    return new ConnectionMonitor(homeConnectionModelImplProvider.get(), savantControlFacadeProvider.get());
  }

  /**
   * Order matters throughout: each create() receives whatever a field holds at that moment, so a
   * field must be assigned before any line passes it on, and moving a line above one that sets a
   * field it reads would hand that factory a null provider. Nothing here calls get(), so no
   * application object is built.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam, final Control applicationParam) {
    // The bus is wired first because most later factories take it.
    this.provideBusProvider = DoubleCheck.provider(AppModule_ProvideBusFactory.create(appModuleParam));
    this.roomCacheDataSourceProvider = DoubleCheck.provider(RoomCacheDataSource_Factory.create());
    this.entityCacheDataSourceProvider = DoubleCheck.provider(EntityCacheDataSource_Factory.create());
    this.tilingCacheDataSourceProvider = DoubleCheck.provider(TilingCacheDataSource_Factory.create());
    this.serviceCacheDataSourceProvider = DoubleCheck.provider(ServiceCacheDataSource_Factory.create());
    this.componentCacheDataSourceProvider = DoubleCheck.provider(ComponentCacheDataSource_Factory.create());
    // Schedulers must precede ActiveServiceRepository and ContentStateModelImpl, which both take
    // them.
    this.provideAppSchedulersProvider = DoubleCheck.provider(AppModule_ProvideAppSchedulersFactory.create(appModuleParam));
    this.activeServiceRepositoryProvider = DoubleCheck.provider(ActiveServiceRepository_Factory.create(provideBusProvider, provideAppSchedulersProvider, StateManagerFacade_Factory.create()));
    this.contentStateModelImplProvider = DoubleCheck.provider(ContentStateModelImpl_Factory.create(provideBusProvider, provideAppSchedulersProvider, StateManagerFacade_Factory.create(), activeServiceRepositoryProvider));
    this.savantControlFacadeProvider = DoubleCheck.provider(SavantControlFacade_Factory.create());
    this.energyHostTreeDataSourceProvider = DoubleCheck.provider(EnergyHostTreeDataSource_Factory.create(savantControlFacadeProvider, provideBusProvider));
    this.energyHostTotalsDataSourceProvider = DoubleCheck.provider(EnergyHostTotalsDataSource_Factory.create(savantControlFacadeProvider, provideBusProvider));
    // Left unscoped, so each get() builds a new history source; EnergyRepository, a singleton,
    // receives the provider.
    this.energyHostHistoryDataSourceProvider = EnergyHostHistoryDataSource_Factory.create(savantControlFacadeProvider, provideBusProvider, provideAppSchedulersProvider);
    // EnergyRepository must be assigned before the cache set is built, because it is that set's
    // sixth member.
    this.energyRepositoryProvider = DoubleCheck.provider(EnergyRepository_Factory.create((Provider) contentStateModelImplProvider, energyHostTreeDataSourceProvider, energyHostTotalsDataSourceProvider, energyHostHistoryDataSourceProvider, savantControlFacadeProvider));
    // The first builder argument sizes it for six individual providers, the second for zero
    // collection providers; every get() calls all six and collects the results into a new set, so
    // adding a cache source means adding a provider here.
    this.setOfCacheDataSourceProvider = SetFactory.<CacheDataSource>builder(6, 0).addProvider(roomCacheDataSourceProvider).addProvider(entityCacheDataSourceProvider).addProvider(tilingCacheDataSourceProvider).addProvider(serviceCacheDataSourceProvider).addProvider(componentCacheDataSourceProvider).addProvider(energyRepositoryProvider).build();
    this.cacheDataModelProvider = DoubleCheck.provider(CacheDataModel_Factory.create(provideBusProvider, setOfCacheDataSourceProvider));
    // InstanceFactory already returns the one Control it was given, so no DoubleCheck wrapper is
    // needed; the Context and Resources providers below depend on it being assigned first.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam, applicationProvider));
    this.entryStateAudioHelperProvider = DoubleCheck.provider(EntryStateAudioHelper_Factory.create(provideContextProvider));
    this.settingsRepositoryProvider = DoubleCheck.provider(SettingsRepository_Factory.create(provideBusProvider));
    // Unscoped local source, wrapped by the singleton EntityRepository on the next line.
    this.entityLocalDataSourceProvider = EntityLocalDataSource_Factory.create(savantControlFacadeProvider);
    this.entityRepositoryProvider = DoubleCheck.provider(EntityRepository_Factory.create(entityLocalDataSourceProvider, entityCacheDataSourceProvider));
    this.homeConnectionModelImplProvider = DoubleCheck.provider(HomeConnectionModelImpl_Factory.create(provideBusProvider));
    // Needs settings, entities and the home connection model, all assigned on the lines just
    // above.
    this.entryPreferenceModelProvider = DoubleCheck.provider(EntryPreferenceModel_Factory.create(settingsRepositoryProvider, entityRepositoryProvider, (Provider) homeConnectionModelImplProvider));
    // EntryStateHandler takes Context, the audio helper, the bus and the preference model, so it
    // must follow all four.
    this.entryStateHandlerProvider = DoubleCheck.provider(EntryStateHandler_Factory.create(provideContextProvider, entryStateAudioHelperProvider, provideBusProvider, entryPreferenceModelProvider));
    this.autoFinishStreamProvider = DoubleCheck.provider(AutoFinishStream_Factory.create());
    // Takes the same autoFinishStreamProvider that AutoFinishViewModel's factory later receives.
    this.activeServiceManagerProvider = DoubleCheck.provider(ActiveServiceManager_Factory.create(activeServiceRepositoryProvider, autoFinishStreamProvider, savantControlFacadeProvider));
    this.localClientCloudDataSourceProvider = DoubleCheck.provider(LocalClientCloudDataSource_Factory.create(provideContextProvider, savantControlFacadeProvider));
    this.localClientCacheDataSourceProvider = DoubleCheck.provider(LocalClientCacheDataSource_Factory.create(savantControlFacadeProvider, settingsRepositoryProvider));
    this.localClientRepositoryProvider = DoubleCheck.provider(LocalClientRepository_Factory.create(localClientCloudDataSourceProvider, localClientCacheDataSourceProvider, provideAppSchedulersProvider, provideBusProvider));
    this.localClientManagerProvider = DoubleCheck.provider(LocalClientManager_Factory.create((Provider) homeConnectionModelImplProvider, savantControlFacadeProvider, localClientRepositoryProvider));
    // Five initializers; WebRTCInitializer_Factory.create() is added inline and has no field, so
    // it is the only member no other consumer in this component can reach. The others must already
    // be assigned above.
    this.setOfAppInitializerProvider = SetFactory.<AppInitializer>builder(5, 0).addProvider(cacheDataModelProvider).addProvider(entryStateHandlerProvider).addProvider(WebRTCInitializer_Factory.create()).addProvider(activeServiceManagerProvider).addProvider(localClientManagerProvider).build();
    // AppInitializers wraps the initializer set and is the only object injected into the Control.
    this.appInitializersProvider = DoubleCheck.provider(AppInitializers_Factory.create(setOfAppInitializerProvider));
    this.panelConfigurationFacadeProvider = DoubleCheck.provider(PanelConfigurationFacade_Factory.create());
    this.equalizerModelProvider = DoubleCheck.provider(EqualizerModel_Factory.create((Provider) contentStateModelImplProvider, savantControlFacadeProvider));
    this.provideResourcesProvider = DoubleCheck.provider(AppModule_ProvideResourcesFactory.create(appModuleParam, applicationProvider));
    this.thirdPartyDevicesModelProvider = DoubleCheck.provider(ThirdPartyDevicesModel_Factory.create(savantControlFacadeProvider, entityRepositoryProvider, StateManagerFacade_Factory.create(), provideBusProvider));
    this.roomLocalDataSourceProvider = RoomLocalDataSource_Factory.create(savantControlFacadeProvider);
    this.savantContextFacadeProvider = DoubleCheck.provider(SavantContextFacade_Factory.create());
    // RoomRepository needs the context facade assigned on the line above and the connection model
    // assigned earlier.
    this.roomRepositoryProvider = DoubleCheck.provider(RoomRepository_Factory.create(provideBusProvider, roomLocalDataSourceProvider, roomCacheDataSourceProvider, savantContextFacadeProvider, (Provider) homeConnectionModelImplProvider));
    this.webRTCRemoteSdpHelperProvider = DoubleCheck.provider(WebRTCRemoteSdpHelper_Factory.create(provideBusProvider, savantControlFacadeProvider));
    // WebRTCClient follows its SDP helper, which it takes.
    this.webRTCClientProvider = DoubleCheck.provider(WebRTCClient_Factory.create(savantControlFacadeProvider, webRTCRemoteSdpHelperProvider));
    this.mJPEGClientProvider = DoubleCheck.provider(MJPEGClient_Factory.create(provideBusProvider));
    // Unscoped CameraStreamModel, wired after the WebRTC and MJPEG clients it depends on.
    this.cameraStreamModelProvider = CameraStreamModel_Factory.create(savantControlFacadeProvider, webRTCClientProvider, mJPEGClientProvider);
    this.provideAppDispatchersProvider = DoubleCheck.provider(AppModule_ProvideAppDispatchersFactory.create(appModuleParam));
    // Needs the dispatchers assigned just above, plus the facade and Context.
    this.ringSnapshotFactoryProvider = RingSnapshotRepository_Factory_Factory.create(provideAppDispatchersProvider, savantControlFacadeProvider, provideContextProvider);
    this.speakerConfigurationModelProvider = SpeakerConfigurationModel_Factory.create((Provider) contentStateModelImplProvider, savantControlFacadeProvider);
    this.serviceLocalDataSourceProvider = ServiceLocalDataSource_Factory.create(savantControlFacadeProvider);
    // ServiceRepository must exist before SecurityRepository, VolumeRepository and the other
    // repositories that take it further down.
    this.serviceRepositoryProvider = DoubleCheck.provider(ServiceRepository_Factory.create(serviceLocalDataSourceProvider, serviceCacheDataSourceProvider, savantControlFacadeProvider));
    this.doorLockLoadModelProvider = DoorLockLoadModel_Factory.create((Provider) contentStateModelImplProvider, savantControlFacadeProvider);
    this.garageDoorLoadModelProvider = GarageDoorLoadModel_Factory.create((Provider) contentStateModelImplProvider, savantControlFacadeProvider);
    this.securityRepositoryProvider = DoubleCheck.provider(SecurityRepository_Factory.create(serviceRepositoryProvider, entityRepositoryProvider, savantControlFacadeProvider));
    // Unscoped, unlike the lighting repository on the next line; both take the entity repository
    // and the control facade.
    this.daylightRepositoryProvider = DaylightRepository_Factory.create(entityRepositoryProvider, provideAppSchedulersProvider, provideBusProvider, savantControlFacadeProvider, (Provider) contentStateModelImplProvider);
    this.lightingRepositoryProvider = DoubleCheck.provider(LightingRepository_Factory.create(provideBusProvider, savantControlFacadeProvider, StateManagerFacade_Factory.create(), entityRepositoryProvider));
    this.musicRepositoryProvider = MusicRepository_Factory.create(savantControlFacadeProvider, (Provider) contentStateModelImplProvider);
    this.surroundSettingsRepositoryProvider = SurroundSettingsRepository_Factory.create(provideBusProvider, (Provider) contentStateModelImplProvider, savantControlFacadeProvider);
    this.userRepositoryProvider = DoubleCheck.provider(UserRepository_Factory.create(provideBusProvider, (Provider) homeConnectionModelImplProvider, savantControlFacadeProvider));
    this.homeRepositoryProvider = DoubleCheck.provider(HomeRepository_Factory.create(savantControlFacadeProvider, savantContextFacadeProvider, provideBusProvider));
    this.sleepTimerRepositoryProvider = DoubleCheck.provider(SleepTimerRepository_Factory.create(provideBusProvider, savantControlFacadeProvider, StateManagerFacade_Factory.create()));
    // Assigned after the service and active service repositories, which it takes.
    this.volumeRepositoryProvider = DoubleCheck.provider(VolumeRepository_Factory.create(savantControlFacadeProvider, StateManagerFacade_Factory.create(), activeServiceRepositoryProvider, serviceRepositoryProvider, (Provider) contentStateModelImplProvider, provideAppSchedulersProvider));
    this.componentLocalDataSourceProvider = ComponentLocalDataSource_Factory.create(savantControlFacadeProvider);
    this.componentRepositoryProvider = ComponentRepository_Factory.create(componentLocalDataSourceProvider, componentCacheDataSourceProvider, provideAppSchedulersProvider);
    this.defaultRoomsRepositoryProvider = DefaultRoomsRepository_Factory.create(provideBusProvider, serviceRepositoryProvider, savantControlFacadeProvider, provideAppSchedulersProvider);
    this.ringClientFactoryProvider = RingClient_Factory_Factory.create(provideAppDispatchersProvider, savantControlFacadeProvider, provideContextProvider);
    // The last assignment; contentStateModelImplProvider is passed here without a raw cast.
    this.spotifyConnectEndpointsRepositoryProvider = SpotifyConnectEndpointsRepository_Factory.create(provideBusProvider, serviceRepositoryProvider, savantControlFacadeProvider, contentStateModelImplProvider, provideAppSchedulersProvider);
  }

  /**
   * The application passes itself here; the call fills the AppInitializers field.
   */
  @Override
  public void inject(Control control) {
    injectControl(control);
  }

  @Override
  public void inject(BaseFragmentActivity baseFragmentActivity) {
    injectBaseFragmentActivity(baseFragmentActivity);
  }

  @Override
  public void inject(BaseFragmentSlidingActivity baseFragmentSlidingActivity) {
    injectBaseFragmentSlidingActivity(baseFragmentSlidingActivity);
  }

  @Override
  public void inject(HomeActivity homeActivity) {
    injectHomeActivity(homeActivity);
  }

  @Override
  public void inject(ServiceActivity serviceActivity) {
    injectServiceActivity(serviceActivity);
  }

  @Override
  public void inject(EditUserActivity editUserActivity) {
    injectEditUserActivity(editUserActivity);
  }

  @Override
  public void inject(EntryActivity entryActivity) {
    injectEntryActivity(entryActivity);
  }

  /**
   * A first call builds AppInitializers, which asks setOfAppInitializerProvider for its set, which
   * calls get() on all five initializer providers; any dependency those constructors take as an
   * instance rather than a Provider, such as the cache set behind CacheDataModel, is built at that
   * point too. Later calls reuse the cached singletons.
   */
  private Control injectControl(Control instance) {
    Control_MembersInjector.injectAppInitializers(instance, appInitializersProvider.get());
    return instance;
  }

  /**
   * Both fields go through BaseActivity's injector; each call builds a new map of 74 factories and
   * a new ConnectionMonitor.
   */
  private BaseFragmentActivity injectBaseFragmentActivity(BaseFragmentActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, getMviViewModelFactory());
    BaseActivity_MembersInjector.injectConnectionMonitor(instance, getConnectionMonitor());
    return instance;
  }

  /**
   * Same two injections as for BaseFragmentActivity, through BaseActivity's injector.
   */
  private BaseFragmentSlidingActivity injectBaseFragmentSlidingActivity(
      BaseFragmentSlidingActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, getMviViewModelFactory());
    BaseActivity_MembersInjector.injectConnectionMonitor(instance, getConnectionMonitor());
    return instance;
  }

  /**
   * HomeActivity fills the same two fields through its own injector rather than BaseActivity's.
   */
  private HomeActivity injectHomeActivity(HomeActivity instance) {
    HomeActivity_MembersInjector.injectViewModelFactory(instance, getMviViewModelFactory());
    HomeActivity_MembersInjector.injectConnectionMonitor(instance, getConnectionMonitor());
    return instance;
  }

  /**
   * ServiceActivity goes through BaseActivity's injector for both fields.
   */
  private ServiceActivity injectServiceActivity(ServiceActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, getMviViewModelFactory());
    BaseActivity_MembersInjector.injectConnectionMonitor(instance, getConnectionMonitor());
    return instance;
  }

  /**
   * Only the ConnectionMonitor is injected, so no view-model map is built for this activity.
   */
  private EditUserActivity injectEditUserActivity(EditUserActivity instance) {
    EditUserActivity_MembersInjector.injectConnectionMonitor(instance, getConnectionMonitor());
    return instance;
  }

  /**
   * Only the view-model factory is injected; no ConnectionMonitor is built for this activity.
   */
  private EntryActivity injectEntryActivity(EntryActivity instance) {
    EntryActivity_MembersInjector.injectViewModelFactory(instance, getMviViewModelFactory());
    return instance;
  }

  /**
   * Holds no state; every create() call yields a separate component.
   */
  private static final class Factory implements AppComponent.Factory {
    @Override
    public AppComponent create(Control applicationParam) {
      // Rejects a null Control here, before any wiring runs.
      Preconditions.checkNotNull(applicationParam);
      // A new AppModule per component, so module-provided singletons such as the bus are never
      // shared between two components.
      return new DaggerAppComponent(new AppModule(), applicationParam);
    }
  }
}
