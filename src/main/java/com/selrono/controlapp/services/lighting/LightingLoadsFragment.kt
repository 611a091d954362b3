/*
 * Shows the lighting loads as a swipeable RecyclerView list whose layout is picked from the device
 * form factor, orientation and item count. After the base view is built, the toolbar is hidden, a
 * swipe helper is attached and changeLayoutManager chooses between a two-column staggered grid and
 * a vertical list. The presenter also calls back into this view through the
 * LightingLoadsFragmentView methods. In createDialog, the presenter passes option labels, and the
 * index of the chosen label goes back to it.
 */
package com.selrono.controlapp.services.lighting

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.selrono.controlapp.R
import com.selrono.controlapp.adapters.SwipeOptionTouchHelper
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.common.RecyclerFragment
import com.selrono.controlapp.settings.devicesettings.DeviceModel
import com.selrono.elements.presenters.lighting.LightingLoadsFragmentView
import com.selrono.elements.utillities.DimenUtils
import com.selrono.uielements.BottomSheetSimple
import com.selrono.uielements.BottomSheetSimple.BottomSheetListener
import com.selrono.uielements.BottomSheetSimple.SimpleSheetItem
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(ControlLightingLoadsPresenter::class)
class LightingLoadsFragment: RecyclerFragment<ControlLightingLoadsPresenter, LightingLoadsAdapter>(), LightingLoadsFragmentView {

    /**
     * Holds the layout manager last chosen by changeLayoutManager. It stays null until a presenter
     * is attached.
     */
    var manager: RecyclerView.LayoutManager? = null

    /**
     * Resolved on first use and then cached for the fragment's lifetime. It is passed, with the
     * pixel sizes below, into the adapter.
     */
    val screenDensity by lazy {
        resources.displayMetrics.density
    }

    val screenHeight by lazy {
        resources.displayMetrics.heightPixels
    }

    val screenWidth by lazy {
        resources.displayMetrics.widthPixels
    }

    private lateinit var swipeTouchHelper: SwipeOptionTouchHelper

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (toolbar != null) {
            toolbar?.visibility = View.GONE
        }

        // The view lookup is valid here because super.onViewCreated has already run. A missing
        // recycler_view id would fail at this point.
        swipeTouchHelper = SwipeOptionTouchHelper()
        ItemTouchHelper(swipeTouchHelper).attachToRecyclerView(requireView().findViewById(R.id.recycler_view))

        changeLayoutManager()
    }
    override fun getAdapter() = LightingLoadsAdapter(screenDensity, screenHeight,
        screenWidth)

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    override fun changeLayoutManager() {
        // A local copy lets the nullable presenter property be smart-cast. If there is no
        // presenter yet, the layout is left unchanged.
        val presenter = presenter

        if (presenter != null) {

            val listSize = presenter.getListSize()
            // Example: a tablet in landscape with 4 loads gets the grid, and with 3 it stays a
            // list. A large tablet in portrait needs at least 6 loads.
            val useGridLayout = (Control.isLargeTablet() || Control.isTablet()) && Control.isLandscape() && listSize > 3
            val singleColumnGridLayout = Control.isLargeTablet() && Control.isPortrait() && listSize > 5
            when {
                ((useGridLayout || singleColumnGridLayout) && !DeviceModel.isLegacyPanel()) -> {
                    manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                    addEqualSpaceBetweenItems(R.dimen.row01)
                }
                else -> {
                    manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    addVerticalSpaceBetweenItems(R.dimen.row01)
                }
            }

            // Item update animations are turned off before the new manager is installed.
            disableItemUpdateAnimations()
            changeLayoutManager(manager)
        }
    }

    /**
     * Each label's sheet id is its first index in items, so duplicate labels share the same id.
     * That id is returned to the presenter as resId, along with the row position and count given
     * here.
     */
    override fun createDialog(items: MutableList<String>, itemPosition: Int, itemsCount: Int) {
        BottomSheetSimple<SimpleSheetItem>()
            .setItemHeight(DimenUtils.rows(activity, 6.0f))
            .setItemImageSize(resources.getDimensionPixelSize(R.dimen.row01))
            .setItemTextSize(resources.getDimensionPixelSize(R.dimen.body))
            .setListDividerMargin(DimenUtils.columns(activity, 4.0f))
            .setListFadeLength(DimenUtils.rows(activity, 2.0f))
            .setListMarginTop(DimenUtils.rows(activity, 28.0f))
            .setListMarginBottom(DimenUtils.rows(activity, 3.0f))
            .setSheetItems(items.map { SimpleSheetItem(items.indexOf(it), it, false) })
            .setListener(object :
                BottomSheetListener<SimpleSheetItem> {
                override fun onSheetItemSelected(it: SimpleSheetItem) {
                    // This throws if the fragment is no longer attached to an activity when an
                    // item is picked.
                    presenter.onSheetItemClicked(activity!!, it.resId, itemPosition, itemsCount)
                }
            })
            .showDialog(activity!!.supportFragmentManager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
