/*
 * Empty singleton implementation, injectable wherever BatteryModel is requested.
 */
package com.selrono.data.battery

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BatteryModelImpl @Inject constructor() : BatteryModel
