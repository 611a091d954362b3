/*
 * Dialog that shows a loading state while the parent SurroundSetupViewModel reports
 * isAVServiceActive as true, then switches to a success state once it turns false. The
 * subscription in onCreate restarts loading on true. On false, it measures the time since
 * loadingStartTime so loading stays visible for at least one second. Any deferred switch runs
 * through showSuccessRunnable, which onDestroyView cancels.
 */
package com.selrono.controlapp.settings.surroundsound.setup

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.style.text.SavantFontButton
import com.evrino.mvi.extensions.parentViewModel

class PowerOffStatusDialogFragment : StatusDialogFragment() {

    private val viewModel: SurroundSetupViewModel by parentViewModel()

    /**
     * Time in milliseconds of the latest showLoading call, used to enforce the one-second minimum.
     */
    private var loadingStartTime = 0L

    private val showSuccessRunnable = Runnable {
        // The delayed run can fire after the view is gone, and showSuccess would then throw
        // through requireView.
        if (view != null) {
            showSuccess()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.selectSubscribe(SurroundSetupViewState::isAVServiceActive) {
            if (it) {
                showLoading()
            } else {
                // Keep the loading state on screen for at least one second
                val loadingTime = (System.currentTimeMillis() - loadingStartTime).coerceAtLeast(0)
                // For example, if the flag turns false 300 ms after loading began, success is
                // posted 700 ms later; at 1200 ms it shows at once.
                if (loadingTime > 1000) {
                    showSuccess()
                } else {
                    view?.postDelayed(showSuccessRunnable, 1000 - loadingTime)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending delayed success so it does not run against a destroyed view.
        view?.removeCallbacks(showSuccessRunnable)

    }

    private fun showSuccess() {
        status = Status.SUCCESS

        requireView().findViewById<TextView>(R.id.titleTextView).also {
            it.visibility = View.VISIBLE
            it.text = getString(R.string.success)
        }

        requireView().findViewById<TextView>(R.id.subtitleTextView).also {
            it.visibility = View.VISIBLE
            it.text = getString(R.string.power_off_success)
        }

        requireView().findViewById<SavantFontButton>(R.id.positiveButton).also {
            it.visibility = View.VISIBLE
            it.text = getString(R.string.continue_label)
        }

        requireView().findViewById<TextView>(R.id.negativeButton).also {
            it.visibility = View.GONE
        }
    }

    private fun showLoading() {
        loadingStartTime = System.currentTimeMillis()
        status = Status.LOADING

        requireView().findViewById<TextView>(R.id.titleTextView).also {
            it.visibility = View.VISIBLE
            it.text = getString(R.string.powering_off_services)
        }

        requireView().findViewById<TextView>(R.id.subtitleTextView).also {
            it.visibility = View.GONE
        }

        requireView().findViewById<SavantFontButton>(R.id.positiveButton).also {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout so nothing shifts
            // when showSuccess reveals it.
            it.visibility = View.INVISIBLE
        }

        requireView().findViewById<TextView>(R.id.negativeButton).also {
            it.visibility = View.GONE
        }
    }
}
