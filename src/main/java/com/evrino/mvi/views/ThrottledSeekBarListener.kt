package com.evrino.mvi.views

import android.widget.SeekBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Passes the progress the user drags a seek bar to on to [valueListener], at most once per
 * [interval] (the latest progress of each window, and always the final one), on the main thread.
 * With an interval of 0 every change is passed on at once. Progress set by code is ignored. The
 * listener stops working when [lifecycleOwner] is destroyed.
 */
open class ThrottledSeekBarListener(
    lifecycleOwner: LifecycleOwner,
    interval: Long = 250L,
    unit: TimeUnit = TimeUnit.MILLISECONDS,
    private val valueListener: (Int) -> Unit
) : SeekBar.OnSeekBarChangeListener {

    /**
     * True while the user is dragging the seek bar.
     */
    var interacting: Boolean = false
        private set

    private val progressSubject = PublishSubject.create<Int>()

    private val subscription: Disposable = if (interval > 0) {
        progressSubject
            .throttleLatest(interval, unit, AndroidSchedulers.mainThread(), true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { valueListener(it) }
    } else {
        progressSubject.subscribe { valueListener(it) }
    }

    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    subscription.dispose()
                    source.lifecycle.removeObserver(this)
                }
            }
        })
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) progressSubject.onNext(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        interacting = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        interacting = false
    }
}
