/*
 * Presents one color-capable lighting load: load state reports become ColorUpdate state values on
 * the latch, and user color changes go back to the load in a form chosen by the view's current
 * tab. Two fields tie the paths together: kelvinTemperature, set by onKelvinColorChanged and read
 * when sending on the Tunable White and Warm Glow tabs, and currentCurve, recorded on every send
 * and used when the toolbar's right button saves the latch's value as a color favorite. Images
 * come either from locally captured files or from the base presenter, and onSaveImages sends the
 * captured pair to the host.
 */
package com.selrono.controlapp.services.lighting

import android.view.View
import android.widget.Toast

import com.selrono.control.trueimage.ColorFavorite
import com.selrono.controlapp.R
import com.selrono.elements.data.DiscreteValueLatcher
import com.selrono.uielements.SavantToolbar

import io.reactivex.Observable

import java.io.File

import savant.savantmvp.model.environmental.lighting.ColorUpdate
import savant.savantmvp.model.environmental.lighting.LightingLoad
import savant.savantmvp.model.environmental.lighting.LightingLoadStateUpdate
import savant.savantmvp.model.environmental.lighting.WhiteTemperature
import com.selrono.controlapp.dialogs.MessageDialogFragment

open class TrueImageLoadPresenter(): TrueImageBasePresenter() {
    companion object {
        /**
         * Argument key whose presence alone, not its value, switches the image source to the
         * locally captured on and off files.
         */
        const val USE_CAPTURE_IMAGE = "use_capture_image"
    }

    var currentTab: ColorPickerPage? = null
    /**
     * Curve name recorded by the most recent send; ColorFavorite.getCurve maps it when a favorite
     * is saved, so a favorite carries the curve of the last tab that sent.
     */
    internal var currentCurve = "Infinite Color"
    /**
     * A value of -1 means no kelvin has been chosen yet; only onKelvinColorChanged sets it.
     */
    private var kelvinTemperature: Int = -1

    /**
     * The getter builds a new lambda on each access; each load report is turned into a ColorUpdate
     * and set as the latch's state value.
     */
    override val stateValueHandler: (newState: LightingLoadStateUpdate) -> Unit get() {
        return { newState ->
            newState.lightingLoad.let { newLoad ->
                if (newLoad.is0to10) {
                    // For 0-10 loads the hue, saturation and channel values are derived from the
                    // reported kelvin, so the shown color follows the white temperature rather
                    // than the load's own hue fields.
                    val maskRGBW = WhiteTemperature.convertKelvinToHSRGBW(newLoad.kelvin)
                    latch?.setStateValue(ColorUpdate(maskRGBW.fakeH, maskRGBW.fakeS, newLoad.brightness,  /*fade*/-1f,
                        maskRGBW.r, maskRGBW.g, maskRGBW.b, maskRGBW.w,  /*kelvin*/newLoad.kelvin))
                }
                else {
                    // DMX loads report kelvin directly; for other loads it is estimated from the
                    // reported RGBW channels.
                    val kelvin = if (newLoad.isDMX) newLoad.kelvin else WhiteTemperature.convertRGBWToEstimatedKelvin(newLoad.r,
                        newLoad.g, newLoad.b, newLoad.w)
                    latch?.setStateValue(ColorUpdate(newLoad.hue, newLoad.saturation,
                        newLoad.brightness,  /*fade*/-1f,  /*r*/newLoad.r, newLoad.g, newLoad.b, newLoad.w,  /*kelvin*/kelvin))
                }
                // Records the load's last brightness in previousLoadBrightness on every report,
                // whichever branch ran.
                previousLoadBrightness = newLoad.lastBrightness
            }
        }
    }

