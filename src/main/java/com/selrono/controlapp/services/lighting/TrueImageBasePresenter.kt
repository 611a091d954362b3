/*
 * Presenter base for a lighting-load screen that shows True Image pictures of the load alongside
 * brightness, color, RGBW and warm-glow controls. onCreate builds a lighting group from the
 * "light_entity" argument, decodes the group's on and off images, and uses the group's first load
 * to decide which controls show and to seed a ContinuousValueLatcher with that load's current
 * color. Each user callback turns its input into a full ColorUpdate and pushes it into the latch
 * as the UI value, and also as the state value in demo mode. Subclasses supply how released values
 * reach the load and how load state and latch UI updates are drawn. colorRatios is shared between
 * the RGBW-slider and brightness callbacks, and onInteractionStarted and onInteractionStopped
 * bracket a user drag on the latch.
 */
package com.selrono.controlapp.services.lighting

import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.selrono.Savant
import com.selrono.control.trueimage.ColorFavorite
import com.selrono.controlapp.R
import com.selrono.controlapp.services.lighting.distribution.LightingDistributionFragment
import com.selrono.core.data.SavantEntities
import com.selrono.elements.data.ContinuousValueLatcher
import com.selrono.elements.data.DiscreteValueLatcher
import com.selrono.elements.presenters.ToolbarFragmentPresenter
import com.selrono.trueimage.TrueImageDecoder
import com.selrono.uielements.SavantToolbar

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.math.max

import savant.savantmvp.model.environmental.lighting.ColorUpdate
import savant.savantmvp.model.environmental.lighting.LightingGroupModel
import savant.savantmvp.model.environmental.lighting.LightingLoad
import savant.savantmvp.model.environmental.lighting.LightingLoadStateUpdate
import savant.savantmvp.model.environmental.lighting.LightingModel
import savant.savantmvp.model.environmental.lighting.TrueImageModel
import savant.savantmvp.model.environmental.lighting.WhiteTemperature
import savant.savantmvp.model.environmental.lighting.convertHSVToRGBW
import savant.savantmvp.model.environmental.lighting.convertRGBWToHSV
import savant.savantmvp.model.environmental.lighting.getRGBWRatios
import savant.savantmvp.model.environmental.lighting.lookupWarmGlowForBrightness
import savant.savantmvp.model.environmental.lighting.rgbwToKelvin
import savant.savantmvp.model.environmental.lighting.scaleRGBWWithBrightness
import savant.savantmvp.model.sdk.HomeModel

abstract class TrueImageBasePresenter : ToolbarFragmentPresenter<TrueImageLoadView>() {

    companion object {
        /**
         * Passed in the fade slot of ColorUpdate when no fade applies, as in the seed value and
         * when brightness lands exactly on 0 or 1.
         */
        const val UNKNOWN_BRIGHTNESS = -1f
        const val FIRST_LOAD = 0
        /**
         * Bundle key that carries the view's current tab to the distribution fragment.
         */
        const val CURRENT_COLOR_TAB = "currentColorTab"
    }

    /**
     * Created in onCreate only when the group has a first load, and every user callback returns
     * early while it is null.
     */
    protected var latch: ContinuousValueLatcher<ColorUpdate>? = null
    /**
     * When true, color changes also tint the progress bar with the new hue and saturation at full
     * value.
     */
    protected var showProgressbarTint: Boolean = false
    /**
     * Set once in onCreate from the first load's type flags, and the private setters leave the
     * presenter as the only writer.
     */
    var showWarmGlow = false
        private set
    var showColorControl = false
        private set
    var showWhitesControl = false
        private set
    /**
     * Holds smart bulbs and DMX loads from all lights, and more than one entry switches the
     * toolbar to the "apply to" title.
     */
    private var allSmartBulbs: MutableList<LightingLoad> = mutableListOf()

    /**
     * First load of the lighting group, set in onCreate.
     */
    private lateinit var load: LightingLoad
    /**
     * Null when the entity argument is missing, and then observeImageUpdates returns null and no
     * controls are configured.
     */
    protected var lightingGroup: LightingGroupModel? = null

