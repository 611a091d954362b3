/*
 * Binds a zone header row that shows the zone id, an off-count badge and an arrow rotated by the
 * expansion state. Tapping anywhere on the row reports the bound zone to the listener. Binding
 * animates the arrow, while onStart snaps it to its final angle without animation.
 */
package com.selrono.controlapp.dev.energy.powerloads

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.selrono.controlapp.R
import com.evrino.mvi.views.MviListViewHolder
import java.text.NumberFormat

class EnergyPowerLoadZoneViewHolder(itemView: View, val listener: OnPowerLoadItemClickListener)
    : MviListViewHolder<EnergyPowerLoadZoneItem>(itemView)
{
    init {
        itemView.setOnClickListener {
            boundItem?.let { listener.onPowerLoadZoneClicked(it) }
        }
    }

    override fun onStart() { boundItem?.let { updateArrow(it.expanded, false) } }
    override fun cancelAnimations() { containerView.findViewById<ImageView>(R.id.arrowImageView).animate().cancel() }

    override fun onBind(item: EnergyPowerLoadZoneItem) {
        containerView.findViewById<TextView>(R.id.zoneTextView).text = item.zoneId
        containerView.findViewById<TextView>(R.id.inactiveTextView).run {
            // The badge is hidden at zero, though its text is still filled in.
            isVisible = item.offCount > 0
            text = context.getString(R.string.power_load_off_count, getFormattedCount(item.offCount))
        }
        updateArrow(item.expanded, true)
    }

    private fun getFormattedCount(count: Int): String {
        return when {
            // Counts under 1000 print as they are; larger ones use default-locale grouping, so
            // 1234 becomes 1,234 in an English locale.
            count < 1000 -> count.toString()
            else -> NumberFormat.getNumberInstance().format(count)
        }
    }

    private fun updateArrow(expanded: Boolean, animated: Boolean) {
        val rotation = if (expanded) 180f else 0f
        // Cancelling first keeps a running rotation from fighting the new target. Expanded means
        // -180 degrees and collapsed means 0.
        containerView.findViewById<ImageView>(R.id.arrowImageView).animate().cancel()
        if (animated) containerView.findViewById<ImageView>(R.id.arrowImageView).animate()
                .rotation(-rotation)
                .setDuration(250)
                .start()
        else containerView.findViewById<ImageView>(R.id.arrowImageView).rotation = -rotation
    }
}
