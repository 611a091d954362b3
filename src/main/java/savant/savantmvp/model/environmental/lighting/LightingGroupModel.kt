/*
 * Keeps live state for a fixed list of lighting loads. At construction it indexes the loads by
 * state name and by light definition. Between start() and stop() it turns incoming state values
 * into each load's color, kelvin, brightness or on flag, and keeps the on/off images of non-scene
 * loads in step with image-definition updates. Both kinds of change are published on replaying
 * streams. It also builds one grouped color request for several loads.
 */
package savant.savantmvp.model.environmental.lighting

import com.selrono.Savant
import com.selrono.control.events.settings.SavantImageEvent
import com.selrono.control.events.states.trueimage.TrueImageDefinitionsUpdateEvent
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantEntities
import com.selrono.core.state.StateManager
import com.squareup.otto.Subscribe

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import java.io.File

import savant.savantmvp.model.sdk.HomeModel

class LightingGroupModel constructor(
    private val homeModel: HomeModel,
    val lightingLoads: List<LightingLoad>
) : StateManager.ContentStateProvider {

    /**
     * Set by start() and cleared by stop(); while null, stop() has nothing to dispose.
     */
    private var stateSub: Disposable? = null
    private var trueImageSub: Disposable? = null

    /**
     * Filled once in init and handed to homeModel as this provider's content states. A state name
     * used by two loads appears once, and the later load wins in loadsByState.
     */
    private val stateSet = mutableSetOf<String>()
    private val loadsByState = mutableMapOf<String, LightingLoad>()
    /**
     * Holds only non-scene loads and routes image-definition updates to them.
     */
    private val loadsByDefinition = mutableMapOf<String, LightingLoad>()

    /**
     * BehaviorSubject replays the latest value, so a late subscriber first gets the most recent
     * update.
     */
    private val loadUpdateObs = BehaviorSubject.create<LightingLoadStateUpdate>()
    private val trueImageObs = BehaviorSubject.create<LightingLoad>()

    override fun getStates(): Set<String> {
        return stateSet
    }

    init {
        for (load: LightingLoad in lightingLoads) {

            load.lightingState?.let {
                stateSet.add(it)
                loadsByState[it] = load
            }

            if (!load.isScene) {
                // The cast assumes every non-scene load's entity is a LightEntity; any other
                // entity throws ClassCastException here.
                loadsByDefinition[(load.entity as SavantEntities.LightEntity).lightDefinition] = load
            }
        }
    }

    fun observeLoadUpdates(): Flowable<LightingLoadStateUpdate> {
        // BUFFER queues every item for a slow consumer instead of dropping any.
        return loadUpdateObs.toFlowable(BackpressureStrategy.BUFFER)
    }

    fun observeTrueImageUpdates(): Flowable<LightingLoad> {
        return trueImageObs.toFlowable(BackpressureStrategy.BUFFER)
    }

    @Subscribe
    fun onImageUpdates(update: SavantImageEvent) {
        // Image events whose key matches no load's on or off key are ignored.
        val load = lightingLoads.firstOrNull {
            it.onImageKey == update.imageKey || it.offImageKey == update.imageKey
        }
        load?.let { lightingLoad ->

            notifyNewImage(update.file,lightingLoad, lightingLoad.onImageKey == update.imageKey)

            // For event type 1 the matching image key reference is cleared.
            if (update.eventType == 1) {
                if (lightingLoad.onImageKey == update.imageKey) {
                    lightingLoad.onImageKey = null
                } else {
                    lightingLoad.offImageKey = null
                }
            }
        }
    }

    fun start() {
        // Registers on the bus so onImageUpdates receives image events, and registers the states
        // before they are observed.
        Savant.bus.register(this)
        homeModel.addContentStates(this)

        // Updates are matched by state name; a state with no load is skipped.
        stateSub = homeModel.observeContentStates(stateSet).subscribe { stateUpdate ->
            loadsByState[stateUpdate.state]?.let { load ->

                if (load.isDMX || load.isSmartBulb) {
                    val newColor = SavantMessages.getStringValue(stateUpdate.value)
                    // A pipe means three sections, color|kelvin-set|curve. For
                    // "10,20,30,40,80,60|3000,50,40|C", kelvin becomes 3000 and curve becomes "C".
                    // Brightness 0.5 and last brightness 0.4 are later overwritten by 0.8 and 0.6
                    // from the color section.
                    if (newColor.contains("|")) {
                        //RGBCW|0-10|CURVE
                        val colorSplit = newColor.split("|")
                        val colorCSV = colorSplit[0]
                        val lightingCSV = colorSplit[1]
                        // A value with fewer than three sections throws an index error here.
                        val lightingCurveCSV = colorSplit[2]

                        val kelvin = SavantMessages.getIntValue(getColorValue(lightingCSV, 0))
                        load.updateKelvinTemperature(kelvin)
                        // These two values are replaced a few lines below by fields 4 and 5 of the
                        // color section.
                        load.brightness = SavantMessages.getIntValue(getColorValue(lightingCSV, 1)) / 100f
                        load.lastBrightness = SavantMessages.getIntValue(getColorValue(lightingCSV, 2)) / 100f
                        load.curve = (getColorValue(lightingCurveCSV,0))

                        val colorR = SavantMessages.getIntValue(getColorValue(colorCSV, 0))
                        val colorG = SavantMessages.getIntValue(getColorValue(colorCSV, 1))
                        val colorB = SavantMessages.getIntValue(getColorValue(colorCSV, 2))
                        val colorW = SavantMessages.getIntValue(getColorValue(colorCSV, 3))

                        load.updateColor(colorR, colorG, colorB, colorW)
                        load.brightness = SavantMessages.getIntValue(getColorValue(colorCSV, 4)) / 100f
                        load.lastBrightness = SavantMessages.getIntValue(getColorValue(colorCSV, 5)) / 100f
                    } else {
                        //RGBCW
                        val colorR = SavantMessages.getIntValue(stateUpdate.getCSV(0))
                        val colorG = SavantMessages.getIntValue(stateUpdate.getCSV(1))
                        val colorB = SavantMessages.getIntValue(stateUpdate.getCSV(2))
                        val colorW = SavantMessages.getIntValue(stateUpdate.getCSV(3))

                        load.updateColor(colorR, colorG, colorB, colorW)
                        load.brightness = SavantMessages.getIntValue(stateUpdate.getCSV(4)) / 100f
                        load.lastBrightness = SavantMessages.getIntValue(stateUpdate.getCSV(5)) / 100f
                    }
                } else {
                    if (load.is0to10) {
                        //Kelvin,brightness,last brightness
                        val kelvin = SavantMessages.getIntValue(stateUpdate.getCSV(0))
                        load.updateKelvinTemperature(kelvin)
                        load.brightness = SavantMessages.getIntValue(stateUpdate.getCSV(1)) / 100f
                        load.lastBrightness = SavantMessages.getIntValue(stateUpdate.getCSV(2)) / 100f

                    } else if (load.isDimmer) {
                        // A percentage becomes a fraction, so 75 gives 0.75. Only a non-zero
                        // brightness is saved as lastBrightness, so going from 0.75 to 0 keeps
                        // 0.75.
                        val brightness: Float = stateUpdate.intValue / 100f
                        if (load.brightness != 0f) {
                            load.lastBrightness = load.brightness
                        }
                        load.brightness = brightness
                    } else {
                        // Loads that are not color, 0-10 or dimmer loads only take the boolean on
                        // state.
                        load.on = stateUpdate.boolValue
                    }
                }

                // Emitted after the load is mutated, once for every update that matched a load.
                loadUpdateObs.onNext(LightingLoadStateUpdate(stateUpdate, load))
            }
        }

        // If either image key of a matched load changed, both files are cleared and both images
        // are requested again. The stream then emits once for the pair.
        trueImageSub = homeModel.observeTrueImageDefinitionsUpdate().subscribe { event ->
            for ((lightDef, onKey, offKey) in event.trueImageDefinitions) {
                loadsByDefinition[lightDef]?.let { load ->
                    if (load.onImageKey != onKey || load.offImageKey != offKey) {
                        load.onImageKey = onKey
                        load.offImageKey = offKey
                        load.onImageFile = null
                        load.offImageFile = null

                        // The result of send() is passed on as a possibly null file.
                        val onImage = Savant.images.requestFile(TrueImageKey(onKey)).send()
                        val offImage = Savant.images.requestFile(TrueImageKey(offKey)).send()

                        notifyNewImage(onImage, load, true)
                        notifyNewImage(offImage, load, false)
                    }
                }
            }
        }
    }

    /**
     * Splits on commas and returns one field; an index past the last field throws.
     */
    private fun getColorValue(colorString : String, valueIndex: Int) : String {
        val colorStringSplit = colorString.split(",")
        return colorStringSplit[valueIndex]
    }

    fun stop() {
        // Undoes both registrations made in start() before disposing the subscriptions.
        Savant.bus.unregister(this)
        homeModel.removeContentStates(this)

        stateSub?.dispose()
        stateSub = null
        trueImageSub?.dispose()
        trueImageSub = null
    }

    private fun notifyNewImage(file: File?, load: LightingLoad, isOnImage: Boolean) {
        if (isOnImage) {
            load.onImageFile = file
        } else {
            load.offImageFile = file
        }

        // Emits only when both files are present or both are absent. If the on file arrives first,
        // nothing is sent until the off file is set too.
        if ((load.onImageFile != null && load.offImageFile != null) || (load.onImageFile == null && load.offImageFile == null)) {
            // Both images are required to use a new image. Null data is ok too.
            trueImageObs.onNext(load)
        }
    }

    /**
     * Used so that we can tell the UI that all true image data has been deleted.
     */
    fun notifyImageDeleted(load: LightingLoad) {
        // Keys are captured before they are nulled below, so the host deletes the images they
        // named.
        val onKey = load.onImageKey
        val offKey = load.offImageKey

        Savant.images.deleteImageOnHost(onKey, true)
        Savant.images.deleteImageOnHost(offKey, true)

        load.onImageFile = null
        load.offImageFile = null
        load.onImageKey = null
        load.offImageKey = null

        // Emits even when the load had no images, so listeners see the cleared state.
        trueImageObs.onNext(load)
    }

    // Sends one request for all given loads carrying the color, brightness and curve.
    fun distributeColorForDMX(currentLoad: LightingLoad,lights: List<LightingLoad>, dmxColor: ColorUpdate, curve : String) {

        // Collects address arguments for every load in lights. currentLoad only supplies the
        // entity that builds the request and is addressed only if it is in the list.
        val loads = mutableListOf<Any>()
        lights.forEach { lightingLoad->
            loads.add((lightingLoad.entity as SavantEntities.LightEntity).createAddrArgs())
        }

        // Event 9 carries v as a truncated percentage, so v=0.5 gives 50. The same v is scaled to
        // 0-255 for bleColor, where 0.5 gives 127.
        val requestForEvent = currentLoad.entity.requestForEvent(
            9,
            (dmxColor.v * 100).toInt()
        )
        requestForEvent.requestArguments.put("Loads", loads)
        requestForEvent.requestArguments.put("bleColor", hashMapOf<String, Any?>(
            "red" to dmxColor.r,
            "green" to dmxColor.g,
            "blue" to dmxColor.b,
            "white" to dmxColor.w,
            "kelvin" to dmxColor.kelvin,
            "brightness" to (dmxColor.v*255).toInt()
        ))
        requestForEvent.requestArguments.put("Curve",curve)
        homeModel.sendMessage(requestForEvent)
    }
}
