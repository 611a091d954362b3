/*
 * Shows the buttons of one keypad as a list and rebuilds the rows each time the model emits an
 * update for the keypad id taken from the fragment arguments. Each update clears menuItems, stores
 * the keypad's room, name, address and controller, adds one row per button and notifies the
 * adapter. createMenuList hands that same list to the base presenter, so binding and clicks look
 * up rows in it by position. Clicking an editable button pushes a scene list screen, passing the
 * stored keypad fields and that button's details.
 */
package com.selrono.controlapp.settings.keypadsettings

import android.os.Bundle
import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.common.MVPFragmentActivity
import com.selrono.elements.presenters.PushRequest
import com.selrono.elements.presenters.recycler.MenuItem
import com.selrono.elements.presenters.recycler.RecyclerPresenter
import com.selrono.elements.presenters.rx.addToPresenter
import savant.savantmvp.model.keypad.HomeKeyPadModel
import savant.savantmvp.model.keypad.KeyPadButtonModel
import savant.savantmvp.model.keypad.KeyPadModel

class KeyPadDetailPresenter : RecyclerPresenter<KeyPadDetailPresenter.KeyPadButtonDetailMenuItem, KeyPadDetailFragment.MenuAdapter.MenuHolder, KeyPadDetailFragment>() {

    /**
     * Falls back to an empty string when the arguments or the key are absent, and onCreate then
     * never subscribes, so the list stays empty.
     */
    private val keyPadUID: String by lazy { arguments?.getString(KeyPadFragment.KEYPAD_UID) ?: "" }
    /**
     * This and the next three fields are filled only by createMenuItems, so a click before the
     * first update would pass empty strings on.
     */
    private var keyPadController: String = ""
    private var keyPadAddress: String = ""
    private var keyPadRoomName: String = ""
    private var keyPadName: String = ""
    private val homeKeyPadModel: HomeKeyPadModel
        get() = models.homeKeyPadModel
    /**
     * createMenuList returns this same instance, so clearing and refilling it changes what the
     * adapter shows without replacing the list.
     */
    private val menuItems: ArrayList<KeyPadButtonDetailMenuItem> = ArrayList()

    companion object {
        const val KEYPAD_UID = "keypad_uid"
    }

    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)

        if(keyPadUID.isNotEmpty()){
            // The subscription is bound to this presenter's lifetime through addToPresenter, and
            // every emission rebuilds the whole list.
            homeKeyPadModel.observeKeyPadUpdates(keyPadUID)
                .subscribe { keypadModel ->
                    createMenuItems(keypadModel)
                }.addToPresenter(this)
        }
    }

    override fun onTakeView(view: KeyPadDetailFragment) {
        super.onTakeView(view)
        // Hides this screen's own toolbar, because the parent KeyPadFragment's presenter sets up
        // the visible toolbar.
        view.toolbar?.visibility = View.GONE
    }

    override fun createMenuList(): ArrayList<KeyPadButtonDetailMenuItem> {
        return menuItems
    }

    override fun onBindViewHolder(holder: KeyPadDetailFragment.MenuAdapter.MenuHolder, position: Int) {
        val keyPadButtonModel = menuItems[position].model
        if (keyPadButtonModel != null) {
            // A null or empty scene shows a placeholder: "none" for an editable button, "system
            // configured" for one that is not, e.g. an editable unassigned button reads "none".
            if (keyPadButtonModel.getSceneName().isNullOrEmpty()) {
                val sceneName: String = if (keyPadButtonModel.isUserEditable()) {
                    context.resources.getString(R.string.none)
                } else {
                    context.resources.getString(R.string.system_configured)
                }
                holder.setUpKeyPadButtonView(sceneName, keyPadButtonModel.getLabel(), keyPadButtonModel.isUserEditable())
            } else {
                // The scene name is known to be non-empty here, and orEmpty only turns the
                // nullable value into a non-null String.
                val sceneName: String = keyPadButtonModel.getSceneName().orEmpty()
                holder.setUpKeyPadButtonView(sceneName, keyPadButtonModel.getLabel(), keyPadButtonModel.isUserEditable())
            }
        }
    }

    override fun onItemClicked(item: KeyPadButtonDetailMenuItem, holder: KeyPadDetailFragment.MenuAdapter.MenuHolder, position: Int) {
        val keyPadButtonModel = item.model
        if (keyPadButtonModel != null) {
            // Clicks on buttons that are not user editable do nothing.
            if (keyPadButtonModel.isUserEditable()) {
                val keyPadDetailScene = KeyPadSceneListFragment()
                val bundle = Bundle().apply {
                    putString("keypad_room_name", keyPadRoomName)
                    putString("keypad_name", keyPadName)
                    putString("keypad_button_label", (item.model)?.getLabel())
                    putString("keypad_controller", keyPadController)
                    putString("keypad_address", keyPadAddress)
                    // The button number is sent as text, so the receiving screen reads it back
                    // with getString.
                    putString("keypad_button_number", (item.model)?.getButtonNumber().toString())
                    putString("keypad_button_scene_id", (item.model)?.getSceneID())
                }
                keyPadDetailScene.arguments = bundle
                // The push runs only while a view is attached, through the host activity cast to
                // MVPFragmentActivity, with a back-stack entry and animated transitions.
                executeOnView { buttonsView ->
                    (buttonsView.activity as MVPFragmentActivity<*>).pushFragment(PushRequest.create().setFragment(keyPadDetailScene).addToBackStack().animateTransition(true, true).build())
                }
            }
        }
    }

    private fun createMenuItems(keyPadModel: KeyPadModel) {
        // Clearing first makes a repeated update replace the rows instead of adding to them.
        menuItems.clear()
        keyPadRoomName = keyPadModel.getKeyPadCurrentRoomName()
        keyPadName = keyPadModel.getKeyPadName()
        keyPadAddress = keyPadModel.getKeyPadAddress()
        keyPadController = keyPadModel.getKeyPadController()

        keyPadModel.buttonsOnKeyPad.forEach { keyPadButtonModel ->
            menuItems.add(KeyPadButtonDetailMenuItem(keyPadButtonModel))
        }
        // A single full refresh after all rows are added, since the whole list may have changed.
        notifyDataSetChanged()
    }

    /**
     * The button label becomes the row title, and the model is kept so binding and clicks can read
     * the scene and editability.
     */
    class KeyPadButtonDetailMenuItem(keyPadButtonModel: KeyPadButtonModel) : MenuItem<KeyPadButtonModel>(keyPadButtonModel.getLabel(), keyPadButtonModel)
}
