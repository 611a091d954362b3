/*
 * Callbacks a grid raises to start a drag, to report a click with its possibly null request, and
 * to remove or add an item.
 */
package com.selrono.controlapp.services.av.grid

import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.services.requests.Request

interface GridEventListener {
    fun startDrag(viewHolder: RecyclerView.ViewHolder)
    fun clickGridItem(request: Request?)
    fun removeGridItem(viewHolder: RecyclerView.ViewHolder)
    fun addGridItem(viewHolder: RecyclerView.ViewHolder)
}
