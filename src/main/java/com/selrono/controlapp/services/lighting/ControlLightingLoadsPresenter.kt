/*
 * Drives the lighting loads screen for the control app. It finds the room from fragment arguments,
 * builds the more-options dialog for a load, and opens the true image screens. The color, whites
 * and warm glow handlers each build a TrueImageLoadFragment whose bundle carries the light entity
 * under "light_entity" plus picker flags, then push it onto the back stack in the container.
 * Capture starts TrueImageInfoActivity with the same entity extra. Delete shows a confirmation
 * dialog that has this presenter as its listener and reports back with the item position.
 */
package com.selrono.controlapp.services.lighting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.lighting.tabhost.LightingTabHostArgs
import com.selrono.controlapp.dialogs.OptionDialogFragment
import com.selrono.controlapp.services.lighting.trueimagecapture.TrueImageInfoActivity
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.room.Room
import com.selrono.elements.presenters.PushRequest
import com.selrono.elements.presenters.lighting.LightingLoadsFragmentView
import com.selrono.elements.presenters.lighting.LightingLoadsPresenter
import io.reactivex.functions.Consumer
import savant.savantmvp.model.environmental.lighting.LightingLoad

class ControlLightingLoadsPresenter : LightingLoadsPresenter() {
    /**
     * A plain flag held only in this presenter, false until set through the override below.
     */
    private var backgroundHomeImage: Boolean = false
    override fun isBackgroundHomeImage(): Boolean {
        return backgroundHomeImage
    }

    override fun setBackgroundHomeImage(backgroundHomeImage: Boolean) {
        this.backgroundHomeImage = backgroundHomeImage
    }

    /**
     * Gets the specific room the presenter is controlling. A room is used in the tab host when we
     * are viewing the items in the context of a room.
     *
     * @return The room that controls should be found in.
     */
    override val room: Room?
        get() {
            // Without tab host args under this key, the room the lighting tab host passes under
            // its current-room key is used; null when neither is there, meaning no room context.
            val args = arguments.getParcelable<LightingTabHostArgs>("mvi:arg")
            return args?.room ?: arguments.getParcelable(LightingTabHostFragment.CURRENT_ROOM)
        }

    override fun onMoreOptionsClicked(itemPosition: Int) {
        // An itemPosition outside menuList throws here, and a load with a null model gets no
        // dialog at all.
        val model = menuList[itemPosition].model
        if (model != null) {

            // Retake is allowed for any light that is not third party, and for a third-party light
            // only when the unlock state is UNLOCKED. Because && binds tighter than ||, a
            // third-party light in any other state yields false.
            val showRetakeOption = model.isThirdPartyLight && trueImageUnlockDeviceState == SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNLOCKED
                || !model.isThirdPartyLight
            executeOnView(Consumer { view ->
                if (supportsTrueImageCapture() && showRetakeOption) {
                    // Two options, retake then delete, with the last argument giving the option
                    // count to match the list.
                    view.createDialog(
                        mutableListOf(
                            context.getString(R.string.retake_image_option),
                            context.getString(R.string.delete_image_option)
                        ), itemPosition, 2
                    )
                } else {
                    // Without true image capture support, or without the retake option, only
                    // delete is offered, with a count of 1.
                    view.createDialog(
                        mutableListOf(context.getString(R.string.delete_image_option)),
                        itemPosition,
                        1
                    )
                }
            })
        }
    }

    /**
     * Opens the true image editor for this light with the kelvin picker hidden. A null model or
     * entity goes into the bundle as null.
     */
    override fun onColorButtonClicked(model: LightingModelMenuItem) {
        val fragment: Fragment = TrueImageLoadFragment()
        val args = Bundle()
        val entity = model.model?.entity
        args.putParcelable(
            "light_entity",
            entity
        )
        args.putBoolean("show_kelvin_picker", false)
        fragment.arguments = args
        // The push is animated, goes onto the back stack, is tagged with the fragment's class name
        // and lands in the pro app's container view.
        val request = PushRequest.create()
            .animateTransition(true, true)
            .setFragment(fragment)
            .setFragmentTag(
                TrueImageLoadFragment::class.java.simpleName
            )
            .addToBackStack()
            .setContainerId(com.selrono.controlapp.pro.R.id.container)
            .build()
        pushFragment(request)
    }

    /**
     * Same path as the color handler except that the kelvin picker flag is true.
     */
    override fun onWhitesButtonClicked(model: LightingModelMenuItem) {
        val fragment: Fragment = TrueImageLoadFragment()
        val args = Bundle()
        val entity = model.model?.entity
        args.putParcelable(
            "light_entity",
            entity
        )
        args.putBoolean("show_kelvin_picker", true)
        fragment.arguments = args
        val request = PushRequest.create()
            .animateTransition(true, true)
            .setFragment(fragment)
            .setFragmentTag(
                TrueImageLoadFragment::class.java.simpleName
            )
            .addToBackStack()
            .setContainerId(com.selrono.controlapp.pro.R.id.container)
            .build()
        pushFragment(request)
    }

    override fun onWarmGlowButtonClicked(model: LightingModelMenuItem) {
        val fragment: Fragment = TrueImageLoadFragment()
        val args = Bundle()
        val entity = model.model?.entity
        args.putParcelable(
            "light_entity",
            entity
        )
        args.putBoolean("show_kelvin_picker", false)
        // Only this handler puts show_warm_glow_picker; the color and whites handlers leave it out
        // of the bundle.
        args.putBoolean("show_warm_glow_picker", true)
        fragment.arguments = args
        val request = PushRequest.create()
            .animateTransition(true, true)
            .setFragment(fragment)
            .setFragmentTag(
                TrueImageLoadFragment::class.java.simpleName
            )
            .addToBackStack()
            .setContainerId(com.selrono.controlapp.pro.R.id.container)
            .build()
        pushFragment(request)
    }

    /**
     * Starts the image info activity for the load's entity. If the view has no fragment activity,
     * nothing is started.
     */
    override fun onCaptureImage(load: LightingLoad) {
        executeOnView(Consumer { view ->
            val intent = Intent(context, TrueImageInfoActivity::class.java)
            intent.putExtra("light_entity", load.entity)
            view.fragmentActivity?.startActivity(intent)
        })
    }

    override fun onDeleteImage(activity: Activity, itemPosition: Int) {
        val args = Bundle()
        args.putString(
            OptionDialogFragment.EXTRA_LINK,
            context.getString(R.string.delete)
        )
        args.putString(
            OptionDialogFragment.EXTRA_BUTTON,
            context.getString(R.string.cancel)
        )
        val title = context.getString(R.string.delete_true_image)
        val message = context.getString(R.string.true_image_delete_confirmation)
        // Passing this presenter as the listener means a positive click calls back with
        // itemPosition. If a confirmation dialog is already active, newInstance shows nothing new
        // and the earlier position stays in effect.
        DeleteTrueImageMessageFragment.newInstance(
            activity,
            DeleteTrueImageMessageFragment::class.java, title, message, itemPosition, this
        )
    }
}
