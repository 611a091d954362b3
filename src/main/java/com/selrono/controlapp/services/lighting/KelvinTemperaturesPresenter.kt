/*
 * Drives a colour-temperature screen for one light entity: onCreate pairs each preset from
 * WhiteTemperature.generateWhitesList with a name, hands the list to the view, and derives the
 * kelvin range from its first and last entries. Slider gestures go through a
 * ContinuousValueLatcher. Its UI values recolour the view and record an "r,g,b,w" key in
 * sentUpdates. Load updates from the lighting group are matched against those keys so that echoes
 * of our own sends are dropped, while other updates move or hide the seekbar thumb.
 * subscribeToLoadUpdates runs last in onCreate because it relies on minKelvin and maxKelvin being
 * set.
 */
package com.selrono.controlapp.services.lighting

import android.os.Bundle

import com.selrono.controlapp.R
import com.selrono.core.data.SavantEntities
import com.selrono.elements.data.ContinuousValueLatcher
import com.selrono.elements.data.DiscreteValueLatcher
import com.selrono.elements.presenters.ToolbarFragmentPresenter

import io.reactivex.functions.BiConsumer

import savant.savantmvp.model.environmental.lighting.LightingGroupModel
import savant.savantmvp.model.environmental.lighting.WhiteTemperature

open class KelvinTemperaturesPresenter : ToolbarFragmentPresenter<KelvinTemperaturesFragment>() {
    /**
     * Indexed by position in the generated whites list, so that list must not have more entries
     * than this array or onCreate throws.
     */
    private val nameIDs = intArrayOf(R.string.cool_white, R.string.daylight, R.string.sunlight,
        R.string.natural_white, R.string.early_morning, R.string.sunrise, R.string.warm_white,
        R.string.celestial_reference_sunset, R.string.candlelight)
    private val loadId = nextID
    private val lightingModel by lazy { models.lightingModel }

    private val itemList = ArrayList<KelvinTemperatureItem>()
    /**
     * Holds one "r,g,b,w" key per value pushed from the UI. Being a set, repeated sends of the
     * same value keep one key, and the first matching load update removes it.
     */
    private val sentUpdates = HashSet<String>()

    private val latchID = nextID
    private var latch: ContinuousValueLatcher<WhiteTemperature>? = null

    /**
     * Sentinel temperature for the latch's starting value; the UI handler ignores values carrying
     * it, so the placeholder colour never reaches the view.
     */
    private val initialKelvinValue = "40001"
    var minKelvin: Int = 0
    var maxKelvin: Int = 0
    private var progressBarPartition: Int = 0

