/*
 * Shows AV command requests in a RecyclerView grid, padded with add and empty cells to whole
 * blocks of eight. Adapter positions and data indices differ, so binding, view typing, dragging
 * and lookup all pass positions through translateHorizontalMatrixToVertical first. getItemViewType
 * returns a layout id, and onCreateViewHolder maps that id back to a holder type. The overflow
 * list matters only through its size.
 */
package com.selrono.controlapp.services.av.grid

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.services.requests.Request
import java.util.Collections

class SavantAVGridAdapter(private var gridCommandData: ArrayList<Request>,
                          private var overflowCommandsData: ArrayList<Request>,
                          private val viewWidth: Int,
                          private val eventListener: GridEventListener) : RecyclerView.Adapter<GridItemViewHolder<*>>(), AdapterTouchHelper {
  companion object {
    // palette is a 2 row by 4 column matrix
    private val arrayFlip = intArrayOf(0, 4, 1, 5, 2, 6, 3, 7)
    @JvmStatic fun getArrayFlip() = arrayFlip
  }

  /**
   * Swaps the two data entries, then reports the swap. A single move already swaps neighbours, but
   * distant items need a second move to bring the displaced item back: from 0 to 3, moving 0 to 3
   * turns A,B,C,D into B,C,D,A, and moving 2 to 0 then gives D,B,C,A.
   */
  override fun onItemMove(fromPosition: Int, toPosition: Int) {
    val startPos = translateHorizontalMatrixToVertical(fromPosition)
    val endPos = translateHorizontalMatrixToVertical(toPosition)
    Collections.swap(gridCommandData, startPos, endPos)
    notifyItemMoved(fromPosition, toPosition)
    if (fromPosition < toPosition - 1) notifyItemMoved(toPosition - 1, fromPosition)
    else if (fromPosition > toPosition + 1) notifyItemMoved(toPosition + 1, fromPosition)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridItemViewHolder<*> {
    val holder = when (viewType) {
      R.layout.vh_grid_button -> GridItemViewHolder.Command(parent, viewWidth, eventListener)
      R.layout.vh_grid_button_add -> GridItemViewHolder.AddCommand(parent, viewWidth, eventListener)
      R.layout.vh_grid_button_empty -> GridItemViewHolder.Empty(parent, viewWidth, eventListener)
      else -> throw IllegalArgumentException("Unexpected viewType in onCreateViewHolder for GridItemViewHolder")
    }
    return holder
  }

  private fun gridSize() = gridCommandData.size

  private fun overflowSize() = overflowCommandsData.size

  override fun getItemCount(): Int {
    val numberOfGridItems = gridSize()
    val numberOfOverflowItems = overflowSize()
    // Pads up to the next multiple of eight, and adds a full block when the grid is already a
    // multiple of eight but overflow items exist. So 5 items give 8; 8 items give 8 without
    // overflow and 16 with it; 0 items with no overflow give 0.
    val emptyRows = 8 - (numberOfGridItems % 8)
    val emptyNeeded = emptyRows != 8 || numberOfOverflowItems != 0
    val diffRowsOfDataBetweenOverflow : Int = emptyRows

    val totalItemCount = when {
      emptyNeeded -> numberOfGridItems + diffRowsOfDataBetweenOverflow
      else -> numberOfGridItems
    }
    return totalItemCount
  }

  override fun onBindViewHolder(holder: GridItemViewHolder<*>, position: Int) {
    val viewHolderPosition = translateHorizontalMatrixToVertical(position)
    when (holder) {
      is GridItemViewHolder.Command -> {
        holder.bindView(gridCommandData[viewHolderPosition])
      }
      is GridItemViewHolder.AddCommand -> holder.bindView(null)
      is GridItemViewHolder.Empty -> holder.bindView(null)
    }
  }

  override fun getItemViewType(position: Int): Int {
    val translatedPosition = translateHorizontalMatrixToVertical(position)
    val gridSize = gridSize()
    val emptyType = R.layout.vh_grid_button_empty
    val type = when {
      (translatedPosition in 0 until gridSize) -> R.layout.vh_grid_button
      translatedPosition == gridSize() -> R.layout.vh_grid_button_add
      (1 + gridSize()) == itemCount -> emptyType
      else -> emptyType
    }

    // The add cell appears only when overflow commands exist; otherwise that slot is shown as
    // empty.
    return if (translateHorizontalMatrixToVertical(position) == gridSize() && overflowSize() == 0) emptyType else type
  }

  private fun translateHorizontalMatrixToVertical(position: Int) : Int {
    // Clearing the low three bits gives the block start, so position 9 maps to 8 + arrayFlip[1] =
    // 12.
    val gridRow = position and 7.inv()
    val gridCol = arrayFlip[position % 8]
    return gridRow + gridCol
  }

  /**
   * Returns the request at the holder's translated position; the list itself is not changed here.
   */
  fun removeItem(viewHolder: RecyclerView.ViewHolder) : Request {
    val translatedPosition = translateHorizontalMatrixToVertical(viewHolder.layoutPosition)
    return gridCommandData[translatedPosition]
  }

  fun updateGridAndOverflowItems(updateGridCommands: ArrayList<Request>, updatedOverflowCommands: ArrayList<Request>) {
    // The passed lists are kept by reference, and the whole grid is redrawn.
    gridCommandData = updateGridCommands
    overflowCommandsData = updatedOverflowCommands
    notifyDataSetChanged()
  }
}
