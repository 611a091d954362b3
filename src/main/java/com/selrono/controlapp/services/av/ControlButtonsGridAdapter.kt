/*
 * Adapts a list of requests into grid tiles for an AV control grid. setCommands swaps the list and
 * redraws. Each tile is shown one of three ways: a blank placeholder, an icon, or a text label.
 * Tile height is derived from the frame metrics of the ControlButtonsGrid.
 */
package com.selrono.controlapp.services.av

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.selrono.controlapp.R
import com.selrono.controlapp.services.requests.Request
import com.selrono.controlapp.view.tiles.GenericGridTile
import org.msgpack.annotation.NotNullable

class ControlButtonsGridAdapter(private val context: Context, private val controlButtonsGrid: ControlButtonsGrid) : BaseAdapter() {

    private var commandsList: List<Request> = ArrayList()
    var hasSquareGrid = false
        set

    interface ControlButtonsGrid {
        val maxRowInView: Int
        val padding: Int
        val frameHeight: Int
    }

    fun setCommands(@NotNullable commands: List<Request>) {
        commandsList = commands
        notifyDataSetChanged()
    }

    override fun getCount() = commandsList.size
    override fun getItem(position: Int) = commandsList[position]
    override fun getItemId(position: Int) = position.toLong()

    /**
     * This uses integer division, and maxRowInView must be non-zero. For example, frameHeight 600,
     * 4 rows and padding 8 give (600 - 3*8) / 4 = 144.
     */
    private fun transformFrameHeight() = (controlButtonsGrid.frameHeight - (controlButtonsGrid.maxRowInView  - 1) * controlButtonsGrid.padding) / controlButtonsGrid.maxRowInView

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val command = getItem(position)

        val view: View
        val tile: GenericGridTile
        // A recycled view is assumed to be a GenericGridTile; any other view type makes the cast
        // throw.
        if (convertView == null) {
            tile = GenericGridTile(context)
            view = tile
        } else {
            tile = convertView as GenericGridTile
            view = convertView
        }

        tile.setSquare(hasSquareGrid)
        // A null or empty request marks a placeholder. It gets no text or icon, and it only gets a
        // background when shouldHaveBackground is set.
        if (command.request.isNullOrEmpty()) {
            tile.setTextLabel("");
            tile.setSubText("");
            tile.setIconImageResource(android.R.color.transparent);
            tile.minimumHeight = transformFrameHeight()
            if (command.shouldHaveBackground) {
                tile.setBackgroundResource(R.drawable.av_grid_button_selector)
            } else {
                tile.setBackgroundResource(0)
            }
        } else {
            if (command.iconRes != 0) {
                tile.setIconImageResource(command.iconRes)
                tile.setTextLabel("")
                tile.setSubText(null)
                tile.minimumHeight = transformFrameHeight()
            } else {
                val label = command.getLabel(context)
                // The regex must match the whole label, so "12" counts as a number tile while "0"
                // and "1A" do not. The number flag is also only set when some command in the list
                // has a sub-label.
                tile.setIsAvNumberGridTile(label.matches("^[1-9]\\d*".toRegex()) && shouldTileNotBeCentered())
                tile.setTextLabel(label)
                tile.setSubText(command.getSubLabel(tile.context))
                // Labels of one or two characters, such as "OK", use subhead3; longer labels use
                // body.
                if (label.length < 3) {
                    tile.setTextSize(R.dimen.subhead3)
                } else {
                    tile.setTextSize(R.dimen.body)
                }
                tile.setIconImageResource(0)
                tile.minimumHeight = transformFrameHeight()
                tile.setBackgroundResource(R.drawable.av_grid_button_selector)
            }
            // This runs for every tile with a request, so icon tiles get the selector background
            // too.
            tile.setBackgroundResource(R.drawable.av_grid_button_selector)
        }
        return view
    }

    /**
     * The whole list is scanned on each call, and it returns true at the first non-empty
     * sub-label.
     */
    private fun shouldTileNotBeCentered(): Boolean {
        for (i in commandsList) {
            val label = i.getSubLabel(context)
            if (!label.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

}