    internal lateinit var lightingGroupModel: LightingGroupModel

    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)

        val lightDevice = arguments.getParcelable<SavantEntities.LightEntity>("light_entity")
        lightingGroupModel = lightingModel.lightingGroupFromEntities(lightDevice)
        lightingGroupModel.start()

        WhiteTemperature.generateWhitesList().forEachIndexed { index, element ->
            val nameString = context.resources.getString(nameIDs[index])
            itemList.add(KelvinTemperatureItem(nameString, element))
        }
        executeOnView { view -> view.addKelvinTemperatures(itemList) }

        // The first preset is read as the maximum and the last as the minimum, so the list is
        // expected in descending kelvin order.
        maxKelvin = itemList.first().temperatureValue.temperature.toInt()
        minKelvin = itemList.last().temperatureValue.temperature.toInt()
        // Integer division: for a range of 2000 to 10000 this gives 80.
        progressBarPartition = (maxKelvin - minKelvin) / 100

        val initialColor = WhiteTemperature(initialKelvinValue, 0f, 0f, 0, 0, 0, 0)
        val latcher = ContinuousValueLatcher(utilsModel.timers, utilsModel.schedulers, initialColor).apply {
            setDelayReleaseSend(true)
        }
        latch = latcher
        val uiValueHandler = getUIValueHandler()

        restartableLatestCache(latchID,
                { latcher.observeUIValue() },
                BiConsumer({ view, update ->
                    uiValueHandler(view, update)
                }))
        start(latchID)
        subscribeToLoadUpdates()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing latch turns later interaction calls into no-ops through the safe calls.
        stop(latchID)
        stop(loadId)
        latch = null

        lightingGroupModel.stop()
    }

    fun onInteractionStarted() {
        latch?.startInteraction()
    }

    fun onKelvinChanged(kelvin: Int) {

        latch?.setDelayReleaseSend(true)
        // The converted value is routed back to the view through uiValueHandler rather than
        // applied directly.
        val kelvinValue = WhiteTemperature.convertKelvinToHSRGBW(kelvin)
        latch?.setUIValue(kelvinValue)
    }

    fun onInteractionStopped() {
        latch?.stopInteraction()
    }

    private fun getUIValueHandler(): (KelvinTemperaturesFragment, DiscreteValueLatcher.UIValueUpdate<WhiteTemperature>) -> Unit {
        val uiHandler: (KelvinTemperaturesFragment, DiscreteValueLatcher.UIValueUpdate<WhiteTemperature>) -> Unit = { view, update ->
            val uiValue = update.uiValue

            if (uiValue != null) {
                if (uiValue.temperature != initialKelvinValue) {
                    view.updateColor(uiValue)
                    // Must use the same comma format as the keys built in subscribeToLoadUpdates,
                    // or echoes will not be recognised.
                    val latchValue = "${uiValue.r},${uiValue.g},${uiValue.b},${uiValue.w}"
                    sentUpdates.add(latchValue)
                }
            }
        }
        return uiHandler
    }

    protected fun setProgressbarValue(kelvinValue: Int) {
        // With min 2000, max 10000 and partition 80, a value of 6000 maps to 40 × 10000 / 80 =
        // 5000, 2000 maps to 0 and 10000 maps to 10000.
        val mappedVal = (((kelvinValue - minKelvin) / 100f) * maxKelvin) / progressBarPartition
        executeOnView { view -> view.setCustomKelvinValue(mappedVal.toInt(), true) }
    }

    open fun subscribeToLoadUpdates() {
        restartableLatestCache(
                loadId,
                { lightingGroupModel.observeLoadUpdates().toObservable() },
                BiConsumer({ view, update ->
                    val lightingLoad = update.lightingLoad
                    // 0-to-10 loads report kelvin, so their key is rebuilt through the same
                    // conversion used when sending. Other loads use their raw RGBW.
                    val modelKey =
                    if (lightingLoad.is0to10) {
                        val whiteTemperature = WhiteTemperature.convertKelvinToHSRGBW(lightingLoad.kelvin)
                        "${whiteTemperature.r},${whiteTemperature.g},${whiteTemperature.b},${whiteTemperature.w}"
                    }else{
                        "${lightingLoad.r},${lightingLoad.g},${lightingLoad.b},${lightingLoad.w}"
                    }

                    // Updates matching a value this presenter sent are echoes and are skipped once
                    if (sentUpdates.contains(modelKey)){
                        sentUpdates.remove(modelKey)
                    } else {
                        val kelvinValue = lightingLoad.kelvin
                        // A kelvin outside the preset range falls back to an estimate from RGBW.
                        // If that is still outside the range, the thumb is hidden instead of being
                        // clamped.
                        val kelvinUpdateValue =
                                if(minKelvin > kelvinValue || maxKelvin < kelvinValue){
                                    WhiteTemperature.convertRGBWToEstimatedKelvin(lightingLoad.r, lightingLoad.g, lightingLoad.b, lightingLoad.w)
                                } else {lightingLoad.kelvin}

                        if(minKelvin > kelvinUpdateValue || maxKelvin < kelvinUpdateValue){
                            hideSeekbarThumb()
                        }else {
                            setProgressbarValue(kelvinUpdateValue)
                        }

                    }
                })
        )
        start(loadId)
    }

    protected fun hideSeekbarThumb() {
        executeOnView {
            it.hideSeekBarThumb(true)
        }
    }



}
