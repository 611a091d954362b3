/*
 * Keeps the kelvin bar in step with the scene being edited. On each lighting load update, it
 * ignores the update's contents and reads the scene presenter's current color instead. A stored
 * kelvin is used directly; otherwise one is estimated from the RGBW channels. A value outside the
 * picker's range hides the thumb instead of moving it.
 */
package com.selrono.controlapp.services.lighting.scenes

import com.selrono.controlapp.scenes.SceneLightingColorPresenter
import com.selrono.controlapp.services.lighting.KelvinTemperaturesFragment
import com.selrono.controlapp.services.lighting.KelvinTemperaturesPresenter
import io.reactivex.Observable
import io.reactivex.functions.BiConsumer
import nucleus5.presenter.Factory
import savant.savantmvp.model.environmental.lighting.LightingLoadStateUpdate
import savant.savantmvp.model.environmental.lighting.WhiteTemperature

class ScenesKelvinPickerPresenter : KelvinTemperaturesPresenter() {

    /**
     * Restartable id taken once per presenter instance; it is used both to register the observable
     * and to start it.
     */
    private val loadId = getNextID()
    override fun subscribeToLoadUpdates() {
        // restartableLatestCache keeps the latest update and delivers it once a view is attached.
        restartableLatestCache(loadId, Factory<Observable<LightingLoadStateUpdate>> {
            lightingGroupModel.observeLoadUpdates().toObservable()
        }, BiConsumer<KelvinTemperaturesFragment, LightingLoadStateUpdate>{ _, _ ->
            if (activityPresenter is SceneLightingColorPresenter) {
                (activityPresenter as? SceneLightingColorPresenter)?.let {
                    // -1 marks a scene color that has no kelvin. currentSceneColor must be
                    // non-null here, or !! throws.
                    val kelvin = if (it.currentSceneColor!!.kelvin != -1) {
                        it.currentSceneColor!!.kelvin
                    } else {
                        WhiteTemperature.convertRGBWToEstimatedKelvin(it.currentSceneColor!!.r,
                                it.currentSceneColor!!.g,
                                it.currentSceneColor!!.b,
                                it.currentSceneColor!!.w)
                    }
                    // An out-of-range value, for example one above maxKelvin, hides the thumb
                    // rather than being clamped to the ends of the bar.
                    if (minKelvin > kelvin || maxKelvin < kelvin) {
                        hideSeekbarThumb()
                    } else {
                        setProgressbarValue(kelvin)
                    }
                }
            }
        })
        start(loadId)
    }
}
