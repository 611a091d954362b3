/*
 * Edits one daylight-curve set point, picked by args.setPointType: its brightness, its color
 * temperature, and its schedule, which is either a clock time or an offset from a celestial
 * reference. In onCreate four subscriptions each select one field of this set point from the view
 * model's set-point map and render it into the views. User input from the seek bars, pickers and
 * bottom sheets goes back out through view model update calls, so controls are redrawn from state
 * rather than kept locally. The seek-bar listeners' interacting flag, isTimeOffsetScrolling and
 * the time picker's isScrolling keep incoming state from moving a control the user is still
 * dragging. Next opens this screen for the following set point, or the summary after the last one.
 */
package com.selrono.controlapp.dev.daylight.setpoints

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.SeekBar
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.DaylightEditCurveViewModel
import com.selrono.controlapp.dev.daylight.DaylightEditCurveViewState
import com.selrono.controlapp.dev.daylight.SetPointTypeArgs
import com.selrono.controlapp.dev.daylight.model.DaylightSchedule
import com.selrono.controlapp.dev.daylight.model.DaylightScheduleType
import com.selrono.controlapp.dev.daylight.model.DaylightSetPoint
import com.selrono.controlapp.dev.daylight.model.DaylightSetPointType
import com.selrono.controlapp.dev.daylight.utils.DateUtils
import com.selrono.controlapp.dev.daylight.utils.DaylightColorUtils
import com.selrono.controlapp.dev.daylight.utils.DaylightViewUtils
import com.selrono.controlapp.dev.daylight.utils.TimePeriod
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.bottomsheet.SimpleListBottomSheetDialog
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.view.SavantNumberPicker
import com.selrono.controlapp.view.SimpleTimePicker
import com.selrono.elements.utillities.ThemeUtils
import com.selrono.style.text.SavantFontButton
import com.selrono.style.text.SavantFontTextView
import com.selrono.uielements.SavantToolbar
import com.selrono.uielements.progressbars.SavantSeekBar
import com.selrono.uielements.progressbars.SeekBarWithThumbHint
import com.evrino.mvi.extensions.activityViewModel
import com.evrino.mvi.extensions.args
import com.evrino.mvi.views.ThrottledSeekBarListener
import savant.savantmvp.model.environmental.lighting.WhiteTemperature

class DaylightSetPointFragment : BaseFragment() {

    companion object {
        /**
         * Hint labels passed to setupView, shown beside the fixed reference position of the
         * temperature hint bar.
         */
        private const val SIX_THOUSAND = "6000K"
        private const val THREE_THOUSAND = "3000K"
        private const val TWENTY_TWO_HUNDRED = "2200K"
        private const val AT_TIME = "At Time"
        private const val CELESTIAL_REFERENCE = "Relative to Celestial Time"
        /**
         * Offsets the time-offset wheel chooses from: 19 entries, symmetric around 0, at wheel
         * indices 0..18. The wheel works on indices, so 0 is index 9 and 600 is index 12.
         */
        private val offsetItems = listOf(-18000, -7200, -3600, -2700, -1800, -900, -600, -300, -60, 0, 60, 300, 600, 900, 1800, 2700, 3600, 7200, 18000)
    }

    private val args by args<SetPointTypeArgs>()
    private val viewModel by activityViewModel<DaylightEditCurveViewModel>()

    /**
     * Set by the offset wheel's scroll listener; true while the wheel is moving, so
     * setTimeOffsetRow leaves the wheel alone mid-scroll.
     */
    private var isTimeOffsetScrolling = false

    /**
     * Forwards each brightness bar change to the view model for this set point. Its interacting
     * flag is read in onCreate so state echoes don't move the bar under the user's finger.
     */
    private val brightnessSeekBarChangeListener = ThrottledSeekBarListener(this, 100) {
        viewModel.updateBrightnessForSetPoint(args.setPointType, it)
    }

