/*
 * Edits a lighting scene's color through the True Image color view when the activity presenter is
 * a SceneLightingColorPresenter. Each color, brightness, RGBW-slider or Kelvin handler writes the
 * new ColorUpdate to the latch (state and UI values) and to the scene presenter's current color
 * and brightness. onTakeView seeds all of these from the scene's stored color, then runs the four
 * handlers in turn. The value sender only records which curve the current tab stands for. The
 * toolbar's right button saves the latch value as a color favorite.
 */
package com.selrono.controlapp.services.lighting.scenes

import android.view.View
import android.widget.Toast

import com.selrono.control.trueimage.ColorFavorite
import com.selrono.controlapp.R
import com.selrono.controlapp.scenes.SceneLightingColorPresenter
import com.selrono.controlapp.services.lighting.TrueImageLoadPresenter
import com.selrono.controlapp.services.lighting.TrueImageLoadView
import com.selrono.elements.data.DiscreteValueLatcher
import com.selrono.uielements.SavantToolbar

import savant.savantmvp.model.environmental.lighting.ColorUpdate
import savant.savantmvp.model.environmental.lighting.LightingLoad
import savant.savantmvp.model.environmental.lighting.LightingLoadStateUpdate
import savant.savantmvp.model.environmental.lighting.WhiteTemperature
import savant.savantmvp.model.environmental.lighting.convertHSVToRGBW
import savant.savantmvp.model.environmental.lighting.convertRGBWToHSV

class ScenesTrueImageColorPresenter : TrueImageLoadPresenter() {

    /**
     * LazyThreadSafetyMode.NONE skips synchronization, and the check is fixed at first read, so a
     * later change of activityPresenter is not seen here.
     */
    private val isSceneSetup by lazy(LazyThreadSafetyMode.NONE) {
        activityPresenter is SceneLightingColorPresenter
    }

    /**
     * The ColorUpdate passed in is ignored; only the view's current tab decides the curve name
     * kept in currentCurve and handed to the scene presenter.
     */
    override fun getValueSender(load: LightingLoad): ((ColorUpdate) -> Unit) = { value: ColorUpdate ->
        (activityPresenter as? SceneLightingColorPresenter)?.also { presenter ->
            executeOnView { view ->
                when (view.currentTab) {
                    "Infinite Color" -> {
                        currentCurve = "Infinite Color"
                        presenter.updateCurrentCurve("Infinite Color")
                    }
                    "Tunable White" -> {
                        currentCurve = "Tunable White"
                        presenter.updateCurrentCurve("Tunable White")
                    }
                    "Warm Glow" -> {
                        currentCurve = "Warm Glow"
                        presenter.updateCurrentCurve("Warm Glow")
                    }
                    "Custom 1" -> {
                        currentCurve = "Custom 1"
                        presenter.updateCurrentCurve("Custom 1")
                    }
                    "Color Favorites" -> {
                        // The favorites tab records the Infinite Color curve rather than a curve
                        // of its own.
                        currentCurve = "Infinite Color"
                        presenter.updateCurrentCurve("Infinite Color")
                    }
                    else -> {
                        // Any tab name not matched above clears the curve in both places.
                        currentCurve = ""
                        presenter.updateCurrentCurve("")
                    }
                }
            }
        }
    }

    /**
     * Each read returns a new lambda that ignores the incoming load update and resets the latch
     * state to the scene's stored color.
     */
    override val stateValueHandler: ((LightingLoadStateUpdate) -> Unit) get() = {
        if (isSceneSetup) {
            (activityPresenter as? SceneLightingColorPresenter)?.let {
                latch?.setStateValue(it.currentSceneColor)
            }
        }
    }

    /**
     * The UI update payload is ignored; the view is redrawn from the scene's stored hue,
     * saturation, RGBW and Kelvin, with the scene brightness as value.
     */
    override val UIValueHandler: ((TrueImageLoadView, DiscreteValueLatcher.UIValueUpdate<ColorUpdate>) -> Unit) get() = { view, _ ->
        if (isSceneSetup) {
            val hsv = (activityPresenter as SceneLightingColorPresenter).currentSceneColor
            val h = hsv.h
            val s = hsv.s

            val v = (activityPresenter as SceneLightingColorPresenter).currentSceneBrightness

            changeColor(view, h, s, v, true, hsv.r, hsv.g, hsv.b, hsv.w, hsv.kelvin)
        }
    }

