/*
 * Loads every room's keypads from the home keypad model, flattens them into one list of header and
 * keypad items, and drives the KeyPadListFragment list from it. onCreate registers a restartable
 * load under LOAD_ID and starts it, and its result replaces menuItems and triggers
 * notifyDataSetChanged. getItemViewType, onBindViewHolder and onItemClicked all index the same
 * menuItems list, so they agree with the last loaded result. Tapping a keypad row pushes a
 * KeyPadFragment carrying the keypad's details as string arguments, and the toolbar's left button
 * goes back.
 */
package com.selrono.controlapp.settings.keypadsettings

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.selrono.elements.presenters.PushRequest
import com.selrono.elements.presenters.recycler.MenuItem
import com.selrono.elements.presenters.recycler.RecyclerPresenter
import com.selrono.uielements.SavantToolbar

import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer

import nucleus5.presenter.Factory

import savant.savantmvp.model.keypad.HomeKeyPadModel
import savant.savantmvp.model.keypad.KeyPadModel
import savant.savantmvp.model.keypad.RoomKeyPadModel

class KeyPadListPresenter : RecyclerPresenter<KeyPadListPresenter.KeyPadMenuItem, KeyPadListFragment.MenuAdapter.KeyPadRoomViewHolder, KeyPadListFragment>() {

    class KeyPadMenuItem : MenuItem<KeyPadModel> {
        companion object {
            const val TYPE_TITLE = 0;
            const val TYPE_KEYPAD = 1;
        }
        val type: Int
        /**
         * Header item: the room name becomes the title and the type is TYPE_TITLE; the loader
         * passes a null model because a header has no keypad.
         */
        constructor(model: KeyPadModel?, fromRoom: String) : super(fromRoom, model) {
            type = TYPE_TITLE
        }
        /**
         * Keypad item: the title is the keypad name, or null when the model is null.
         */
        constructor(model: KeyPadModel?) : super(model?.getKeyPadName(), model) {
            type = TYPE_KEYPAD
        }
    }
    companion object {
        const val KEYPAD_UID = "keypad_uid"
        const val KEYPAD_NAME = "keypad_name"
        const val KEYPAD_ROOM_NAME = "keypad_room_name"
        const val KEYPAD_DEVICE_IMAGE = "keypad_device_image"
    }

    /**
     * Identifies this presenter's restartable load; getNextID runs once per presenter instance.
     */
    private val LOAD_ID = getNextID()
    private val menuItems = arrayListOf<KeyPadMenuItem>()

    private fun getHomeKeyPadModel(): HomeKeyPadModel = models.homeKeyPadModel
    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)

        // restartableFirst hands only the first emission of the fetch to the view callback, and
        // the Factory builds a new observable each time the load is started.
        restartableFirst(LOAD_ID, Factory {
            getHomeKeyPadModel().fetchRoomKeyPadsInHome().toObservable()
        }, BiConsumer<KeyPadListFragment, List<RoomKeyPadModel>> { _, roomKeyPadModels ->
            menuItems.clear()
            // After the clear above, which stops a repeated delivery from appending duplicates,
            // each room adds a header followed by its keypads sorted by name; for example, room
            // Kitchen with keypads B and A gives [Kitchen, A, B].
            roomKeyPadModels.forEach {
                menuItems.add(KeyPadMenuItem(null, it.roomName))
                it.keyPadsInRooms.sortedBy { it.getKeyPadName() }.forEach { keypadsInRoom ->
                    menuItems.add(KeyPadMenuItem(
                        keypadsInRoom
                    ))
                }
            }
            // Refreshes the whole list, since menuItems has been rebuilt from scratch.
            notifyDataSetChanged()
        })
        start(LOAD_ID)
    }

    override fun onTakeView(view: KeyPadListFragment?) {
        super.onTakeView(view)
        // The view argument is nullable, so toolbar setup is skipped when none is given.
        view?.toolbar?.apply {
            withLeftIcon(R.drawable.ic_left_48, true)
            withTitle(R.string.keypad_settings)
        }
    }

    /**
     * Returns the menuItems list object itself, so each reload changes what the list shows.
     */
    override fun createMenuList() = menuItems
    /**
     * The adapter's onCreateViewHolder uses this to choose the header or keypad layout.
     */
    override fun getItemViewType(position: Int) = menuItems[position].type
    override fun onBindViewHolder(
        holder: KeyPadListFragment.MenuAdapter.KeyPadRoomViewHolder,
        position: Int
    ) {
        // Both holder kinds take the item title: the room name for headers, the keypad name for
        // keypads.
        holder.setupViewHolder(menuItems[position].title)
    }

    override fun onItemClicked(
        item: KeyPadMenuItem,
        holder: KeyPadListFragment.MenuAdapter.KeyPadRoomViewHolder,
        position: Int
    ) {
        // Only keypad rows react to a tap; header rows match no branch and do nothing.
        when (item.type) {
            KeyPadMenuItem.TYPE_KEYPAD -> {
                val fragment: Fragment = KeyPadFragment()
                val bundle = Bundle()
                // With a null model, all four arguments are stored as null.
                bundle.putString(KEYPAD_UID, item.model?.getKeyPadUID())
                bundle.putString(KEYPAD_NAME, item.model?.getKeyPadName())
                bundle.putString(KEYPAD_ROOM_NAME, item.model?.getKeyPadCurrentRoomName())
                bundle.putString(KEYPAD_DEVICE_IMAGE, item.model?.getKeyPadDeviceImage())
                fragment.arguments = bundle
                // Added to the back stack so going back returns to this list.
                activityPresenter?.pushFragment(PushRequest.create().apply {
                    setFragment(fragment)
                    addToBackStack()
                    animateTransition(true, true)
                }.build())
            }
        }
    }

    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        super.onToolbarItemClicked(view, buttonType)
        when(buttonType) {
            // The left toolbar icon set in onTakeView acts as a back button.
            SavantToolbar.ButtonType.LEFT -> executeOnView(Consumer {
                activityPresenter?.pressBack()
            })
            else -> {}
        }
    }
}
