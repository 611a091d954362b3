/*
 * Hosts the color favorites grid, with ControlColorFavoritesPresenter driving the content and
 * ColorFavoritesAdapter drawing the items. The grid has five columns, and the limit message row
 * spans all of them. When the presenter reports a selected favorite, the fragment passes it to a
 * listener that the host sets from outside. It also builds the bottom-sheet action list for a
 * favorite, sending the chosen index and the favorite's position back to the presenter. It sets up
 * the delete-all confirmation dialog as well.
 */
package com.selrono.controlapp.services.lighting

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrono.control.trueimage.ColorFavorite
import com.selrono.controlapp.R
import com.selrono.controlapp.common.RecyclerFragment
import com.selrono.controlapp.dialogs.MessageDialogFragment
import com.selrono.elements.presenters.lighting.ColorFavoritesFragmentView
import com.selrono.elements.utillities.DimenUtils
import com.selrono.uielements.BottomSheetSimple
import com.selrono.uielements.BottomSheetSimple.SimpleSheetItem

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(ControlColorFavoritesPresenter::class)
class ColorFavoritesFragment :
    RecyclerFragment<ControlColorFavoritesPresenter, ColorFavoritesAdapter>(),
    ColorFavoritesFragmentView {

    /**
     * Starts as a no-op lambda, so updateColor before setColorFavoriteClickListener does nothing.
     */
    private var listener: (ColorFavorite) -> Unit = {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.let {
            it.visibility = View.GONE
        }
        // Takes the message resource from the presenter and hands it back to the presenter, once
        // the base class has set up the view.
        presenter.setEmptyViewMessage(presenter.emptyViewMessageStringRes)
    }

    override fun getAdapter(): ColorFavoritesAdapter {
        return ColorFavoritesAdapter()
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return getCustomSpanLayoutManager()
    }

    fun setColorFavoriteClickListener(listener: (ColorFavorite) -> Unit) {
        this.listener = listener
    }

    private fun getCustomSpanLayoutManager() : RecyclerView.LayoutManager {
        // Five spans per row, with one span for each favorite. The lookup below widens the limit
        // message row to the full width.
        val layoutManager = GridLayoutManager(context, 5)
        layoutManager.spanSizeLookup =(object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                 // The limit message at position 50 takes the full row
                 return if (position == 50) 5 else 1
            }
        })
        return layoutManager
    }

    /**
     * Called by the presenter. It forwards the favorite to the listener the host registered.
     */
    override fun updateColor(color: ColorFavorite) {
        listener.invoke(color)
    }

    override fun createLightDialog(items: MutableList<String>, position: Int) {
        // If the fragment is not attached to an activity, no sheet is shown.
        val activity = activity ?: return
        val sheet = BottomSheetSimple<BottomSheetSimple.SimpleSheetItem>()
            .setItemHeight(DimenUtils.rows(activity, 6f))
            .setItemImageSize(resources.getDimensionPixelSize(R.dimen.row01))
            .setItemTextSize(resources.getDimensionPixelSize(R.dimen.body))
            .setListDividerMargin(DimenUtils.columns(activity, 4f))
            .setListFadeLength(DimenUtils.rows(activity, 2f))
            .setListMarginTop(DimenUtils.rows(activity, 28f))
            .setListMarginBottom(DimenUtils.rows(activity, 3f))

        // Each sheet item's id is the index of its label in items. If two labels are equal, both
        // get the index of the first one.
        val itemList = mutableListOf<SimpleSheetItem>()
        items.forEach {
            itemList.add(
                SimpleSheetItem(items.indexOf(it), it, false)
            )
        }

        // The click sends the item's index, in resId, back to the presenter along with the
        // favorite's adapter position. The presenter then maps the index to an action.
        sheet.setSheetItems(itemList)
            .setListener { sheetItem ->
                presenter.onSheetItemClicked(activity, sheetItem.resId, position)
            }
            .showDialog(activity.supportFragmentManager)
    }

    override fun showDeleteAllColorsDialog() {
        val activity = activity
        val title = getString(R.string.delete_all_colors)
        val message = getString(R.string.delete_color_favorites_confirm)

        // newInstance may return null, hence the safe call when the listener is attached.
        val deleteColorFavoritesDialog = DeleteColorFavoritesDialogFragment.newInstance(
            activity,
            title, message
        )

        deleteColorFavoritesDialog?.apply {
            setMessageDialogListener(object : MessageDialogFragment.MessageDialogFragmentClickListener {
                // Confirming asks the presenter to delete every favorite. Cancelling only
                // dismisses the dialog.
                override fun positiveClick() {
                    this@ColorFavoritesFragment.presenter.deleteAllColorFavorites()
                }

                override fun negativeClick() {
                    this@apply.dismiss()
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
