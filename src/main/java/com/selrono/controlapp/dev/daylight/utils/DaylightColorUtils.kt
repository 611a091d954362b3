/*
 * Converts a Kelvin temperature into an ARGB color. The temperature becomes a clamped 0..1
 * position across MIN_KELVIN..MAX_KELVIN, a band then picks two neighbouring color stops, and
 * ArgbEvaluator blends them.
 */
package com.selrono.controlapp.dev.daylight.utils

import android.animation.ArgbEvaluator

object DaylightColorUtils {

    private val evaluator = ArgbEvaluator()

    fun getRgbFromKelvin( temperature: Int ): Int {
        // Example: 4100 gives 1900 / 3800 = 0.5. Temperatures outside 2200..6000 clamp to 0 or 1.
        val progress = ((( temperature - MIN_KELVIN ).toFloat() ) / KELVIN_RANGE ).coerceIn( 0f, 1f )
        val color: Int
        val fraction: Float
        val fromColor: Int
        val toColor: Int

        // Each branch rescales progress to 0..1 within its band. For example, 0.5 in the middle
        // band gives 1 - 0.25 / 0.5 = 0.5, halfway from YELLOW_COLOR to WHITE_COLOR, while exactly
        // 0.25 takes this first branch with fraction 1.
        if ( progress <= 0.25f ) {
            // Interpolate between orange and yellow
            fraction = progress.let { 1f - ( 0.25f - it ) / 0.25f }.apply {
                fromColor = ORANGE_COLOR
                toColor = YELLOW_COLOR
            }
        } else if ( progress in 0.25f..0.75f ) {
            // Interpolate between yellow and white
            fraction = progress.let { 1f - (( 0.75f - it ) / 0.5f ) }.apply {
                fromColor = YELLOW_COLOR
                toColor = WHITE_COLOR
            }
        } else {
            // Interpolate between white and blue
            fraction = progress.let { 1f - ( 1f - it ) / 0.25f }.apply {
                fromColor = WHITE_COLOR
                toColor = BLUE_COLOR
            }
        }

        color = evaluator.evaluate( fraction, fromColor, toColor ) as Int

        return color
    }

    const val MIN_KELVIN = 2200
    const val MAX_KELVIN = 6000
    const val KELVIN_RANGE = MAX_KELVIN - MIN_KELVIN

    const val YELLOW_COLOR = 0xFFFFD556.toInt()
    const val ORANGE_COLOR = 0xFFFE8101.toInt()
    const val WHITE_COLOR = 0xFFA5D8F7.toInt()
    const val BLUE_COLOR = 0xFF448AF8.toInt()
}
