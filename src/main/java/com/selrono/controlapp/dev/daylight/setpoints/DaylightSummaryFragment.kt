/*
 * Shows the review screen for a four-point daylight curve (morning, day, evening, night) and lets
 * the user preview it, save it, or go on to create a scene. The subscriptions set up in onCreate
 * redraw the summary from the view model's set points. They also switch the preview animation and
 * link text on previewRunning, show or hide the link from rooms, and open scene setup when a
 * SceneDataCreated message arrives. Save pushes the curves to the host and then either offers the
 * scene creation dialog or finishes. The dialog listeners returned by getDialogListener route user
 * choices back into the same view model.
 */
package com.selrono.controlapp.dev.daylight.setpoints

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.DaylightEditCurveViewModel
import com.selrono.controlapp.dev.daylight.DaylightEditCurveViewState
import com.selrono.controlapp.dev.daylight.model.DaylightSetPoint
import com.selrono.controlapp.dev.daylight.model.DaylightSetPointType
import com.selrono.controlapp.dev.daylight.preview.DaylightPreviewTimerDialogFragment
import com.selrono.controlapp.dev.daylight.scenes.DaylightSceneCreationDialogFragment
import com.selrono.controlapp.dev.daylight.utils.DaylightColorUtils
import com.selrono.controlapp.dev.daylight.utils.DaylightViewUtils
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.scenes.SceneOverviewSetupActivity
import com.evrino.mvi.extensions.activityViewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_daylight_setpoint_summary.*

class DaylightSummaryFragment : BaseFragment() {

    // The set points, rooms and preview flags read from this view model's state feed the
    // subscriptions and also decide what the click handlers do.
    private val viewModel: DaylightEditCurveViewModel by activityViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key registered here is emitted in navigateToScenes once scene setup has been
        // launched.
        autoFinish.registerKey(DaylightEditCurveViewModel.DAYLIGHT_FINISH_KEY)

        viewModel.selectSubscribe(DaylightEditCurveViewState::setPoints) {
            setupSummaryView(it)
            // The intro animation plays only on a fresh creation, so after recreation with saved
            // state the summary is redrawn without replaying it.
            if (savedInstanceState == null) {
                summaryView.showInitialAnimation()
            }
        }

        viewModel.selectSubscribe(DaylightEditCurveViewState::previewRunning, DaylightEditCurveViewState::previewProgress) { previewRunning, previewProgress ->
            if (previewRunning) {
                // The stored progress is passed along so a running preview continues from the
                // state's position instead of restarting at zero.
                summaryView.startPreview(65_000, previewProgress)
            } else {
                summaryView.stopPreview()
            }
        }

        viewModel.selectSubscribe(DaylightEditCurveViewState::previewRunning) { previewRunning ->
            if (previewRunning) {
                previewLinkTextView.setText(R.string.stop_preview)
            } else {
                previewLinkTextView.setText(R.string.one_minute_preview)
            }
        }

        viewModel.subscribeMessages {
            when (it) {
                is DaylightEditCurveViewModel.Message.SceneDataCreated -> {
                    navigateToScenes()
                }
            }
        }

        // The link stays visible when the room list is empty or any room is active, and it is
        // hidden only when rooms exist but none is active.
        viewModel.selectSubscribe(DaylightEditCurveViewState::rooms) { rooms ->
            previewLinkTextView.visibility = if (rooms.isEmpty() || rooms.any { it.isActive }) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_daylight_setpoint_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupButtons()

        // OR-ing in the underline flag keeps the view's existing paint flags.
        previewLinkTextView.apply { paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG }
        previewLinkTextView.setOnClickListener {
            // The state is read at click time. Stopping clears both the local animation and the
            // host preview. Starting asks the host first and then shows the timer dialog, whose
            // onTimerFinished starts the local animation.
            if (viewModel.withState { it.previewRunning }) {
                viewModel.stopPreviewAnimation()
                viewModel.stopPreviewOnHost()
            } else {
                viewModel.startPreviewOnHost()
                showDialog<DaylightPreviewTimerDialogFragment>()
            }
        }
    }

