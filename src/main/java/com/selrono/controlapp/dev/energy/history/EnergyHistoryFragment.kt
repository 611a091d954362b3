/*
 * Shows a node's energy history as a line chart with a legend list, time-unit tabs and a toolbar,
 * all driven by view-model state. State subscriptions feed updateChart, which turns each visible
 * node's samples into a line data set. Each sample's x value is its time in seconds relative to a
 * shared offset just after now. updateChart hands that offset to setupXAxis, and the axis
 * renderer, label formatter and marker date formatter all use it to turn x values back into times.
 * setupChart must run before any chart update, because the chart accessors below cast to the
 * renderer, formatters and marker it installs. Legend clicks push further instances of this
 * fragment for a single node or a subtree.
 */
package com.selrono.controlapp.dev.energy.history

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils
import com.google.android.material.tabs.TabLayout
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.charts.EnergyChartMarkerView
import com.selrono.controlapp.dev.energy.charts.formatters.EnergyHighlightDateFormatter
import com.selrono.controlapp.dev.energy.charts.formatters.EnergyXAxisFormatter
import com.selrono.controlapp.dev.energy.charts.formatters.EnergyXAxisRenderer
import com.selrono.controlapp.dev.energy.charts.formatters.EnergyYAxisFormatter
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.model.NodeHistory
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.framework.tabnav.TabNavHost
import com.selrono.itemDecoration.SimpleSpacesItemDecoration
import com.selrono.style.text.SavantFont
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.optionalArgs
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_energy_history.*
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToInt

class EnergyHistoryFragment : BaseFragment(), OnEnergyHistoryLegendClickListener {

    private val viewModel: EnergyHistoryViewModel by viewModel()

    /**
     * Null when this is the top-level history screen; several branches below treat null as "root"
     * mode.
     */
    private val historyArgs by optionalArgs<EnergyHistoryArgs>()

    /**
     * Lazy because it reads arguments and string resources, which need an attached fragment.
     * Without arguments it falls back to the total-consumption label and multi-node mode.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        EnergyHistoryLegendAdapter(
            this,
            viewModel.totalNodeId,
            historyArgs?.nodeLabel ?: getString(R.string.total_consumption),
            historyArgs?.isSingleNode ?: false,
            this
        )
    }

    /**
     * Defaults to POWER, where setupYAxis rescales the y axis to the data; PERCENTAGE keeps the
     * fixed 0–100 range set in setupChart.
     */
    private val displayMode: EnergyHistoryDisplayMode
        get() = historyArgs?.displayMode ?: EnergyHistoryDisplayMode.POWER

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // setupChart must come before any updateChart call, including the withState render at the
        // end of this method.
        setupToolbar()
        setupChart()

        // A single-node screen has nothing to choose, so the load-selection entry is hidden.
        if (historyArgs?.isSingleNode == true) {
            loadSelectionButton.visibility = View.GONE
        } else {
            loadSelectionButton.visibility = View.VISIBLE
            loadSelectionButton.setOnClickListener { openLoadSelection() }
        }

        background.disableHomeImage()
        background.imageView.setImageResource(R.drawable.energy_background)

