/*
 * Shows a sleep-timer dialog whose remaining-time label follows the activity-scoped
 * PowerOffViewModel and whose three rows cancel the timer, open an adjustment sheet or power off.
 * Each row acts on the view model first and then dismisses the dialog.
 */
package com.selrono.controlapp.sleeptimer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.view.listitems.MultiTextListItemView
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.activityViewModel
import com.evrino.mvi.extensions.args

class SleepTimerDialogFragment : BaseDialogFragment<Any>() {

    private val powerOffArgs by args<PowerOffArgs>()
    /**
     * Being activity-scoped, this view model's timer state is shared with other screens of the
     * same activity, and powerOffArgs is supplied when it is created.
     */
    private val viewModel by activityViewModel<PowerOffViewModel> { powerOffArgs }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribed in onCreate but writes into the inflated layout, so each update expects the
        // view to exist when the state arrives.
        selectSubscribe(viewModel, PowerOffViewState::sleepTimerTimeRemaining) {
            view!!.findViewById<SavantFontTextView>(R.id.time_left).text = it
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_sleep_timer_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<MultiTextListItemView>(R.id.cancel_timer).setOnClickListener {
            viewModel.disableSleepTimer()
            dismiss()
        }

        view.findViewById<MultiTextListItemView>(R.id.adjust).setOnClickListener {
            // The sheet receives the same view model, so changes made there reach the shared state
            // after this dialog is gone.
            SleepTimerBottomSheetDialog(requireContext(), viewModel).show()
            dismiss()
        }

        view.findViewById<MultiTextListItemView>(R.id.power_off).setOnClickListener {
            viewModel.powerOff()
            dismiss()
        }
    }
}
