package savant.savantmvp.model.environmental.lighting

import android.os.Parcel
import android.os.Parcelable

/**
 * Used to update the color state of a light
 * @param h Hue
 * @param s Sat
 * @param v Bri
 * @param fade Fade time (optional)
 * @param r Red (optional)
 * @param g Green (optional)
 * @param b Blue (optional)
 * @param w White (optional)
 * @param kelvin Kelvin (optional)
 * @param isToggle Is Toggle model (optional)
 */
data class ColorUpdate(val h: Float, val s: Float, val v: Float, val fade: Float = -1f,
                       val r: Int = 0, val g: Int = 0, val b: Int = 0, val w: Int = 0, val kelvin: Int = 0,
                       val isToggle: Boolean = false) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the read order in createFromParcel exactly, or the values
     * come back shifted.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(h)
        dest.writeFloat(s)
        dest.writeFloat(v)
        dest.writeFloat(fade)
        dest.writeInt(r)
        dest.writeInt(g)
        dest.writeInt(b)
        dest.writeInt(w)
        dest.writeInt(kelvin)
        // The Boolean is stored as 1 or 0. On reading, any non-zero value gives true.
        dest.writeInt(if (isToggle) 1 else 0)
    }

    /**
     * Android finds the Parcelable creator through the static field named CREATOR, so this
     * companion must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<ColorUpdate> {
        override fun createFromParcel(source: Parcel): ColorUpdate {
            return ColorUpdate(source.readFloat(), source.readFloat(), source.readFloat(), source.readFloat(),
                    source.readInt(), source.readInt(), source.readInt(), source.readInt(), source.readInt(),
                    source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<ColorUpdate?> {
            return arrayOfNulls(size)
        }
    }
}
