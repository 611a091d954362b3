/*
 * Wraps one light entity, mirrors its brightness, on state, color and colour temperature locally,
 * and turns user actions into service requests. Boolean flags derived from the entity's type and
 * subtype decide which request arguments each send method adds. Each send method writes the local
 * fields before building its request, so readers see the new value straight away. The HSV colour
 * overload converts to RGBW and delegates to the RGBW overload. sendLightOn sets local brightness,
 * then either fires switch events or sends full or zero brightness to dimmer types.
 */
package savant.savantmvp.model.environmental.lighting

import com.selrono.Savant
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantEntities
import java.io.File
import kotlin.math.roundToInt
import savant.savantmvp.model.environmental.EnvironmentalLoad
import savant.savantmvp.model.sdk.HomeModel

class LightingLoad(
    entity: SavantEntities.LightEntity,
    homeModel: HomeModel
) : EnvironmentalLoad<SavantEntities.LightEntity>(entity, homeModel) {

    var hue = 0f
        private set
    var saturation = 0f
        private set
    var r = 255
        private set
    var g = 255
        private set
    var b = 255
        private set
    var kelvin: Int = 0
        private set
    /**
     * Written only through the brightness setter, so isOn follows brightness unless internal code
     * sets it directly.
     */
    internal var on = false
    val isOn get() = on
    var onImageKey : String? = null
    var offImageKey : String? = null
    var onImageFile : File? = null
    var offImageFile : File? = null
    var w = 255
        private set

    val isSmartBulb = entity.type == 6

    val is0to10 = entity.type == 8
    /**
     * Checks only the subtype, not the type, so it can be true for a load that is not 0-10.
     */
    val is0to10Dual = entity.entitySubType == "Dual"
    val isDMX = entity.type == 7

    val isDMXTunableWhitesOnly = isDMX && (entity.entitySubType == "WW" || entity.entitySubType == "CW")
    /**
     * Same type set that setSwitchStatus treats as dimmable.
     */
    val isDimmer: Boolean = (entity.type == 2
            || entity.type == 5 || entity.type == 6
            || entity.type == 7 || entity.type == 8 )
    val isSwitch = entity.type == 3
    val isScene = entity.type == 1 || entity.type == 4

    var brightness = 1f
        set(value) {
            field = value
            // Any positive level counts as on: 0.3 gives on = true, while 0 or a negative level
            // gives false.
            on = value > 0
        }

    var lastBrightness = 1f;

    val hasTrueImageSupport
        get() = this.entity.hasTrueImage && homeModel.databaseVersion > 33

    val isThirdPartyLight: Boolean get() {
        // Above database version 36 this is the exact negation of isSavantLoad; older databases
        // fall back to the true-image flags.
        return if (homeModel.databaseVersion > 36) !this.entity.isSavantLoad else !this.entity.hasTrueImage
    }

    val isSavantLoad: Boolean get() {
        return if (homeModel.databaseVersion > 36) this.entity.isSavantLoad else this.hasTrueImageSupport
    }

    /**
     * Feature level 8 or higher makes the colour sends use addColorWithKelvin instead of addColor.
     */
    private val doesBLESupportsPipedState get() = Savant.control.featureLevel >= 8
    /**
     * Sent as the "Color" request argument by the colour and kelvin sends.
     */
    var curve: String = "Infinite Color"

    val hasImage get() = onImageKey != null || offImageKey != null

    val lightingState: String
        get() = entity.stateFromType(1)

    fun updateColor(r: Int, g: Int, b: Int, w: Int) {
        this.r = r
        this.g = g
        this.b = b
        this.w = w
        // Hue and saturation are recomputed from the new RGBW so both colour forms stay
        // consistent.
        val hsv = convertRGBWToHSV(r, g, b, w)
        val (hue, saturation) = hsv
        this.hue = hue
        this.saturation = saturation
    }

    fun updateKelvinTemperature(kelvin: Int) {
        this.kelvin = kelvin;
    }

    fun sendBrightness(
        brightness: Float,
        fadeTime: Float = -1f,
        forceFade: Boolean = false,
        useLastDimmer: Boolean = false
    ) {
        this.brightness = brightness
        // The level is a rounded percent: 0.456 becomes 46.
        val request = entity.requestForEvent(
            7,
            (brightness * 100).roundToInt()
        )
        // -1 is the "no fade" value; otherwise fade is attached only for smart bulbs, DMX, dual
        // 0-10 loads, or when forced.
        if (fadeTime != -1f && (isSmartBulb || isDMX || is0to10Dual || forceFade)) {
            request?.requestArguments?.put("FadeTime", fadeTime)
        }
        if (useLastDimmer) {
            request?.requestArguments?.put("useLastDimmerValue", 1);
        }
        homeModel.sendMessage(request)
    }

    /**
     * Sends a request to control the color of a multi-color lighting load. Note that the hue and
     * saturation values are float values in the range of 0.0-1.0, despite the typical range of 0-360
     * for hue and 0-100 for saturation.
     */
    fun sendColor(
        hue: Float,
        saturation: Float,
        brightness: Float,
        fadeTime: Float = -1.0f,
        useLastDimmer : Boolean = false) {
        // DMX loads pass true as the converter's last argument, others false; both use the four
        // converted channels in the RGBW overload.
        if (this.entity.type == 7) {
            val rgb = convertHSVToRGBW(hue, saturation, brightness, true)
            sendColor(rgb[0], rgb[1], rgb[2], rgb[3], brightness, fadeTime, useLastDimmer)
        } else {
            val rgb = convertHSVToRGBW(hue, saturation, brightness, false)
            sendColor(rgb[0], rgb[1], rgb[2], rgb[3], brightness, fadeTime, useLastDimmer)
        }
    }

    fun sendKelvinTemp(kelvin: Int, r: Int, g: Int, b : Int, w: Int, brightness: Float, fadeTime: Float = -1.0f, useLastDimmer: Boolean = false) {
        // Only kelvin is stored locally here; brightness and r, g, b, w keep their old values.
        this.kelvin = kelvin;
        val request = entity.requestForEvent(
            7,
            (100 * brightness).roundToInt()
        )
        if (is0to10Dual)
            request.requestArguments.put("Color", curve)
        if (fadeTime != -1f) request.requestArguments.put("FadeTime", fadeTime)
        // 0-10 loads get just the kelvin value; DMX and piped-state loads get colour plus kelvin;
        // other loads get RGBW only and no kelvin.
        if (is0to10) {
            entity.addKelvinValue(request, kelvin)
        } else if (isDMX) {
            entity.addColorWithKelvin(request, r, g, b, w, kelvin, curve)
        } else if (doesBLESupportsPipedState) {
            entity.addColorWithKelvin(
                request,
                r, g, b, w, kelvin, curve
            )
        } else {
            entity.addColor(request, r, g, b, w)
        }
        if (useLastDimmer) {
            request.requestArguments.put("useLastDimmerValue", 1)
        }
        homeModel.sendMessage(request)
    }


    fun sendColor(
        r: Int,
        g: Int,
        b: Int,
        w: Int,
        brightness: Float,
        fadeTime: Float = -1f,
        useLastDimmer : Boolean = false
    ) {
        this.brightness = brightness
        val request = entity.requestForEvent(
            7,
            (brightness * 100).roundToInt()
        )
        // The curve is attached for the same loads that take the kelvin-aware colour form, plus
        // dual 0-10 loads.
        if (isDMX || is0to10Dual || doesBLESupportsPipedState)
            request.requestArguments.put("Color", curve)

        var calculatedKelvinValue = rgbwToKelvin(r, g, b, w)
        // Kelvin derived from RGBW is kept only within 2200–6000: 4000 is kept, 1800 or 6500
        // become 0, and that 0 is also sent.
        if (2200 > calculatedKelvinValue || 6000 < calculatedKelvinValue) { // Out of bounds
            calculatedKelvinValue = 0
        }
        kelvin = calculatedKelvinValue
        if (isDMX || doesBLESupportsPipedState) {
            entity.addColorWithKelvin(
                request,
                r, g, b, w, calculatedKelvinValue, curve
            )
        } else {
            entity.addColor(request, r, g, b, w)
        }

        if (fadeTime != -1f) {
            request.requestArguments.put("FadeTime", fadeTime)
        }
        if (useLastDimmer) {
            request.requestArguments.put("useLastDimmerValue", 1);
        }
        homeModel.sendMessage(request)
    }

    fun sendLightOn(isOn: Boolean) {
        // Local brightness changes first, so isOn is already updated when the request goes out.
        setOn(isOn)
        setSwitchStatus(isOn)
    }

    private fun setSwitchStatus(isOn: Boolean) {
        // Switches send through Savant.control rather than homeModel and pass the level as text.
        if (entity.type == 3) {
            var request: SavantMessages.ServiceRequest? = null
            if (isOn) {
                var event = 3
                // On uses event 3, or 1 when the entity has no release; off uses 6, or 4 when it
                // has no toggle release.
                if (entity.release == null) {
                    event = 1
                }
                request = entity.requestForEvent(event, "100")
                request?.requestArguments?.put("useLastDimmerValue", 1);
            } else {
                var event = 6
                if (entity.toggleRelease == null) {
                    event = 4
                }
                request = entity.requestForEvent(event, "0")
                request?.requestArguments?.put("useLastDimmerValue", 1);
            }
            if (request != null) {
                Savant.control.sendMessage(request)
            }
        } else if (entity.type == 2
            || entity.type == 5
            || entity.type == 6
            || entity.type == 7
            || entity.type == 8
        ) {
            // Dimmable types reuse sendBrightness, which sets brightness again and asks for the
            // last dimmer value.
            sendBrightness(
                if (isOn) 1.0f else 0.0f,
                useLastDimmer = true
            )
        }
    }

    fun setOn(isOn: Boolean) {
        brightness = if (isOn) 1f else 0f
    }
}
