/*
 * Holds the edit state of one daylight curve (its name, rooms and set points), fills it from the
 * repository's curve on creation, and changes one set point at a time as the UI edits its time,
 * celestial reference, brightness or colour temperature, or resets it to a default. Set points are
 * walked in the fixed order MORNING, DAY, EVENING, NIGHT. Saving and host preview send a snapshot
 * of the current state to the repository. A local timer, held in previewDisposable, animates
 * preview progress and is disposed on restart, stop and clear. Scene generation collects lights
 * from the curve's active rooms into a scene and sends SceneDataCreated.
 */
package com.selrono.controlapp.dev.daylight

import android.util.Log
import com.selrono.control.messaging.SavantScene
import com.selrono.controlapp.dev.daylight.model.CelestialReference
import com.selrono.controlapp.dev.daylight.model.DaylightRepository
import com.selrono.controlapp.dev.daylight.model.DaylightScheduleType
import com.selrono.controlapp.dev.daylight.model.DaylightSetPointType
import com.selrono.controlapp.dev.daylight.utils.DaylightSetPointUtils
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.controlapp.framework.autofinish.StringAutoFinishKey
import com.selrono.controlapp.scenes.ScenesController
import com.selrono.controlapp.scenes.models.CreateLightingServiceItem
import com.selrono.controlapp.services.lighting.data.LightEntityItem
import com.selrono.core.data.SavantEntities
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItem
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import org.apache.commons.lang3.StringUtils