    /**
     * The returned lambda picks the curve and send call from the tab string of the view handed
     * over by executeOnView, and sets both the load's curve and currentCurve before sending.
     */
    override fun getValueSender(load: LightingLoad): (ColorUpdate) -> Unit {
        return { colorUpdate ->
            executeOnView {

                when(it.currentTab)
                {
                    "Tunable White" -> {
                        load.curve = "Tunable White"
                        currentCurve = "Tunable White"
                        // When no kelvin has been chosen (-1), an estimate from the update's RGBW
                        // channels is sent instead.
                        if (kelvinTemperature != -1) {
                            load.sendKelvinTemp(kelvinTemperature, colorUpdate.r, colorUpdate.g, colorUpdate.b,
                                colorUpdate.w, colorUpdate.v, colorUpdate.fade, colorUpdate.isToggle)
                        }
                        else {
                            val estKelvin = WhiteTemperature.convertRGBWToEstimatedKelvin(colorUpdate.r, colorUpdate.g,
                                colorUpdate.b, colorUpdate.w)
                            load.sendKelvinTemp(estKelvin, colorUpdate.r, colorUpdate.g, colorUpdate.b,
                                colorUpdate.w, colorUpdate.v, colorUpdate.fade, colorUpdate.isToggle)
                        }
                    }

                    "Warm Glow" -> {
                        load.curve = "Warm Glow"
                        currentCurve = "Warm Glow"
                        val k = kelvinTemperature
                        // Warm Glow accepts only 2140 to 3014 inclusive: 2700 is sent as is, while
                        // -1 (unset) or 4000 falls back to the RGBW estimate.
                        if (k < 2140 || k > 3014) {
                            val estKelvin = WhiteTemperature.convertRGBWToEstimatedKelvin(colorUpdate.r, colorUpdate.g,
                                colorUpdate.b, colorUpdate.w)
                            load.sendKelvinTemp(estKelvin, colorUpdate.r, colorUpdate.g, colorUpdate.b,
                                colorUpdate.w, colorUpdate.v, colorUpdate.fade, colorUpdate.isToggle)
                        }
                        else {
                            load.sendKelvinTemp(kelvinTemperature, colorUpdate.r, colorUpdate.g, colorUpdate.b,
                                colorUpdate.w, colorUpdate.v, colorUpdate.fade, colorUpdate.isToggle)
                        }
                    }

                    "Custom 1"-> {
                        load.curve = "Custom 1"
                        currentCurve = "Custom 1"
                        load.sendColor(colorUpdate.r, colorUpdate.g, colorUpdate.b, colorUpdate.w, colorUpdate.v,
                            colorUpdate.fade, colorUpdate.isToggle)
                    }

                    "Infinite Color",
                    "Color Favorites" -> {
                        // Both the Infinite Color and Color Favorites tabs record the curve as
                        // "Infinite Color".
                        load.curve = "Infinite Color"
                        currentCurve = "Infinite Color"
                        // Switch loads get only on or off: any v above 0 turns the light on, and v
                        // of 0 turns it off.
                        if (load.isSwitch) {
                            load.sendLightOn(colorUpdate.v > 0)
                        } else {
                            load.sendColor(
                                colorUpdate.r,
                                colorUpdate.g,
                                colorUpdate.b,
                                colorUpdate.w,
                                colorUpdate.v,
                                colorUpdate.fade,
                                colorUpdate.isToggle
                            )
                        }
                    }

                    else -> {
                        // any other tab sends the color without a curve
                        load.curve = ""
                        currentCurve = ""
                        load.sendColor(
                            colorUpdate.r,
                            colorUpdate.g,
                            colorUpdate.b,
                            colorUpdate.w,
                            colorUpdate.v,
                            colorUpdate.fade,
                            colorUpdate.isToggle
                        )
                    }
                }
            }
        }
    }

    /**
     * Forwards the latch's UI value, with its fromUser flag and kelvin, to changeColor; an update
     * with a null uiValue is ignored.
     */
    override val UIValueHandler: (TrueImageLoadView, DiscreteValueLatcher.UIValueUpdate<ColorUpdate>) -> Unit get() {
        return { view, colorUpdate ->
            colorUpdate.uiValue?.let { color ->
                changeColor(view, color.h, color.s, color.v, colorUpdate.fromUser, color.r, color.g, color.b, color.w, color.kelvin)
            }
        }
    }

