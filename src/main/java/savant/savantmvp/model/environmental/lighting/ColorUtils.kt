/*
 * Converts lighting colours between HSV, RGB and a four-channel RGBW form, and matches colours and
 * brightness against fixed lookup tables. The HSV and RGB helpers go through Android's packed
 * Color ints. convertHSVToRGBW and convertRGBWToHSV build on them to move the shared whitish part
 * of a colour into a separate white channel, and to fold it back. getRGBWRatios normalises a
 * channel set and scaleRGBWWithBrightness turns ratios back into 0-255 levels. rgbwToKelvin and
 * the two warm-glow lookups read only their arguments and private immutable maps.
 */
package savant.savantmvp.model.environmental.lighting

import android.graphics.Color
import androidx.core.math.MathUtils
import kotlin.math.roundToInt

/**
 * Keeps the largest RGB channel unchanged, adds a white level w, and lowers the other channels by
 * the same amount of white. With forceWhite left false, a grey input gives all zeros.
 */
fun convertHSVToRGBW(h: Float, s: Float, v: Float, forceWhite: Boolean = false): List<Int> {

    val rgbList = convertHSVToRGB(h, s, v)
    val r = rgbList[0]
    val g = rgbList[1]
    val b = rgbList[2]

    val w: Float
    val cMin = minOf(r, minOf(g, b)).toFloat()
    val cMax = maxOf(r, maxOf(g, b)).toFloat()

    // Black input would divide by zero below, so it returns four zeros straight away.
    if (cMax <= 0) return listOf(0, 0, 0, 0)

    // Below a 0.5 min/max ratio, w is chosen so that the smallest channel ends at exactly 0. For
    // example, RGB 200,100,50 gives w = 200*50/150 ≈ 66.7 and a multiplier of about 1.333. The
    // result is 200, 67, 0, 67. At a ratio of 0.5 or more, w equals the max and the multiplier is
    // 2, so each channel becomes 2*c - max, which stays at 0 or above.
    w = if (cMin/cMax < 0.5) {
        (cMax*cMin)/(cMax-cMin) // try and make white
    } else {
        cMax // make whiter
    }

    val whiteMultiplier = (cMax + w) / cMax

    // re-color with added white
    val newR = Math.round(r * whiteMultiplier - w)
    val newG = Math.round(g * whiteMultiplier - w)
    val newB = Math.round(b * whiteMultiplier - w)
    val newW = w.roundToInt()
    // Equal new channels mean grey or white, for example RGB 100,100,100 becomes 100,100,100 with
    // W 100. That case gives all zeros unless forceWhite is set.
    return if (newR == newG && newG == newB && !forceWhite) listOf(0, 0, 0, 0) else listOf(newR, newG, newB, newW)
}

/**
 * Approximately reverses convertHSVToRGBW by adding W to each channel and then scaling down so the
 * largest channel keeps its original level. For example, 200,67,0,67 comes back as roughly
 * 200,100,50, with small differences because clampedFloat truncates.
 */
fun convertRGBWToHSV(r: Int, g: Int, b: Int, w: Int): List<Float> {

    val w255Ratio = w/ 255f

    var newR = 0f
    var newG = 0f
    var newB = 0f

    val maxValue = maxOf(r / 255f, maxOf(g / 255f, b / 255f))
    // When R, G and B are all 0, the channels stay 0, so a white-only input reports HSV value 0.
    if (maxValue > 0f) {
        val newVal = w255Ratio + maxValue
        val factor = newVal / maxValue

        newR = ((r / 255f) + w255Ratio) / factor
        newG = ((g / 255f) + w255Ratio) / factor
        newB = ((b / 255f) + w255Ratio) / factor
    }

    val color = Color.rgb(clampedFloat(newR), clampedFloat(newG), clampedFloat(newB))
    val hsv = FloatArray(3)
    Color.colorToHSV(color, hsv)
    return listOf(hsv[0], hsv[1], hsv[2])
}

// Clamps a 0.0-1.0 channel value and scales it to 0-255
fun clampedFloat(value: Float): Int = (MathUtils.clamp(value, 0f, 1f) * 255f).toInt()

/**
 * Returns the colour at full value together with b as a rounded 0-100 percentage, for example b
 * 0.456 gives 46. The third element is the blue channel despite the name bEmpty.
 */
fun convertHSVToRGBBrightness(h: Float, s: Float, b: Float): List<Int> {

    val bNew = Math.round(b * 100)

    val rgbList = convertHSVToRGB(h, s, 1f)
    val r = rgbList[0]
    val g = rgbList[1]
    val bEmpty = rgbList[2]
    return listOf(r, g, bEmpty, bNew)
}