    private fun setupSummaryView(setPoints: Map<DaylightSetPointType, DaylightSetPoint>) {
        val morningSp = setPoints[DaylightSetPointType.MORNING]
        val daySp = setPoints[DaylightSetPointType.DAY]
        val eveningSp = setPoints[DaylightSetPointType.EVENING]
        val nightSp = setPoints[DaylightSetPointType.NIGHT]

        // The summary is drawn only when all four set points are present; otherwise the view keeps
        // whatever it showed before.
        if (morningSp != null && daySp != null && eveningSp != null && nightSp != null) {
            // Brightness values are divided by 100, so a set point with brightness 75 is passed as
            // 0.75f.
            summaryView.setBrightness(
                    morningSp.brightness / 100f,
                    daySp.brightness / 100f,
                    eveningSp.brightness / 100f,
                    nightSp.brightness / 100f
            )

            // Each label is the temperature with a K suffix, for example 2700 becomes "2700K"; the
            // order matches the brightness and color arrays.
            val labelList = listOf("${morningSp.temperature}K", "${daySp.temperature}K", "${eveningSp.temperature}K", "${nightSp.temperature}K")
            summaryView.temperatureLabels = labelList

            morningTimeTextView.text = DaylightViewUtils.generateScheduleSummaryText(morningSp.schedule, requireContext())
            dayTimeTextView.text = DaylightViewUtils.generateScheduleSummaryText(daySp.schedule, requireContext())
            eveningTimeTextView.text = DaylightViewUtils.generateScheduleSummaryText(eveningSp.schedule, requireContext())
            nightTimeTextView.text = DaylightViewUtils.generateScheduleSummaryText(nightSp.schedule, requireContext())

            // The colors follow the same morning, day, evening, night order as the labels so each
            // segment is tinted by its own temperature.
            summaryView.temperatureColors = intArrayOf(
                DaylightColorUtils.getRgbFromKelvin(morningSp.temperature),
                DaylightColorUtils.getRgbFromKelvin(daySp.temperature),
                DaylightColorUtils.getRgbFromKelvin(eveningSp.temperature),
                DaylightColorUtils.getRgbFromKelvin(nightSp.temperature)
            )
        }
    }

    override fun onBackPressed(): Boolean {
        // The local preview animation is stopped before the default back handling runs.
        viewModel.stopPreviewAnimation()
        return super.onBackPressed()
    }

    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? {
        return when (dialog) {
            is DaylightSceneCreationDialogFragment -> object : DaylightSceneCreationDialogFragment.Listener {
                override fun onPositiveButtonClicked() {
                    // The scene data is named with the day_light string; its completion comes back
                    // as the SceneDataCreated message handled in onCreate, which opens scene
                    // setup.
                    viewModel.generateCurveSceneData(getString(R.string.day_light))
                }

                override fun onNegativeButtonClicked() {
                    nav.finish()
                }
            }
            is DaylightPreviewTimerDialogFragment -> object : DaylightPreviewTimerDialogFragment.Listener {
                override fun onTimerFinished() {
                    viewModel.startPreviewAnimation()
                }
            }
            else -> {}
        }
    }

    private fun setupToolbar() {
        // Dragging is turned off for the slider on this screen.
        slider.setDragEnabled(false)
        toolbar.withSurTitle(R.string.day_light)
        toolbar.withTitle(R.string.review_settings)
    }

    private fun setupButtons() {
        pinnedButtonContainer.visibility = View.VISIBLE
        positiveButton.text = getString(R.string.save)
        positiveButton.setOnClickListener {
            // The curves are sent to the host before the next step is chosen, so they are saved
            // whether or not the scene dialog is shown.
            viewModel.updateCurvesOnHost()

            viewModel.withState { state ->
                val daylightConfigured = state.rooms.count { it.isActive } != 0
                // An existing scene is detected only by an exact match against the localized
                // daylight_mode string.
                val sceneCreated = Savant.scenes.scenesList.any { it.name == getString(R.string.daylight_mode) }

                // Offer to create the daylight scene only when rooms are active and no such scene exists yet
                if (daylightConfigured && !sceneCreated) {
                    showDialog<DaylightSceneCreationDialogFragment>()
                } else {
                    nav.finish()
                }
            }
        }
        negativeButton.text = getString(R.string.back)
        negativeButton.setOnClickListener {
            // Navigation back happens first, then the local preview animation is stopped.
            nav.goBack()
            viewModel.stopPreviewAnimation()
        }
    }

    private fun navigateToScenes() {
        val intent = Intent(activity, SceneOverviewSetupActivity::class.java)
        val bundle = Bundle()
        // A boolean extra is passed to the scene setup activity.
        bundle.putBoolean("isNaturalLight", true)
        intent.putExtras(bundle)
        requireActivity().startActivity(intent)

        // Emitting the key registered in onCreate comes after the scene setup activity has been
        // started.
        autoFinish.emitKey(DaylightEditCurveViewModel.DAYLIGHT_FINISH_KEY)
    }
}
