/*
 * Loads a daylight curve on creation, puts its set points in state and starts the preview for its
 * rooms through the repository. A locally timed animation drives running and progress state and
 * ends with a PreviewFinished message.
 */
package com.selrono.controlapp.dev.daylight.preview

import android.util.Log
import com.selrono.controlapp.dev.daylight.model.DaylightRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Provider

class DayLightPreviewViewModel(
    initialState: DayLightPreviewViewState,
    private val daylightRepository: DaylightRepository
) : BaseViewModel<DayLightPreviewViewState>(initialState) {

    /**
     * Runs once per instance; a failed load is only logged, leaving setPoints empty and no preview
     * started.
     */
    init {
        disposeOnClear(
            daylightRepository.getCurve().subscribe({ curve ->
                setState { copy(setPoints = curve.setPoints) }
                daylightRepository.runPreview(curve.name, curve.rooms)
            }, { e -> Log.e(tag, "Could not load curve", e) } )
        )
    }

    sealed class Message {
        object PreviewFinished : Message()
    }

    private var previewDisposable: Disposable? = null

    fun startPreviewAnimation() {
        previewDisposable?.dispose()
        // Emits ticks 0 to 259 every 250 ms, the first without delay, so a full run lasts about
        // 64.75 s and progress peaks at 259/260, about 0.996, never 1.
        previewDisposable = Observable.intervalRange(0L, 260L, 0L, 250L, TimeUnit.MILLISECONDS)
            .doOnComplete {
                setState { copy(previewRunning = false, previewProgress = 0f) }
                sendMessage(Message.PreviewFinished)
            }
            .subscribe { tick ->
                setState { copy(previewRunning = true, previewProgress = tick.toFloat() / 260L) }
            }
    }

    /**
     * Disposing cuts the stream before completion, so no PreviewFinished message is sent here.
     */
    fun stopPreviewAnimation() {
        previewDisposable?.dispose()
        setState { copy(previewRunning = false, previewProgress = 0f) }
    }

    fun stopPreviewOnHost() {
        daylightRepository.stopPreview()
    }

    override fun onCleared() {
        super.onCleared()
        // Needed because this subscription is not registered through disposeOnClear.
        previewDisposable?.dispose()
    }

    class Factory(private val daylightRepository: Provider<DaylightRepository>) : InjectableViewModelFactory<DayLightPreviewViewModel, DayLightPreviewViewState, MviArgs> {
        override fun create(initialState: DayLightPreviewViewState, arguments: MviArgs?): DayLightPreviewViewModel {
            return DayLightPreviewViewModel(initialState, daylightRepository.get())
        }
    }
}
