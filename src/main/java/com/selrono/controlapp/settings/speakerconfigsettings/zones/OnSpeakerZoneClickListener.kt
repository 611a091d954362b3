/*
 * Callback through which a zone row reports its zone name.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.zones

interface OnSpeakerZoneClickListener {
    fun onZoneSelected(zone: String)
}
