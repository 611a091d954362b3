/*
 * Shows energy consumption or production as an animated donut chart above a list of items. In
 * onCreate, the fragment subscribes to slices of the view-model state. The total fills the value
 * and unit labels, the items feed the adapter, and total and items together drive updateChart.
 * updateChart computes seven target fractions and starts a two-second animator, which interpolates
 * from the current slice sizes into the shared PieDataSet on each frame. Each subscription handler
 * looks up views through requireView(), so it needs the fragment's view to exist when it runs;
 * tapping an item pushes another instance of this fragment for that item.
 */
package com.selrono.controlapp.dev.energy.donut

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.mode.EnergyModeSelectionFragment
import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils
import com.selrono.controlapp.dev.energy.utils.EnergyViewUtils
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.screen
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.style.text.SavantFontTextView
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import kotlin.math.abs

class EnergyUsageDonutFragment : BaseFragment(), OnEnergyUsageDonutItemClickListener {

    private val viewModel by viewModel<EnergyUsageDonutViewModel>()
    private val donutArgs by args<EnergyUsageDonutArgs>()

    private val adapter: EnergyUsageDonutAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EnergyUsageDonutAdapter(this@EnergyUsageDonutFragment, this, donutArgs.type)
    }

    // Six largest items plus a trailing slot for the remaining usage
    private val pieLevels = FloatArray(7)
    /**
     * Fractions of the total (0..1) that each slot should reach; they are rewritten on every
     * updateChart call.
     */
    private val targetLevels = FloatArray(7)
    /**
     * Snapshot of pieLevels taken when an animation starts, so a new animation continues from
     * wherever the previous one stopped.
     */
    private val initialLevels = FloatArray(7)
    /**
     * Runs over 2000 ms with a value from 0 to 1, and each frame sets every slot linearly between
     * start and target. For example, with start 0.2, target 0.5 and progress 0.5, the slot becomes
     * 0.2 + 0.3 × 0.5 = 0.35.
     */
    private val pieLevelAnimator = ValueAnimator().apply {
        setFloatValues(0f, 1f)
        duration = 2000L
        addUpdateListener { valueAnimator ->

            for (i in targetLevels.indices) {
                val start = if (i < initialLevels.size) initialLevels[i] else 0f
                val delta = targetLevels[i] - start
                pieLevels[i] = start + (delta * (valueAnimator.animatedValue as Float))
            }

            // Fresh entries are built from the current levels each frame; the chart then needs
            // notifyDataSetChanged before invalidate so it recomputes slice angles before
            // redrawing.
            dataSet.values = pieLevels.map { PieEntry(it) }

            requireView().findViewById<PieChart>(R.id.piechart).apply {
                notifyDataSetChanged()
                invalidate()
            }
        }
    }

    /**
     * Picks the palette by usage type; onViewCreated appends one more colour for the trailing
     * remainder slot.
     */
    private val colorPool by lazy(LazyThreadSafetyMode.NONE) {
        when (donutArgs.type) {
            EnergyUsageType.CONSUMPTION -> EnergyViewUtils.CONSUMPTION_COLORS
            EnergyUsageType.PRODUCTION -> EnergyViewUtils.PRODUCTION_COLORS
        }
    }

    /**
     * Starts empty, is attached to the chart in initializeChart, and gets its entries only from
     * the animator.
     */
    private val dataSet = PieDataSet(emptyList(), "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        selectSubscribe(viewModel, EnergyUsageDonutViewState::currentMode) { currentMode ->
            requireView().findViewById<TextView>(R.id.energyModeTextView).apply {
                text = getString(EnergyViewUtils.getEnergyModeName(currentMode))
            }
        }

        selectSubscribe(viewModel, EnergyUsageDonutViewState::hasModes) { hasModes ->
            requireView().findViewById<FrameLayout>(R.id.modeSelectionContainer).apply {
                // The mode picker appears only when the state reports modes and the user is an
                // admin; otherwise it takes no space.
                visibility = if (hasModes && viewModel.isAdminUser()) View.VISIBLE else View.GONE
            }
        }

        selectSubscribe(viewModel, EnergyUsageDonutViewState::total) { total ->
            val values = EnergyNumberUtils.getFormattedEnergy(total).split(' ')
            val value = values[0]
            val units = values[1]

            requireView().findViewById<SavantFontTextView>(R.id.valueTextView)
                .text = value
            requireView().findViewById<SavantFontTextView>(R.id.usageUnitsTextView)
                .text = units
            requireView().findViewById<SavantFontTextView>(R.id.dashboardValueTextView)
                .text = value
            requireView().findViewById<SavantFontTextView>(R.id.dashboardUsageUnitsTextView)
                .text = units
        }

        selectSubscribe(viewModel, EnergyUsageDonutViewState::items) {
            adapter.updateData(it)
        }

        // Fires when either total or items changes, so the chart is recomputed from the latest
        // pair of values.
        selectSubscribe(viewModel, EnergyUsageDonutViewState::total, EnergyUsageDonutViewState::items) { total, items ->
            updateChart(total, items)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_energy_usage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        background.disableHomeImage()
        background.imageView.setImageResource(R.drawable.energy_background)

        setupToolbar()
        initializeChart()

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.adapter = this@EnergyUsageDonutFragment.adapter
            addItemDecoration(SimpleDividerItemDecoration(requireContext(), R.color.color02shade03, R.dimen.row00025))
        }

        requireView().findViewById<SavantFontTextView>(R.id.typeTextView).apply {
            setText(when (donutArgs.type) {
                EnergyUsageType.CONSUMPTION -> R.string.consuming
                EnergyUsageType.PRODUCTION -> R.string.producing
            })
        }

        // Colour resource ids are resolved through the context, and slot colours follow entry
        // order: the palette colours go to the item slots and the appended colour goes to the
        // seventh, remainder slot.
        dataSet.setColors(colorPool + R.color.energy_pie_other, requireContext())

        requireView().findViewById<LinearLayout>(R.id.modeSelectionButton).setOnClickListener {
            nav.pushScreen(screen<EnergyModeSelectionFragment> {
                activity = BaseFragmentSlidingActivity::class.java
                enterAnimation = R.anim.slide_in_right
                popExitAnimation = R.anim.slide_out_right
            })
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<SavantToolbar>(R.id.toolbar).apply {
            withSurTitle(R.string.energy)
            // With no group id the title comes from the dashboard flag or the usage type; inside a
            // group the group's label is shown instead.
            if (donutArgs.groupId == null) {
                withTitle(if (donutArgs.energyDashboard) R.string.dashboard else when(donutArgs.type) {
                    EnergyUsageType.CONSUMPTION -> R.string.consumption
                    EnergyUsageType.PRODUCTION -> R.string.production
                })
            } else {
                withTitle(donutArgs.groupLabel)
            }
            setListener { _, buttonType ->
                when (buttonType) {
                    SavantToolbar.ButtonType.LEFT -> {
                        // Pops within the tab first and falls back to the outer navigator only
                        // when the tab has nothing to pop.
                        if (!tabNav.goBack()) {
                            nav.goBack()
                        }
                    }
                    else -> {}
                }
            }
            if (donutArgs.energyDashboard) {
                slider.setDragEnabled(true)
                slider.setDragView(this)
                // In dashboard mode, the top level shows a down arrow for the draggable slider,
                // while a group screen shows a back arrow.
                withLeftIcon(if (donutArgs.groupId == null) R.drawable.ic_action_bar_down_48 else R.drawable.ic_left_48, true)
            } else {
                slider.setDragEnabled(false)
                withLeftIcon(R.drawable.ic_left_48, true)
            }
        }
    }

    private fun initializeChart() {
        requireView().findViewById<PieChart>(R.id.piechart).apply {
            data = PieData(dataSet)
            dataSet.setDrawValues(false)
            setHoleColor(Color.TRANSPARENT)
            holeRadius = 70f
            transparentCircleRadius = 98f
            setTransparentCircleColor(Color.BLACK)
            setTransparentCircleAlpha(100)
            setHighlightPerTapEnabled(false)
            description.text = ""
            // The levels are already fractions of the total, and percent mode lets the chart scale
            // the slices to the full ring.
            setUsePercentValues(true)
            rotationAngle = 0f
            legend.isEnabled = false
            setTouchEnabled(false)
        }

        requireView().findViewById<LinearLayout>(R.id.consumingLabelLayout).visibility = if (donutArgs.energyDashboard) {
            View.GONE
        } else {
            View.VISIBLE
        }

        requireView().findViewById<LinearLayout>(R.id.dashboardLabelLayout).visibility = if (donutArgs.energyDashboard) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Takes at most six items and orders them by colorIndex, so slot i gets palette colour i. For
     * example, with total 1000 and items of 400 and 300 watts, the targets are 0.4 and 0.3, the
     * four unused slots stay 0, and the last slot gets abs(1000 − 700)/1000 = 0.3.
     */
    private fun updateChart(total: Int, items: List<EnergyUsageDonutListItem>) {
        val sortedItems = items.take(6).sortedBy { it.colorIndex }
        val remainder = abs(total - sortedItems.fold(0) { sum, item -> sum + item.watts })
        // Cancelling first freezes pieLevels at its mid-animation values before they are copied as
        // the new starting point.
        pieLevelAnimator.cancel()
        pieLevels.copyInto(initialLevels)
        targetLevels.fill(0f)

        // A zero total would make every division invalid, so the whole ring goes to the remainder
        // slot instead.
        if (total == 0) {
            targetLevels[targetLevels.lastIndex] = 1f
        } else {
            sortedItems.forEachIndexed { index, item ->
                targetLevels[index] = item.watts.toFloat() / total
            }
            targetLevels[targetLevels.lastIndex] = remainder.toFloat() / total
        }

        pieLevelAnimator.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops frame updates once the view is gone, because the update listener calls
        // requireView().
        pieLevelAnimator.cancel()
    }
    override fun onTabReselected() {
        // Reselecting the tab returns this tab's stack to the entry named "root".
        tabNav.goBack("root")
    }

    override fun onItemClicked(item: EnergyUsageDonutListItem) {
        tabNav.pushScreen(screen<EnergyUsageDonutFragment> {
            // The pushed screen keeps the same usage type and dashboard flag and is given the
            // clicked item's id and label.
            arguments = EnergyUsageDonutArgs(donutArgs.type, item.id, item.label, energyDashboard = donutArgs.energyDashboard)
        })
    }
}
