/*
 * Shows a summary of the four daylight set points (morning, day, evening, night) and plays a
 * preview of them. On first creation it attaches a countdown dialog as a child fragment. When that
 * dialog's listener fires, the view model starts the preview. The view model's previewRunning and
 * previewProgress state then starts or stops the summary view's animation. A PreviewFinished
 * message, or tapping the stop link, closes the screen through nav.
 */
package com.selrono.controlapp.dev.daylight.preview

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.model.DaylightSetPoint
import com.selrono.controlapp.dev.daylight.model.DaylightSetPointType
import com.selrono.controlapp.dev.daylight.utils.DaylightColorUtils
import com.selrono.controlapp.dev.daylight.utils.DaylightViewUtils
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.evrino.mvi.extensions.viewModel
import kotlinx.android.synthetic.main.fragment_daylight_setpoint_summary.*

class DaylightPreviewFragment : BaseFragment() {

    private val viewModel: DayLightPreviewViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /** Main state subscriptions **/
        viewModel.selectSubscribe(DayLightPreviewViewState::setPoints) {
            setupSummaryView(it)

            // The initial animation plays only on a fresh creation, so a recreated fragment
            // redraws the set points without replaying it.
            if (savedInstanceState == null) {
                summaryView.showInitialAnimation()
            }
        }

        // This runs whenever either field changes. While running, each emission calls startPreview
        // again with the latest progress value.
        viewModel.selectSubscribe(DayLightPreviewViewState::previewRunning, DayLightPreviewViewState::previewProgress) { previewRunning, previewProgress ->
            if (previewRunning) {
                summaryView.startPreview(65000, previewProgress)
            } else {
                summaryView.stopPreview()
            }
        }

        viewModel.subscribeMessages {
            when (it) {
                is DayLightPreviewViewModel.Message.PreviewFinished -> {
                    nav.finish()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_daylight_setpoint_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        // On recreation this block is skipped. The lookup by tag also prevents a second countdown
        // dialog from being stacked on one that is already attached.
        if (savedInstanceState == null) {
            // Show the countdown dialog unless it is already attached
            val tag = DaylightPreviewTimerDialogFragment::class.java.simpleName
            val existing = childFragmentManager.findFragmentByTag(tag) as DaylightPreviewTimerDialogFragment?
            if (existing == null) {
                val dialog = Class.forName(DaylightPreviewTimerDialogFragment::class.java.name).newInstance() as DaylightPreviewTimerDialogFragment
                dialog.arguments = Bundle().apply { putParcelable("mvi:arg", null) }
                // showNow commits at once, so the dialog is registered under the tag before this
                // method returns.
                dialog.showNow(childFragmentManager, tag)
            }
        }

        // Or-ing the flag adds the underline and keeps any paint flags already set.
        previewLinkTextView.paintFlags = previewLinkTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        previewLinkTextView.setText(R.string.stop_preview)
        previewLinkTextView.setOnClickListener {
            // This stops the preview on the host and leaves right away, without waiting for a
            // PreviewFinished message.
            viewModel.stopPreviewOnHost()
            nav.finish()
        }
    }

    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any {
        // The dialog's countdown ending is routed through this object, and it starts the preview
        // animation in the view model.
        return object : DaylightPreviewTimerDialogFragment.Listener {
            override fun onTimerFinished() {
                viewModel.startPreviewAnimation()
            }
        }
    }

    // All four set points must be present. If any key is missing, the method returns and the view
    // keeps its previous values. Every array below uses the same order: morning, day, evening,
    // night. Brightness is a percentage scaled to a fraction, so 80 becomes 0.8f. A temperature of
    // 2700 is labelled "2700K".
    private fun setupSummaryView(setPoints: Map<DaylightSetPointType, DaylightSetPoint>) {
        val morning = setPoints[DaylightSetPointType.MORNING]
        val day = setPoints[DaylightSetPointType.DAY]
        val evening = setPoints[DaylightSetPointType.EVENING]
        val night = setPoints[DaylightSetPointType.NIGHT]

        if (morning == null || day == null || evening == null || night == null) return

        /** Brightness **/
        summaryView.setBrightness(
            morning.brightness / 100.0f,
            day.brightness / 100.0f,
            evening.brightness / 100.0f,
            night.brightness / 100.0f
        )

        /** Temperature **/
        summaryView.temperatureLabels = listOf(
            "${morning.temperature}K",
            "${day.temperature}K",
            "${evening.temperature}K",
            "${night.temperature}K"
        )

        /** Times **/
        morningTimeTextView.text = DaylightViewUtils.generateScheduleSummaryText(morning.schedule, requireContext())
        dayTimeTextView.text = DaylightViewUtils.generateScheduleSummaryText(day.schedule, requireContext())
        eveningTimeTextView.text = DaylightViewUtils.generateScheduleSummaryText(evening.schedule, requireContext())
        nightTimeTextView.text = DaylightViewUtils.generateScheduleSummaryText(night.schedule, requireContext())

        // Each Kelvin value is converted to an RGB int, keeping the same position as its label.
        summaryView.temperatureColors = intArrayOf(
            DaylightColorUtils.getRgbFromKelvin(morning.temperature),
            DaylightColorUtils.getRgbFromKelvin(day.temperature),
            DaylightColorUtils.getRgbFromKelvin(evening.temperature),
            DaylightColorUtils.getRgbFromKelvin(night.temperature)
        )
    }

    private fun setupToolbar() {
        // Dragging is disabled, so the slider cannot be moved on this screen.
        slider.setDragEnabled(false)
        toolbar.withSurTitle(R.string.day_light)
        toolbar.withTitle(R.string.review_settings)
    }
}
