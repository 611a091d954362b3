/*
 * Supplies pool and spa settings read from the control's UI manifest, each falling back to a fixed
 * default when any link in that chain is null, plus two shared gradient shaders. The settings
 * getters re-read the manifest on every access, so they follow changes to it. The gradients are
 * built once, on first access, and their direction is fixed by the screen orientation at that
 * moment.
 */
package com.selrono.controlapp.services.poolspa

import android.graphics.LinearGradient
import android.graphics.Shader
import com.selrono.Savant
import com.selrono.controlapp.application.Control

class PoolSpaUtils {

    companion object {
        const val POOL_SOLAR_HEATER_ENABLED = "Enabled"
        const val POOL_SOLAR_HEATER_DISABLED = "Disabled"
        const val DEFAULT_POOL_AND_SPA_CONFIG = "Pool and Spa"

        const val DEFAULT_POOL_MIN_TEMP = 60
        const val DEFAULT_POOL_MAX_TEMP = 90
        const val DEFAULT_SPA_MIN_TEMP = 70
        const val DEFAULT_SPA_MAX_TEMP = 104

        /**
         * Nothing is cached here: a null control data, manifest, settings object or field each
         * yields the default, so a manifest without this field gives "Disabled".
         */
        @JvmStatic
        val solarHeaterState: String
            get() = Savant.control.data?.uiManifest?.settings?.poolSolarHeater
                ?: POOL_SOLAR_HEATER_DISABLED

        @JvmStatic
        val poolAndSpaConfig: String
            get() = Savant.control.data?.uiManifest?.settings?.poolSpaConfig
                ?: DEFAULT_POOL_AND_SPA_CONFIG

        /**
         * Min and max are read separately, so a manifest that sets only one is paired with the
         * other's default; for example, a poolTempMin of 75 with no max gives a 75 to 90 range.
         */
        @JvmStatic
        val poolMinTemp: Int
            get() = Savant.control.data?.uiManifest?.settings?.poolTempMin?.toInt()
                ?: DEFAULT_POOL_MIN_TEMP

        @JvmStatic
        val poolMaxTemp: Int
            get() = Savant.control.data?.uiManifest?.settings?.poolTempMax?.toInt()
                ?: DEFAULT_POOL_MAX_TEMP

        @JvmStatic
        val spaMinTemp: Int
            get() = Savant.control.data?.uiManifest?.settings?.spaTempMin?.toInt()
                ?: DEFAULT_SPA_MIN_TEMP

        @JvmStatic
        val spaMaxTemp: Int
            get() = Savant.control.data?.uiManifest?.settings?.spaTempMax?.toInt()
                ?: DEFAULT_SPA_MAX_TEMP

        /**
         * Each colour is in #AARRGGBB form and pairs with the stops 0, 0.5 and 1. The ramp runs
         * from faint blue to half-transparent white to denser blue.
         */
        @JvmField
        val blueGradientColors: IntArray = intArrayOf(
            android.graphics.Color.parseColor("#540066cc"),
            android.graphics.Color.parseColor("#88ffffff"),
            android.graphics.Color.parseColor("#AA0066cc"))

        @JvmField
        val orangeGradientColors: IntArray = intArrayOf(
            android.graphics.Color.parseColor("#65ff5f00"),
            android.graphics.Color.parseColor("#88ffffff"),
            android.graphics.Color.parseColor("#CCff5f00")
        )

        /**
         * The lazy delegate samples the orientation only once, so a later rotation keeps the first
         * direction. The coordinates span 0 to 1, so without a scaling matrix the ramp fills a
         * unit-sized area and CLAMP repeats the edge colours beyond it.
         */
        @JvmStatic
        val blueGradient: LinearGradient by lazy {
            // In portrait the ramp runs top to bottom along x = 0.5. In landscape it runs left to
            // right along y = 0.5.
            if (!Control.isLandscape()) {
                LinearGradient(
                    0.5f, 0.0f, 0.5f, 1.0f,
                    blueGradientColors, floatArrayOf(0.0f, 0.5f, 1.0f),
                    Shader.TileMode.CLAMP
                )
            } else {
                LinearGradient(
                    0f, 0.5f, 1.0f, 0.5f,
                    blueGradientColors, floatArrayOf(0.0f, 0.5f, 1.0f),
                    Shader.TileMode.CLAMP
                )
            }

        }

        /**
         * This mirrors blueGradient with the orange colours and the same one-time orientation
         * choice.
         */
        @JvmStatic
        val orangeGradient: LinearGradient by lazy {
            if (!Control.isLandscape()) {
                LinearGradient(
                    0.5f, 0.0f, 0.5f, 1.0f,
                    orangeGradientColors, floatArrayOf(0.0f, 0.5f, 1.0f),
                    Shader.TileMode.CLAMP
                )
            } else {
                LinearGradient(
                    0f, 0.5f, 1.0f, 0.5f,
                    orangeGradientColors, floatArrayOf(0.0f, 0.5f, 1.0f),
                    Shader.TileMode.CLAMP
                )
            }

        }

    }
}
