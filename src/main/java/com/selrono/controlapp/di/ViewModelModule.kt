/*
 * Gathers one factory per MVI view model into a single Dagger map keyed by view model class, so a
 * caller holding the map can find the factory for any registered screen by its class. Each
 * abstract method is a @Binds declaration that adds one entry through @IntoMap. The key comes from
 * its @ViewModelKey annotation, and the value is the injected factory upcast to
 * InjectableViewModelFactory. The @Multibinds method at the end declares the map type itself.
 * Dagger reads all of this at compile time, so entry order has no effect and a repeated key fails
 * the build.
 */
package com.selrono.controlapp.di

import androidx.lifecycle.ViewModel

import com.selrono.controlapp.dev.DevFeaturesViewModel
import com.selrono.controlapp.dev.cameras.fullscreen.CameraFullScreenViewModel
import com.selrono.controlapp.dev.components.ComponentTestingViewModel
import com.selrono.controlapp.dev.customcommands.CustomCommandViewModel
import com.selrono.controlapp.dev.daylight.DaylightEditCurveViewModel
import com.selrono.controlapp.dev.daylight.days.DaySelectionViewModel
import com.selrono.controlapp.dev.daylight.preview.DayLightPreviewViewModel
import com.selrono.controlapp.dev.daylight.rooms.DaylightRoomSelectionViewModel
import com.selrono.controlapp.dev.daylight.scope.LightingScopeSelectorViewModel
import com.selrono.controlapp.dev.daylight.status.DaylightStatusViewModel
import com.selrono.controlapp.dev.doorlock.DoorLockViewModel
import com.selrono.controlapp.dev.energy.EnergyTabHostViewModel
import com.selrono.controlapp.dev.energy.dashboard.EnergyDashboardViewModel
import com.selrono.controlapp.dev.energy.donut.EnergyUsageDonutViewModel
import com.selrono.controlapp.dev.energy.history.EnergyHistoryViewModel
import com.selrono.controlapp.dev.energy.history.EnergyLoadSelectionViewModel
import com.selrono.controlapp.dev.energy.mode.EnergyModeSelectionViewModel
import com.selrono.controlapp.dev.energy.mode.behavior.EditModeBehaviorViewModel
import com.selrono.controlapp.dev.energy.powerloads.EnergyPowerLoadsViewModel
import com.selrono.controlapp.dev.energy.totals.EnergyTotalsViewModel
import com.selrono.controlapp.dev.garagedoor.GarageDoorViewModel
import com.selrono.controlapp.dev.images.ImageTestingViewModel
import com.selrono.controlapp.dev.lighting.tabhost.LightingTabHostViewModel
import com.selrono.controlapp.dev.music.MusicNowPlayingViewModel
import com.selrono.controlapp.dev.music.browse.MusicBrowseViewModel
import com.selrono.controlapp.dev.music.home.MusicHomeViewModel
import com.selrono.controlapp.dev.music.oauth.MusicOAuthViewModel
import com.selrono.controlapp.dev.music.queue.MusicQueueViewModel
import com.selrono.controlapp.dev.music.search.MusicSearchViewModel
import com.selrono.controlapp.dev.music.streamers.MusicStreamersViewModel
import com.selrono.controlapp.dev.ring.RingCallViewModel
import com.selrono.controlapp.dev.security.SecurityTabHostViewModel
import com.selrono.controlapp.dev.security.arm.SecurityArmViewModel
import com.selrono.controlapp.dev.security.emergency.SecurityEmergencyViewModel
import com.selrono.controlapp.dev.security.status.SecurityStatusViewModel
import com.selrono.controlapp.dev.securitycameras.SecurityCameraViewModel
import com.selrono.controlapp.discovery.user.UserSelectorViewModel
import com.selrono.controlapp.distribution.DeviceDistributionViewModel
import com.selrono.controlapp.framework.autofinish.AutoFinishViewModel
import com.selrono.controlapp.home.settings.HomeSettingsViewModel
import com.selrono.controlapp.settings.audiosettings.AudioSettingsViewModel
import com.selrono.controlapp.settings.defaultrooms.rooms.DefaultRoomsSelectionViewModel
import com.selrono.controlapp.settings.defaultrooms.streamers.DefaultRoomsStreamerSelectionViewModel
import com.selrono.controlapp.settings.devicesettings.PanelSettingsViewModel
import com.selrono.controlapp.settings.devicesettings.proximity.ProximitySensorViewModel
import com.selrono.controlapp.settings.devicesettings.proximity.ProximitySensorViewModelFactory
import com.selrono.controlapp.settings.entrysettings.EntrySettingsViewModel
import com.selrono.controlapp.settings.equalizer.editpreset.EQEditPresetViewModel
import com.selrono.controlapp.settings.equalizer.presets.EQPresetsListViewModel
import com.selrono.controlapp.settings.equalizer.rooms.EQRoomPresetViewModel
import com.selrono.controlapp.settings.equalizer.services.EQApplyPresetToServiceViewModel
import com.selrono.controlapp.settings.interfacelock.InterfaceLockSettingsViewModel
import com.selrono.controlapp.settings.modesettings.ModeSettingsViewModel
import com.selrono.controlapp.settings.speakerconfigsettings.modes.SpeakerModeViewModel
import com.selrono.controlapp.settings.speakerconfigsettings.speakers.SpeakerSelectionViewModel
import com.selrono.controlapp.settings.speakerconfigsettings.zones.SpeakerZonesViewModel
import com.selrono.controlapp.settings.spotifyconnectendpoints.SpotifyConnectEndpointsViewModel
import com.selrono.controlapp.settings.spotifyconnectendpoints.SpotifyEndpointCreationViewModel
import com.selrono.controlapp.settings.spotifyconnectendpoints.SpotifyEndpointStreamersViewModel
import com.selrono.controlapp.settings.surroundsound.preview.SurroundSetupPreviewViewModel
import com.selrono.controlapp.settings.surroundsound.services.SurroundSettingsServicesViewModel
import com.selrono.controlapp.settings.surroundsound.setup.SurroundSetupViewModel
import com.selrono.controlapp.settings.surroundsound.speakers.SurroundSpeakerSearchViewModel
import com.selrono.controlapp.settings.thirdpartydevices.action.DeviceActionViewModel
import com.selrono.controlapp.settings.thirdpartydevices.auth.DeviceAuthViewModel
import com.selrono.controlapp.settings.thirdpartydevices.distribution.ThirdPartyDeviceDistributionViewModel
import com.selrono.controlapp.settings.thirdpartydevices.link.DeviceLinkListViewModel
import com.selrono.controlapp.settings.thirdpartydevices.list.VendorListViewModel
import com.selrono.controlapp.settings.user.pin.add.AddPinCodeViewModel
import com.selrono.controlapp.settings.user.pin.change.ChangePinCodeViewModel
import com.selrono.controlapp.settings.user.pin.confirm.ConfirmCodeViewModel
import com.selrono.controlapp.settings.user.pin.login.LoginCodeViewModel
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeViewModel
import com.selrono.controlapp.sleeptimer.PowerOffViewModel
import com.selrono.controlapp.volume.VolumeDistributionViewModel
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.di.InjectableViewModelFactory
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap
import dagger.multibindings.Multibinds