    override fun isBackgroundHomeImage(): Boolean = true

    /**
     * Read lazily from the fragment arguments, and the same key is forwarded unchanged to the
     * distribution fragment.
     */
    private val entity: SavantEntities.LightEntity? by lazy { arguments?.getParcelable<SavantEntities.LightEntity>("light_entity") }

    val roomName: String? by lazy { entity?.room }

    /**
     * Three separate IDs, so the image, content and latch caches can each be started and restarted
     * on their own.
     */
    private val latchID = getNextID()
    private val imageID = getNextID()
    private val contentID = getNextID()

    protected val homeModel: HomeModel = models.homeModel
    protected val lightingModel: LightingModel
        get() = models.lightingModel
    protected val trueImageModel: TrueImageModel = lightingModel.trueImageModel
    protected val isDemoMode = Savant.control.isDemoMode()

    /**
     * Builds a vertical gradient from 0 to 1: transparent at the top, shade04 at the midpoint and
     * shade02 at the bottom, clamped beyond the ends. It is lazy because it needs a context, so it
     * is built on first use by the decoder.
     */
    protected val gradient: LinearGradient by lazy {
        val whiteTransparent = ContextCompat.getColor(context, android.R.color.transparent)
        val whiteShade4 = ContextCompat.getColor(context, R.color.color05shade04)
        val whiteShade2 = ContextCompat.getColor(context, R.color.color05shade02)
        LinearGradient(
            0f, 0f,
            0f, 1f,
            intArrayOf(whiteTransparent, whiteShade4, whiteShade2),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Built on first use, and takes the gradient to use when decoding the image pair.
     */
    private val decoder: TrueImageDecoder by lazy { TrueImageDecoder(gradient = gradient) }

    /**
     * Brightness that onToggle restores when turning the load back on. It starts at full and is
     * replaced with the load's lastBrightness in onCreate.
     */
    protected var previousLoadBrightness = 1f
    //Contains the RGBW ratios for the color slider, for brightness change calculations
    private var colorRatios: List<Float> = listOf(1f, 1f, 1f, 1f)

    /**
     * Sends a released latch value to the given load.
     */
    abstract fun getValueSender(load: LightingLoad) : (ColorUpdate) -> Unit

    /**
     * Handles state updates coming from the loads of the lighting group.
     */
    abstract val stateValueHandler: (LightingLoadStateUpdate) -> Unit

    /**
     * When ui state changes, we need to update our UI elements.
     */
    abstract val UIValueHandler: (TrueImageLoadView, DiscreteValueLatcher.UIValueUpdate<ColorUpdate>) -> Unit

    /**
     * Emits the on and off image files of the True Image loads.
     */
    open fun observeImageUpdates(): Observable<List<File?>>? = lightingGroup?.observeTrueImageUpdates()
        ?.toObservable()
        ?.flatMap { Observable.fromArray(listOf(it.onImageFile, it.offImageFile)) }
        ?.subscribeOn(Schedulers.io())

    /**
     * Wires the whole screen. It builds the group, starts image decoding and the group, and then,
     * only if the group has a first load, sets the control flags, the toolbar content, the state
     * subscription and the latch, in that order.
     */
    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)

        // Entity is required to build the lighting group.
        val entity = this.entity ?: return

        lightingGroup = lightingModel.lightingGroupFromEntities(entity)

        // Runs on a fresh create and on a restore. It appends smart bulbs and DMX loads, and the
        // toolbar title depends on how many there are.
        if(allSmartBulbs.isEmpty())
            // The list is filled asynchronously, so the title is recomputed once the lights
            // arrive, because the count decides which title shows. The subscription is added so it
            // is disposed with the presenter.
            add(lightingModel.getAllLights().toObservable().subscribe { lights ->
                allSmartBulbs.addAll( lights.filter{ it.isSmartBulb || it.isDMX } )
                setToolbarTitleText()
            })

        // files[0] is the on image and files[1] is the off image, and nothing is decoded unless
        // both are present.
        restartableLatestCache(
            imageID,
            { observeImageUpdates() },
            { view, files ->
                files[0]?.let { onFile ->
                    files[1]?.let { offFile ->
                        decoder.decode(onFile, offFile) { onBitmap, offBitmap ->
                            view.setImages(onBitmap, offBitmap)
                        }
                    }
                }
            })
        start(imageID)
        // Begins the group's updates, which onDestroy stops.
        lightingGroup?.start()

        lightingGroup?.lightingLoads?.run {
            //First load of the group is used
            this[0]?.let { load ->
                this@TrueImageBasePresenter.load = load

                // Seeded from the first load's current RGBW, so a brightness change on the Custom
                // 1 tab scales the load's existing color even before the RGBW sliders are touched.
                colorRatios = getRGBWRatios(load.r.toFloat(), load.g.toFloat(), load.b.toFloat(), load.w.toFloat())

                //Progressbar tint displays for dimmers, smart bulbs and DMX sources that have no image files
                this@TrueImageBasePresenter.showProgressbarTint = if (load.isDimmer || load.isSmartBulb || load.isDMX){
                    // For example, a dimmer with neither an on nor an off image file gets the
                    // tint, while one with either file does not.
                    load.onImageFile == null && load.offImageFile == null
                } else{
                    //Other loads do not show the tint
                    false
                }

                //Color control displays for smart bulbs and DMX sources that are not tunable whites only
                this@TrueImageBasePresenter.showColorControl = load.isSmartBulb || (load.isDMX && (!load.isDMXTunableWhitesOnly))
                // Whites control shows for smart bulbs, for DMX loads of any kind, and for 0-10
                // loads only when they are also dual.
                this@TrueImageBasePresenter.showWhitesControl = load.isSmartBulb || (load.is0to10 && load.is0to10Dual) || load.isDMX

                //Warm glow only for DMX sources that are not tunable whites only
                this@TrueImageBasePresenter.showWarmGlow = load.isDMX && (!load.isDMXTunableWhitesOnly)

                // Emits one value, so the layout switch and toolbar setup run again each time a
                // view attaches.
                restartableLatestCache(
                    contentID,
                    { Observable.just(true) },
                    { view, _->

                        if (load.hasImage) {
                            view.switchToImageLayout()
                        }

                        showLeftIcon(R.drawable.ic_left_48, true)
                        setToolbarBackgroundResource(ToolbarFragmentPresenter.TOOLBAR, R.color.color02shade01)

                        showSurTitle(entity.label)

                        //Show toggle button only for lights that are neither smart bulbs nor DMX
                        val showTitle = !load.isSmartBulb && !load.isDMX
                        val toggleText = (load.entity as SavantEntities.LightEntity).label
                        view.showButtonControl(showTitle,toggleText)
                    })
                start(contentID)

                // Load state changes go to the subclass's stateValueHandler, and the disposable is
                // tracked so it is released with the presenter.
                val disposable : Disposable? = lightingGroup?.observeLoadUpdates()?.subscribe { stateValueHandler(it) }
                add(disposable)

                // 0-10 loads derive their color from the kelvin value, other loads use their HSV and RGBW state.
                val colorUpdate: ColorUpdate = if (load.is0to10) {
                    val wgObject = WhiteTemperature.convertKelvinToHSRGBW(load.kelvin)
                    ColorUpdate(
                        wgObject.fakeH,
                        wgObject.fakeS,
                        load.brightness,
                        UNKNOWN_BRIGHTNESS,
                        wgObject.r,
                        wgObject.g,
                        wgObject.b,
                        wgObject.w,
                        load.kelvin
                    )
                }
                else {
                    // DMX loads report their own kelvin, while other loads have it estimated from
                    // their current RGBW.
                    val temp = if(load.isDMX) load.kelvin else WhiteTemperature.convertRGBWToEstimatedKelvin(load.r, load.g, load.b, load.w)
                    ColorUpdate(load.hue, load.saturation, load.brightness, UNKNOWN_BRIGHTNESS, load.r, load.g, load.b, load.w, temp)
                }

                // Lets the first toggle of a load that starts off restore its last brightness.
                previousLoadBrightness = load.lastBrightness

                // The latch starts from the color built above. Released values go to the sender
                // the subclass returns for this first load, so only that load is passed to the
                // sender.
                val latch = ContinuousValueLatcher<ColorUpdate>(utilsModel.timers, utilsModel.schedulers, colorUpdate)
                this@TrueImageBasePresenter.latch = latch
                latch.setDelayReleaseSend(true)
                latch.setValueSender(getValueSender(load))
                // UI values emitted by the latch are handed, with the current view, to the
                // subclass's UIValueHandler.
                restartableLatestCache(latchID,
                        { latch.observeUIValue() },
                        { view, uiValue -> UIValueHandler(view,uiValue) })
                start(latchID)
            }
        }
    }

