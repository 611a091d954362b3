/*
 * Shows AV commands as a horizontally paged grid of two rows and four columns per page, and sends
 * the tapped command as a service request. newInstance puts the command lists and the service into
 * the arguments, and onCreate reads them back. The adapter is built only after the first global
 * layout, because item width depends on the RecyclerView width. startDrag turns edit mode on and
 * exitEditMode turns it off. In edit mode the visible command cells show close buttons, and
 * removing a cell moves its request from the grid list to the overflow list, with changes pushed
 * to the adapter and, when asked, to the host through TabHostCallbackListener.
 */
package com.selrono.controlapp.services.av.grid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.control.AVOverflowSheetViewController
import com.selrono.controlapp.services.requests.Request
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.service.Service
import com.selrono.elements.fragments.SavantFragment

class GridFragment : SavantFragment(), GridEventListener, AVOverflowSheetViewController.AVOverflowCommandsListener {

    /**
     * Commands go to this service unless the request is found in customCommands.
     */
    private lateinit var currentService: Service
    /**
     * removeGridItem moves entries from this list into overflowCommands, and updateShownCommands
     * replaces the reference outright.
     */
    private lateinit var gridViewCommands: ArrayList<Request>
    private lateinit var overflowCommands: ArrayList<Request>
    /**
     * Membership is tested with contains, so matching depends on Request equality.
     */
    private lateinit var customCommands: ArrayList<Request>
    /**
     * Assigned only in setupAdapter after the first layout; updateShownCommands checks
     * isInitialized first, while removeGridItem uses it directly.
     */
    private lateinit var adapter: SavantAVGridAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper


    /**
     * Receives edit-mode and list-change events; while null, those events are dropped.
     */
    var callback: TabHostCallbackListener? = null
    /**
     * Read by updateCloseButton to choose between showing and hiding close buttons on visible
     * cells.
     */
    var isEditMode = false

