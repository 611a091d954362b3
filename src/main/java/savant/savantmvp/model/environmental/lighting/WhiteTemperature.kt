/*
 * Converts colour temperatures between 2200 K and 6000 K into light colours and back, and builds
 * gradient drawables from the same palette. The companion's five anchor colours each carry HSV and
 * RGB values. convertKelvinToHSRGBW blends the RGB of two neighbouring anchors, turns the blend
 * into HSV and then into four RGBW channel levels. generateWhitesList runs that conversion for
 * nine fixed temperatures. convertRGBWToEstimatedKelvin goes the other way, reading only the red
 * channel of an HSV round trip against the same anchors.
 */
package savant.savantmvp.model.environmental.lighting

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import kotlin.math.cos
import kotlin.math.sin

/**
 * One temperature choice: the kelvin value as text, the hue and saturation of the blended colour,
 * and its RGBW channel levels.
 */
class WhiteTemperature(val temperature: String, val fakeH: Float, val fakeS: Float, val r: Int, val g: Int, val b: Int, val w: Int, isNight: Boolean = false) {

    companion object {
        /**
         * Anchors are given as HSV (hue in degrees, saturation and value 0 to 1, the form
         * Color.HSVToColor takes) plus RGB 0 to 255. The kelvin conversions read only the RGB
         * side, and the background gradients read only the HSV side.
         */
        internal val orangeColor = ColorUpdate(36f, 0.66f, 0.94f, r = 239, g = 173, b = 81)
        internal val backgroundOrangeColor = ColorUpdate(32f, 0.9f, 0.55f, r = 246, g = 171, b = 85)
        internal val yellowColor = ColorUpdate(56f, 0.46f, 0.98f, r = 249, g = 240, b = 135)
        internal val whiteColor = ColorUpdate(60f, 0.0f, 1.0f, r = 255, g = 255, b = 255)
        internal val blueColor = ColorUpdate(200f, 0.41f, 0.96f, r = 145, g = 213, b = 245)

        fun generateWhitesList(): List<WhiteTemperature> {
                   
            // Ordered from coolest to warmest; 4100 maps to index 0.5 and so comes out as pure
            // white.
            var whitesList = listOf<WhiteTemperature>(
                convertKelvinToHSRGBW(6000),
                convertKelvinToHSRGBW(5500),
                convertKelvinToHSRGBW(5100),
                convertKelvinToHSRGBW(4600),
                convertKelvinToHSRGBW(4100),
                convertKelvinToHSRGBW(3600),
                convertKelvinToHSRGBW(3100),
                convertKelvinToHSRGBW(2700),
                convertKelvinToHSRGBW(2200)
            )
            return whitesList
        }

        fun gradientForDaylight() : Drawable {
            return object: PaintDrawable() {
                init {
                    shaderFactory = object: ShapeDrawable.ShaderFactory() {
                        override fun resize(width: Int, height: Int): Shader {
                            // The end point (-width, ~0) points left, and REPEAT wraps the
                            // negative positions, so the last stop sits at the left edge and the
                            // first at the right.
                            return LinearGradient(
                                    0f, 0f, (width * cos(Math.toRadians(180.0))).toFloat(), (width * sin(Math.toRadians(180.0))).toFloat(),
                                    intArrayOf(
                                        0xFF448AF8.toInt(),
                                        0xFFA5D8F7.toInt(),
                                        0xFFFFD556.toInt(),
                                        0xFFFE8101.toInt()
                                    ),
                                    floatArrayOf(0f, 0.25f, 0.75f, 1f),
                                    Shader.TileMode.REPEAT
                            )
                        }
                    }
                }

                // Rounded ends: corner radius follows half the height
                override fun onBoundsChange(bounds: Rect) {
                    // The radius is set before super so that the shape it installs is the one
                    // super resizes and reshades for the new bounds.
                    setCornerRadius(bounds.height() / 2f)
                    super.onBoundsChange(bounds)
                }
            }
        }
        
        fun gradientForKelvinBackground(): Drawable {
            return PaintDrawable().apply {
                shape = RectShape()
                shaderFactory = object : ShapeDrawable.ShaderFactory() {
                    override fun resize(width: Int, height: Int): Shader {
                        // With a 90° angle the end point is (~0, height), so the stops run top to
                        // bottom: blue, white at 40%, yellow at 60%, background orange.
                        return LinearGradient(0f, 0f,
                                (height * cos(Math.toRadians(90.0))).toFloat(), (height * sin(Math.toRadians(90.0))).toFloat(),
                                intArrayOf(
                                        Color.HSVToColor(floatArrayOf(blueColor.h, blueColor.s, blueColor.v)),
                                        Color.HSVToColor(floatArrayOf(whiteColor.h, whiteColor.s, whiteColor.v)),
                                        Color.HSVToColor(floatArrayOf(yellowColor.h, yellowColor.s, yellowColor.v)),
                                        Color.HSVToColor(floatArrayOf(backgroundOrangeColor.h, backgroundOrangeColor.s, backgroundOrangeColor.v))
                                ),
                                floatArrayOf(0f, 0.4f, 0.6f, 1f),
                                Shader.TileMode.REPEAT
                        )
                    }
                }
            }
        }

        fun gradientForWarmGlowBackground(): Drawable {
            return PaintDrawable().apply {
                shape = RectShape()
                shaderFactory = object : ShapeDrawable.ShaderFactory() {
                    override fun resize(width: Int, height: Int): Shader {
                        // Same vertical layout as the kelvin background, with yellow at the top,
                        // orange halfway and background orange at the bottom.
                        return LinearGradient(0f, 0f,
                                (height * cos(Math.toRadians(90.0))).toFloat(), (height * sin(Math.toRadians(90.0))).toFloat(),
                                intArrayOf(
                                        Color.HSVToColor(floatArrayOf(yellowColor.h, yellowColor.s, yellowColor.v)),
                                        Color.HSVToColor(floatArrayOf(orangeColor.h, orangeColor.s, orangeColor.v)),
                                        Color.HSVToColor(floatArrayOf(backgroundOrangeColor.h, backgroundOrangeColor.s, backgroundOrangeColor.v))
                                ),
                                floatArrayOf(0f, 0.5f, 1f),
                                Shader.TileMode.REPEAT
                        )
                    }
                }
            }
        }

        fun convertKelvinToHSRGBW(kelvin: Int): WhiteTemperature {
            // Normalises kelvin onto 0..1 (2200 → 0, 4100 → 0.5, 6000 → 1); values outside
            // 2200..6000 are not clamped and extrapolate past the anchors.
            val whiteInd = (kelvin.toFloat() - 2200) / (6000 - 2200)
            when {
                // Here the blend factor (whiteInd - 0.25) / 0.25 runs from -1 to 0, reaching
                // orange at 0.25. Example: 2200 gives r = 239 - 10 = 229, g = 173 - 67 = 106, b =
                // 81 - 54 = 27.
                whiteInd < 0.25f -> {
                    val rgb = floatArrayOf(orangeColor.r.toFloat() + (whiteInd - 0.25f) / 0.25f * (yellowColor.r - orangeColor.r),
                            orangeColor.g.toFloat() + (whiteInd - 0.25f) / 0.25f * (yellowColor.g - orangeColor.g),
                            orangeColor.b.toFloat() + (whiteInd - 0.25f) / 0.25f * (yellowColor.b - orangeColor.b))
                    // toInt truncates each blended channel before the HSV conversion.
                    val hsv = convertRGBToHSV(rgb[0].toInt(), rgb[1].toInt(), rgb[2].toInt())
                    val rgbw = convertHSVToRGBW(hsv[0], hsv[1], hsv[2])
                    return WhiteTemperature(kelvin.toString(), hsv[0], hsv[1], rgbw[0], rgbw[1], rgbw[2], rgbw[3])
                }
                // Yellow-to-white band. Example: 3600 K gives index 0.368, factor 0.474, so RGB ≈
                // (251.8, 247.1, 191.8), truncated to (251, 247, 191).
                whiteInd < 0.5f -> {
                    val rgb = floatArrayOf(yellowColor.r.toFloat() + (whiteInd - 0.25f) / 0.25f * (whiteColor.r - yellowColor.r),
                            yellowColor.g.toFloat() + (whiteInd - 0.25f) / 0.25f * (whiteColor.g - yellowColor.g),
                            yellowColor.b.toFloat() + (whiteInd - 0.25f) / 0.25f * (whiteColor.b - yellowColor.b))
                    val hsv = convertRGBToHSV(rgb[0].toInt(), rgb[1].toInt(), rgb[2].toInt())
                    val rgbw = convertHSVToRGBW(hsv[0], hsv[1], hsv[2])
                    return WhiteTemperature(kelvin.toString(), hsv[0], hsv[1], rgbw[0], rgbw[1], rgbw[2], rgbw[3])
                }
                else -> {
                    // White-to-blue band over index 0.5..1. Example: 6000 gives factor 1 and
                    // exactly the blue anchor (145, 213, 245).
                    val rgb = floatArrayOf(whiteColor.r.toFloat() + (whiteInd - 0.5f) / 0.5f * (blueColor.r - whiteColor.r),
                            whiteColor.g.toFloat() + (whiteInd - 0.5f) / 0.5f * (blueColor.g - whiteColor.g),
                            whiteColor.b.toFloat() + (whiteInd - 0.5f) / 0.5f * (blueColor.b - whiteColor.b))
                    val hsv = convertRGBToHSV(rgb[0].toInt(), rgb[1].toInt(), rgb[2].toInt())
                    val rgbw = convertHSVToRGBW(hsv[0], hsv[1], hsv[2])
                    return WhiteTemperature(kelvin.toString(), hsv[0], hsv[1], rgbw[0], rgbw[1], rgbw[2], rgbw[3])
                }
            }
        }

        fun convertRGBWToEstimatedKelvin(r: Int, g: Int, b: Int, w: Int): Int {
            val estimatedWhitePercent: Float
            // All channels off has no colour to read, so the white midpoint 4100 is returned.
            if (r == 0 && g == 0 && b == 0 && w == 0) return 4100
            // Zero blue is read as the warm band, scaled by red between orange and yellow.
            // Example: red 244 gives 0.25 × 5 / 10 + 0.25 = 0.375.
            if (b == 0) {
                val hsv = convertRGBWToHSV(r, g, b, w)
                val rgb = convertHSVToRGB(hsv[0], hsv[1], hsv[2])
                estimatedWhitePercent = 0.25f * (rgb[0] - orangeColor.r) /
                        (yellowColor.r - orangeColor.r) + 0.25f
            } else if (b == w && b >= 245 && w >= 245) {
                // Blue and white both at or above 245 and equal selects the cool band; here red
                // falls from 255 toward 145. Example: red 145 gives 0.5 × (-110) / (-110) + 0.5 =
                // 1.
                val hsv = convertRGBWToHSV(r, g, b, w)
                val rgb = convertHSVToRGB(hsv[0], hsv[1], hsv[2])
                estimatedWhitePercent = 0.5f * (rgb[0] - whiteColor.r) /
                        (blueColor.r - whiteColor.r) + 0.5f
            } else {
                // Any other mix uses the yellow-to-white slope, which has only 6 red levels
                // between anchors, so small red errors move the result a lot.
                val hsv = convertRGBWToHSV(r, g, b, w)
                val rgb = convertHSVToRGB(hsv[0], hsv[1], hsv[2])
                estimatedWhitePercent = 0.25f * (rgb[0] - yellowColor.r) /
                        (whiteColor.r - yellowColor.r) + 0.25f
            }
            // Inverts the index mapping and truncates. Example: 0.5 → 0.5 × 3800 + 2200 = 4100,
            // and 0.375 → 3625.
            return (estimatedWhitePercent * (6000 - 2200) + 2200).toInt()
        }

    }

    
}
