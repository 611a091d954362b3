/*
 * Renders a modal status dialog whose optional arguments, applied in onViewCreated, set the
 * initial state, the texts and which buttons are visible. Assigning status switches between a
 * round timer for LOADING and a fading check or exclamation icon for SUCCESS or ERROR, and turns
 * cancellation on or off. One Handler keeps at most one pending close, armed in onStart or by
 * scheduleClose and cleared in onDestroy. Cancellation, button clicks and auto dismissal are
 * reported to the optional listener.
 */
package com.selrono.controlapp.framework

import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Lifecycle
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.evrino.mvi.extensions.optionalArgs
import kotlinx.android.synthetic.main.dialog_fragment_status.*

/**
 * Shows a loading, success or error state with optional text and buttons, and can
 * dismiss itself after a configurable amount of time has passed.
 */
open class StatusDialogFragment : BaseDialogFragment<StatusDialogFragment.Listener>(), View.OnClickListener {

    private val statusArgs: StatusDialogArgs? by optionalArgs()

    // The setter touches synthetic views, so assign it only after the view exists, as
    // onViewCreated does; the initializer does not run the setter.
    protected var status: Status = Status.LOADING
        set(value) {
            field = value
            // LOADING blocks cancelling by the back key and by tapping outside; both final states
            // allow both again and reattach a cancel listener that reports to the listener.
            when (status) {
                Status.LOADING -> {
                    roundTimer.visibility = View.VISIBLE
                    roundTimer.startTimerIfStopped(DEFAULT_TIMER_DURATION)
                    statusImageContainer.visibility = View.INVISIBLE

                    dialog?.setCancelable(false)
                    dialog?.setCanceledOnTouchOutside(false)
                }
                Status.SUCCESS -> {
                    dialog?.setCancelable(true)
                    dialog?.setCanceledOnTouchOutside(true)
                    dialog?.setOnCancelListener {
                        listener?.dialogCancelled()
                    }

                    showPositiveCheck()
                }
                Status.ERROR -> {
                    dialog?.setCancelable(true)
                    dialog?.setCanceledOnTouchOutside(true)
                    dialog?.setOnCancelListener {
                        listener?.dialogCancelled()
                    }

                    showNegativeExclamation()
                }
            }
        }

    private val handler = Handler()

    private val closeRunnable = object : Runnable {
        override fun run() {
            // Allowing state loss lets a delayed close succeed even after the fragment state was
            // saved, where plain dismiss would throw.
            dismissAllowingStateLoss()
            listener?.dialogAutoDismissed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        positiveButton.setOnClickListener(this)
        negativeButton.setOnClickListener(this)

        // Registered whether or not arguments exist; the SUCCESS and ERROR branches of the status
        // setter replace it with an equivalent one.
        dialog?.setOnCancelListener { listener?.dialogCancelled() }
        negativeButton.paintFlags = negativeButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // Each optional text follows one rule: a non-null value is shown, and null sets GONE so
        // the view takes no space.
        statusArgs?.let {
            status = it.status

            if (it.title != null) {
                titleTextView.text = it.title
                titleTextView.visibility = View.VISIBLE
            } else {
                titleTextView.visibility = View.GONE
            }

            if (it.subtitle != null) {
                subtitleTextView.text = it.subtitle
                subtitleTextView.visibility = View.VISIBLE
            } else {
                subtitleTextView.visibility = View.GONE
            }

            if (it.positive != null) {
                positiveButton.text = it.positive
                positiveButton.visibility = View.VISIBLE
            } else {
                positiveButton.visibility = View.GONE
            }

            if (it.negative != null) {
                negativeButton.text = it.negative
                negativeButton.visibility = View.VISIBLE
            } else {
                negativeButton.visibility = View.GONE
            }
        }
    }

    override fun onStart() {
        super.onStart()

        statusArgs?.let {
            // A timeout of 0, the default, disables auto dismissal; for example, 3000 closes the
            // dialog three seconds after onStart.
            if (it.autoDismissTimeout > 0) {
                scheduleClose(it.autoDismissTimeout)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending close so closeRunnable cannot dismiss or notify after destruction.
        handler.removeCallbacks(closeRunnable)
    }

    override fun onClick(v: View) {
        // Any click closes the dialog; only the two button ids also report to the listener.
        dismiss()
        when (v.id) {
            com.selrono.controlapp.pro.R.id.negativeButton -> listener?.dialogNegativeClicked()
            com.selrono.controlapp.pro.R.id.positiveButton -> listener?.dialogPositiveClicked()
        }
    }

    fun scheduleClose(delay: Long = DEFAULT_CLOSE_DELAY) {
        // Removing first keeps at most one close pending: with the default delay, calls at 0 ms
        // and 1500 ms close the dialog at 3500 ms, not 2000.
        handler.removeCallbacks(closeRunnable)
        handler.postDelayed(closeRunnable, delay)
    }

    private fun showPositiveCheck() {
        statusImageContainer.background = AppCompatResources.getDrawable(requireContext(), R.drawable.circle_success)
        statusImageView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.success))
        statusImageContainer.visibility = View.VISIBLE

        // Fades in over 500 ms only once the dialog is started; when reached from onViewCreated,
        // the icon appears at full opacity at once.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            statusImageContainer.alpha = 0.0f
            statusImageContainer.animate().alpha(1.0f).duration = 500
        } else {
            statusImageContainer.alpha = 1.0f
        }

        roundTimer.cancelTimer()
        roundTimer.visibility = View.INVISIBLE
    }

    private fun showNegativeExclamation() {
        statusImageContainer.background = AppCompatResources.getDrawable(requireContext(), R.drawable.circle_error)
        statusImageView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.alert))
        statusImageContainer.visibility = View.VISIBLE

        // Same fade rule as the success icon.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            statusImageContainer.alpha = 0.0f
            statusImageContainer.animate().alpha(1.0f).duration = 500
        } else {
            statusImageContainer.alpha = 1.0f
        }

        roundTimer.cancelTimer()
        roundTimer.visibility = View.INVISIBLE
    }

    enum class Status {
        LOADING,
        ERROR,
        SUCCESS
    }

    // Every callback has an empty default body, so implementers override only the events they
    // need.
    interface Listener {
        fun dialogCancelled() {}
        fun dialogPositiveClicked() {}
        fun dialogNegativeClicked() {}
        fun dialogAutoDismissed() {}
    }

    companion object {
        /**
         * Handed to the round timer in LOADING; DEFAULT_CLOSE_DELAY is the number of milliseconds
         * postDelayed waits when scheduleClose gets no argument.
         */
        const val DEFAULT_TIMER_DURATION = 2000L
        const val DEFAULT_CLOSE_DELAY = 2000L
    }
}