    override fun onTakeView(view: TrueImageLoadView) {
        super.onTakeView(view)
        // The title is set on every attach as well as when the light list arrives.
        setToolbarTitleText()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the group started in onCreate.
        lightingGroup?.stop()
    }

    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        super.onToolbarItemClicked(view, buttonType)

        when(buttonType) {

            // Navigate back
            SavantToolbar.ButtonType.LEFT -> executeOnView { view -> view.fragmentActivity?.onBackPressed() }

            // Show distribution view
            SavantToolbar.ButtonType.CENTER -> executeOnView { view ->
                val lightingDistributionFragment = LightingDistributionFragment().apply {
                    // Forwards the same light entity argument together with the tab currently
                    // shown, under CURRENT_COLOR_TAB.
                    arguments = Bundle().apply {
                        putParcelable("light_entity", this@TrueImageBasePresenter.arguments?.getParcelable<SavantEntities.LightEntity>(
                            "light_entity"
                        ))
                        putString(CURRENT_COLOR_TAB, view.currentTab)
                    }
                }

                // Replaces the container with the distribution fragment and adds it to the back
                // stack under its class name, so Back returns here. It slides in from the top on
                // enter and slides out to the top on pop.
                view.fragmentActivity?.supportFragmentManager?.beginTransaction()
                    ?.setCustomAnimations(
                        R.anim.slide_in_top,
                        R.anim.none,
                        R.anim.none,
                        R.anim.slide_out_top
                    )
                    ?.replace(com.selrono.controlapp.pro.R.id.container, lightingDistributionFragment)
                    ?.addToBackStack(LightingDistributionFragment::class.java.simpleName)
                    ?.commit()
            }

            // Do nothing
            else -> {}
        }
    }

    fun onInteractionStarted() {
        latch?.startInteraction()
    }

    /**
     * Builds a new color for the given brightness. Fade is UNKNOWN_BRIGHTNESS at exactly 0 or 1
     * and 0.5 between them. Kelvin comes from the load for DMX and dual 0-10 loads and is
     * otherwise estimated from the latch RGBW. On Custom 1 the stored ratios are rescaled and hue,
     * saturation and kelvin are recomputed from the result. On Warm Glow the kelvin is looked up
     * for the brightness. Any other tab keeps the latch color.
     */
    open fun onBrightnessChanged(brightness: Float) {
        val value = latch?.value ?: return

        val fade = when(brightness) {
            0f, 1f -> UNKNOWN_BRIGHTNESS
            else -> 0.5f
        }
        var kelvin = when {
            load.isDMX || load.is0to10Dual -> { load.kelvin
            }
            else -> WhiteTemperature.convertRGBWToEstimatedKelvin(value.r, value.g, value.b, value.w)
        }

        executeOnView { view ->
            var r = value.r
            var g = value.g
            var b = value.b
            var w = value.w
            var h = value.h
            var s = value.s

            if (view.currentTab == "Custom 1") {

                //Scale the stored RGBW ratios to the new brightness
                val rgbwScaled = scaleRGBWWithBrightness(
                    brightness,
                    colorRatios[0],
                    colorRatios[1],
                    colorRatios[2],
                    colorRatios[3]
                )
                r = rgbwScaled[0]
                g = rgbwScaled[1]
                b = rgbwScaled[2]
                w = rgbwScaled[3]

                //Position the color panel and estimate the kelvin from the scaled values
                val hsv = convertRGBWToHSV(r, g, b, w)
                h = hsv[0]
                s = hsv[1]
                kelvin = rgbwToKelvin(r, g, b, w)
            }else if(view.currentTab == "Warm Glow"){
                kelvin = lookupWarmGlowForBrightness( brightness)
            }

            view.setColorPickerValue(h, s, brightness, true)
            view.setRGBWSlidersValue(r, g, b, w, true)
            view.setWarmGlowValue(kelvin, true)

            // In demo mode the state value is set to the same update as well as the UI value.
            if (isDemoMode) {
                latch?.setStateValue(ColorUpdate(h, s, brightness, fade, r, g, b, w, kelvin))
            }
            latch?.setUIValue(ColorUpdate(h, s, brightness, fade, r, g, b, w, kelvin))
        }
    }

    /**
     * A v of -1 means keep the latch's current brightness, so v=-1 with a latch value of 0.6 sends
     * 0.6. RGBW is computed at full value, so it carries only the color while brightness travels
     * separately in v. Fade is always 0.5, and colorRatios is left unchanged.
     */
    open fun onColorChanged(h: Float, s: Float, v: Float) {
        val value = latch?.value ?: return
        val vv = if (v == -1f) value.v else v
        val fade = 0.5f
        val brightness = vv

        val hsv = convertHSVToRGBW(h, s, 1f)
        val r = hsv[0]
        val g = hsv[1]
        val b = hsv[2]
        val w = hsv[3]
        val kelvin = WhiteTemperature.convertRGBWToEstimatedKelvin(r, g, b, w)

        if (isDemoMode)
            latch?.setStateValue(ColorUpdate(h, s, vv, fade, r, g, b, w, kelvin))
        latch?.setUIValue(ColorUpdate(h, s, vv, fade, r, g, b, w, kelvin))

        executeOnView { view ->
            view.setBrightness(brightness, true)
            if (showProgressbarTint)
                view.setProgressBarTint(h, s, 1f)
        }
    }

    /**
     * Stores the new RGBW ratios for later brightness changes. On Custom 1 the brightness becomes
     * the largest component over 255; for example r=128, g=64, b=0, w=32 gives 128/255, about
     * 0.50. On other tabs a v of -1 falls back to the latch's brightness captured on entry.
     */
    open fun onRGBWSlidersValueChanged(h: Float, s: Float, v: Float, r: Int, g: Int, b: Int, w: Int) {
        val value = latch?.value ?: return
        var vv = v
        val startV: Float = value.v
        colorRatios = getRGBWRatios(r.toFloat(), g.toFloat(), b.toFloat(), w.toFloat())
        val fade = 0.5f

        executeOnView { view ->
            if(view.currentTab == "Custom 1"){
                //Brightness is derived from the RGBW values
                var normalizedBrightness = 0f
                when {
                    //max of all components
                    else -> {
                        normalizedBrightness = (max(max(max(r, g), b), w)).toFloat() / 0xff
                    }
                }
                vv = normalizedBrightness
            }else{
                if(vv == -1f) vv = startV
            }
                // Kelvin is always estimated from the slider RGBW, whatever the load type.
                val kelvin = WhiteTemperature.convertRGBWToEstimatedKelvin(r, g, b, w)

                if (isDemoMode)
                    latch?.setStateValue(ColorUpdate(h, s, vv, fade, r, g, b, w, kelvin))
                latch?.setUIValue(ColorUpdate(h, s, vv, fade, r, g, b, w, kelvin))

                view.setBrightness(vv, true)
                if (showProgressbarTint)
                    view.setProgressBarTint(h, s, 1f)

        }
    }

    fun onInteractionStopped() {
        latch?.stopInteraction()
    }

    /**
     * Applies a saved favorite. Hue and saturation come from its RGBW, and its brightness
     * percentage is scaled by 0.01, so 75 becomes 0.75. Both the color and slider callbacks run
     * with that brightness. The color panel is then set with the value from the RGBW conversion
     * rather than the favorite's brightness.
     */
    open fun onColorFavoriteItemClicked(color: ColorFavorite) {
            val hsv = convertRGBWToHSV(color.r, color.g, color.b, color.w)
            val h = hsv[0]
            val s = hsv[1]
            val v = hsv[2]

            onColorChanged(h, s, (color.brightness.toFloat() * 0.01f))
            onRGBWSlidersValueChanged(
                h,
                s,
                (color.brightness.toFloat() * 0.01f),
                color.r,
                color.g,
                color.b,
                color.w
            )

            executeOnView { view ->
                //update color panel
                view.setColorPickerValue(h, s, v, true)
                view.setRGBWSlidersValue(color.r, color.g, color.b, color.w, true)
                //Only update the warm glow slider for kelvins in its range
                if (color.kelvin in 2140..3014) {
                    view.setWarmGlowValue(color.kelvin, true)
                }
            }
    }

    /**
     * Toggles the load between off and its previous brightness.
     */
    internal fun onToggle() {
        // With the latch at a nonzero brightness the load goes to 0. At 0 it goes to
        // previousLoadBrightness. In demo mode the nonzero level is captured first, so 0.8 turns
        // off and the next toggle restores 0.8. Outside demo mode, this method does not change the
        // restore level.
        val value = latch?.value ?: return

        if( isDemoMode ){
            if(value.v != 0f ) {
                //capture current brightness
                previousLoadBrightness = value.v
            }
        }

        var brightness = if (value.v == 0f) previousLoadBrightness else 0f
        // DMX and dual 0-10 loads keep their own kelvin, while others have it estimated from the
        // latch RGBW.
        val kelvin = if(load.is0to10Dual || load.isDMX){
            load.kelvin
        }else {
            WhiteTemperature.convertRGBWToEstimatedKelvin(value.r, value.g, value.b, value.w)
        }

        if( isDemoMode )
            latch?.setStateValue(ColorUpdate(value.h, value.s, brightness, value.fade, value.r, value.g, value.b, value.w, kelvin, true))
        latch?.setUIValue(ColorUpdate(value.h, value.s, brightness, value.fade, value.r, value.g, value.b, value.w, kelvin, true))

        executeOnView { view ->
            view.setBrightness(brightness)
            if (showProgressbarTint)
                view.setProgressBarTint(value.h, value.s, 1f)
            view.setColorPickerValue(value.h, value.s, brightness)
            view.setRGBWSlidersValue(value.r, value.g, value.b, value.w)
            // Uses the same inclusive kelvin range as favorites. Here the check applies to any
            // load type, while changeColor applies it only to DMX loads.
            if (kelvin in 2140..3014) {
                //update wwsliders with any source
                view.setWarmGlowValue(kelvin, true)
            }
        }
    }

    /**
     * Helper function to set values based on the color and presence of trueimage.
     */
    protected fun changeColor(view: TrueImageLoadView, h: Float, s: Float, v: Float, fromUser: Boolean, r: Int, g: Int, b: Int, w: Int, kelvin: Int) {
        // Pushes a color onto the view for subclass handlers. Brightness and tint are written only
        // for changes the user did not make, while the picker, sliders and image are always
        // updated.
        if (!fromUser) {
            // Brightness and progressbar tint are only updated when the change did not come from the user.
            view.setBrightness(v)
            if (showProgressbarTint)
                view.setProgressBarTint(h, s, 1f)
        }

        //Update warm-glow slider for DMX loads with kelvins in its range
        if (load.isDMX && kelvin in 2140..3014) {
            view.setWarmGlowValue(kelvin)
        }

        // Update remaining dots, sliders, and image (if applicable)
        view.setColorPickerValue(h,s,v)
        view.setRGBWSlidersValue(r,g,b,w)
        // The final flag is false for 0-10 loads and true for all other loads.
        view.changeTrueImageColor(h, s, v, !load.is0to10)
    }

    open fun setToolbarTitleText(){
        // Two or more smart bulb or DMX lights show the "apply to" title with a down arrow, and
        // zero or one shows the entity's room name.
        if(allSmartBulbs.size > 1)
            showTitleWithIcon(R.string.apply_to, R.drawable.ic_av_arrow_down_48, true)
        else
            this.entity?.run {
                showTitle(room)
            }

    }
}