    // region - Fragment Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each missing argument throws, so the fragment must be created through newInstance or
        // with the same keys.
        gridViewCommands =
            arguments?.getParcelableArrayList(SERVICE_BUTTONS_TAG) ?: throw TypeCastException()
        overflowCommands =
            arguments?.getParcelableArrayList(OVERFLOW_BUTTONS_TAG) ?: throw TypeCastException()
        customCommands =
            arguments?.getParcelableArrayList(CUSTOM_BUTTONS_TAG) ?: throw TypeCastException()
        currentService = arguments?.getParcelable(SERVICE_TAG) ?: throw IllegalArgumentException()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_grid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView()
            .findViewById<RecyclerView>(R.id.gridRecyclerView).apply {
                // With ROWS as the span count in a horizontal grid, items fill column by column,
                // two per column, so one page of four columns holds eight items.
                layoutManager =
                    GridLayoutManager(this@GridFragment.context, ROWS, GridLayoutManager.HORIZONTAL, false)
                // Scrolling settles on page boundaries of COLUMNS columns.
                GridPagerSnapHelper(COLUMNS).attachToRecyclerView(this)
                addItemDecoration(
                    CommandGridItemDecoration(
                        ROWS,
                        COLUMNS,
                        this@GridFragment.resources.getDimensionPixelSize(R.dimen.av_margin)
                    )
                )
                addItemDecoration(CircularPageIndicatorDecoration(requireContext()))
                overScrollMode = View.OVER_SCROLL_NEVER
                itemAnimator = null

                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View?,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Reapplies the edit-mode close-button state after each relayout, so cells
                        // that come into view match isEditMode.
                        updateCloseButton()
                    }
                })

                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Also refreshed when the scroll state changes, such as after settling on
                        // a new page.
                        updateCloseButton()
                    }
                })

                // The adapter needs the laid-out width to size the grid items, so set it up once
                viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        setupAdapter(requireView().findViewById<RecyclerView>(R.id.gridRecyclerView).width)
                        // Removing the listener after its first call means the adapter and touch
                        // helper are created only once.
                        requireView().findViewById<RecyclerView>(R.id.gridRecyclerView)
                            .viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
            }
    }



    private fun setupAdapter(width: Int) {
        // Four items share the width minus three av_margin gaps; for example, a width of 1000 and
        // a margin of 20 give (1000 - 60) / 4 = 235 pixels, and integer division drops any
        // remainder.
        val itemWidth = (width - resources.getDimensionPixelSize(R.dimen.av_margin)*3)/4
        adapter = SavantAVGridAdapter(gridViewCommands, overflowCommands, itemWidth, this)
        requireView().findViewById<RecyclerView>(R.id.gridRecyclerView)
            .apply {
                adapter = this@GridFragment.adapter
            }
        // Drag handling is delegated to SimpleGridTouchCallback, which works on the same adapter.
        itemTouchHelper = ItemTouchHelper(SimpleGridTouchCallback(adapter))
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.gridRecyclerView))
    }
    // end region

    //region - Edits Commands

    override fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        // Edit mode and the host notice come first, even when the pressed holder turns out not to
        // be a command cell and no drag starts.
        isEditMode = true
        callback?.onEnterEditMode()
        // Only the currently attached children are visited; cells bound later get their state from
        // updateCloseButton.
        for (index in 0 until requireView().findViewById<RecyclerView>(R.id.gridRecyclerView).childCount) {
            val viewHolder =
                requireView().findViewById<RecyclerView>(R.id.gridRecyclerView)
                    .getChildViewHolder(
                        requireView().findViewById<RecyclerView>(R.id.gridRecyclerView)
                            .getChildAt(index)
                    )
            if (viewHolder is GridItemViewHolder.Command) {
                viewHolder.showCloseButton()
            }
        }
        if (viewHolder is GridItemViewHolder.Command) {
            itemTouchHelper.startDrag(viewHolder)
        }
    }

    override fun removeGridItem(viewHolder: RecyclerView.ViewHolder) {
        // When the adapter returns a request, it leaves the grid list and is appended to the
        // overflow list; in every case the lists are pushed back with notifyHost true.
        val request = adapter.removeItem(viewHolder)
        request?.let {
            gridViewCommands.remove(it)
            overflowCommands.add(it)
        }
        updateShownCommands(gridViewCommands, overflowCommands, true)
        updateCloseButton()
    }

    private fun updateCloseButton() {
        for (index in 0 until requireView().findViewById<RecyclerView>(R.id.gridRecyclerView).childCount) {
            val viewHolder =
                requireView().findViewById<RecyclerView>(R.id.gridRecyclerView)
                    .getChildViewHolder(
                        requireView().findViewById<RecyclerView>(R.id.gridRecyclerView)
                            .getChildAt(index)
                    )
            if (viewHolder is GridItemViewHolder.Command) {
                if (isEditMode) {
                    viewHolder.showCloseButton()
                } else {
                    viewHolder.hideCloseButton(true)
                }
            }
        }
    }


    override fun clickGridItem(item: Request?) {
        item?.let {
            // For example, a request found in customCommands goes to a new Service whose serviceID
            // is SVC_GEN_GENERIC; any other request goes to currentService.
            var service = currentService
            // Custom commands are sent to the generic service instead of the current one
            if (customCommands.contains(it)) {
                service = Service()
                service.serviceID = "SVC_GEN_GENERIC"
            }
            val request = SavantMessages.ServiceRequest(service)
            // Only the request field of the item is copied into the outgoing message.
            request.request = it.request
            Savant.control.sendMessage(request)
        }
    }

    override fun addGridItem(viewHolder: RecyclerView.ViewHolder) {
        // Edit mode is closed before the add action is handed to the host.
        exitEditMode()
        callback?.onClickGridAddItem()
    }

    override fun updateShownCommands(
        shown: ArrayList<Request>,
        hidden: ArrayList<Request>,
        notifyHost: Boolean
    ) {
        // The references are stored, not copied, so a later removeGridItem mutates the same lists
        // the caller passed in.
        gridViewCommands = shown
        overflowCommands = hidden
        // Passing false lets the host push lists in without being called back with them.
        if (notifyHost) {
            callback?.onUpdateGridCommands(shown, hidden)
        }
        // Calls made before the first layout only store the lists; setupAdapter later builds the
        // adapter from them.
        if (::adapter.isInitialized) {
            adapter.updateGridAndOverflowItems(gridViewCommands, overflowCommands)
        }

    }

    fun exitEditMode() {
        isEditMode = false
        // Hides the close buttons only on attached command cells, then tells the host that edit
        // mode has ended.
        for (index in 0 until requireView().findViewById<RecyclerView>(R.id.gridRecyclerView).childCount) {
            val viewHolder =
                requireView().findViewById<RecyclerView>(R.id.gridRecyclerView)
                    .getChildViewHolder(
                        requireView().findViewById<RecyclerView>(R.id.gridRecyclerView)
                            .getChildAt(index)
                    )
            if (viewHolder is GridItemViewHolder.Command) {
                viewHolder.hideCloseButton()
            }
        }
        callback?.onExitEditMode()
    }

    //endregion

    //region - Fragment Lifecycle

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun getActiveGridFragment(fragmentManager: FragmentManager?): GridFragment? {
            try {
                // Returns null when the manager is null, when no fragment has the tag, or when the
                // tagged fragment is another type, because the cast then throws and the exception
                // is caught.
                return fragmentManager?.findFragmentByTag(GRID_FRAGMENT_TAG) as GridFragment
            } catch (ex: Exception) {

            }
            return null
        }

        @JvmStatic
        fun newInstance(
            gridViewCommands: ArrayList<Request>,
            overflowCommands: ArrayList<Request>,
            customCommands: ArrayList<Request>,
            currentService: Service
        ): GridFragment {
            // The argument keys here must match the ones onCreate reads.
            val fragment = GridFragment()
            val args = Bundle()
            args.putParcelableArrayList(SERVICE_BUTTONS_TAG, gridViewCommands)
            args.putParcelableArrayList(OVERFLOW_BUTTONS_TAG, overflowCommands)
            args.putParcelableArrayList(CUSTOM_BUTTONS_TAG, customCommands)
            args.putParcelable(SERVICE_TAG, currentService)
            fragment.arguments = args
            return fragment
        }

        private const val SERVICE_TAG = "SERVICE_TAG"
        private const val SERVICE_BUTTONS_TAG = "SERVICE_BUTTONS_TAG"
        private const val OVERFLOW_BUTTONS_TAG = "OVERFLOW_BUTTONS_TAG"
        private const val CUSTOM_BUTTONS_TAG = "CUSTOM_BUTTONS_TAG"
        private const val GRID_FRAGMENT_TAG = "GRID_FRAGMENT_TAG"


        /**
         * COLUMNS sets the page width for the snap helper and the decoration, and ROWS is the grid
         * span count.
         */
        private const val COLUMNS = 4
        private const val ROWS = 2
    }


    /**
     * Implemented by the host to follow edit-mode changes, add requests and updated grid and
     * overflow lists.
     */
    interface TabHostCallbackListener {
        fun onEnterEditMode()
        fun onExitEditMode()
        fun onClickGridAddItem()
        fun onUpdateGridCommands(gridCommands: ArrayList<Request>, overlayCommands: ArrayList<Request>)
    }

    //endregion

}