    override fun onTakeView(view: TrueImageLoadView) {
        // The base setup runs before the view is seeded from the scene.
        super.onTakeView(view)

        (activityPresenter as? SceneLightingColorPresenter)?.let {

            val hsv = it.currentSceneColor

            val h = hsv.h
            val s = hsv.s
            val v = it.currentSceneBrightness
            var r = hsv.r
            var g = hsv.g
            var b = hsv.b
            var w = hsv.w

            // An all-zero RGBW is treated as unset and rebuilt from h, s and the scene brightness.
            val isRGBWsetToZero = r == g && g == b && b == w && w == 0

            if (isRGBWsetToZero) {
                val list = convertHSVToRGBW(h, s, v)
                r = list[0].toInt()
                g = list[1].toInt()
                b = list[2].toInt()
                w = list[3].toInt()
            }

            val kelvin = hsv.kelvin
            // Kelvin from 2200 to 6000 inclusive is kept, e.g. 2700; a value such as 9000 is
            // replaced by an estimate from the RGBW values, including any filled in just above.
            val kelvinTemperature = when {
                (2200 <= kelvin) && (6000 >= kelvin) -> hsv.kelvin
                else -> WhiteTemperature.convertRGBWToEstimatedKelvin(r = r, g = g, b = b, w = w)
            }

            // Order matters: onBrightnessChanged reads the latch value that the earlier handlers
            // just wrote, and the two writes below come last so the scene and latch end with the
            // chosen Kelvin.
            this@ScenesTrueImageColorPresenter.onColorChanged(h, s, v)
            this@ScenesTrueImageColorPresenter.onRGBWSlidersValueChanged(h, s, v, r, g, b, w)
            this@ScenesTrueImageColorPresenter.onBrightnessChanged(v)
            this@ScenesTrueImageColorPresenter.onKelvinColorChanged(h, s, v, r, g, b, w, kelvinTemperature)

            it.updateCurrentColor(ColorUpdate(h, s, v, -1f, r, g, b, w, kelvinTemperature))
            latch?.setStateValue(ColorUpdate(h, s, v, -1f, r, g, b, w, kelvinTemperature))
        }
    }

    /**
     * Keeps the latch's hue, saturation and RGBW and swaps in the new brightness; Kelvin is
     * re-estimated from RGBW, not copied. Nothing happens when the latch or its value is null.
     */
    override fun onBrightnessChanged(brightness: Float) {
        (activityPresenter as? SceneLightingColorPresenter)?.apply {
            latch?.value?.let {
                val kelvinTemperature = WhiteTemperature.convertRGBWToEstimatedKelvin(r = it.r, g = it.g, b = it.b, w = it.w)
                latch?.setUIValue(ColorUpdate(it.h, it.s, brightness, -1f, it.r, it.g, it.b, it.w, kelvinTemperature))
                latch?.setStateValue(ColorUpdate(it.h, it.s, brightness, -1f, it.r, it.g, it.b, it.w, kelvinTemperature))
                updateCurrentBrightness(brightness)
                updateCurrentColor(ColorUpdate(it.h, it.s, brightness, -1f, it.r, it.g, it.b, it.w, kelvinTemperature))
            }
        }
    }

    /**
     * Requires a SceneLightingColorPresenter: the plain cast throws otherwise, before the ?.apply
     * below is reached.
     */
    override fun onColorChanged(h: Float, s: Float, v: Float) {
        val sceneBrightness = (activityPresenter as SceneLightingColorPresenter).currentSceneBrightness
        // A v of -1 means keep the scene brightness, e.g. v = -1 with scene brightness 0.8 uses
        // 0.8.
        val brightness = if (v != -1f) v else sceneBrightness
        (activityPresenter as? SceneLightingColorPresenter)?.apply {
            val list = convertHSVToRGBW(h, s, brightness)
            val r = list[0].toInt()
            val g = list[1].toInt()
            val b = list[2].toInt()
            val w = list[3].toInt()

            val kelvinTemperature = WhiteTemperature.convertRGBWToEstimatedKelvin(r = r, g = g, b = b, w = w)

            // The latch state is first set to the scene's stored color, then the UI value and the
            // scene take the new color.
            latch?.setStateValue(currentSceneColor)
            latch?.setUIValue(ColorUpdate(h, s, brightness, 0.5f, r, g, b, w, kelvinTemperature))
            updateCurrentColor(ColorUpdate(h, s, brightness, 0.5f, r, g, b, w, kelvinTemperature))
            updateCurrentBrightness(brightness)
        }
        executeOnView { view ->
            view.setBrightness(brightness, false)
            // The tint uses a fixed value of 1 so it shows hue and saturation regardless of
            // brightness.
            if (showProgressbarTint) {
                view.setProgressBarTint(h, s, 1f)
            }
        }
    }

