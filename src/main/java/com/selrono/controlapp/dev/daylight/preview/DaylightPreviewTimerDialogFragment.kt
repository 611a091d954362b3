/*
 * Runs a once-per-second countdown that shows 3, 2, 1, 0 and then notifies its listener and
 * dismisses itself. The countdown subscription is created in onResume and disposed in
 * onDestroyView.
 */
package com.selrono.controlapp.dev.daylight.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.ranges.coerceIn
import kotlinx.android.synthetic.main.fragment_daylight_preview_timer_dialog.*

class DaylightPreviewTimerDialogFragment : BaseDialogFragment<DaylightPreviewTimerDialogFragment.Listener>() {
    // Once this is set, later onResume calls do not start a second countdown.
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_daylight_preview_timer_dialog, container, false)
    }

    override fun onResume() {
        super.onResume()

        if (disposable == null) {
            // interval emits 0 immediately and then one value per second. take(4) limits the ticks
            // to 0 through 3.
            disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Tick 0 shows "3", tick 1 shows "2", and tick 3 shows "0".
                    timerTextView.text = (3 - it.coerceIn(0, 3)).toString()

                    if (it == 3L) {
                        listener?.onTimerFinished()
                        // Allowing state loss lets the dismissal go through even after the host
                        // has saved its state.
                        dismissAllowingStateLoss()
                    }
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops ticks from writing to timerTextView after the view is gone.
        disposable?.dispose()
    }

    interface Listener {
        /**
         * The empty default body lets implementers leave the method out.
         */
        fun onTimerFinished() {}
    }
}