        tabLayout.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab) { }
            override fun onTabUnselected(tab: TabLayout.Tab) { }
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Maps the tab back to units by comparing its title with the string resources; a
                // title matching none of them falls back to MONTH.
                val units = when(tab.text) {
                    getString(R.string.hour) -> EnergyTimeUnits.HOUR
                    getString(R.string.day) -> EnergyTimeUnits.DAY
                    getString(R.string.week) -> EnergyTimeUnits.WEEK
                    getString(R.string.month) -> EnergyTimeUnits.MONTH
                    getString(R.string.year) -> EnergyTimeUnits.YEAR
                    else -> EnergyTimeUnits.MONTH
                }
                viewModel.setUnits(units)
            }
        })

        legendRecyclerView.adapter = adapter
        legendRecyclerView.addItemDecoration(
            SimpleSpacesItemDecoration(
                requireContext(),
                R.dimen.row01,
                R.dimen.row03,
                R.dimen.row03
            )
        )

        // Renders the current state once right away, so a recreated view is filled without waiting
        // for the next state change.
        withState(viewModel) {
            updateChart(it.data)
            adapter.updateDataImmediate(it.nodes)
        }
    }

    override fun onPause() {
        super.onPause()
        // Refreshing is only allowed between onResume and onPause.
        viewModel.pauseRefresh()
    }

    override fun onResume() {
        super.onResume()
        viewModel.allowRefresh()
    }

    override fun onTabSelected() {
        // Only the root screen lets the sliding container be dragged by its toolbar; pushed
        // screens turn dragging off.
        if (historyArgs == null) {
            slider.setDragView(toolbar)
            slider.setDragEnabled(true)
        } else {
            slider.setDragEnabled(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The chart is dimmed and ignores touches while loading or empty. The empty-data text
        // shows only once loading has finished with no data. The chart is rebuilt only after
        // loading ends.
        selectSubscribe(viewModel, EnergyHistoryViewState::data, EnergyHistoryViewState::dataLoading) { data, loading ->
            val empty = data.isEmpty()
            chart.dim(loading || empty)
            chart.setTouchEnabled(!loading && !empty)
            emptyDataTextView.visibility = if (!loading && empty) View.VISIBLE else View.GONE
            loadingIndicator.isLoading = loading

            if (!loading) {
                updateChart(data)
            }
        }

        selectSubscribe(viewModel, EnergyHistoryViewState::nodes, adapter::updateData)

        selectSubscribe(viewModel, EnergyHistoryViewState::units, ::updateSelectedUnits)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_energy_history, container, false)
    }

    private fun updateSelectedUnits(units: EnergyTimeUnits) {
        // Inverse of the tab listener's mapping; the matching tab is found by comparing titles
        // with the same string resources.
        val tabName = when(units) {
            EnergyTimeUnits.HOUR -> R.string.hour
            EnergyTimeUnits.DAY -> R.string.day
            EnergyTimeUnits.WEEK -> R.string.week
            EnergyTimeUnits.MONTH -> R.string.month
            EnergyTimeUnits.YEAR -> R.string.year
        }

        // Select the tab whose title matches the units
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab?.text == getString(tabName)) {
                tab?.select()
                break
            }
        }
    }

    /**
     * Builds one line per history entry whose id is among the state's nodes; entries with no
     * matching node are skipped. Each x value is seconds relative to the offset below, so past
     * samples are negative. For example, a sample 90,500 ms before the offset gets x = -90.5.
     * Keeping x small also lets a Float hold it precisely, which a raw epoch millisecond value
     * could not.
     */
    private fun updateChart(data: List<NodeHistory>) {
        val dataSets = mutableListOf<ILineDataSet>()
        val totalNodeId = viewModel.totalNodeId
        val units = withState(viewModel) { it.units }
        val validNodes = withState(viewModel) { it.nodes }

        // Chart data offset is the next whole second, with ms = 0
        val chartDataOffset = DateTime(DateTimeZone.UTC).plusSeconds(1).withMillisOfSecond(0).millis

        data.forEach { historyData ->
            val node = validNodes.firstOrNull { it.id == historyData.id } ?: return@forEach

            val values = historyData.history.map {
                Entry(
                    ((it.timestamp - chartDataOffset).toDouble() / 1000.0).toFloat(),
                    it.level.toFloat()
                )
            }

            val dataSet = LineDataSet(values, historyData.id).apply {
                lineWidth = 2f
                setDrawValues(false)
                setDrawCircles(false)
                setDrawCircleHole(false)

                // Only the total node's line gets the filled area beneath it.
                if (historyData.id == totalNodeId) {
                    setDrawFilled(true)
                    fillDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.energy_total_fill)
                }

                color = ContextCompat.getColor(requireContext(), node.colorRes)

                isHighlightEnabled = true
                setDrawHorizontalHighlightIndicator(false) // Only vertical
                highLightColor = Color.WHITE
                highlightLineWidth = 1f
            }

            dataSets.add(dataSet)
        }

        // With no lines to draw, an invisible two-point set at x = 0 spans the current y range, or
        // 0 to 10 when the max is 0. This keeps axes on screen instead of an empty chart. Color 0
        // is fully transparent, and highlighting is off so the marker never lands on it.
        if (dataSets.isEmpty()) {
            val maxVal = if (chart.yChartMax == 0f) 10f else chart.yChartMax
            dataSets.add(LineDataSet(listOf(
                Entry(0f, chart.yChartMin),
                Entry(0f, maxVal)
            ), "").apply {
                setDrawValues(false)
                setDrawCircles(false)
                isHighlightEnabled = false
                color = 0
            })
        }

        // In the case where the last data set had an active point highlighted, clear it if
        // that index does not exist in the new data sets
        chart.highlighted?.forEach {
            if (it.dataSetIndex > dataSets.size - 1) {
                chart.highlightValue(null)
            }
        }

        // Update the chart w/ the new data
        chart.data = LineData(dataSets)

        // Uses the min and max of the data just assigned.
        if (displayMode == EnergyHistoryDisplayMode.POWER) {
            setupYAxis(chart.yMin, chart.yMax)
        }
        setupXAxis(units, chartDataOffset)

        // If the newest point was visible at the default zoom, the view follows new data to the
        // right edge. Otherwise the user's current viewport is kept and only redrawn.
        if (chart.isHighestXVisible && chart.isAtDefaultZoomX(units)) {
            chart.moveViewToX(chart.xChartMax)
        } else {
            chart.notifyDataSetChanged()
            chart.invalidate()
        }
    }



    /**
     * Picks round y bounds around min and max. With min 0, max 37 and 6 labels: 37/6 = 6.17 rounds
     * to 6. Its magnitude is 1, so the leading digit is 6, which is above 5, and the interval
     * becomes 10. first = ceil(0/10)*10 = 0 and last = ceil(37/10)*10 = 40, giving an axis of 0 to
     * 40. A zero, infinite or NaN range, or no labels, falls back to 0–10.
     */
    private fun setupYAxis(min: Float, max: Float) {
        val range = abs(min - max)
        val labelCount = chart.axisLeft.labelCount
        if (range <= 0f || range.isInfinite() || range.isNaN() || labelCount <= 0) {
            chart.axisLeft.axisMinimum = 0f
            chart.axisLeft.axisMaximum = 10f
            return
        }

        var rawInterval = Utils.roundToNextSignificant(range.toDouble() / labelCount.toDouble()).toDouble()
        // setupChart enables granularity 1, which keeps rawInterval at least 1, so the rounded
        // interval below is never zero.
        if (chart.axisLeft.isGranularityEnabled && rawInterval < chart.axisLeft.granularity) {
            rawInterval = chart.axisLeft.granularity.toDouble()
        }

        // Intervals whose leading digit is above 5 are raised to the next power of ten
        val magnitude: Double = Utils.roundToNextSignificant(10.0.pow(log10(rawInterval).toInt().toDouble())).toDouble()
        val leadingDigit: Int = (rawInterval / magnitude).toInt()

        if (leadingDigit > 5) rawInterval = floor(10 * magnitude)
        val interval = rawInterval.roundToInt().toDouble()

        var first: Double = ceil(min / interval) * interval
        var last: Double = ceil(max / interval) * interval

        // ceil can land above min, so one step down makes first a bound at or below min. For
        // example, min -3 with interval 10: ceil(-0.3)*10 = 0, which is above -3, so first becomes
        // -10.
        if (first > min) first -= interval
        if (last < max) last += interval

        chart.axisLeft.axisMinimum = first.roundToInt().toFloat()
        chart.axisLeft.axisMaximum = last.roundToInt().toFloat()
    }

    /**
     * Pushes the units and the same zero point used for the x values to the renderer, the axis
     * formatter and the marker's date formatter. These must match the offset in updateChart, or
     * labels and marker times shift.
     */
    private fun setupXAxis(units: EnergyTimeUnits, zeroPoint: Long) {
        chart.xAxisRenderer.zeroMillis = zeroPoint
        chart.xAxisRenderer.units = units
        chart.xAxisFormatter.units = units
        chart.xAxisFormatter.zeroMillis = zeroPoint

        chart.highlightDateFormatter.units = units
        chart.highlightDateFormatter.zeroMillis = zeroPoint

        // The axis minimum differs when the units change or on the first update. Then the zoom is
        // reset and the axis is set from minus the history length up to 0. The view is limited to
        // the unit's visible window, the highlight is cleared and the view scrolls to the newest
        // data.
        if (chart.xAxis.axisMinimum != units.getAxisMinimum()) {
            // Reset the zoom and viewport for the new time range
            chart.dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0)
            )
            chart.fitScreen()
            chart.xAxis.axisMaximum = 0f
            chart.xAxis.axisMinimum = units.getAxisMinimum()
            chart.setVisibleXRangeMaximum(units.visibleXRange)
            chart.highlightValue(null)
            chart.moveViewToX(chart.xChartMax)
        }
    }

    /**
     * Visible window in seconds: 15 minutes, 6 hours, 5 days, 25 days and 180 days respectively.
     */
    private val EnergyTimeUnits.visibleXRange: Float get() {
        return when(this) {
            EnergyTimeUnits.HOUR -> 15f * 60f
            EnergyTimeUnits.DAY -> 6f * 60f * 60f
            EnergyTimeUnits.WEEK -> 120f * 60f * 60f
            EnergyTimeUnits.MONTH -> 600f * 60f * 60f
            EnergyTimeUnits.YEAR -> 4320f * 60f * 60f
        }
    }

    /**
     * Negative length of the unit's history interval in seconds; a one-day interval gives -86400.
     */
    private fun EnergyTimeUnits.getAxisMinimum(): Float =
        -viewModel.getHistoryInterval(this).toDuration().standardSeconds.toFloat()

    /**
     * Default zoom is the full x range divided by the visible window; with an x range of 86,400 s
     * and the DAY window of 21,600 s that scale is 4. The comparison is exact float equality, so
     * any pinch away from that scale counts as zoomed.
     */
    private fun LineChart.isAtDefaultZoomX(units: EnergyTimeUnits): Boolean {
        val defaultScale = xRange.toFloat() / units.visibleXRange
        return viewPortHandler.scaleX == defaultScale
    }

    /**
     * Exact equality: true only when the right edge of the view sits on the chart's largest x
     * value.
     */
    private val LineChart.isHighestXVisible: Boolean get() {
        return xChartMax == highestVisibleX
    }

    /**
     * These accessors cast with "as", so they throw ClassCastException unless setupChart has
     * installed the matching renderer, formatter and marker.
     */
    private var LineChart.xAxisRenderer: EnergyXAxisRenderer get() {
        return rendererXAxis as EnergyXAxisRenderer
        } set(renderer) { setXAxisRenderer(renderer) }

    private var LineChart.xAxisFormatter: EnergyXAxisFormatter get() {
        return xAxis.valueFormatter as EnergyXAxisFormatter
        } set(formatter) { xAxis.valueFormatter = formatter }

    private var LineChart.yAxisFormatter: EnergyYAxisFormatter get() {
        return axisLeft.valueFormatter as EnergyYAxisFormatter
    } set(formatter) { axisLeft.valueFormatter = formatter }

    private val LineChart.highlightDateFormatter: EnergyHighlightDateFormatter get() {
        return (marker as EnergyChartMarkerView).dateFormatter as EnergyHighlightDateFormatter
    }

    private fun LineChart.dim(dimmed: Boolean) {
        // Fades over 250 ms, using a hardware layer while the fade runs.
        animate().withLayer().alpha(if (dimmed) 0.075f else 1f).setDuration(250L).start()
    }

    private fun setupChart() {
        // Only horizontal zoom is allowed; the y range comes from setupYAxis or the fixed
        // percentage bounds.
        chart.isScaleXEnabled = true
        chart.isScaleYEnabled = false
        chart.legend.isEnabled = false
        chart.description.isEnabled = false
        chart.extraTopOffset = 4f
        chart.extraBottomOffset = 4f
        chart.extraLeftOffset = 8f
        chart.extraRightOffset = 24f
        chart.setNoDataText("") // Hide the no data text since we have a custom TextView

        val axisRight = chart.axisRight
        axisRight.isEnabled = false

        val yAxisLeft = chart.axisLeft
        yAxisLeft.setDrawGridLines(true)
        yAxisLeft.gridColor = ContextCompat.getColor(requireContext(), R.color.color01shade04)
        yAxisLeft.setDrawAxisLine(false)
        yAxisLeft.textSize = 13f
        yAxisLeft.textColor = ContextCompat.getColor(requireContext(), R.color.color01shade03)
        yAxisLeft.typeface = SavantFont.medium
        yAxisLeft.isGranularityEnabled = true
        yAxisLeft.granularity = 1f
        yAxisLeft.spaceTop = 2f

        if (displayMode == EnergyHistoryDisplayMode.PERCENTAGE) {
            chart.axisLeft.axisMinimum = 0f
            chart.axisLeft.axisMaximum = 100f
        }

        val xAxis = chart.xAxis
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.axisLineColor = ContextCompat.getColor(requireContext(), R.color.color01shade04)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 13f
        xAxis.textColor = ContextCompat.getColor(requireContext(), R.color.color01shade03)
        xAxis.typeface = SavantFont.medium
        xAxis.isGranularityEnabled = true
        xAxis.granularity = 1f
        // x values are never positive, so a maximum of 0 puts "now" at the right edge.
        xAxis.axisMaximum = 0f

        chart.xAxisRenderer = EnergyXAxisRenderer(chart)
        chart.xAxisFormatter = EnergyXAxisFormatter(requireContext())
        chart.yAxisFormatter = EnergyYAxisFormatter(displayMode)

        // Apply after yAxisFormatter, which the marker reuses
        chart.marker =
            EnergyChartMarkerView(
                requireContext(),
                chart,
                EnergyHighlightDateFormatter(),
                chart.yAxisFormatter
            )
    }

    /**
     * Only load-selection results are handled; they replace the view model's node selection, and
     * other results are ignored.
     */
    override fun onScreenResult(
        requestCode: Int,
        result: Parcelable
    ) {
        when (result) {
            is EnergyLoadSelectionArgs -> {
                viewModel.setNodeSelection(result.selectedNodeIds)
            }
        }
    }

    private fun setupToolbar() {
        val title = historyArgs?.title
        // Inside a tab host, back first pops the tab's own stack and falls back to the main
        // navigation when nothing is popped there.
        val isTabNav = parentFragment is TabNavHost

        toolbar.withSurTitle(R.string.energy)
        if (title == null) {
            toolbar.withTitle(R.string.history)
        } else {
            toolbar.withTitle(title)
        }
        toolbar.setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(
                    view: View?,
                    type: SavantToolbar.ButtonType?
                ) {
                    when(type) {
                        SavantToolbar.ButtonType.LEFT -> {
                            if (isTabNav) {
                                if (!tabNav.goBack()) {
                                    nav.goBack()
                                }
                            } else {
                                nav.goBack()
                            }
                        }
                        else -> {}
                    }
                }
            })

        // Root screens in tabs show a down arrow and pushed ones a left arrow. Outside a tab host,
        // the screen gets a close icon and is draggable by its toolbar.
        if (isTabNav) {
            toolbar.withLeftIcon(
                if (title == null) {
                    R.drawable.ic_action_bar_down_48
                } else {
                    R.drawable.ic_left_48
                },
                true
            )
        } else {
            slider.setDragEnabled(true)
            slider.setDragView(toolbar)
            toolbar.withLeftIcon(
                R.drawable.ic_close_48,
                true
            )
        }
    }

    private fun openLoadSelection() {
        // Does nothing until the node tree has loaded. The selection screen receives the currently
        // selected groups and the total node id, and its result returns through onScreenResult.
        withState(viewModel) { state ->
            if (!state.treeLoaded) return@withState

            val selectedIds = viewModel.getSelectedGroups(state.nodes)

            nav.pushScreenForResult(
                this,
                screen(EnergyLoadSelectionFragment::class.java) {
                    setActivity(BaseFragmentSlidingActivity::class.java)
                    arguments = EnergyLoadSelectionArgs(selectedIds, viewModel.totalNodeId)
                    enterAnimation = R.anim.slide_in_right
                    popExitAnimation = R.anim.slide_out_right
                }
            )
        }
    }

    override fun onTabReselected() {
        // Reselecting this tab pops its navigation back to the entry tagged "root".
        tabNav.goBack("root")
    }

    /**
     * Looped items are ignored. Other nodes open a new history screen for that node, carrying over
     * the current units and display mode. It is single-node when the node is the total net feed or
     * has no children. The total node opens a single-node total screen unless this screen already
     * shows one node.
     */
    override fun onLegendItemClicked(item: EnergyHistoryLegendItem) {
        val units = withState(viewModel) { it.units }

        if (viewModel.isItemLooped(item.id)) {
            return
        }

        if (item.id != viewModel.totalNodeId) {
            if (viewModel.isItemTotalNetFeed(item.id)) {
                tabNav.pushScreen(screen(EnergyHistoryFragment::class.java) {
                    arguments = EnergyHistoryArgs(units, item.id, item.label, item.label, isSingleNode = true, displayMode = displayMode)
                })
            } else {
                tabNav.pushScreen(screen(EnergyHistoryFragment::class.java) {
                    arguments = EnergyHistoryArgs(units, item.id, item.label, item.label, isSingleNode = !item.hasChildren, displayMode = displayMode)
                })
            }
        } else if (historyArgs?.isSingleNode != true) {
            // If this fragment is already set to show one item, don't push another fragment for it
            tabNav.pushScreen(screen(EnergyHistoryFragment::class.java) {
                arguments = EnergyHistoryArgs(units, item.id, getString(R.string.total_consumption), getString(R.string.total_consumption), isSingleNode = true, displayMode = displayMode)
            })
        }
    }
}