    override fun onRGBWSlidersValueChanged(h: Float, s: Float, v: Float, r: Int, g: Int, b: Int, w: Int) {
        // The same cast precondition applies; brightness is reassigned inside the view callback
        // and used there.
        var brightness = (activityPresenter as SceneLightingColorPresenter).currentSceneBrightness
        executeOnView { view ->
            brightness = if (view.currentTab == "Custom 1") {
                val newBrightness = listOf(r, g, b, w).max() ?: 255
                newBrightness.toFloat() / 255f
            } else {
                // Other tabs use v, or the scene brightness when v is -1.
                when (v) {
                    -1f -> brightness
                    else -> v
                }
            }

            (activityPresenter as? SceneLightingColorPresenter)?.apply {
                // Kelvin is estimated from the slider channels rather than taken from the caller.
                val kelvinTemperature = WhiteTemperature.convertRGBWToEstimatedKelvin(r = r, g = g, b = b, w = w)
                latch?.setStateValue(ColorUpdate(h, s, brightness, 0.5f, r, g, b, w, kelvinTemperature))
                latch?.setUIValue(ColorUpdate(h, s, brightness, 0.5f, r, g, b, w, kelvinTemperature))
                updateCurrentColor(ColorUpdate(h, s, brightness, 0.5f, r, g, b, w, kelvinTemperature))
                updateCurrentBrightness(brightness)
                view.setBrightness(brightness, false)
                if (showProgressbarTint) {
                    view.setProgressBarTint(h, s, 1f)
                }
            }
        }

    }

    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        when (buttonType) {
            SavantToolbar.ButtonType.LEFT -> executeOnView { it.fragmentActivity?.onBackPressed() }
            // Saves the latch value with brightness as a whole percent, truncated, e.g. v = 0.756
            // stores 75. A toast shows only when addFavorite returns true; a null latch value does
            // nothing.
            SavantToolbar.ButtonType.RIGHT -> latch?.value?.let { hsv ->
                when (lightingModel.colorFavoriteModel.addFavorite(ColorFavorite(hsv.r, hsv.g, hsv.b, hsv.w, (hsv.v * 100).toInt(), hsv.kelvin, ColorFavorite.getCurve(currentCurve)))) {
                    true -> Toast.makeText(context, context.getString(R.string.new_color_favorite_added), Toast.LENGTH_SHORT).show()
                    else -> {}
                }
            }
            else -> {}
        }
    }

    override fun setToolbarTitleText() {
        // The title is shown only when roomName is non-null.
        roomName?.let {
            showTitle(it)
        }
    }

    /**
     * The favorite's RGBW is converted to HSV, but the handlers get the stored brightness percent
     * times 0.01 as v (e.g. 40 gives 0.4); the converted v only sets the color picker.
     */
    override fun onColorFavoriteItemClicked(color: ColorFavorite) = when {
        else -> {
            val list = convertRGBWToHSV(color.r, color.g, color.b, color.w)
            val h = list[0]
            val s = list[1]
            val v = list[2]
            // The slider handler runs second, so its update, built from the favorite's own RGBW
            // channels, is written after the one that onColorChanged derives from HSV.
            this@ScenesTrueImageColorPresenter.onColorChanged(h, s, color.brightness * 0.01f)
            this@ScenesTrueImageColorPresenter.onRGBWSlidersValueChanged(h, s, color.brightness * 0.01f, color.r, color.g, color.b, color.w)
            executeOnView { view ->
                view.setColorPickerValue(h, s, v, true)
                view.setRGBWSlidersValue(color.r, color.g, color.b, color.w, true)
                // The warm glow slider is set only for Kelvin from 2140 to 3014 inclusive, e.g.
                // 2700 sets it and 4000 leaves it.
                if (color.kelvin in 2140..3014) {
                    view.setWarmGlowValue(color.kelvin, true)
                }
            }
        }
    }

    /**
     * Kelvin color temperature slider changed
     */
     override fun onKelvinColorChanged(h: Float, s: Float, v: Float, r: Int, g: Int, b: Int, w: Int, kelvinTemperature: Int) {
        // A v of -1 means the scene brightness; only that case needs the activity presenter to be
        // a scene presenter, or the cast throws.
        val brightness = when (v) {
            -1f -> (activityPresenter as SceneLightingColorPresenter).currentSceneBrightness
            else -> v
        }
        (activityPresenter as? SceneLightingColorPresenter)?.apply {
            // The caller's Kelvin is stored unchanged, and here the scene presenter is updated
            // before the latch.
            updateCurrentColor(ColorUpdate(h, s, brightness, 0.5f, r, g, b, w, kelvinTemperature))
            updateCurrentBrightness(brightness)
            latch?.setStateValue(ColorUpdate(h, s, brightness, 0.5f, r, g, b, w, kelvinTemperature))
            latch?.setUIValue(ColorUpdate(h, s, brightness, 0.5f, r, g, b, w, kelvinTemperature))
        }
        executeOnView { view ->
            view.setBrightness(brightness, false)
            if (showProgressbarTint) {
                view.setProgressBarTint(h, s, 1f)
            }
        }
    }
}
