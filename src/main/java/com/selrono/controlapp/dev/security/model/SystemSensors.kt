/*
 * Pairs one security system service with the sensor entities fetched for it.
 */
package com.selrono.controlapp.dev.security.model

import com.selrono.core.data.SavantEntities.SecurityEntity
import com.selrono.core.data.service.Service

data class SystemSensors(val system: Service, val sensors: List<SecurityEntity>)
