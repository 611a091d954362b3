package com.selrono.data.settings

import com.selrono.Savant
import com.selrono.control.events.settings.SettingUpdateEvent
import com.selrono.control.events.settings.SettingsType
import com.selrono.core.settings.SettingsManager
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class SettingsRepository(bus: Bus)  {

    /**
     * A PublishSubject keeps no last value, so a subscriber sees only events sent after it
     * subscribes.
     */
    private val settingsStream: PublishSubject<SettingUpdateEvent> = PublishSubject.create()

    init {
        bus.register(object {
            @Subscribe fun onSettingUpdateEvent(event: SettingUpdateEvent) {
                settingsStream.onNext(event)
            }
        })
    }

    /**
     * Each getter reads Savant.settings on every access, so nothing is cached here.
     */
    val localSettings: SettingsManager.LocalSettings get() = Savant.settings.localSettings
    val appSettings: SettingsManager.AppSettings get() = Savant.settings.appSettings
    val userSettings: SettingsManager.UserSettings get() = Savant.settings.userSettings
    val globalSettings: SettingsManager.GlobalSettings get() = Savant.settings.globalSettings

    fun observeLocalSetting(key: String): Observable<SettingUpdateEvent> {
        return observeSetting(SettingsType.LOCAL, key)
    }

    // Emits the current value first, then later updates for the same type and key.
    private fun observeSetting(type: SettingsType, key: String): Observable<SettingUpdateEvent> {
        // startWith reads the value at each subscription, not when observeSetting is
        // called. That seed passes the filter because it carries the same type and key.
        return settingsStream
                .startWith(Observable.fromCallable { getSetting(type, key) })
                .filter { it.type == type && it.key == key }
    }

    private fun getSetting(type: SettingsType, key: String): SettingUpdateEvent {
        return SettingUpdateEvent(type, key, when (type) {
            SettingsType.LOCAL -> localSettings[key]
            SettingsType.USER -> userSettings[key]
            SettingsType.GLOBAL -> globalSettings[key]
            SettingsType.APP -> appSettings[key]
        })
    }
}