fun convertHSVToRGB(h: Float, s: Float, v: Float): List<Int> {
    val hsv = FloatArray(3)
    // The loop only fills hsv as h, s, v. Color.HSVToColor expects a hue in 0-360 and saturation
    // and value in 0-1.
    hsv.forEachIndexed { index, _ ->
        when (index) {
            0 -> {
                hsv[0] = h
            }
            1 -> {
                hsv[1] = s
            }
            2 -> {
                hsv[2] = v
            }
        }
    }

    val color = Color.HSVToColor(hsv)
    val r = Color.red(color)
    val g = Color.green(color)
    val b = Color.blue(color)
    return listOf(r, g, b)
}

fun convertRGBToHSV(r: Int, g: Int, b: Int): List<Float> {
    val color = Color.rgb(r, g, b)
    val hsv = FloatArray(3)
    Color.colorToHSV(color, hsv)
    return listOf(hsv[0], hsv[1], hsv[2])
}

/**
 * Nearest-neighbour match. It returns the value of the seed with the smallest four-dimensional
 * distance, for example 0,0,0,250 is 5 away from 0,0,0,255 and gives 3732.
 */
fun rgbwToKelvin(r: Int, g: Int, b: Int, w: Int): Int {
    var closestDistance = Double.MAX_VALUE
    var kelvin = 0
    rgbwToKelvinSeeds.forEach { (seed, value) ->
        val distance = distanceTo(r, g, b, w, seed.r, seed.g, seed.b, seed.w)
        // The strict comparison means ties keep the earlier seed, since mapOf keeps insertion
        // order.
        if (distance < closestDistance) {
            closestDistance = distance
            kelvin = value
        }
    }
    return kelvin
}

fun distanceTo(
    r1: Int,
    g1: Int,
    b1: Int,
    w1: Int,
    r2: Int,
    g2: Int,
    b2: Int,
    w2: Int
): Double {
    return Math.sqrt(
        ((r1 - r2) * (r1 - r2)).toDouble() +
                ((g1 - g2) * (g1 - g2)).toDouble() +
                ((b1 - b2) * (b1 - b2)).toDouble() +
                ((w1 - w2) * (w1 - w2)).toDouble()
    )
}

/**
 * Expects 0-1 ratios such as those from getRGBWRatios, and does no clamping. For example, ratios
 * 1, 0.5, 0, 0.25 with brightness 0.8 give 204, 102, 0, 51.
 */
fun scaleRGBWWithBrightness(brightness: Float, r: Float, g: Float, b: Float, w: Float): List<Int> {

    val newR = Math.round(r * brightness * 255)
    val newG = Math.round(g * brightness * 255)
    val newB = Math.round(b * brightness * 255)
    val newW = Math.round(w * brightness * 255)
    return listOf(newR, newG, newB, newW)
}

/**
 * Divides by the largest of the four channels so that it becomes 1, for example 200,100,0,50
 * becomes 1, 0.5, 0, 0.25.
 */
fun getRGBWRatios(r: Float, g: Float, b: Float, w: Float): List<Float> {
    var newR = 1f
    var newG = 1f
    var newB = 1f
    var newW = 1f
    val maxValue = maxOf(maxOf(maxOf(r, g), b), w)
    // When every channel is 0 or less, the result is all 1s rather than a division by zero.
    if (maxValue > 0f) {
        newR = r / maxValue
        newG = g / maxValue
        newB = b / maxValue
        newW = w / maxValue
    }

    return listOf(newR, newG, newB, newW)
}

/**
 * Reference RGBW points for rgbwToKelvin, each paired with the value it returns.
 */
private val rgbwToKelvinSeeds = mapOf(
    RgbwColor(255, 0, 0, 0) to 1001,
    RgbwColor(255, 120, 0, 25) to 1941,
    RgbwColor(255, 140, 0, 50) to 2197,
    RgbwColor(255, 140, 0, 100) to 2400,
    RgbwColor(255, 180, 0, 120) to 2501,
    RgbwColor(180, 110, 0, 130) to 2705,
    RgbwColor(220, 110, 20, 255) to 2878,
    RgbwColor(180, 110, 27, 255) to 3099,
    RgbwColor(135, 110, 31, 255) to 3473,
    RgbwColor(0, 0, 0, 255) to 3732,
    RgbwColor(120, 160, 39, 255) to 3950,
    RgbwColor(0, 45, 38, 255) to 4715,
    RgbwColor(90, 255, 88, 255) to 4981,
    RgbwColor(60, 255, 106, 205) to 5792,
    RgbwColor(0, 255, 0, 0) to 5934,
    RgbwColor(0, 118, 82, 255) to 6645,
    RgbwColor(0, 120, 90, 255) to 7103,
    RgbwColor(0, 0, 255, 0) to 100000
)