    override fun observeImageUpdates(): Observable<List<File?>>? {
        // Both captured files go out as one list in a single emission, and either entry may be
        // null when no image manager or file is available.
        return if (arguments.containsKey(USE_CAPTURE_IMAGE)) {
            Observable.fromArray(listOf(homeModel?.imageManager?.getLightingImageFile("true_image_on_image"),
                homeModel?.imageManager?.getLightingImageFile("true_image_off_image")))
        }
        else {
            super.observeImageUpdates()
        }
    }

    /**
     * Base toolbar handling runs first; the right button then saves the latch's current value as a
     * color favorite, doing nothing when the latch has no value.
     */
    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        super.onToolbarItemClicked(view, buttonType)

        if (buttonType === SavantToolbar.ButtonType.RIGHT) {
            latch?.value?.let { value ->
                var r = value.r
                var g = value.g
                var b = value.b
                var w = value.w

                // a lit load reporting all-zero channels is stored as full white
                if (value.v != 0f && r == 0 && g == 0 && b == 0 && w == 0) {
                    r = 255
                    g = 255
                    b = 255
                    w = 255
                }

                // At most 50 favorites: with 49 saved one more is added, and at 50 the limit
                // dialog is shown instead.
                if (lightingModel.colorFavoriteModel.currentFavorites.size < 50) {
                    // A load that is off (v of 0) cannot be saved, and the user is asked to turn
                    // the light on.
                    if (value.v != 0f) {
                        // Brightness is stored as a whole percent by truncation, so v of 0.756
                        // becomes 75; the toast appears only when addFavorite returns true.
                        if (lightingModel.colorFavoriteModel.addFavorite(
                                ColorFavorite(
                                    r, g, b, w, (value.v * 100).toInt(), value.kelvin,
                                    ColorFavorite.getCurve(currentCurve)))) {
                            Toast.makeText(context, context.getString(R.string.new_color_favorite_added), Toast.LENGTH_SHORT).show()
                        }
                    }
                    else {
                        showMessageDialog(context.getString(R.string.favorite_not_added),
                            context.getString(R.string.please_turn_light_on))
                    }
                }
                else {
                    showMessageDialog(context.getString(R.string.max_color_favorites_title),
                        context.getString(R.string.max_color_favorites_subtitle))
                }
            }
        }
    }

    /**
     * Sends the captured on and off images with the group's first load, only when the on image
     * exists and the group and its load list are present.
     */
    fun onSaveImages() {
        val onImage: File? = homeModel?.imageManager?.getLightingImageFile("true_image_on_image")

        if (onImage != null) {
            val offImage = homeModel.imageManager.getLightingImageFile("true_image_off_image")
            lightingGroup?.lightingLoads?.get(0)?.let { load->
                trueImageModel.sendImagesToHost(onImage, offImage, load)
            }
        }
    }

    /**
     * Stores the kelvin for the value sender, then sets a UI value with a fixed fade of 0.5; a
     * newV of -1 keeps the latch's current brightness.
     */
    open fun onKelvinColorChanged(h: Float, s: Float, newV: Float, r: Int, g: Int, b: Int, w: Int, kelvin: Int) {
        kelvinTemperature = kelvin
        latch?.value?.let { value ->
            val v = if (newV == -1f) value.v else newV
            latch?.setUIValue(ColorUpdate(h, s, v, 0.5f, r, g, b, w, kelvin))
            // In demo mode the same value is also set as the state value, since no load report
            // will arrive to confirm it.
            if (isDemoMode) {
                latch?.setStateValue(ColorUpdate(h, s, v, 0.5f, r, g, b, w, kelvin))
            }

            executeOnView {
                it.setBrightness(v, true)
                // The tint uses the new hue and saturation with a fixed third argument of 1.
                if (showProgressbarTint) {
                    it.setProgressBarTint(h, s, 1f)
                }
            }
        }
    }

    /**
     * The dialog is built through newInstance with the attached view's fragment activity.
     */
    private fun showMessageDialog(title:String, subTitle: String) {
        executeOnView {
            MessageDialogFragment.newInstance(it?.fragmentActivity, MessageDialogFragment::class.java, title, subTitle)
        }
    }
}
