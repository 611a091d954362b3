/*
 * Reads a solar PowerFlowSource's status. It takes a non-null source, so callers must handle a
 * null solarFlow first.
 */
package com.selrono.controlapp.dev.energy.dashboard

import com.selrono.controlapp.dev.energy.model.PowerFlowSource
import com.selrono.controlapp.dev.energy.model.PowerFlowStatus

internal val solarFlowStatus: (PowerFlowSource) -> PowerFlowStatus = PowerFlowSource::status
