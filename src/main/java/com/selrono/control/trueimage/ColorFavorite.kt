/*
 * Describes a saved colour favourite as seven integers, read from and written to comma-separated
 * strings in the order r, g, b, w, brightness, kelvin, curve. parseColorFavorites turns a list of
 * such strings into objects and toString produces the same layout, so the two are used as a pair.
 * Brightness is held on a 0–100 scale but written on a 0–255 scale, and getCurve converts a
 * technology name into the curve code.
 */
package com.selrono.control.trueimage

import org.msgpack.annotation.Message

/**
 * The msgpack annotation lets this class be packed and unpacked with msgpack.
 */
@Message
data class ColorFavorite(
        val r: Int,
        val g: Int,
        val b: Int,
        val w: Int,
        val brightness: Int,
        val kelvin: Int,
        val curve: Int) {

    companion object {
        @JvmStatic
        fun parseColorFavorites(value: ArrayList<*>): List<ColorFavorite> {
            return value.map { favorite ->
                val colorParts = (favorite as String).split(",")
                ColorFavorite(
                        r = colorParts[0].toInt(),
                        g = colorParts[1].toInt(),
                        b = colorParts[2].toInt(),
                        w = colorParts[3].toInt(),
                        brightness = (colorParts[4].toInt() / 2.55).toInt(),
                        kelvin = colorParts[5].toInt(),
                        curve = colorParts[6].toInt())
            }
        }

        /**
         * Unknown names, including different capitalisation, fall through to 0.
         */
        fun getCurve(technology: String): Int {
            return when (technology) {
                "Linear" -> 8
                "Square" -> 10
                "Classic White" -> 3
                "Circadian Show" -> 5
                "Color S Curve" -> 6
                "Infinite Color" -> 1
                "Log" -> 7
                "Tunable White" -> 4
                "Warm Glow" -> 2
                "Custom 1" -> 11
                "Soft Linear" -> 9
                else -> 0
            }
        }
    }

    override fun toString(): String {
        val builder = StringBuilder().apply {
            append(r)
            append(",")
            append(g)
            append(",")
            append(b)
            append(",")
            append(w)
            append(",")
            // Brightness is scaled back to 0–255 and truncated toward zero.
            append((brightness * 2.55).toInt())
            append(",")
            // Any kelvin outside 2200..6000 is written as 0.
            if (kelvin !in 2200..6000)
                append(0)
            else
                append(kelvin)
            append(",")
            append(curve)
        }
        return builder.toString()
    }
}
