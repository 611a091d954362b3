/*
 * Converts EntryPreferences to and from JSON by matching field names through JsonReader.Options
 * and handing each value to a type adapter from the supplied Moshi. Writing emits all six fields
 * in declaration order. Reading records in a bitmask which fields were present. It then builds the
 * object through the constructor overload that fills absent parameters with their declared
 * defaults, so a partial object keeps the defaults for the rest.
 */
package com.selrono.controlapp.entry

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EntryPreferencesJsonAdapter(moshi: Moshi) : JsonAdapter<EntryPreferences>() {

    /**
     * The order here defines the indexes that selectName returns, so it must stay aligned with the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("toneVolume", "doNotDisturb", "hasSchedule", "days", "startTime", "endTime")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "toneVolume")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "doNotDisturb")

    /**
     * The element type is the boxed Boolean because generic list elements cannot be primitives.
     */
    private val listOfBooleanAdapter: JsonAdapter<List<Boolean>> = moshi.adapter<List<Boolean>>(Types.newParameterizedType(List::class.java, Boolean::class.javaObjectType), emptySet(), "days")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "startTime")

    @Volatile private var constructorRef: Constructor<EntryPreferences>? = null

    override fun toString(): String {
        return StringBuilder(38).append("GeneratedJsonAdapter(").append("EntryPreferences").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): EntryPreferences {
        // These are placeholders only: a value whose mask bit stays set is replaced by the
        // declared default, so these never reach the object.
        var toneVolume = 0
        var doNotDisturb = false
        var hasSchedule = false
        var days: List<Boolean>? = null
        var startTime: String? = null
        var endTime: String? = null
        // It starts with every bit set, meaning every parameter takes its default, and each field
        // read clears its bit, from bit 0 for toneVolume to bit 5 for endTime. For
        // {"toneVolume":50} only bit 0 is cleared, so the result has volume 50 and five defaults.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for any field throws rather than falling back to the
                    // default.
                    val temp: Int = this.intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("toneVolume", "toneVolume", reader)
                    toneVolume = temp
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    val temp: Boolean = this.booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("doNotDisturb", "doNotDisturb", reader)
                    doNotDisturb = temp
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    val temp: Boolean = this.booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("hasSchedule", "hasSchedule", reader)
                    hasSchedule = temp
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    days = this.listOfBooleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("days", "days", reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    startTime = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("startTime", "startTime", reader)

                    mask = mask and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    endTime = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("endTime", "endTime", reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }
            }
        }
        reader.endObject()
        // The signature is the six field types, then the Int mask, then the default-constructor
        // marker, which newInstance passes as null.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<EntryPreferences> = this.constructorRef
                ?: EntryPreferences::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, List::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
        return localConstructor.newInstance(toneVolume, doNotDisturb, hasSchedule, days, startTime, endTime, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: EntryPreferences?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("toneVolume")
        this.intAdapter.toJson(writer, value.toneVolume)
        writer.name("doNotDisturb")
        this.booleanAdapter.toJson(writer, value.doNotDisturb)
        writer.name("hasSchedule")
        this.booleanAdapter.toJson(writer, value.hasSchedule)
        writer.name("days")
        this.listOfBooleanAdapter.toJson(writer, value.days)
        writer.name("startTime")
        this.stringAdapter.toJson(writer, value.startTime)
        writer.name("endTime")
        this.stringAdapter.toJson(writer, value.endTime)
        writer.endObject()
    }
}