class DaylightEditCurveViewModel(
    initialState: DaylightEditCurveViewState,
    private val daylightRepository: DaylightRepository
) : BaseViewModel<DaylightEditCurveViewState>(initialState) {
    init {
        logStateChanges()

        // The subscription lives as long as the view model; each emitted curve replaces name,
        // rooms and set points and leaves preview fields alone, while an error is only logged and
        // the state stays as it was.
        disposeOnClear(
            daylightRepository.getCurve()
                .subscribe({
                    setState {
                        copy(
                            curveName = it.name,
                            rooms = it.rooms,
                            setPoints = it.setPoints
                        )
                    }
                }, {
                    Log.e(tag, "Could not load curve", it)
                })
        )
    }

    /**
     * Only one animation timer is kept: startPreviewAnimation disposes the previous one before
     * storing a new one.
     */
    private var previewDisposable: Disposable? = null

    fun updateCurvesOnHost() {
        withState {
            daylightRepository.saveCurve(it.curveName, it.setPoints, it.rooms)
        }
    }

    fun getFirstSetPoint(): DaylightSetPointType = SET_POINT_ORDER.first()

    /**
     * Moves forward through SET_POINT_ORDER, so DAY gives EVENING and NIGHT gives null to mark the
     * end; a type not in the list throws instead of returning null.
     */
    fun getNextSetPoint(currentSetPoint: DaylightSetPointType): DaylightSetPointType? {
        val currentSetPointIndex = SET_POINT_ORDER.indexOf(currentSetPoint)

        if (currentSetPointIndex == -1) {
            throw IllegalStateException("Could not find current setpoint.")
        }

        return when (currentSetPointIndex) {
            SET_POINT_ORDER.size - 1 -> null
            else -> SET_POINT_ORDER[currentSetPointIndex + 1]
        }
    }

    /**
     * updateItem rewrites only the set point keyed by pointType; the time is stored as given, with
     * no range check.
     */
    fun updateTimePeriodForSetPoint(pointType: DaylightSetPointType, time: Int) {
        setState {
            copy(setPoints = setPoints.updateItem(pointType) {
                copy(schedule = this.schedule.copy(scheduleTime = time))
            })
        }
    }

    fun updateCelestialReferenceForSetPoint(
        pointType: DaylightSetPointType,
        celestialReferenceName: String
    ) {
        // The name is lowercased before lookup, and any name fromString cannot match falls back to
        // DAWN.
        val newReference = CelestialReference.fromString(StringUtils.lowerCase(celestialReferenceName))
            ?: CelestialReference.DAWN

        setState {
            copy(setPoints = setPoints.updateItem(pointType) {
                copy(schedule = this.schedule.copy(celestialReference = newReference))
            })
        }
    }

    fun updateBrightnessForSetPoint(pointType: DaylightSetPointType, brightness: Int) {
        setState {
            copy(setPoints = setPoints.updateItem(pointType) {
                copy(brightness = brightness)
            })
        }
    }

    fun updateTemperatureForSetPoint(pointType: DaylightSetPointType, kelvinProgress: Int) {
        // Map the 0-100 progress onto 2200K-6000K and round to the nearest ten
        val kelvinVal = kelvinProgress / 100.0f * 3800 + 2200
        // toInt truncates the fraction before rounding to tens, so 3604.9 is treated as 3604.
        val rounded: Int = kelvinVal.toInt()
        val remainder = rounded % 10
        val roundedKelvin = if (remainder >= 5) {
            ((rounded / 10f).toInt() + 1) * 10
        } else {
            (rounded / 10f).toInt() * 10
        }
        setState {
            copy(setPoints = setPoints.updateItem(pointType) {
                copy(temperature = roundedKelvin)
            })
        }
    }

    /**
     * The whole set point is replaced by the generated default for this schedule type, discarding
     * every edit made to it.
     */
    fun showDefaultSetPoint(
        scheduleType: DaylightScheduleType,
        setPointType: DaylightSetPointType
    ) {
        val defaultSetPoint =
            DaylightSetPointUtils.generateDefaultSetPoint(
                scheduleType,
                setPointType
            )
        setState {
            copy(
                setPoints = setPoints.updateItem(setPointType) {
                    defaultSetPoint
                }
            )
        }
    }

    /**
     * This host preview is separate from the local animation, so starting one does not start the
     * other.
     */
    fun startPreviewOnHost() {
        withState {
            daylightRepository.runPreview(it.curveName, it.rooms, it.setPoints)
        }
    }

    /**
     * With 65000 ms and 250 ms steps there are 260 ticks, emitting 0..259 from time zero, so
     * progress peaks at 259/260 before doOnComplete clears it.
     */
    fun startPreviewAnimation() {
        // Without this, a restart would leave two timers writing progress at once.
        previewDisposable?.dispose()
        val totalTime = PREVIEW_DURATION
        val step = 250
        val totalSteps = totalTime / step

        previewDisposable =
            Observable.intervalRange(
                0, totalSteps, 0, step.toLong(),
                TimeUnit.MILLISECONDS
            )
                .doOnComplete {
                    setState {
                        copy(previewRunning = false,
                            previewProgress = 0f)
                    }
                }
                .subscribe {
                    setState {
                        copy(previewRunning = true,
                            previewProgress = it / totalSteps.toFloat())
                    }
                }
    }

    /**
     * Disposing stops the timer before it completes, so doOnComplete never runs and the reset is
     * done here.
     */
    fun stopPreviewAnimation() {
        previewDisposable?.dispose()
        setState {
            copy(previewRunning = false,
                previewProgress = 0f)
        }
    }

    fun stopPreviewOnHost() {
        daylightRepository.stopPreview()
    }

    /**
     * roomName is the key matched against each light's room; rooms that are not active are
     * dropped, and the set removes duplicates.
     */
    fun generateCurveSceneData(sceneName: String) {
        disposeOnClear(daylightRepository.getCurve().map { curve ->
            // Run built in daylight on all rooms the curve is active for
            curve.rooms
                .filter {
                    it.isActive
                }
                .map {
                    it.roomName
                }
                .toSet()
        }.flatMap { roomIds: Set<String> ->
            getLightEntitiesForRooms(roomIds)
        }.map(::mapToLightEntityItems)
            .subscribe({ lightingItems ->
                ScenesController.getInstance().apply {
                    // A new scene item named sceneName is set on the shared controller first, so
                    // the lighting items below are saved into that item, and only then is the
                    // message sent.
                    setScene(SavantScene.SceneItem(sceneName))
                    val createLightingServiceItem = CreateLightingServiceItem(lightingItems)
                    createLightingServiceItem.saveToSceneItem(sceneItem)
                    sendMessage(DaylightEditCurveViewModel.Message.SceneDataCreated)
                }
            }, {
                Log.e(tag, "Could not load curve", it)
            }))
    }

    /**
     * daylightCapable decides both whether a light shows a slider and whether it starts selected
     * for daylight.
     */
    private fun mapToLightEntityItems(
        lightEntities: List<SavantEntities.LightEntity>
    ): List<LightEntityItem> =
        lightEntities.map { lightEntity ->
            LightEntityItem(lightEntity).also {
                it.showSlider = lightEntity.daylightCapable
                it.isSelectedAsDayLight = lightEntity.daylightCapable
            }
        }

    /**
     * Filters the full entity list instead of querying per room, keeping entities in the given
     * rooms and dropping scene-type entries.
     */
    private fun getLightEntitiesForRooms(roomIds: Set<String>): Single<List<SavantEntities.LightEntity>> {
        return daylightRepository.getAllLightingEntities().map { allEntities ->
            allEntities.filter { lightingEntity ->
                roomIds.contains(lightingEntity.room) &&
                        // Remove lights that are just scenes
                        lightingEntity.type != SavantEntities.LightEntity.TYPE_SCENE

            }
        }
    }

    /**
     * Only the preview timer needs disposing here; the other subscriptions are registered through
     * disposeOnClear.
     */
    override fun onCleared() {
        super.onCleared()
        previewDisposable?.dispose()
    }

    sealed class Message {
        object SceneDataCreated: Message()
    }

    companion object {
        /**
         * Milliseconds; divided by the 250 ms step, it sets the tick count of the preview
         * animation.
         */
        const val PREVIEW_DURATION = 65000L
        val DAYLIGHT_FINISH_KEY = StringAutoFinishKey("daylight")
        /**
         * getFirstSetPoint and getNextSetPoint depend on this order; reordering it changes the
         * editing sequence.
         */
        val SET_POINT_ORDER = listOf(
            DaylightSetPointType.MORNING,
            DaylightSetPointType.DAY,
            DaylightSetPointType.EVENING,
            DaylightSetPointType.NIGHT
        )
    }

    /**
     * The repository is fetched from the provider on each create call, not once when the factory
     * is built.
     */
    class Factory(private val daylightRepository: Provider<DaylightRepository>) :
        InjectableViewModelFactory<DaylightEditCurveViewModel, DaylightEditCurveViewState, MviArgs> {
        override fun create(
            initialState: DaylightEditCurveViewState,
            arguments: MviArgs
        ): DaylightEditCurveViewModel {
            return DaylightEditCurveViewModel(initialState, daylightRepository.get())
        }
    }
}
