/*
 * Supplies the tiles of a button grid from a list of requests, which may contain nulls. A request
 * whose icon resource is zero gets a white text tile on a selector background, and any other
 * request gets an icon-only tile on a transparent background. Both kinds take the same minimum
 * height, derived from the grid's frame, so that the set number of rows fills the visible area.
 */
package com.selrono.controlapp.services.lighting.trueimage

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter

import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.ControlButtonsGridAdapter
import com.selrono.controlapp.services.requests.Request
import com.selrono.controlapp.view.tiles.GenericGridTile

class TrueImageRGBGridAdapter(val context: Context?, val grid: ControlButtonsGridAdapter.ControlButtonsGrid) : BaseAdapter() {

    private var mCommands: ArrayList<Request?> = ArrayList()

    /**
     * Replaces the whole list and tells the grid to reload its count and views.
     */
    fun setCommands(commands: ArrayList<Request?>) {
        mCommands = commands
        notifyDataSetChanged()
    }

    override fun getCount() = mCommands.size

    override fun getItem(position: Int): Request? {
        return mCommands[position]
    }

    override fun getItemId(position: Int) = position.toLong()

    override fun isEnabled(position: Int) = true

    private fun transformFrameHeight(): Int {
        // Shares the frame minus the gaps between rows. For example, a frame of 400, 3 rows and
        // padding 20 gives (400 - 40) / 3 = 120, with integer division.
        return (grid.frameHeight - ((grid.maxRowInView - 1) * grid.padding)) / grid.maxRowInView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val request = getItem(position)
        val tile = if (convertView == null) {
            GenericGridTile(context)
        } else {
            convertView as GenericGridTile
        }
        // A null request fails this check, so it goes to the icon branch with icon 0.
        if(request?.iconRes == 0) {
            val displayText = request.getLabel(context)
            tile.setTextLabel(displayText)
            tile.setSubText(request.getSubLabel(context))
            tile.setTextSize(R.dimen.subhead3)
            tile.textView.setTextColor(Color.WHITE)
            tile.setIconImageResource(0) // Clear image for reused view
            tile.setBackgroundResource(R.drawable.rgb_grid_button_selector)
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            tile.layoutParams = AbsListView.LayoutParams (-1 , -2)
            tile.minimumHeight = transformFrameHeight()
        }
        else{
            tile.setIconImageResource(request?.iconRes ?: 0)
            // A reused tile may still show an earlier label, so its text is cleared.
            tile.setTextLabel("")
            tile.setSubText(null)
            tile.setBackgroundResource(android.R.color.transparent)
            tile.layoutParams = AbsListView.LayoutParams (-1 , -2)
            tile.minimumHeight = transformFrameHeight()
        }
        return tile
    }

}
