/*
 * Shows the daylight curve info dialog, whose close, learn-more and run-preview controls all
 * report to one click handler that either dismisses the dialog or forwards the press to the
 * listener. The run-preview link is shown only while the parent view model's room list has an
 * active room.
 */
package com.selrono.controlapp.dev.daylight.info

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.rooms.DayLightRoomSelectionViewState
import com.selrono.controlapp.dev.daylight.rooms.DaylightRoomSelectionViewModel
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.evrino.mvi.extensions.parentViewModel
import kotlinx.android.synthetic.main.fragment_daylight_info_dialog.*

class DaylightCurveInfoDialogFragment : BaseDialogFragment<DaylightCurveInfoDialogFragment.Listener>(), View.OnClickListener {

    // Both callbacks have empty default bodies, so a host implements only the ones it needs.
    interface Listener {
        /**
         * Daylight curve info dialog's external link was pressed.
         */
        fun dialogExternalLinkClicked() {}
        fun dialogRunPreviewClicked() {}
    }

    private val viewModel: DaylightRoomSelectionViewModel by parentViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_daylight_info_dialog, container, false)
    }

    // Dispatches on view id. A null listener turns learn-more and run-preview presses into no-ops,
    // while close still dismisses.
    override fun onClick(v: View) {
        when (v.id) {
            com.selrono.controlapp.pro.R.id.infoDialogCloseButton -> {
                dismiss()
            }
            com.selrono.controlapp.pro.R.id.learnMoreButton -> {
                listener?.dialogExternalLinkClicked()
            }
            com.selrono.controlapp.pro.R.id.runPreviewTextView -> {
                listener?.dialogRunPreviewClicked()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        infoDialogCloseButton.setOnClickListener(this)
        learnMoreButton.setOnClickListener(this)

        runPreviewTextView.setOnClickListener(this)
        // ORing keeps the existing paint flags and adds underlining.
        runPreviewTextView.paintFlags = runPreviewTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs whenever the rooms list changes. With no active room, or an empty list, GONE hides
        // the link and frees its space.
        viewModel.selectSubscribe(DayLightRoomSelectionViewState::rooms) { rooms ->
            runPreviewTextView.visibility = if (rooms.any { it.isActive }) View.VISIBLE else View.GONE
        }
    }
}
