/*
 * Shows the keypad settings list as a single-column RecyclerView whose rows are either room
 * headers or keypad entries, with KeyPadListPresenter attached through the annotation. MenuAdapter
 * only creates view holders: onCreateViewHolder picks a layout and holder class from the view
 * type. The presenter's getItemViewType and onBindViewHolder supply that type and the label for
 * each position. Both holder kinds share one setupViewHolder(text) entry point, so headers and
 * keypads are bound the same way.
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
import com.selrono.controlapp.view.listitems.HeaderListItemView
import com.selrono.controlapp.view.listitems.MultiIconListItemView
import com.selrono.elements.adapters.ClickHolder

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(KeyPadListPresenter::class)
class KeyPadListFragment : RecyclerFragment<KeyPadListPresenter, KeyPadListFragment.MenuAdapter>() {
    class MenuAdapter : RecyclerAdapter<MenuAdapter.KeyPadRoomViewHolder>() {
        /**
         * Common base so one holder type covers both row kinds, and each row is bound from a
         * single label string.
         */
        abstract class KeyPadRoomViewHolder(itemView: View) : ClickHolder(itemView) {
            abstract fun setupViewHolder(text: String)
        }

        class KeyPadRoomTitleHolder(itemView: View) : KeyPadRoomViewHolder(itemView) {
            override fun setupViewHolder(text: String) {
                with(itemView) {
                    findViewById<HeaderListItemView>(R.id.keypad_room_name).setLabel(text)
                }
            }
        }

        class KeyPadTitleHolder( itemView: View) : KeyPadRoomViewHolder(itemView) {
            override fun setupViewHolder(text: String) {
                with(itemView){
                    findViewById<MultiIconListItemView>(R.id.keypad_name).setLabel(text)

                    // Keypad rows, unlike room headers, also get an enabled right image, marking
                    // them as the rows that open a detail screen when tapped in the presenter.
                    findViewById<MultiIconListItemView>(R.id.keypad_name).setRightImageResource(R.drawable.ic_right_48)
                    findViewById<MultiIconListItemView>(R.id.keypad_name).setRightImageEnabled(true)
                }
            }
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyPadRoomViewHolder {
           // The view types come from the presenter's getItemViewType, which returns each item's
           // type field.
           return  when(viewType) {
              KeyPadListPresenter.KeyPadMenuItem.TYPE_TITLE -> {
                   // Inflating with attachToRoot false leaves adding the row to its parent to the
                   // RecyclerView.
                   val view = LayoutInflater.from(parent.context).inflate(R.layout.keypad_room_name_list_item, parent, false)
                   KeyPadRoomTitleHolder(view)
               }
                else  -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.keypad_name_list_item, parent, false)
                    KeyPadTitleHolder(view)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the message for the empty view, which stands in for the list when there are no
        // rows.
        setEmptyViewMessage(R.string.keypad_settings_empty)
    }

    override fun getAdapter() = MenuAdapter()
    /**
     * A LinearLayoutManager built with only a context lays rows out in one vertical column.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
