/*
 * Chart popup that shows the highlighted entry's x as a date and its y as a level. Both texts are
 * written into a left and a right container. Drawing then shows only one side, chosen by which
 * half of the chart was touched. The popup is shifted so its highlight circle sits on the touched
 * point.
 */
package com.selrono.controlapp.dev.energy.charts

import android.annotation.SuppressLint
import android.content.Context
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.selrono.controlapp.R
import kotlinx.android.synthetic.main.view_energy_chart_marker.view.*

@SuppressLint("ViewConstructor")
class EnergyChartMarkerView(context: Context,
                            chart: Chart<*>,
                            val dateFormatter: ValueFormatter,
                            val levelFormatter: ValueFormatter) : MarkerView(context, R.layout.view_energy_chart_marker) {

    // The chart width is read when choosing a side. Without a chart, the width falls back to 0 and
    // any positive x counts as the right half.
    init {
        chartView = chart
    }

    override fun refreshContent(e: Entry, highlight: Highlight) {
        // update UI elements with the entry

        val displayDate = dateFormatter.getFormattedValue(e.x) ?: e.x.toString()
        // Both sides get the same text because only one container is visible at a time.
        dateLeftTextView.text = displayDate
        dateRightTextView.text = displayDate

        val displayLevel = levelFormatter.getFormattedValue(e.y) ?: e.y.toString()
        valueLeftTextView.text = displayLevel
        valueRightTextView.text = displayLevel

        // Called after the texts are set so the base class measures and lays out the updated
        // content.
        super.refreshContent(e, highlight)
    }

    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        // set the container visibility so that we draw in the correct direction
        val chartWidth = chartView?.width ?: 0
        // This uses integer division: for a width of 1080, a touch at x 600 is past 540, so the
        // left container shows and the popup extends toward the centre.
        val right = posX > chartWidth / 2
        val left = !right
        leftContainer.visibility = if (right) VISIBLE else INVISIBLE
        rightContainer.visibility = if (left) VISIBLE else INVISIBLE

        // Negating the circle's centre places that centre exactly on the drawing point.
        return MPPointF.getInstance(
                -(highlightCircle.x + highlightCircle.width / 2f),
                -(highlightCircle.y + highlightCircle.height / 2f))
    }
}
