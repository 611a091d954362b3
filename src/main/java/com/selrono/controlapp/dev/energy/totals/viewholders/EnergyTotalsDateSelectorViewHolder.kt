/*
 * Drives the date-selector row of the energy totals list. Clicks on the units label, its arrow and
 * the next and previous buttons go to an OnEnergyTotalsDateSelectorClickListener. Binding shows a
 * usage title for the item's time units and the formatted interval. The holder keeps no state of
 * its own, so what a click changes is up to the listener.
 */
package com.selrono.controlapp.dev.energy.totals.viewholders

import android.view.View
import android.widget.ImageButton

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.totals.EnergyTotalsDateSelectorItem
import com.selrono.controlapp.dev.energy.utils.EnergyDateUtils
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.views.MviListViewHolder

class EnergyTotalsDateSelectorViewHolder(
    itemView: View,
    private val listener: OnEnergyTotalsDateSelectorClickListener
) :
    MviListViewHolder<EnergyTotalsDateSelectorItem>(itemView), View.OnClickListener {

    /**
     * This holder is the single handler for all four views, and onClick tells them apart by view
     * id.
     */
    init {
        containerView.findViewById<SavantFontTextView>(R.id.unitsTextView).setOnClickListener(this)
        containerView.findViewById<ImageButton>(R.id.unitsDownArrow).setOnClickListener(this)

        containerView.findViewById<ImageButton>(R.id.nextIntervalButton).setOnClickListener(this)
        containerView.findViewById<ImageButton>(R.id.prevIntervalButton).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.nextIntervalButton -> listener.onDateSelectorNextClicked()
            R.id.prevIntervalButton -> listener.onDateSelectorPrevClicked()
            // The label and its down arrow both lead to the same timespan callback, so either one
            // serves as the touch target.
            R.id.unitsDownArrow, R.id.unitsTextView -> listener.onDateSelectorTimespanClicked()
        }
    }

    override fun onBind(item: EnergyTotalsDateSelectorItem) {
        // Any unit other than WEEK, MONTH or YEAR falls back to the daily title.
        val dailyUsePresf = when (item.units) {
            EnergyTimeUnits.WEEK -> R.string.weekly_usage
            EnergyTimeUnits.MONTH -> R.string.monthly_usage
            EnergyTimeUnits.YEAR -> R.string.yearly_usage
            else -> R.string.daily_usage
        }
        containerView.findViewById<SavantFontTextView>(R.id.unitsTextView).setText(dailyUsePresf)

        // The interval is formatted according to the units, so both values are passed together
        // with the context.
        containerView.findViewById<SavantFontTextView>(R.id.timeIntervalTextView).text =
            EnergyDateUtils.getFormattedDate(item.units, item.interval, context)
    }
}
