/*
 * Fragment listing checkable rows in a vertical RecyclerView, with its positive button labelled
 * done; the annotation binds it to KeyPadSceneListPresenter. Its adapter inflates each row from
 * one layout and wraps it in a holder whose setName and setChecked are the only ways it offers to
 * fill a row.
 */
package com.selrono.controlapp.settings.keypadsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.common.RecyclerAdapter
import com.selrono.controlapp.common.RecyclerFragment
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import com.selrono.elements.adapters.ClickHolder
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(KeyPadSceneListPresenter::class)
class KeyPadSceneListFragment : RecyclerFragment<KeyPadSceneListPresenter, KeyPadSceneListFragment.MenuAdapter>() {

    override fun getAdapter() = MenuAdapter()

    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        positiveButton.setText(R.string.done)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class MenuAdapter : RecyclerAdapter<MenuAdapter.MenuHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuHolder {
            // attachToRoot is false because the RecyclerView adds the row itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_selectable_text_list_item_info_text_style, parent, false)
            return MenuHolder(view)
        }

        class MenuHolder(itemView: View) : ClickHolder(itemView) {
            /**
             * The layout's root must be a SelectableTextListItemView, or this cast throws
             * ClassCastException when the holder is built.
             */
            var row: SelectableTextListItemView = itemView as SelectableTextListItemView

            init {
                row.setIconColorRes(R.color.color01shade02)
                val compoundButton =  row.compoundButton
                // Taps on the button itself don't toggle it, so the checked state changes only
                // through setChecked.
                compoundButton.isClickable = false
            }

            fun setName(title: String) {
                row.setTitle(title)
            }

            fun setChecked(isChecked: Boolean) {
                row.isChecked = isChecked
            }
        }
    }


}
