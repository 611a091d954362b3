/*
 * A value type for one color as red, green, blue and white integer channels.
 */
package savant.savantmvp.model.environmental.lighting

data class RgbwColor(val r: Int, val g: Int, val b: Int, val w: Int)