@Module
abstract class ViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(ProximitySensorViewModel::class)
    abstract fun counterFactory(factory: ProximitySensorViewModelFactory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * Every entry repeats this exact return type; a binding with a different return type would go
     * into a different map.
     */
    @Binds
    @IntoMap
    @ViewModelKey(VendorListViewModel::class)
    abstract fun vendorListFactory(factory: VendorListViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * The key and factory each name the view model separately, and the star-projected value type
     * lets a mismatched pair compile.
     */
    @Binds
    @IntoMap
    @ViewModelKey(DeviceLinkListViewModel::class)
    abstract fun deviceLinkFactory(factory: DeviceLinkListViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * Lookups use the Java Class of DeviceActionViewModel, because the map is keyed by Class, not
     * KClass.
     */
    @Binds
    @IntoMap
    @ViewModelKey(DeviceActionViewModel::class)
    abstract fun deviceActionFactory(factory: DeviceActionViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * ComponentTestingViewModel comes from the dev package; nothing here ties it to a build type,
     * so it is in the map wherever this module is installed.
     */
    @Binds
    @IntoMap
    @ViewModelKey(ComponentTestingViewModel::class)
    abstract fun componentTestingFactory(factory: ComponentTestingViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * DeviceDistributionViewModel and ThirdPartyDeviceDistributionViewModel are distinct classes,
     * so their keys do not collide despite the similar method names.
     */
    @Binds
    @IntoMap
    @ViewModelKey(DeviceDistributionViewModel::class)
    abstract fun distributionFactory(factory: DeviceDistributionViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(DeviceAuthViewModel::class)
    abstract fun deviceAuthViewModelFactory(factory: DeviceAuthViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(DoorLockViewModel::class)
    abstract fun doorLockViewModelFactory(factory: DoorLockViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(GarageDoorViewModel::class)
    abstract fun garageDoorViewModelFactory(factory: GarageDoorViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * Removing this entry still compiles here, but VolumeDistributionViewModel's class would then
     * be absent from the map.
     */
    @Binds
    @IntoMap
    @ViewModelKey(VolumeDistributionViewModel::class)
    abstract fun volumeDistributionFactory(factory: VolumeDistributionViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(CameraFullScreenViewModel::class)
    abstract fun cameraFullScreenViewModelFactory(factory: CameraFullScreenViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(SecurityCameraViewModel::class)
    abstract fun securityCameraViewModelFactory(factory: SecurityCameraViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * The method name musicRootFactory differs from the key class; renaming the method changes
     * nothing.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MusicHomeViewModel::class)
    abstract fun musicRootFactory(factory: MusicHomeViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(MusicStreamersViewModel::class)
    abstract fun musicStreamerFactory(factory: MusicStreamersViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(MusicNowPlayingViewModel::class)
    abstract fun musicNowPlayingFactory(factory: MusicNowPlayingViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * Keys must be unique across every module feeding this map in a component, so a second
     * MusicBrowseViewModel entry anywhere fails the build.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MusicBrowseViewModel::class)
    abstract fun musicBrowseFactory(factory: MusicBrowseViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * If the map is injected directly, Dagger creates this factory along with every other listed
     * one; injecting a map of Providers defers that.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MusicSearchViewModel::class)
    abstract fun musicSearchFactory(factory: MusicSearchViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(MusicQueueViewModel::class)
    abstract fun musicQueueFactory(factory: MusicQueueViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * The method name says login while the key is MusicOAuthViewModel; only the key and the
     * parameter type decide the entry.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MusicOAuthViewModel::class)
    abstract fun musicLoginFactory(factory: MusicOAuthViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(ImageTestingViewModel::class)
    abstract fun imageTestingFactory(factory: ImageTestingViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * interfaceNameFactory registers RingCallViewModel's factory; search by view model class, not
     * method name, to find it.
     */
    @Binds
    @IntoMap
    @ViewModelKey(RingCallViewModel::class)
    abstract fun interfaceNameFactory(factory: RingCallViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(DevFeaturesViewModel::class)
    abstract fun devFeaturesViewModelFactory(factory: DevFeaturesViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * UserSelectorViewModel comes from discovery; the map is flat, so one lookup covers the dev,
     * settings and discovery packages alike.
     */
    @Binds
    @IntoMap
    @ViewModelKey(UserSelectorViewModel::class)
    abstract fun userSelectorFactory(factory: UserSelectorViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(LoginCodeViewModel::class)
    abstract fun loginCodeFactory(factory: LoginCodeViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(AddPinCodeViewModel::class)
    abstract fun addPinCodeFactory(factory: AddPinCodeViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(ConfirmCodeViewModel::class)
    abstract fun confirmCodeFactory(factory: ConfirmCodeViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(ChangePinCodeViewModel::class)
    abstract fun changePinCodeFactory(factory: ChangePinCodeViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * A view model class with no entry here is simply absent from the map; that is not an error at
     * this point.
     */
    @Binds
    @IntoMap
    @ViewModelKey(RemovePinCodeViewModel::class)
    abstract fun removePinCodeFactory(factory: RemovePinCodeViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * Because Factory is nested in the view model, moving the class to another package only needs
     * this import updated.
     */
    @Binds
    @IntoMap
    @ViewModelKey(EntrySettingsViewModel::class)
    abstract fun entrySettingsFactory(factory: EntrySettingsViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(InterfaceLockSettingsViewModel::class)
    abstract fun interfaceLockSettingsFactory(factory: InterfaceLockSettingsViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * The method is named for the sleeptimer package, but the key callers use is
     * PowerOffViewModel.
     */
    @Binds
    @IntoMap
    @ViewModelKey(PowerOffViewModel::class)
    abstract fun sleepTimerFactory(factory: PowerOffViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * PanelSettingsViewModel shares devicesettings with ProximitySensorViewModel but uses a nested
     * Factory, not the standalone one at the top.
     */
    @Binds
    @IntoMap
    @ViewModelKey(PanelSettingsViewModel::class)
    abstract fun panelSettingsFactory(factory: PanelSettingsViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(ModeSettingsViewModel::class)
    abstract fun modeSettingsFactory(factory: ModeSettingsViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(ThirdPartyDeviceDistributionViewModel::class)
    abstract fun deviceDistributionFactory(factory: ThirdPartyDeviceDistributionViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * Despite its name, spotifyRoomsListViewModel returns a factory; the stored value is
     * SpotifyConnectEndpointsViewModel.Factory.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SpotifyConnectEndpointsViewModel::class)
    abstract fun spotifyRoomsListViewModel(factory: SpotifyConnectEndpointsViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(SpotifyEndpointCreationViewModel::class)
    abstract fun spotifyRoomsSelectionViewModel(factory: SpotifyEndpointCreationViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * Each Spotify factory is resolved on its own; none of these three bindings depends on the
     * others.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SpotifyEndpointStreamersViewModel::class)
    abstract fun spotifyRoomsStreamersViewModel(factory: SpotifyEndpointStreamersViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(DefaultRoomsSelectionViewModel::class)
    abstract fun defaultRoomsRoomsFactory(factory: DefaultRoomsSelectionViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(DefaultRoomsStreamerSelectionViewModel::class)
    abstract fun defaultRoomsStreamersFactory(factory: DefaultRoomsStreamerSelectionViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * The method is named for rooms, but the key callers look up is SpeakerZonesViewModel.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SpeakerZonesViewModel::class)
    abstract fun speakersConfigRoomsViewModelFactory(factory: SpeakerZonesViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(SpeakerSelectionViewModel::class)
    abstract fun speakersConfigSelectionViewModelFactory(factory: SpeakerSelectionViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * changeSpeakerConfigurationViewModel binds the key SpeakerModeViewModel and returns a
     * factory, not a view model.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SpeakerModeViewModel::class)
    abstract fun changeSpeakerConfigurationViewModel(factory: SpeakerModeViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(SecurityStatusViewModel::class)
    abstract fun securityStatusFactory(factory: SecurityStatusViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * A missing dependency of SecurityArmViewModel.Factory fails the component at compile time,
     * not at lookup.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SecurityArmViewModel::class)
    abstract fun securityArmFactory(factory: SecurityArmViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(SecurityEmergencyViewModel::class)
    abstract fun securityEmergencyFactory(factory: SecurityEmergencyViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * SecurityTabHostViewModel is keyed apart from the other security view models, so each has its
     * own factory.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SecurityTabHostViewModel::class)
    abstract fun securityTabHostFactory(factory: SecurityTabHostViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * The remaining energy entries come later in the class; Dagger does not depend on grouping.
     */
    @Binds
    @IntoMap
    @ViewModelKey(EnergyTabHostViewModel::class)
    abstract fun energyTabHostFactory(factory: EnergyTabHostViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(EnergyDashboardViewModel::class)
    abstract fun energyDashboardFactory(factory: EnergyDashboardViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(LightingTabHostViewModel::class)
    abstract fun lightingTabHostFactory(factory: LightingTabHostViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(DaylightStatusViewModel::class)
    abstract fun daylightStatusFactory(factory: DaylightStatusViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(CustomCommandViewModel::class)
    abstract fun customCommandsFactory(factory: CustomCommandViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * audioSettings lacks a Factory suffix, which does not matter because Dagger reads only
     * annotations and types.
     */
    @Binds
    @IntoMap
    @ViewModelKey(AudioSettingsViewModel::class)
    abstract fun audioSettings(factory: AudioSettingsViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(LightingScopeSelectorViewModel::class)
    abstract fun lightingScopeSelectorFactory(factory: LightingScopeSelectorViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * The multi-line signature is only formatting; the binding is identical to the single-line
     * ones.
     */
    @Binds
    @IntoMap
    @ViewModelKey(DaylightRoomSelectionViewModel::class)
    abstract fun daylightRoomSelectionFactory(
        factory: DaylightRoomSelectionViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(DaySelectionViewModel::class)
    abstract fun daySelectionFactory(
        factory: DaySelectionViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * The key is spelled DayLightPreviewViewModel, with a capital L, unlike
     * DaylightStatusViewModel; lookups must use this exact class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(DayLightPreviewViewModel::class)
    abstract fun dayLightPreviewFactory(
        factory: DayLightPreviewViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * The plural curves in the method name has no effect; this adds one entry for
     * DaylightEditCurveViewModel.
     */
    @Binds
    @IntoMap
    @ViewModelKey(DaylightEditCurveViewModel::class)
    abstract fun daylightCurvesFactory(
        factory: DaylightEditCurveViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(EnergyPowerLoadsViewModel::class)
    abstract fun energyPowerLoadsFactory(
        factory: EnergyPowerLoadsViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * EnergyLoadSelectionViewModel shares the history package with EnergyHistoryViewModel, yet
     * each has its own key.
     */
    @Binds
    @IntoMap
    @ViewModelKey(EnergyLoadSelectionViewModel::class)
    abstract fun energyLoadSelectionFactory(
        factory: EnergyLoadSelectionViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * energyUsageFactory binds EnergyUsageDonutViewModel, while energyUsageTotalsFactory binds
     * EnergyTotalsViewModel; the similar names map to different keys.
     */
    @Binds
    @IntoMap
    @ViewModelKey(EnergyUsageDonutViewModel::class)
    abstract fun energyUsageFactory(
        factory: EnergyUsageDonutViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(EnergyModeSelectionViewModel::class)
    abstract fun energyModeSelectionFactory(
        factory: EnergyModeSelectionViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * New constructor dependencies for this factory need only be present in the graph; this entry
     * stays unchanged.
     */
    @Binds
    @IntoMap
    @ViewModelKey(EnergyHistoryViewModel::class)
    abstract fun energyHistoryFactory(
        factory: EnergyHistoryViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(SurroundSettingsServicesViewModel::class)
    abstract fun surroundSettingsServices(
        factory: SurroundSettingsServicesViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * surroundDevicePreview binds SurroundSetupPreviewViewModel; callers look it up by that class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SurroundSetupPreviewViewModel::class)
    abstract fun surroundDevicePreview(
        factory: SurroundSetupPreviewViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(SurroundSetupViewModel::class)
    abstract fun surroundSetup(
        factory: SurroundSetupViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * The internal modifier does not change the binding; Dagger reads this method like the public
     * ones.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SurroundSpeakerSearchViewModel::class)
    internal abstract fun surroundDeviceSearch(
        factory: SurroundSpeakerSearchViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * Placed after the surround group for readers only; the map has no notion of grouping.
     */
    @Binds
    @IntoMap
    @ViewModelKey(EnergyTotalsViewModel::class)
    abstract fun energyUsageTotalsFactory(
        factory: EnergyTotalsViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(EQPresetsListViewModel::class)
    abstract fun eqPresetsListFactory(
        factory: EQPresetsListViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(EQEditPresetViewModel::class)
    abstract fun eqEditPresetFactory(
        factory: EQEditPresetViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * eqRoomPresetFactory and eqRoomServiceFactory share a prefix but bind different keys:
     * EQRoomPresetViewModel and EQApplyPresetToServiceViewModel.
     */
    @Binds
    @IntoMap
    @ViewModelKey(EQRoomPresetViewModel::class)
    abstract fun eqRoomPresetFactory(
        factory: EQRoomPresetViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    @Binds
    @IntoMap
    @ViewModelKey(EQApplyPresetToServiceViewModel::class)
    abstract fun eqRoomServiceFactory(
        factory: EQApplyPresetToServiceViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * AutoFinishViewModel comes from framework but is looked up in the same flat map as the
     * feature screens.
     */
    @Binds
    @IntoMap
    @ViewModelKey(AutoFinishViewModel::class)
    abstract fun autoFinishFactory(
        factory: AutoFinishViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * HomeSettingsViewModel lives under home.settings, outside the settings tree, and is treated
     * like every other entry.
     */
    @Binds
    @IntoMap
    @ViewModelKey(HomeSettingsViewModel::class)
    abstract fun homeSettingsFactory(
        factory: HomeSettingsViewModel.Factory
    ): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    /**
     * EditModeBehaviorViewModel shares the energy.mode tree with EnergyModeSelectionViewModel but
     * has its own key; new entries can go anywhere in the class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(EditModeBehaviorViewModel::class)
    abstract fun energyEditBehaviorFactory(factory: EditModeBehaviorViewModel.Factory): InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>

    // Declares the map so it can be injected even when no factory is bound
    @Multibinds
    abstract fun viewModelFactories(): Map<Class<out ViewModel>, @JvmSuppressWildcards InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>>
}
