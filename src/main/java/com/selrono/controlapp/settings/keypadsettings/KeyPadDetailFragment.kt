/*
 * Shows keypad buttons as a vertical list, with the presenter attached through the
 * RequiresPresenter annotation. The base fragment takes its adapter and layout manager from the
 * two overrides. The adapter only inflates rows, and each holder fills its row from a scene name,
 * a button name and an editability flag.
 */
package com.selrono.controlapp.settings.keypadsettings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.common.RecyclerAdapter
import com.selrono.controlapp.common.RecyclerFragment
import com.selrono.controlapp.view.listitems.MultiIconListItemView
import com.selrono.elements.adapters.ClickHolder
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(KeyPadDetailPresenter::class)
class KeyPadDetailFragment: RecyclerFragment<KeyPadDetailPresenter, KeyPadDetailFragment.MenuAdapter>(){

    override fun getAdapter(): MenuAdapter {
        return MenuAdapter()
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class MenuAdapter: RecyclerAdapter<MenuAdapter.MenuHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuHolder {
            // attachToRoot is false because the RecyclerView adds the row itself.
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.keypad_detail_item, parent, false)
            return MenuHolder(itemView)
        }

        class MenuHolder(itemView: View): ClickHolder(itemView){
            /**
             * The button label is upper-cased with the default locale, and the scene name becomes
             * the sub-label. Editable buttons get a right arrow and others a lock icon; the right
             * image is enabled in both cases.
             */
            fun setUpKeyPadButtonView(sceneName: String, buttonName: String, isUserEditable: Boolean){
                itemView.findViewById<MultiIconListItemView>(R.id.keypad_button).setLabel(buttonName.toUpperCase())
                itemView.findViewById<MultiIconListItemView>(R.id.keypad_button).setSubLabel(sceneName)
                if(isUserEditable) {
                    itemView.findViewById<MultiIconListItemView>(R.id.keypad_button).setRightImageResource(R.drawable.ic_right_48)
                    itemView.findViewById<MultiIconListItemView>(R.id.keypad_button).setRightImageEnabled(true)
                }
                else{
                    itemView.findViewById<MultiIconListItemView>(R.id.keypad_button).setRightImageResource(R.drawable.ic_installer_lock_40)
                    itemView.findViewById<MultiIconListItemView>(R.id.keypad_button).setRightImageEnabled(true)
                }
            }
        }

    }
}
