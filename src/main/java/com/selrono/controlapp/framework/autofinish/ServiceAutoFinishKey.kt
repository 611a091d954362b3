package com.selrono.controlapp.framework.autofinish

import com.selrono.core.data.service.Service

/** Emitted when the service stops being active in its room. */
data class ServiceAutoFinishKey(val service: Service) : AutoFinishKey