fun lookupBrightnessForWarmGlow(value: Int): Int {
    // Returns the entry for the smallest table key that is at least value, for example 2800 finds
    // 2803 and gives 46. Any value below 2140 gives 2, and any value above 3014 leaves the range
    // empty and gives 100.
    for (i in value..3014) {
        if (warmGlowToBrightnessMapping.containsKey(i)) {
            return warmGlowToBrightnessMapping[i]!!
        }
    }
    return 100
}

fun lookupWarmGlowForBrightness(value: Float): Int {
    // value is a 0-1 fraction that is truncated to a percentage, then the scan moves up to the
    // next key. For example, 0.5 gives 50, which finds 51 and returns 2821. Inputs above 1.0
    // return 3014.
    for (i in (value*100).toInt()..100) {
        if (brightnessToWarmGlowMapping.containsKey(i)) {
            return brightnessToWarmGlowMapping[i]!!
        }
    }
    return 3014
}

private val brightnessToWarmGlowMapping = mapOf(
    100 to 3014,
    98 to 2949,
    97 to 2943,
    95 to 2939,
    94 to 2937,
    92 to 2936,
    90 to 2933,
    88 to 2932,
    86 to 2931,
    84 to 2926,
    82 to 2917,
    80 to 2911,
    78 to 2909,
    76 to 2903,
    73 to 2893,
    71 to 2885,
    69 to 2883,
    67 to 2877,
    66 to 2868,
    65 to 2861,
    64 to 2859,
    63 to 2855,
    62 to 2849,
    60 to 2845,
    59 to 2843,
    57 to 2840,
    56 to 2835,
    55 to 2831,
    54 to 2830,
    53 to 2828,
    52 to 2824,
    51 to 2821,
    49 to 2820,
    48 to 2813,
    46 to 2803,
    44 to 2795,
    43 to 2792,
    42 to 2782,
    40 to 2767,
    39 to 2756,
    37 to 2752,
    36 to 2746,
    35 to 2736,
    33 to 2729,
    32 to 2727,
    31 to 2722,
    30 to 2713,
    29 to 2707,
    28 to 2705,
    27 to 2702,
    26 to 2697,
    25 to 2692,
    24 to 2675,
    23 to 2668,
    22 to 2655,
    21 to 2653,
    20 to 2638,
    19 to 2630,
    18 to 2613,
    17 to 2597,
    16 to 2590,
    15 to 2576,
    14 to 2558,
    13 to 2534,
    12 to 2502,
    11 to 2470,
    10 to 2427,
    9 to 2407,
    8 to 2357,
    7 to 2292,
    6 to 2215,
    5 to 2183,
    4 to 2162,
    3 to 2142,
    2 to 2140
)

/**
 * Holds the same pairs as brightnessToWarmGlowMapping with keys and values swapped.
 */
private val warmGlowToBrightnessMapping = mapOf(
    3014 to 100,
    2949 to 98,
    2943 to 97,
    2939 to 95,
    2937 to 94,
    2936 to 92,
    2933 to 90,
    2932 to 88,
    2931 to 86,
    2926 to 84,
    2917 to 82,
    2911 to 80,
    2909 to 78,
    2903 to 76,
    2893 to 73,
    2885 to 71,
    2883 to 69,
    2877 to 67,
    2868 to 66,
    2861 to 65,
    2859 to 64,
    2855 to 63,
    2849 to 62,
    2845 to 60,
    2843 to 59,
    2840 to 57,
    2835 to 56,
    2831 to 55,
    2830 to 54,
    2828 to 53,
    2824 to 52,
    2821 to 51,
    2820 to 49,
    2813 to 48,
    2803 to 46,
    2795 to 44,
    2792 to 43,
    2782 to 42,
    2767 to 40,
    2756 to 39,
    2752 to 37,
    2746 to 36,
    2736 to 35,
    2729 to 33,
    2727 to 32,
    2722 to 31,
    2713 to 30,
    2707 to 29,
    2705 to 28,
    2702 to 27,
    2697 to 26,
    2692 to 25,
    2675 to 24,
    2668 to 23,
    2655 to 22,
    2653 to 21,
    2638 to 20,
    2630 to 19,
    2613 to 18,
    2597 to 17,
    2590 to 16,
    2576 to 15,
    2558 to 14,
    2534 to 13,
    2502 to 12,
    2470 to 11,
    2427 to 10,
    2407 to 9,
    2357 to 8,
    2292 to 7,
    2215 to 6,
    2183 to 5,
    2162 to 4,
    2142 to 3,
    2140 to 2
)
