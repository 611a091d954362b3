/*
 * Reads and changes whether a service's audio output is stereo or mono. The zone and speaker lists
 * are looked up in the control facade's data inside a Single, and an empty list is returned when
 * that data is null. The current mode is observed from a content state named by the service's
 * state scope plus a fixed suffix. A change is sent as a service request whose request name
 * depends on the chosen mode.
 */
package com.selrono.controlapp.settings.speakerconfigsettings

import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.states.ContentStateModel
import io.reactivex.Observable
import io.reactivex.Single

class SpeakerConfigurationModel(
    private val contentStateModel: ContentStateModel,
    private val control: SavantControlFacade
) {
    fun getSupportedZones(): Single<List<String>> =
        Single.fromCallable {
            // fromCallable runs the lookup on each subscription, so it reads whatever data the
            // facade holds at that moment.
            control.data?.zonesWhichHaveServicesWithStereoSettings() ?: listOf()
        }

    fun getSpeakers(zone: String): Single<List<Service>> =
        Single.fromCallable { control.data?.stereoServicesForRoom(zone) ?: listOf() }

    /**
     * The watched state key is the service's stateScope followed by ".AudioOutputModeIsStereo".
     */
    fun observeSpeakerConfiguration(service: Service): Observable<SpeakerMode> =
        contentStateModel.observeContentStates(setOf("${service.stateScope}$AUDIO_OUTPUT_IS_STEREO"))
            .map {
                // The parsed value is true or false, so this stream emits only STEREO or MONO and
                // never UNKNOWN.
                when (SavantMessages.getBoolValue(it.value)) {
                    true -> SpeakerMode.STEREO
                    false -> SpeakerMode.MONO
                }
            }

    fun updateSpeakerConfiguration(service: Service, mode: SpeakerMode) {
        SavantMessages.ServiceRequest(service).run {
            request = when (mode) {
                SpeakerMode.STEREO -> SET_LISTENING_MODE_STEREO
                // UNKNOWN falls back to the mono request, so every mode sends some request.
                SpeakerMode.UNKNOWN, SpeakerMode.MONO -> SET_LISTENING_MODE_MONO
            }
            requestId = SERVICE_ID
            control.sendMessage(this)
        }
    }

    companion object {
        const val SET_LISTENING_MODE_STEREO = "SetListeningModeStereo"
        const val SET_LISTENING_MODE_MONO = "SetListeningModeMono"

        const val SERVICE_ID = "SVC_SETTINGS_STEREO"
        const val AUDIO_OUTPUT_IS_STEREO = ".AudioOutputModeIsStereo"
    }
}
