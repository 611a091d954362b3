/*
 * Lets the user pick one scene for a keypad button and sends that choice to the keypad model.
 * onCreate builds the menu from a leading "none" entry plus every scene the model returns, and
 * checks the item that matches the initial scene ID from the arguments. onItemClicked keeps one
 * item checked and records its ID in currentKeyPadSceneID. onPositiveButtonClick then compares
 * that ID with the initial one before it assigns the scene and goes back. The argument values are
 * read lazily, on first use, and a missing argument becomes "".
 */
package com.selrono.controlapp.settings.keypadsettings

import android.os.Bundle
import com.selrono.controlapp.R
import com.selrono.elements.presenters.recycler.MenuItem
import com.selrono.elements.presenters.recycler.RecyclerPresenter
import io.reactivex.Observable

class KeyPadSceneListPresenter :
        RecyclerPresenter<KeyPadSceneListPresenter.SceneMenuItem,
                KeyPadSceneListFragment.MenuAdapter.MenuHolder,
                KeyPadSceneListFragment>() {

    /**
     * The KEYPAD_* constants are argument keys. The last four are the keys of the map passed to
     * assignSceneToAButton.
     */
    companion object {
        const val KEYPAD_ROOM_NAME = "keypad_room_name"
        const val KEYPAD_NAME = "keypad_name"
        const val KEYPAD_BUTTON_LABEL = "keypad_button_label"
        const val KEYPAD_CONTROLLER = "keypad_controller"
        const val KEYPAD_ADDRESS = "keypad_address"
        const val KEYPAD_BUTTON_NUMBER = "keypad_button_number"
        const val KEYPAD_BUTTON_SCENE_ID = "keypad_button_scene_id"

        const val CONTROLLER = "Controller"
        const val ADDRESS = "Address"
        const val BUTTON_NUMBER = "ButtonNumber"
        const val SCENE_ID = "SceneID"
    }

    private val keyPadRoomName: String by lazy {
        arguments?.getString(KEYPAD_ROOM_NAME) ?: ""
    }

    private val keyPadName: String by lazy {
        arguments?.getString(KEYPAD_NAME) ?: ""
    }

    private val keyPadButtonLabel: String by lazy {
        arguments?.getString(KEYPAD_BUTTON_LABEL) ?: ""
    }

    private val keyPadController: String by lazy {
        arguments?.getString(KEYPAD_CONTROLLER) ?: ""
    }

    private val keyPadAddress: String by lazy {
        arguments?.getString(KEYPAD_ADDRESS) ?: ""
    }

    private val keyPadButtonNumber: String by lazy {
        arguments?.getString(KEYPAD_BUTTON_NUMBER) ?: ""
    }

    private val initialKeyPadSceneID: String by lazy {
        arguments?.getString(KEYPAD_BUTTON_SCENE_ID) ?: ""
    }

    /**
     * "" stands for the "none" entry. It becomes null only when a clicked item has a null model.
     */
    private var currentKeyPadSceneID: String? = ""
    private val homeKeyPadModel = models.homeKeyPadModel
    private val menuItems = ArrayList<SceneMenuItem>()

    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)
        // Get the current keypad's sceneID
        val sceneID = if (homeKeyPadModel.getAllScenes().any { it.id == initialKeyPadSceneID }) initialKeyPadSceneID else ""
        // If the argument's scene ID matches none of the model's scenes, sceneID falls back to "",
        // so the "none" entry starts checked instead.
        currentKeyPadSceneID = sceneID
        // Add scene none to menu
        menuItems.add(SceneMenuItem(SceneMenuItemModel(context.resources.getString(R.string.none),""), sceneID))
        // Add keypad's scenes to the menu
        homeKeyPadModel.getAllScenes().mapTo(menuItems) {
            // isChecked is set when the scene's id equals sceneID. For example, with sceneID "s2"
            // only the scene whose id is "s2" starts checked.
            SceneMenuItem(SceneMenuItemModel(it.name, it.id), sceneID)
        }
        notifyDataSetChanged()
    }

    override fun onTakeView(view: KeyPadSceneListFragment?) {
        super.onTakeView(view)
        view?.toolbar?.withTitle(keyPadButtonLabel)
        view?.toolbar?.withSurTitle("$keyPadRoomName / $keyPadName")
        // Show the buttons only when a scene is checked
        if (getCheckedItem() != null) {
            view?.showButtons(true)
        } else {
            view?.hideButtons(false)
        }
    }

    /**
     * Returns the same list instance that onBindViewHolder and onItemClicked index, so adapter
     * positions map directly onto menuItems.
     */
    override fun createMenuList() = menuItems

    override fun onBindViewHolder(holder: KeyPadSceneListFragment.MenuAdapter.MenuHolder, position: Int) {
        menuItems[position].let {
            // An item whose model is null is left unbound.
            it.model?.let { model ->
                holder.setName(model.name)
                holder.setChecked(it.isChecked)
            }
        }
    }

    override fun onItemClicked(item: SceneMenuItem, holder: KeyPadSceneListFragment.MenuAdapter.MenuHolder, position: Int) {
        super.onItemClicked(item, holder, position)
        // Change checked value
        if (position >= 0 && position < menuItems.size) {
            // Comparing by identity unchecks all other items, so at most one item stays checked.
            // Clicking the item that is already checked keeps it checked.
            menuItems.forEach {
                it.isChecked = it === item
            }
            // Choosing "none" stores "" here.
            currentKeyPadSceneID = item.model?.id
            notifyDataSetChanged()
        }
    }

    override fun onPositiveButtonClick() {
        super.onPositiveButtonClick()
        // If nothing was checked, do nothing.
        if (getCheckedItem() == null) {
            return
        }
        // Else, assign currentKeyPadSceneID to the keypad's button and pops the backstack.
        // But we only assign the scene if it was changed by the user.
        if (currentKeyPadSceneID != initialKeyPadSceneID) {
            // For example, if the initial ID is "" and the user picks "none", no call is made. If
            // the initial ID is "" and the user picks scene "s1", the map holds Controller,
            // Address, ButtonNumber and SceneID.
            val data: HashMap<Any, Any> = HashMap()
            data[CONTROLLER] = keyPadController
            data[ADDRESS] = keyPadAddress
            data[BUTTON_NUMBER] = keyPadButtonNumber
            // We only send the SceneID if it is not empty
            if (currentKeyPadSceneID != "") {
                data[SCENE_ID] = currentKeyPadSceneID ?: ""
            }
            // Assign scene to button
            homeKeyPadModel.assignSceneToAButton(data)
        }
        // Pop back stack
        activityPresenter?.pressBack()
    }

    // Gets the checked item if it exists.
    private fun getCheckedItem(): SceneMenuItem? {
        return Observable.fromIterable(menuList)
                .filter { it.isChecked }
                .blockingFirst(null)
    }

    class SceneMenuItem(model: SceneMenuItemModel, sceneID: String) : MenuItem<SceneMenuItemModel>(model.name, model) {
        /**
         * Mutable so that onItemClicked can move the check. It starts true when the model's id
         * equals the scene ID passed to the constructor.
         */
        var isChecked = model.id == sceneID
    }

    data class SceneMenuItemModel(val name: String, val id: String)
}
