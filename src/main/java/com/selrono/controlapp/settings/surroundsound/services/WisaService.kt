/*
 * Pairs a Service with its SoundBarType in one value object.
 */
package com.selrono.controlapp.settings.surroundsound.services

import com.selrono.core.data.service.Service

data class WisaService(val service: Service, val soundBarType: SoundBarType)
