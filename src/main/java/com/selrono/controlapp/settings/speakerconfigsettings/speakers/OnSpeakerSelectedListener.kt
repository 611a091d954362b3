/*
 * Callback through which the speaker list reports which speaker's service was tapped.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.speakers

import com.selrono.core.data.service.Service

interface OnSpeakerSelectedListener {
    fun speakerSelected(service: Service)
}
