/*
 * Backs a screen for editing the red, green, blue and white channels of one lighting load, with a
 * colored swatch on the toolbar's right icon. onCreate builds a lighting group from the light
 * entity argument, starts it, and wraps the first load's color in a ContinuousValueLatcher. Edits
 * arrive through onColorChanged and the interaction start/stop calls, and the sender from
 * getValueSender passes them to the load. Each latched value comes back through changeColor, which
 * refreshes the fields and the swatch. onDestroy stops the group that onCreate started.
 */
package com.selrono.controlapp.services.lighting.trueimage

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.selrono.controlapp.R
import com.selrono.core.data.SavantEntities
import com.selrono.elements.data.ContinuousValueLatcher
import com.selrono.elements.presenters.ToolbarFragmentPresenter
import com.selrono.uielements.SavantToolbar
import io.reactivex.Observable
import savant.savantmvp.model.environmental.lighting.LightingGroupModel
import savant.savantmvp.model.environmental.lighting.LightingLoad
import savant.savantmvp.model.environmental.lighting.LightingModel

open class TrueImageRGBInputPresenter: ToolbarFragmentPresenter<TrueImageRGBInputFragment>() {

    private val lightingModel: LightingModel
        get() = models.lightingModel
    private var lightingGroup: LightingGroupModel? = null
    /**
     * Falls back to 0, the same value as R_CLICKED, when the fragment has no arguments.
     */
    private val channelClicked by lazy {
        arguments?.getInt(CHANNEL_CLICKED)?.let {
            it
        } ?: 0
    }
    /**
     * Keys the latch's restartable cache, separate from contentID, which keys the toolbar setup.
     */
    private val latchID = getNextID()
    internal var latch: ContinuousValueLatcher<RGBWUpdate>? = null

    override fun isBackgroundHomeImage(): Boolean = true

    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)

        arguments?.getParcelable<SavantEntities.LightEntity>(LIGHT_ENTITY)?.let { light ->
            lightingGroup = lightingModel.lightingGroupFromEntities(light).apply {
                // Forwards every load update to the latch as device state, as an RGBWUpdate that
                // includes brightness.
                add(this?.observeLoadUpdates()?.subscribe { load ->
                    latch?.setStateValue(load.lightingLoad.run {
                        RGBWUpdate(r, g, b, w, brightness)}
                    )
                })
                this?.start()
                // Only the first load of the group is edited: its curve is set and its current
                // color seeds the latch.
                this?.lightingLoads?.get(0)?.let { load ->
                    load.curve = "Custom 1"
                    val rgbwState = RGBWUpdate(load.r, load.g, load.b, load.w, load.brightness)
                    latch = ContinuousValueLatcher(utilsModel.timers, utilsModel.schedulers, rgbwState).apply {
                        setDelayReleaseSend(true)
                        setValueSender(getValueSender(load))
                        // Every UI value the latch emits goes to changeColor, with fromUser
                        // telling edits made on this screen apart from device updates.
                        restartableLatestCache(latchID, {
                            observeUIValue()
                        }, { _, observedValue ->
                            observedValue.uiValue?.let { value ->
                                changeColor(value.r, value.g, value.b, value.w, observedValue.fromUser)
                            }
                        })
                        start(latchID)
                    }

                    restartableLatestCache(contentID, {
                        // Emits a single item, so the toolbar setup and the first swatch tint run
                        // once for each delivery.
                        Observable.just(Any())
                    }, { _, _ ->
                        showLeftIcon(R.drawable.ic_left_48, true)
                        setToolbarBackgroundResource(ToolbarFragmentPresenter.TOOLBAR, R.color.color02shade01)
                        showCenterText(context.getString(R.string.edit_color_value), light.label, true)

                        latch?.value?.let { updateSwatchColor(it.r, it.g, it.b)}
                    })

                    start(contentID)
                }
            }
        }
    }

    override fun onTakeView(view: TrueImageRGBInputFragment?) {
        super.onTakeView(view)

        // Preselects the channel the user opened this screen from; a value outside 0 to 3 selects
        // nothing.
        when(channelClicked) {
            R_CLICKED -> view?.setRSelected()
            G_CLICKED -> view?.setGSelected()
            B_CLICKED -> view?.setBSelected()
            W_CLICKED -> view?.setWSelected()
        }
    }

    /**
     * Open, so a subclass can replace how a latched value reaches the device.
     */
    open fun getValueSender(load: LightingLoad): (RGBWUpdate) -> Unit = { rgbw -> load.sendColor(rgbw.r, rgbw.g, rgbw.b, rgbw.w, rgbw.brightness)}

    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        super.onToolbarItemClicked(view, buttonType)

        when(buttonType) {
            SavantToolbar.ButtonType.LEFT -> {

                executeOnView {
                    it.activity?.onBackPressed()
                }
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        lightingGroup?.stop()
    }

    private val contentID = getNextID()

    /**
     * For example (51, 20, 0, 10) gives a brightness of 51 / 255 = 0.2, and any channel at 255
     * gives 1.0.
     */
    open fun onColorChanged(r: Int, g: Int, b: Int, w:Int) {
        // brightness follows the strongest channel
        val brightness = r.coerceAtLeast(g).coerceAtLeast(b).coerceAtLeast(w) / 255f
        latch?.setUIValue(RGBWUpdate(r,g,b,w,brightness))
    }

    /**
     * onInteractionStarted and onInteractionStopped mark the start and end of a user gesture on
     * the latch.
     */
    fun onInteractionStarted() {
        latch?.startInteraction()
    }

    fun onInteractionStopped() {
        latch?.stopInteraction()
    }

    internal fun changeColor(r: Int, g: Int, b: Int, w: Int, userEvent: Boolean) {
        // The text fields are rewritten only for values that did not come from the user, so the
        // user's own input is not overwritten while they edit.
        if(!userEvent) {
            executeOnView {
                it.setRValue(r.toString())
                it.setGValue(g.toString())
                it.setBValue(b.toString())
                it.setWValue(w.toString())
            }
        }

        updateSwatchColor(r, g, b)
    }

    /**
     * The swatch uses only r, g and b; the white channel does not change its tint.
     */
    protected fun updateSwatchColor(r: Int, g: Int, b:Int) {
        applyColorFilter(ToolbarFragmentPresenter.RIGHT_ICON, Color.rgb(r,g,b))
    }


    /**
     * These are the argument keys, plus the channel indices that onTakeView compares against
     * channelClicked.
     */
    companion object {
        const val LIGHT_ENTITY = "light_entity"
        const val CHANNEL_CLICKED = "channel_clicked"
        const val R_CLICKED = 0
        const val G_CLICKED = 1
        const val B_CLICKED = 2
        const val W_CLICKED = 3
        const val FIRST_LOAD = 0
    }

    /**
     * With channels from 0 to 255, the brightness from onColorChanged falls between 0 and 1.
     */
    data class RGBWUpdate(val r:Int, val g: Int, val b: Int, val w: Int, val brightness: Float)
}
