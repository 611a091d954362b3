/*
 * Holds the service whose speaker mode is being edited, and is parcelable so it can be passed as
 * screen arguments.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.modes

import com.selrono.core.data.service.Service
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SpeakerModeArgs(val service: Service) : MviArgs
