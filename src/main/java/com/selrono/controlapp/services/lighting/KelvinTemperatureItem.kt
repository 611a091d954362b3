/*
 * Pairs a display name with a white temperature value for the kelvin picker.
 */
package com.selrono.controlapp.services.lighting

import savant.savantmvp.model.environmental.lighting.WhiteTemperature

data class KelvinTemperatureItem(val name:String, val temperatureValue: WhiteTemperature)
