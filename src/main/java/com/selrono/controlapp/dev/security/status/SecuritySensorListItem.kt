/*
 * Holds one security sensor row: its label, status, summary and bypass flag, plus its source
 * entity and service.
 */
package com.selrono.controlapp.dev.security.status

import com.selrono.controlapp.dev.security.model.SensorStatus
import com.selrono.controlapp.dev.security.model.SensorSummary
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.service.Service

/**
 * Only label, entity and system must be given; the rest default to unknown or false.
 */
data class SecuritySensorListItem(
    val label: String,
    val status: SensorStatus = SensorStatus.UNKNOWN,
    val summary: SensorSummary = SensorSummary.UNKNOWN,
    val bypassed: Boolean = false,
    val entity: SavantEntities.SecurityEntity,
    val system: Service
)
