/*
 * Shows a room's individual lighting loads as a recycler list with one menu item per load, and
 * turns slider and toggle input into commands for each load. Each item owns a latch that stands
 * between the UI value and the value sent to the load. onCreate fetches the room's load group,
 * rebuilds menuList and wires each latch's sender. It then subscribes to load, TrueImage lock and
 * image updates, which update latch state or refresh rows. Subclasses supply the room and the
 * color, warm-glow, whites and image actions; onDestroy stops the group model.
 */
package com.selrono.elements.presenters.lighting

import android.app.Activity
import android.os.Build
import android.os.Bundle
import com.selrono.Savant
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.room.Room
import com.selrono.elements.data.ContinuousValueLatcher
import com.selrono.elements.presenters.recycler.MenuItem
import com.selrono.elements.presenters.recycler.RecyclerPresenter
import com.selrono.elements.presenters.rx.addToPresenter
import savant.async.schedulers.AsyncSchedulers
import savant.async.timers.Timers
import savant.savantmvp.model.environmental.lighting.ColorUpdate
import savant.savantmvp.model.environmental.lighting.LightingGroupModel
import savant.savantmvp.model.environmental.lighting.LightingLoad

abstract class LightingLoadsPresenter : RecyclerPresenter<LightingLoadsPresenter.LightingModelMenuItem, LightingLoadViewHolderView,
        LightingLoadsFragmentView>(), DeleteTrueImageOptionsClickListener {

    /**
     * The label comes from casting the load's entity to LightEntity, so a load whose entity is
     * another type throws ClassCastException here. The latch starts from the load's hue,
     * saturation and brightness with a fade of -1f.
     */
    class LightingModelMenuItem(model: LightingLoad, timers: Timers, schedulers: AsyncSchedulers) : MenuItem<LightingLoad>((model.entity as SavantEntities.LightEntity).label, model) {
        val latch: ContinuousValueLatcher<ColorUpdate> =
                ContinuousValueLatcher(timers, schedulers, ColorUpdate(model.hue, model.saturation, model.brightness, -1f)).apply {
                    // Delayed release send is enabled for every load except switches.
                    setDelayReleaseSend(!model.isSwitch)
                }

        var isSlidingMenuOpen = false
    }

    // Models
    var lightingGroupModel: LightingGroupModel? = null
    /**
     * Re-read from models on each access rather than cached.
     */
    private val lightingModel get() = models.lightingModel

    abstract val room: Room?

    private var slideOptionsWidth: Float? = null
    /**
     * Has no initializer; the init block at the end of the class assigns it once at construction,
     * so a later change to the controller's demo flag is not seen.
     */
    private var isDemoMode: Boolean
    private var isBackgroundHomeImage = true

    var trueImageUnlockDeviceState = SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNCONFIGURED

    /**
     * Taken once per presenter and used both to register and to start the group fetch.
     */
    private val loadID = nextID

    protected override fun onCreate(savedInstanceState: Bundle?, restored: Boolean) {
        super.onCreate(savedInstanceState, restored)
        // Full screen width in pixels, passed to each row on bind; rows bound before this runs get
        // 0f.
        slideOptionsWidth = context.resources.displayMetrics.widthPixels.toFloat()

        // With a null room nothing is fetched and the list stays empty.
        room?.also { room ->
            val roomLights = lightingModel.getLightingForRoom(room)
            restartableFirst(
                    loadID,
                    {
                        roomLights.fetchIndividualLoadGroup().toObservable()
                    },
                    { _, lightingGroupModel ->
                        this.lightingGroupModel = lightingGroupModel
                        // Cleared first so a restarted fetch rebuilds the rows instead of
                        // appending duplicates.
                        menuList.clear()

                        // Because the list was just cleared and items are added in order, index
                        // equals the item's position in menuList, which notifyItemChanged relies
                        // on.
                        lightingGroupModel?.lightingLoads?.forEachIndexed { index, lightingLoad ->
                            val lightingMenuItem = LightingModelMenuItem(lightingLoad, timers, schedulers).apply {
                                latch.setValueSender { colorUpdate ->
                                    model?.also { model ->

                                        when {
                                            // A switch only gets on or off: for example v = 0.3
                                            // sends on and v = 0 sends off.
                                            model.isSwitch -> model.sendLightOn(colorUpdate.v > 0)
                                            // These load types get a kelvin command that keeps
                                            // their current kelvin and r, g, b, w values, takes
                                            // only the brightness from the update and uses a fixed
                                            // 0.5 fade. Other loads use the update's own fade. In
                                            // both cases isToggle is passed as useLastDimmer.
                                            model.is0to10 || model.isDMX || model.isSmartBulb -> {
                                                model.sendKelvinTemp(
                                                        kelvin = model.kelvin, r = model.r, g = model.g, b = model.b,
                                                        w = model.w, brightness = colorUpdate.v, fadeTime = 0.5f, useLastDimmer = colorUpdate.isToggle
                                                )
                                            }
                                            else -> model.sendBrightness(
                                                    colorUpdate.v, colorUpdate.fade, useLastDimmer = colorUpdate.isToggle)
                                        }
                                    }
                                }
                            }
                            // Each row gets its own restartable ID so its UI-value stream is
                            // registered separately.
                            val uiValueID = nextID
                            restartableLatestCache(uiValueID, { lightingMenuItem.latch.observeUIValue() }, { _, update ->
                                if (!update.fromUser) {
                                    notifyItemChanged(index)
                                }
                            })
                            start(uiValueID)
                            menuList.add(lightingMenuItem)
                        }

                        // Pushed load updates are matched to rows by model equality and written
                        // into that row's latch state.
                        lightingGroupModel?.observeLoadUpdates()?.subscribe { load ->
                            load.lightingLoad?.also { lightingLoad ->
                                menuList.find { it.model == load.lightingLoad }?.latch?.setStateValue(ColorUpdate(lightingLoad.hue, lightingLoad.saturation, lightingLoad.brightness))
                            }
                        }?.addToPresenter(this)

                        // A lock-state change can affect every row, so the whole list is redrawn.
                        Savant.control.observeTrueImageDeviceLockState().subscribe {
                            trueImageUnlockDeviceState = it.lockState
                            notifyDataSetChanged()
                        }.addToPresenter(this)

                        // Image updates redraw only the row whose model matches.
                        lightingGroupModel?.observeTrueImageUpdates()?.subscribe { load ->
                            load?.also {
                                menuList.find { it.model == load }?.let {
                                    notifyItemChanged(menuList.indexOf(it))
                                }
                            }
                        }?.addToPresenter(this)

                        executeOnView { it.changeLayoutManager() }
                        // The group is started only after every subscription above is in place.
                        lightingGroupModel?.start()
                    }
            )
            start(loadID)
        }
    }

    fun getListSize(): Int {
        return menuList.size
    }

    override fun onDestroy() {
        super.onDestroy()
        lightingGroupModel?.stop()
    }

    override fun onBindViewHolder(holder: LightingLoadViewHolderView, position: Int) {
        holder.setPresenter(this@LightingLoadsPresenter)
        holder.bind(menuList[position])
        holder.moveSlideOptions(slideOptionsWidth ?: 0f)
    }

    /**
     * Returns the same list instance that onCreate fills, not a copy.
     */
    override fun createMenuList(): ArrayList<LightingModelMenuItem> {
        return menuList
    }

    abstract fun setBackgroundHomeImage(isEnabled: Boolean)

    abstract override fun isBackgroundHomeImage(): Boolean

    fun onInteractionStarted(item: LightingModelMenuItem) {
        item.latch.startInteraction()
    }

    /**
     * Does nothing until the latch holds a value. Example: percent 40 gives brightness 0.4 with a
     * 0.5 fade, while 0 or 100 uses a fade of -1f.
     */
    fun onBrightnessChanged(item: LightingModelMenuItem, percent: Int) {
        item.latch.value?.also {
            val fadeTime = if (percent == 0 || percent == 100) -1f else 0.5f
            // In demo mode the state value is set as well as the UI value, so the shown state
            // changes without any update from the group model.
            if (isDemoMode) {
                item.latch.setStateValue(ColorUpdate(it.h, it.s, percent / 100f, fadeTime))
            }
            item.latch.setUIValue(ColorUpdate(it.h, it.s, percent / 100f, fadeTime))
        }
    }

    fun onInteractionStopped(item: LightingModelMenuItem) {
        item.latch.stopInteraction()
    }

    fun onSwitchStatusChanged(item: LightingModelMenuItem, isSwitchOn: Boolean) {
        toggleLights(item, if (isSwitchOn) 1f else 0f)
    }

    @SuppressWarnings("WeakerAccess")
    fun onToggle(item: LightingModelMenuItem): Float {
        item.model?.also {
            // Prefers the latch value and falls back to the model's brightness.
            val currentBrightness = item.latch.value?.v ?: it.brightness
            // Only a nonzero brightness is remembered. Outside demo mode it is remembered only for
            // loads that are not smart bulbs, DMX or 0-10.
            if (currentBrightness != 0f && (isDemoMode || (!it.isSmartBulb && !it.isDMX && !it.is0to10))) {
                it.lastBrightness = currentBrightness
            }
            // Example: a current brightness of 0.6 toggles to 0f, and 0f toggles to
            // lastBrightness. The returned value is the one sent, or 0f when the item has no
            // model.
            val toggleBrightness = if (currentBrightness > 0) 0f else it.lastBrightness
            toggleLights(item, toggleBrightness)
            return toggleBrightness
        }
        return 0f
    }

    /**
     * Sends the brightness as one start/stop interaction flagged isToggle, so the sender passes
     * useLastDimmer as true. Nothing happens while the latch has no value.
     */
    private fun toggleLights(item: LightingModelMenuItem, brightness: Float) {
        item.latch.also { it ->
            it.value?.also { colorUpdate ->
                it.startInteraction()
                val colorUpdateWithIsToggle = ColorUpdate(colorUpdate.h, colorUpdate.s, brightness, isToggle = true)
                if (isDemoMode) {
                    it.setStateValue(colorUpdateWithIsToggle)
                }
                it.setUIValue(colorUpdateWithIsToggle)
                it.stopInteraction()
            }
        }
    }

    /**
     * Options that are passed into the View act as event handlers for the View (via the Presenter)
     */

    abstract fun onColorButtonClicked(item: LightingModelMenuItem)

    abstract fun onWarmGlowButtonClicked(item: LightingModelMenuItem)

    abstract fun onWhitesButtonClicked(item: LightingModelMenuItem)

    protected abstract fun onDeleteImage(activity: Activity, itemPosition: Int)

    protected abstract fun onCaptureImage(lightingLoad: LightingLoad)

    protected abstract fun onMoreOptionsClicked(itemPosition: Int)

    fun onSheetItemClicked(activity: Activity, option: Int, itemPosition: Int, choice: Int) {
        // A choice of 1 always deletes. Otherwise option 0 captures an image, option 1 deletes,
        // and any other option does nothing.
        if (choice == 1) {
            onDeleteImage(activity, itemPosition)
        } else {
            when (option) {
                0 -> {
                    menuList[itemPosition].model?.apply { onCaptureImage(this) }
                }
                1 -> {
                    onDeleteImage(activity, itemPosition)
                }
            }
        }
    }

    override fun onPositiveClicked(position: Int) {
        // A row without a model is ignored; otherwise the group model is told the image was
        // deleted and every row is redrawn.
        val model = menuList[position].model ?: return
        lightingGroupModel?.notifyImageDeleted(model)
        notifyDataSetChanged()
    }

    fun onOptionsClicked(item: LightingModelMenuItem) {
        item.model?.also {
            val hasImage = it.hasImage
            val itemPosition = menuList.indexOf(item)
            // More options open only for a load that already has an image.
            if (hasImage) {
                onMoreOptionsClicked(itemPosition)
            }
        }
    }

    fun onCameraOptionsClicked(item: LightingModelMenuItem) {
        item.model?.also {
            val hasImage = it.hasImage
            // Capture is offered only when the load has no image yet.
            if (!hasImage) {
                onCaptureImage(it)
            }
        }
    }

    protected fun supportsTrueImageCapture(): Boolean {
        // Capture needs API level 21 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    companion object {
        const val LIGHT_ENTITY = "light_entity"
        const val SHOW_KELVIN_PICKER = "show_kelvin_picker"
        const val SHOW_WARM_GLOW_PICKER = "show_warm_glow_picker"
        const val H = 0f
        const val S = 0f
        const val V = 1f
        const val MAX_BRIGHTNESS = 1f
    }

    /**
     * Runs after the property initializers above it, since Kotlin executes initializers and init
     * blocks in declaration order.
     */
    init {
        isDemoMode = Savant.control.isDemoMode
    }
}