    /**
     * Same pattern for color temperature; the bar's 0..100 progress is what reaches the view
     * model, not a kelvin value.
     */
    private val temperatureSeekBarChangeListener = ThrottledSeekBarListener(this, 100) {
        viewModel.updateTemperatureForSetPoint(args.setPointType, it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        autoFinish.registerKey(DaylightEditCurveViewModel.DAYLIGHT_FINISH_KEY)
        // Re-renders the schedule rows whenever this set point's schedule changes; see
        // setScheduleData.
        selectSubscribe(viewModel, DaylightEditCurveViewState::setPoints, { getSetPoint(it)?.schedule }) {
            setScheduleData(it)
        }

        selectSubscribe(viewModel, DaylightEditCurveViewState::setPoints, { getSetPoint(it)?.brightness }) {
            // Skipped while the user drags, otherwise the echoed state could jump the bar back to
            // an older value.
            if (!brightnessSeekBarChangeListener.interacting) {
                setupBrightnessSeekBar(it)
            }
        }

        selectSubscribe(viewModel, DaylightEditCurveViewState::setPoints, { getSetPoint(it)?.temperature }) {
            if (!temperatureSeekBarChangeListener.interacting) {
                setupTemperatureSeekBar(it)
            }
            // The tint follows temperature even during a drag, because it does not touch the bar's
            // progress.
            setBrightnessSeekBarTint(it)
        }

        selectSubscribe(viewModel, DaylightEditCurveViewState::setPoints, { getSetPoint(it)?.isCurveModified }) {
            // Defaults are shown as current only while the curve is unmodified. Once it is
            // modified, the row turns into the reset action checked in onViewCreated.
            updateScientificDefaultsView(!it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_daylight_setpoint, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<SavantToolbar>(R.id.toolbar).withSurTitle(R.string.day_light)
        view.findViewById<SavantToolbar>(R.id.toolbar).withTitle(getString(R.string.edit_settings))
        slider.setDragEnabled(false)

        // The gradient background paints the track so bar position lines up with the color for
        // that temperature.
        view.findViewById<SeekBarWithThumbHint>(R.id.colorTemperatureSeekBar).background = WhiteTemperature.gradientForDaylight()
        view.findViewById<SeekBarWithThumbHint>(R.id.colorTemperatureSeekBar).setOnSeekBarChangeListener(temperatureSeekBarChangeListener)

        // The negative top padding lifts the hint bar by row02 so it overlaps the real temperature
        // bar, with matching row01 side insets.
        view.findViewById<SeekBarWithThumbHint>(R.id.colorTemperatureHintSeekBar).setPadding((resources.getDimension(R.dimen.row01)).toInt(),
                -(resources.getDimension(R.dimen.row02)).toInt(),
                (resources.getDimension(R.dimen.row01)).toInt(), 0)

        // Relabels the hint thumb whenever its progress changes, including the programmatic set in
        // setupView. setupView therefore sets hintText after progress, so its own label wins.
        view.findViewById<SeekBarWithThumbHint>(R.id.colorTemperatureHintSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Map progress onto 2200K..6000K and round to the nearest 10K
                val result = (2200 + (progress / 100f) * (6000 - 2200)).toInt()
                val finalResult = if (result % 10 >= 5) {
                    ((result).div((10))) + 1
                } else {
                    (result).div(10)
                } * 10
                view.findViewById<SeekBarWithThumbHint>(R.id.colorTemperatureHintSeekBar).hintText = "${finalResult}K"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Returning true consumes every touch, which leaves the hint bar as a read-only reference
        // marker.
        view.findViewById<SeekBarWithThumbHint>(R.id.colorTemperatureHintSeekBar).setOnTouchListener { _, _ -> true }

        view.findViewById<View>(R.id.navButtons).visibility = View.VISIBLE
        view.findViewById<SavantFontButton>(R.id.positiveButton).text = getString(R.string.next)
        view.findViewById<SavantFontButton>(R.id.positiveButton).setOnClickListener {
            pushNextScreen()
        }
        // On the first set point, back leaves the flow, so the button reads Cancel; later set
        // points read Back.
        view.findViewById<SavantFontButton>(R.id.negativeButton).text = if (viewModel.getFirstSetPoint() == args.setPointType) {
            getString(R.string.cancel)
        } else {
            getString(R.string.back)
        }
        view.findViewById<SavantFontButton>(R.id.negativeButton).setOnClickListener {
            nav.goBack()
        }

        view.findViewById<SavantFontTextView>(R.id.savantDefaultsText).setOnClickListener {
            // Acts only while the label is the reset text, which updateScientificDefaultsView
            // shows once the curve is modified. It restores the at-time defaults and closes both
            // pickers.
            if (view.findViewById<SavantFontTextView>(R.id.savantDefaultsText).text == getString(R.string.reset_savant_defaults)) {
                viewModel.showDefaultSetPoint(DaylightScheduleType.AT_TIME, args.setPointType)
                view.findViewById<SavantNumberPicker>(R.id.timeOffsetPicker).visibility = View.GONE
                view.findViewById<SimpleTimePicker>(R.id.timePicker).visibility = View.GONE
            }
        }

        view.findViewById<SavantSeekBar>(R.id.brightnessSeekbar).setOnSeekBarChangeListener(brightnessSeekBarChangeListener)
        // Touch is consumed here too, so the brightness indicator only shows the per-type
        // reference from setupView.
        view.findViewById<SavantSeekBar>(R.id.brightnessIndicatorSeekbar).setOnTouchListener { _, _ -> true }

        // These setups read view!!, so they must run here, after the layout is inflated.
        initBottomSheetClickListeners()
        setupTimePicker()
        setupTimeOffsetPicker()
        setupSetPointName(args.setPointType)
    }

    private fun initBottomSheetClickListeners() {
        // The list is built once, when the listeners are attached. setPointType is fixed for this
        // instance, so it cannot go stale.
        val celestialReferenceBottomSheetItems = getCelestialReferenceBottomSheetItems()
        view!!.findViewById<LinearLayout>(R.id.celestialReferenceContainer).setOnClickListener {
            SimpleListBottomSheetDialog(requireContext(), celestialReferenceBottomSheetItems) { _, selectedItem ->
                updateCelestialSelection(selectedItem)
            }.show()
        }

        view!!.findViewById<LinearLayout>(R.id.scheduleTypeContainer).setOnClickListener {
            SimpleListBottomSheetDialog(requireContext(), intArrayOf(R.string.at_time_title, R.string.relative_to_celestial)) { _, selectedItem ->
                updateScheduleTypeSelection(selectedItem)
            }.show()
        }

        view!!.findViewById<LinearLayout>(R.id.timeScheduleContainer).setOnClickListener {
            // The row title set by setAtTimeScheduleRow or setTimeOffsetRow decides which picker
            // the row toggles. Opening one always hides the other.
            if (view!!.findViewById<SavantFontTextView>(R.id.timeScheduleTitle).text == getString(R.string.time)) {
                view!!.findViewById<SimpleTimePicker>(R.id.timePicker).visibility = if (view!!.findViewById<SimpleTimePicker>(R.id.timePicker).visibility == View.VISIBLE) View.GONE else View.VISIBLE
                view!!.findViewById<SavantNumberPicker>(R.id.timeOffsetPicker).visibility = View.GONE
                // Syncs the clock picker to the displayed time as it opens;
                // setCurrentTimePickerValue skips this while the picker is scrolling.
                setCurrentTimePickerValue(view!!.findViewById<SavantFontTextView>(R.id.timeSelectionRightText).text.toString())
            } else {
                view!!.findViewById<SavantNumberPicker>(R.id.timeOffsetPicker).visibility = if (view!!.findViewById<SavantNumberPicker>(R.id.timeOffsetPicker).visibility == View.VISIBLE) View.GONE else View.VISIBLE
                view!!.findViewById<SimpleTimePicker>(R.id.timePicker).visibility = View.GONE
            }
        }
    }

    /**
     * showDefaults true marks the set point as matching defaults (indicator icon). False turns the
     * row into a reset action whose text the click handler in onViewCreated compares against.
     */
    private fun updateScientificDefaultsView(showDefaults: Boolean) {
        if (showDefaults) {
            view!!.findViewById<ImageButton>(R.id.savantDefaultsIcon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.light_circle_indicator))
            view!!.findViewById<SavantFontTextView>(R.id.savantDefaultsText).text = getString(R.string.savant_defaults)
        } else {
            view!!.findViewById<ImageButton>(R.id.savantDefaultsIcon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_reset))
            view!!.findViewById<SavantFontTextView>(R.id.savantDefaultsText).text = getString(R.string.reset_savant_defaults)
        }
    }

    private fun setupTemperatureSeekBar(temperature: Int) {
        // Maps 2200..6000 onto progress 0..100, so the span is 3800. Example: 3000 gives 800 /
        // 3800 * 100 = 21.05, truncated to 21. Values outside that range give progress outside
        // 0..100.
        view!!.findViewById<SeekBarWithThumbHint>(R.id.colorTemperatureSeekBar).progress = (((temperature - 2200).toFloat() / 3800f) * 100).toInt()
    }

    /**
     * The hint values follow the same scale as setupTemperatureSeekBar: 21 for 3000K, 100 for
     * 6000K, 0 for 2200K. Brightness references are 50, 100, 50 and 5.
     */
    private fun setupSetPointName(type: DaylightSetPointType) {
        when (type) {
            DaylightSetPointType.MORNING -> {
                setupView(R.string.morning, R.drawable.ic_daylight_morning, 21, THREE_THOUSAND, 50)
            }
            DaylightSetPointType.DAY -> {
                setupView(R.string.day, R.drawable.ic_daylight_day, 100, SIX_THOUSAND, 100)
            }
            DaylightSetPointType.EVENING -> {
                setupView(R.string.evening, R.drawable.ic_daylight_evening, 21, THREE_THOUSAND, 50)
            }
            DaylightSetPointType.NIGHT -> {
                setupView(R.string.night, R.drawable.ic_daylight_night, 0, TWENTY_TWO_HUNDRED, 5)
            }
        }
    }

    private fun setScheduleData(schedule: DaylightSchedule) {
        // Any type other than CELESTIAL is rendered as an at-time schedule.
        val isCelestial = schedule.scheduleType == DaylightScheduleType.CELESTIAL
        view!!.findViewById<LinearLayout>(R.id.celestialReferenceContainer).visibility = if (isCelestial) View.VISIBLE else View.GONE
        view!!.findViewById<View>(R.id.celestialSeparator).visibility = if (isCelestial) View.VISIBLE else View.GONE

        if (isCelestial) {
            view!!.findViewById<SavantFontTextView>(R.id.celestialReferenceRightText).setText(DaylightViewUtils.getCelestialReferenceName(schedule.celestialReference))
            view!!.findViewById<SavantFontTextView>(R.id.scheduleTypeRightText).text = getString(R.string.relative_to_celestial)
            // For celestial schedules, scheduleTime is read as an offset; otherwise it is a clock
            // time.
            setTimeOffsetRow(schedule.scheduleTime)
        } else {
            view!!.findViewById<SavantFontTextView>(R.id.scheduleTypeRightText).text = getString(R.string.at_time_title)
            setAtTimeScheduleRow(schedule.scheduleTime)
        }
    }

    private fun setupBrightnessSeekBar(brightness: Int) {
        view!!.findViewById<SavantSeekBar>(R.id.brightnessSeekbar).setProgressImmediate(brightness)
    }

    /**
     * Fills the static header and the two read-only reference bars; called once from
     * onViewCreated, after their listeners exist.
     */
    private fun setupView(@StringRes eventTitleRes: Int, @DrawableRes iconRes: Int, temperatureHintProgress: Int, temperatureHintText: String, brightnessHintProgress: Int) {
        view!!.findViewById<ImageView>(R.id.setPointIcon).setImageResource(iconRes)
        view!!.findViewById<SavantFontTextView>(R.id.setPointEventTitle).text = getString(eventTitleRes)
        view!!.findViewById<SeekBarWithThumbHint>(R.id.colorTemperatureHintSeekBar).progress = temperatureHintProgress
        view!!.findViewById<SeekBarWithThumbHint>(R.id.colorTemperatureHintSeekBar).hintText = temperatureHintText
        view!!.findViewById<SavantSeekBar>(R.id.brightnessIndicatorSeekbar).setProgressImmediate(brightnessHintProgress)
    }

    fun updateCelestialSelection(celestialReference: String) {
        viewModel.updateCelestialReferenceForSetPoint(args.setPointType, celestialReference)
    }

    /**
     * Public entry point for the schedule-type bottom sheet. Both pickers are closed first,
     * whatever was chosen.
     */
    fun updateScheduleTypeSelection(scheduleType: String) {
        view!!.findViewById<SimpleTimePicker>(R.id.timePicker).visibility = View.GONE
        view!!.findViewById<SavantNumberPicker>(R.id.timeOffsetPicker).visibility = View.GONE

        // This acts only when the selected label equals the localized at-time or celestial label
        // exactly and differs from the label already shown. Picking the current type again changes nothing,
        // and any other string matches neither branch.
        if (scheduleType == getString(R.string.at_time_title) && view!!.findViewById<SavantFontTextView>(R.id.scheduleTypeRightText).text.toString() != scheduleType) {
            view!!.findViewById<SavantFontTextView>(R.id.timeScheduleTitle).text = getString(R.string.time)
            view!!.findViewById<SavantFontTextView>(R.id.timeSelectionRightText).text = ""
            view!!.findViewById<LinearLayout>(R.id.celestialReferenceContainer).visibility = View.GONE
            view!!.findViewById<View>(R.id.celestialSeparator).visibility = View.GONE
            viewModel.showDefaultSetPoint(DaylightScheduleType.AT_TIME, args.setPointType)
            // The label is written last because the guard above compares against it; this is what
            // stops a repeated pick from re-applying defaults.
            view!!.findViewById<SavantFontTextView>(R.id.scheduleTypeRightText).text = scheduleType
        } else if (scheduleType == getString(R.string.relative_to_celestial) && view!!.findViewById<SavantFontTextView>(R.id.scheduleTypeRightText).text.toString() != scheduleType) {
            view!!.findViewById<LinearLayout>(R.id.celestialReferenceContainer).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.celestialSeparator).visibility = View.VISIBLE
            view!!.findViewById<SavantFontTextView>(R.id.timeScheduleTitle).text = getString(R.string.time_offset)
            // Shows None until the view model's celestial defaults arrive through the schedule
            // subscription.
            view!!.findViewById<SavantFontTextView>(R.id.timeSelectionRightText).text = getString(R.string.none)
            view!!.findViewById<ImageButton>(R.id.timeDefaultDot).visibility = View.GONE
            viewModel.showDefaultSetPoint(DaylightScheduleType.CELESTIAL, args.setPointType)
            view!!.findViewById<SavantFontTextView>(R.id.scheduleTypeRightText).text = scheduleType
        }
    }

    private fun setAtTimeScheduleRow(scheduledTime: Int) {
        view!!.findViewById<SavantFontTextView>(R.id.timeScheduleTitle).text = getString(R.string.time)
        // The same string drives both the row text and the picker position, so the two stay
        // consistent.
        val timeString = DaylightViewUtils.generateTimeDurationString(scheduledTime)
        view!!.findViewById<SavantFontTextView>(R.id.timeSelectionRightText).text = timeString

        setCurrentTimePickerValue(timeString)

        when (args.setPointType) {
            // The dot marks one fixed time per set-point type; any other scheduledTime hides it.
            DaylightSetPointType.MORNING -> view!!.findViewById<ImageButton>(R.id.timeDefaultDot).visibility = if (scheduledTime == 23400) View.VISIBLE else View.GONE
            DaylightSetPointType.DAY -> view!!.findViewById<ImageButton>(R.id.timeDefaultDot).visibility = if (scheduledTime == 30600) View.VISIBLE else View.GONE
            DaylightSetPointType.EVENING -> view!!.findViewById<ImageButton>(R.id.timeDefaultDot).visibility = if (scheduledTime == 70200) View.VISIBLE else View.GONE
            DaylightSetPointType.NIGHT -> view!!.findViewById<ImageButton>(R.id.timeDefaultDot).visibility = if (scheduledTime == 81000) View.VISIBLE else View.GONE
        }
    }

    private fun setTimeOffsetRow(scheduleTime: Int) {
        view!!.findViewById<SavantFontTextView>(R.id.timeScheduleTitle).text = getString(R.string.time_offset)
        view!!.findViewById<SavantFontTextView>(R.id.timeSelectionRightText).text = DaylightViewUtils.generateTimeOffSetString(scheduleTime, requireContext())

        // Skipped while the wheel scrolls, so values echoed back from its own value listener don't
        // fight the wheel. indexOf returns -1 for a value not in offsetItems; coerceIn turns that
        // into index 0, the -18000 entry.
        if (!isTimeOffsetScrolling) {
            view!!.findViewById<SavantNumberPicker>(R.id.timeOffsetPicker).value = offsetItems.indexOf(scheduleTime).coerceIn(0, offsetItems.size - 1)
        }
    }

    /**
     * The tint is computed from kelvin, so the brightness bar previews the selected white color.
     */
    private fun setBrightnessSeekBarTint(temperature: Int) {
        ThemeUtils.setProgressBarTint(view!!.findViewById<SavantSeekBar>(R.id.brightnessSeekbar), DaylightColorUtils.getRgbFromKelvin(temperature))
    }

    private fun setupTimePicker() {
        // Converts 12-hour input to seconds. AM uses hours * 3600; PM adds 12 hours first.
        // Example: 7:15 PM gives (7 + 12) * 3600 + 15 * 60 = 69300.
        view!!.findViewById<SimpleTimePicker>(R.id.timePicker).setListener { hours, minutes, timePeriod ->
            val totalSeconds = if (timePeriod == TimePeriod.AM) hours * 3600 else (hours + 12) * 3600
            val minutesInSeconds = (minutes * 60)
            viewModel.updateTimePeriodForSetPoint(args.setPointType, totalSeconds + minutesInSeconds)
        }
    }

    private fun setupTimeOffsetPicker() {
        view!!.findViewById<SavantNumberPicker>(R.id.timeOffsetPicker).apply {
            // With view state saving off, the wheel's position comes only from setTimeOffsetRow,
            // not from restored instance state.
            isSaveEnabled = false
            isSaveFromParentEnabled = false
            minValue = 0
            // Picker values are indices into offsetItems, and the labels come from
            // displayedValues. Without wrapping, scrolling stops at the end entries.
            maxValue = offsetItems.size - 1
            wrapSelectorWheel = false
            displayedValues = offsetItems.map { DaylightViewUtils.generateTimeOffSetString(it, requireContext()) }.toTypedArray()
            // Blocks focus for the picker's inner editor, so values can only be chosen by
            // scrolling.
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            // Sends the actual offset for the chosen index, not the index itself.
            setOnValueChangedListener { _, _, newVal ->
                viewModel.updateTimePeriodForSetPoint(args.setPointType, offsetItems[newVal])
            }
            setOnScrollListener { _, scrollState ->
                isTimeOffsetScrolling = scrollState != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE
            }
        }
    }

    private fun setCurrentTimePickerValue(timeString: String) {
        // Skipped for the literal "0:0 AM" and while the user scrolls the picker. Otherwise the
        // string is parsed into hour, minute and period for setTime.
        if (timeString != "0:0 AM" && view!!.findViewById<SimpleTimePicker>(R.id.timePicker).isScrolling.not()) {
            val (hour, minute, period) = DateUtils.parseTimeString(timeString)
            view!!.findViewById<SimpleTimePicker>(R.id.timePicker).setTime(hour, minute, period)
        }
    }

    private fun getCelestialReferenceBottomSheetItems(): List<String> {
        // MORNING and DAY offer dawn and sunrise; EVENING and NIGHT offer sunset and dusk.
        return if (args.setPointType == DaylightSetPointType.MORNING || args.setPointType == DaylightSetPointType.DAY) {
            listOf(getString(R.string.celestial_reference_dawn), getString(R.string.celestial_reference_sunrise))
        } else {
            listOf(getString(R.string.celestial_reference_sunset), getString(R.string.celestial_reference_dusk))
        }
    }

    private fun pushNextScreen() {
        // A non-null next type pushes a new instance of this screen for that set point; null means
        // this was the last one, so the summary follows.
        viewModel.getNextSetPoint(args.setPointType)?.let { nextSetPoint ->
            nav.pushScreen(screen<DaylightSetPointFragment> {
                arguments = SetPointTypeArgs(nextSetPoint)
            })
        } ?: run {
            nav.pushScreen(screen<DaylightSummaryFragment>())
        }
    }

    /**
     * Returns null when the map has no entry for this type; the subscriptions then select null for
     * that field.
     */
    private fun getSetPoint(setPoints: Map<DaylightSetPointType, DaylightSetPoint>): DaylightSetPoint? {
        return setPoints[args.setPointType]
    }
}
