package com.selrono.controlapp.home.settings

import com.selrono.controlapp.dev.daylight.model.DaylightRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.controlapp.settings.devicesettings.DeviceModel
import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel
import com.selrono.control.events.settings.SettingUpdateEvent
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.service.Service
import com.selrono.core.data.user.SavantUser
import com.selrono.data.facade.SavantContextFacade
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.service.ServiceRepository
import com.selrono.data.settings.SettingsRepository
import com.selrono.data.users.UserRepository
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import javax.inject.Provider
import savant.savantmvp.SavantMVP

/**
 * Builds the home settings panel: the header (home, user, demo mode, interface lock) and the rows
 * the current user and home support.
 */
class HomeSettingsViewModel(
    initialState: HomeSettingsViewState,
    settingsRepository: SettingsRepository,
    userRepository: UserRepository,
    private val control: SavantControlFacade,
    private val context: SavantContextFacade,
    serviceRepository: ServiceRepository,
    deviceModel: ThirdPartyDevicesModel,
    daylightRepository: DaylightRepository
) : BaseViewModel<HomeSettingsViewState>(initialState) {

    private var isUserAdmin = false
    private var interfaceLocked = false
    private var hasModeSettings = false
    private var hasDeviceSettings = false
    private var hasAudioSettings = false
    private var hasKeypads = false

    init {
        setState { copy(homeName = control.getCurrentHome()?.name.orEmpty(), isDemoMode = control.isDemoMode) }

        // A stored lock counts only for a user with a passcode, as on the interface lock screen.
        disposeOnClear(Observable.combineLatest(
            userRepository.observeUser(),
            settingsRepository.observeLocalSetting(CONTROL_INTERFACE_LOCKED_ID_KEY),
            BiFunction { user: SavantUser, locked: SettingUpdateEvent ->
                user to ((user.pinAuthRequired || user.authentication) && locked.value == true)
            }
        ).subscribe { (user, locked) ->
            isUserAdmin = control.isUserAdmin()
            interfaceLocked = locked
            setState {
                copy(currentUser = user,
                    userFirstName = user.firstName.orEmpty(),
                    isUserAdmin = this@HomeSettingsViewModel.isUserAdmin,
                    interfaceLocked = locked,
                    items = buildItems())
            }
        })

        disposeOnClear(daylightRepository.isDaylightCapable().subscribe({ capable ->
            hasModeSettings = capable
            setState { copy(items = buildItems()) }
        }, { /* No daylight information: the mode settings row stays hidden. */ }))

        // The audio row leads to equalizer, surround and music room settings, so it shows when the
        // home has any of those services.
        disposeOnClear(Single.zip(
            serviceRepository.getServices(Service.fromServiceID("SVC_SETTINGS_EQUALIZER")),
            serviceRepository.getServices(Service.fromServiceID("SVC_SETTINGS_WISA")),
            serviceRepository.getSavantDevices(Service.fromServiceID("SVC_AV_SAVANTMUSIC")),
            Function3 { equalizers: List<Service>, surround: List<Service>, music: List<SavantDevice> ->
                equalizers.isNotEmpty() || surround.isNotEmpty() || music.isNotEmpty()
            }
        ).subscribe({ hasAudio ->
            hasAudioSettings = hasAudio
            setState { copy(items = buildItems()) }
        }, { /* Services could not be read: the audio row stays hidden. */ }))

        disposeOnClear(SavantMVP.shared().models.homeModel.observeKeyPadRoomDefinitionsUpdate().subscribe { keypads ->
            hasKeypads = keypads.keyPadRoomDefinitions.isNotEmpty()
            setState { copy(items = buildItems()) }
        })

        disposeOnClear(deviceModel.getAvailableVendors().subscribe({ vendors ->
            hasDeviceSettings = vendors.isNotEmpty()
            setState { copy(items = buildItems()) }
        }, { /* Vendors could not be loaded: the device settings row stays hidden. */ }))
    }

    /**
     * Rows in display order. Keypads show for a home with keypads. Users is for admins (and the
     * demo, as room images are); third party devices are for admins only; the touch panel
     * row only shows on a panel and carries the interface lock.
     */
    private fun buildItems(): List<HomeSettingsSimpleListItem> = ArrayList<HomeSettingsSimpleListItem>().apply {
        add(HomeSettingsSimpleListItem(HomeSettingsItemType.ROOM))
        if (hasKeypads) add(HomeSettingsSimpleListItem(HomeSettingsItemType.KEYPAD))
        if (isUserAdmin || control.isDemoMode) add(HomeSettingsSimpleListItem(HomeSettingsItemType.USERS))
        add(HomeSettingsSimpleListItem(HomeSettingsItemType.NOTIFICATIONS))
        if (hasModeSettings) add(HomeSettingsSimpleListItem(HomeSettingsItemType.MODE_SETTINGS))
        if (hasDeviceSettings && isUserAdmin) add(HomeSettingsSimpleListItem(HomeSettingsItemType.DEVICE_SETTINGS))
        if (hasAudioSettings && control.getFeatureLevel() >= AUDIO_SETTINGS_FEATURE_LEVEL) add(HomeSettingsSimpleListItem(HomeSettingsItemType.AUDIO))
        add(HomeSettingsSimpleListItem(HomeSettingsItemType.PROVIDERS))
        if (DeviceModel.getDeviceVersion() != DeviceModel.DeviceVersion.UNKNOWN) {
            add(HomeSettingsSimpleListItem(HomeSettingsItemType.PANEL_SETTINGS, isLocked = interfaceLocked))
        }
        add(HomeSettingsSimpleListItem(HomeSettingsItemType.TUTORIALS))
        add(HomeSettingsSimpleListItem(HomeSettingsItemType.SYSTEM_INFO))
    }

    fun logout() {
        context.logout()
    }

    class Factory(
        private val settingsRepository: Provider<SettingsRepository>,
        private val userRepository: Provider<UserRepository>,
        private val control: Provider<SavantControlFacade>,
        private val context: Provider<SavantContextFacade>,
        private val serviceRepo: Provider<ServiceRepository>,
        private val deviceModel: Provider<ThirdPartyDevicesModel>,
        private val daylightRepository: Provider<DaylightRepository>
    ) : InjectableViewModelFactory<HomeSettingsViewModel, HomeSettingsViewState, MviArgs> {

        override fun create(initialState: HomeSettingsViewState, arguments: MviArgs?) = HomeSettingsViewModel(
            initialState,
            settingsRepository.get(),
            userRepository.get(),
            control.get(),
            context.get(),
            serviceRepo.get(),
            deviceModel.get(),
            daylightRepository.get()
        )
    }

    companion object {
        private const val CONTROL_INTERFACE_LOCKED_ID_KEY = "interface.control.locked"
        private const val AUDIO_SETTINGS_FEATURE_LEVEL = 6
    }
}
