/*
 * Backs an overflow bottom sheet: the caller supplies a commands adapter and a cancel click
 * listener, and the sheet asks for the adapter and a pinned cancel row when it builds its views.
 * Both setters need to be called before the sheet is shown, since the values are read at that
 * moment. On dismiss all held references are dropped.
 */
package com.selrono.controlapp.services.av.control

import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.AVAddOverflowCommandsAdapter
import com.selrono.controlapp.services.requests.Request
import com.selrono.controlapp.view.listitems.MultiIconListItemView
import com.selrono.uielements.dialog.SheetViewController

class AVOverflowSheetViewController(private var hiddenCommands: List<Request>?) : SheetViewController {

    var adapter: AVAddOverflowCommandsAdapter? = null
        private set
    private var cancelListener: OverflowCancelListener? = null
    private var listItemView: MultiIconListItemView? = null

    override fun onShow(dialog: DialogInterface) {

    }

    /**
     * Returns the adapter last set, or null before setCommandsAdapter or after dismissal.
     */
    override fun onCreateAdapter(): RecyclerView.Adapter<*>? = adapter

    override fun onCreatePinnedView(inflater: LayoutInflater, container: ViewGroup): View? {
        // The cast throws if the layout's root is not a MultiIconListItemView.
        listItemView = inflater.inflate(R.layout.view_overflow_sheetview_control, container, false) as MultiIconListItemView
        // The listener is attached once here, so a later setCancelListener call does not reach an
        // already built row.
        listItemView?.setOnClickListener(cancelListener)
        listItemView?.titleView?.setTextColor(ContextCompat.getColor(container.context, R.color.color03shade06))
        listItemView?.titleView?.gravity = Gravity.CENTER
        return listItemView as MultiIconListItemView
    }

    override fun onDismiss(dialog: DialogInterface) {
        adapter = null
        listItemView = null
        hiddenCommands = null
    }

    fun setCommandsAdapter(adapter: AVAddOverflowCommandsAdapter?) {
        this.adapter = adapter
    }

    fun setCancelListener(cancelListener: OverflowCancelListener?) {
        this.cancelListener = cancelListener
    }

    /**
     * Replaces the held list and asks the adapter, if any, to redraw.
     */
    fun updateLists(commandsHidden: ArrayList<Request>) {
        hiddenCommands = commandsHidden
        adapter?.notifyDataSetChanged()
    }

    interface AVOverflowCommandsListener {

        fun updateShownCommands(shown: ArrayList<Request>,
                                hidden: ArrayList<Request>,
                                notifyHost: Boolean)
    }

    /**
     * A plain click listener type, so it can be passed directly to setOnClickListener.
     */
    interface OverflowCancelListener : View.OnClickListener
}
