/*
 * Lists lighting loads grouped by room so the user can pick which ones receive the colour of the
 * light passed in the arguments, then sends that colour to the picked loads. onCreate starts the
 * group model and copies the first load's colour values into fields. It then fills menuItems room
 * by room on a background stream and sets up the toolbar with a tinted swatch. Clicks only flip
 * isSelected flags. The positive button runs sendColorUpdate, which reads those flags and the
 * copied colour fields.
 */
package com.selrono.controlapp.services.lighting.distribution

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.controlapp.view.SlidingHolder
import com.selrono.core.data.SavantEntities.LightEntity
import com.selrono.elements.presenters.ToolbarFragmentPresenter
import com.selrono.elements.presenters.recycler.MenuItem
import com.selrono.elements.presenters.recycler.RecyclerPresenter
import com.selrono.uielements.SavantToolbar

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import savant.savantmvp.model.environmental.lighting.ColorUpdate
import savant.savantmvp.model.environmental.lighting.LightingGroupModel
import savant.savantmvp.model.environmental.lighting.LightingLoad
import savant.savantmvp.model.environmental.lighting.LightingModel
import savant.savantmvp.model.environmental.lighting.WhiteTemperature

class LightingDistributionPresenter : RecyclerPresenter<LightingDistributionPresenter.LightingDistributionMenuItem, SlidingHolder, LightingDistributionFragment>() {

    private val loadId = getNextID()
    private val contentID = getNextID()
    /**
     * Lazy and force-unwrapped, so the "light_entity" argument must be present by the time
     * onCreate first touches this, or it throws.
     */
    private val lightingGroupModel: LightingGroupModel by lazy { lightingModel.lightingGroupFromEntities(entity!!) }
    /**
     * A missing argument becomes an empty string, which matches none of the tab names compared
     * below, so the non-tab-specific branches apply.
     */
    internal val currentColorTab: String by lazy { arguments.getString("currentColorTab") ?: "" }
    internal val entity: LightEntity? by lazy { arguments.getParcelable<LightEntity>("light_entity") }
    /**
     * Assigned in onCreate; sendColorUpdate reads it, so it only works after onCreate has run.
     */
    private lateinit var load: LightingLoad
    override fun isBackgroundHomeImage(): Boolean = true
    private var hue: Float = 0.toFloat()
    private lateinit var iconBackgroundDrawable: GradientDrawable
    private lateinit var completeIconDrawable: LayerDrawable

    override fun createMenuList() = menuItems

    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)
        lightingGroupModel.start()
        // first() throws if the group has no loads; every colour field below is taken from this
        // one load.
        load = lightingGroupModel.lightingLoads.first()
        this.hue = load.hue
        this.saturation = load.saturation
        this.brightness = load.brightness
        this.red = load.r
        this.green = load.g
        this.blue = load.b
        this.white = load.w
        this.kelvin = load.kelvin
        // Captured by the stream and incremented once per room, so a header and the loads that
        // follow it share one roomId, which onItemClicked relies on.
        var groupingId = 0
        restartableLatestCache(loadId, {
            lightingModel.getLightingForAllRooms().toObservable()
                    .subscribeOn(Schedulers.io())
                    .flatMap { rooms -> Observable.fromIterable(rooms).subscribeOn(schedulers.io()) }
                    .map { room -> room.roomName to room.fetchIndividualLoadGroup().blockingGet().lightingLoads }
                    .observeOn(schedulers.mainThread())
                    .map { pair ->
                        menuItems.add(LightingDistributionMenuItem(null, pair.first, groupingId))
                        var hasDevices = false
                        pair.second.forEach { load ->
                            if (load.isSmartBulb || load.isDMX) {
                                val currentEntityId = load.entity.identifier
                                val selectedEntity = entity
                                if  (selectedEntity == null || currentEntityId != selectedEntity.identifier) {
                                    if (!load.isDMXTunableWhitesOnly || currentColorTab == "Tunable White") {
                                        menuItems.add(LightingDistributionMenuItem(load, groupingId))
                                        hasDevices = true
                                    }
                                    return@forEach
                                }
                            }
                            // Dual 0-10 loads are left out on the "Infinite Color" and "Custom 1"
                            // tabs. The stored kelvin is used only on "Tunable White" and within
                            // 2200..6000; otherwise it is estimated from RGBW. For example, kelvin
                            // -1 means the estimate is used, and the load is added only if that
                            // estimate lies in 2200..6000.
                            if (load.is0to10 && load.is0to10Dual) {
                                if  (!(currentColorTab == "Infinite Color" || currentColorTab == "Custom 1")) {
                                    var localKelvin = kelvin
                                    if (2200 > kelvin || 6000 < kelvin || currentColorTab != "Tunable White") {
                                        localKelvin = WhiteTemperature.convertRGBWToEstimatedKelvin(red, green, blue, white)
                                    }
                                    if (2200 <= localKelvin && 6000 >= localKelvin) {
                                        menuItems.add(LightingDistributionMenuItem(load, groupingId))
                                        hasDevices = true
                                    }
                                }
                            }
                        }
                        // Drops this room's header, the last item added, when no load followed it.
                        if (!hasDevices && menuItems.isNotEmpty()) {
                            menuItems.removeAt(menuItems.size - 1)
                        }
                        groupingId++
                    }
                    .observeOn(schedulers.mainThread())
        }, { _, _ -> notifyDataSetChanged() })
        start(loadId)

        restartableLatestCache(contentID, {
            // A single dummy emission only schedules the toolbar setup through the restartable.
            Observable.just(Any())
        }, { _, _ ->
            val label = entity?.label ?: return@restartableLatestCache
            hideToolbarIcon(ToolbarFragmentPresenter.LEFT_ICON)
            setToolbarBackgroundResource(ToolbarFragmentPresenter.TOOLBAR, R.color.color02shade01)
            clearColorFilter(ToolbarFragmentPresenter.RIGHT_ICON)

            // The swatch shows the HSV values copied from the source load.
            val tempColor = Color.HSVToColor(floatArrayOf(hue, saturation, brightness))

            iconBackgroundDrawable = context?.let { ContextCompat.getDrawable(it, R.drawable.color_favorite_circle_item) } as GradientDrawable
            val drawables = arrayOf<Drawable?>(iconBackgroundDrawable ,ContextCompat.getDrawable(context!!, R.drawable.ic_color_swatch_circle))
            completeIconDrawable = LayerDrawable(drawables)
            // Layer ids: 1234 is the tinted background circle, 5678 the swatch overlay
            completeIconDrawable.setId(0, 1234)
            completeIconDrawable.setId(1, 5678)
            // Insets the background circle 1 px on every side inside the swatch overlay.
            completeIconDrawable.setLayerInset(0, 1, 1, 1, 1)
            // SRC_ATOP keeps the circle's shape and replaces its colour with tempColor.
            completeIconDrawable.setDrawableByLayerId(1234, completeIconDrawable.findDrawableByLayerId(1234)?.apply { setColorFilter(tempColor, PorterDuff.Mode.SRC_ATOP) })

            showRightIcon(completeIconDrawable, false)
            showTitleWithIcon(R.string.apply_to, R.drawable.ic_av_arrow_up_48, true)
            showSurTitle(label)
        })
        start(contentID)
    }

    override fun onDestroy() {
        super.onDestroy()
        lightingGroupModel.stop()
    }

    internal var red: Int = 0
    internal var green: Int = 0
    internal var blue: Int = 0
    internal var white: Int = 0
    private var brightness: Float = 1f
    private var saturation: Float = 0.toFloat()
    internal var kelvin: Int = -1

    internal val lightingModel: LightingModel
        get() = models.lightingModel

    private val menuItems = arrayListOf<LightingDistributionMenuItem>()

    /**
     * One row of the list: either a room header (model null) or a load row; roomId is the grouping
     * counter from onCreate.
     */
    class LightingDistributionMenuItem : MenuItem<LightingLoad> {
        companion object {
            const val TYPE_TITLE = 0
            const val TYPE_LOAD = 1
        }
        val type: Int
        var isSelected = false
        val roomId: Int

        // Header constructor; the title is the room name.
        constructor(model: LightingLoad?, roomName: String, roomId: Int) : super(roomName, model) {
            type = TYPE_TITLE
            this.roomId = roomId
        }

        // Load constructor; the title is the load entity's label.
        constructor(model: LightingLoad?, roomId: Int) : super(model?.entity?.label, model) {
            type = TYPE_LOAD
            this.roomId = roomId
        }
    }

    override fun onBindViewHolder(holder: SlidingHolder, position: Int) {
        when (getItemViewType(position)) {
            LightingDistributionMenuItem.TYPE_TITLE -> {
                (holder as LightingDistributionAdapter.HeaderHolder).bind(menuItems[position].title)
                // Header rows show the "all" string on the right.
                holder.roomItemView.setRightText(context.resources.getString(R.string.all))
            }
            LightingDistributionMenuItem.TYPE_LOAD -> {
                // Rows with no model or no label are left unbound.
                val model = menuItems[position].model ?: return
                val name = (model.entity as LightEntity).label ?: return
                (holder as LightingDistributionAdapter.LoadHolder).bind(name, menuItems[position].isSelected)
            }
        }
    }

    /**
     * A header click sets the header and every contiguous following item with the same roomId to
     * the opposite of the header's current state. For example, a header at 3 with loads at 4 and 5
     * and the next header at 6 marks 3, 4 and 5. Because the header flips too, a second click
     * reverses it.
     */
    override fun onItemClicked(item: LightingDistributionMenuItem, holder: SlidingHolder, position: Int) {
        when (item.type) {
            LightingDistributionMenuItem.TYPE_TITLE -> {
                val clickedMenuItem = menuItems[position]
                val selected = clickedMenuItem.isSelected
                val selectionArray = arrayListOf<Int>()
                for (x in position until menuItems.size) {
                    if (menuItems[x].roomId == clickedMenuItem.roomId) selectionArray.add(x)
                    else break
                }
                selectionArray.forEach { menuItems[it].isSelected = !selected }
            }
            else -> {
                // The switch is made non-clickable so the row click is the only toggle; the item
                // flag and the view's checked state are flipped separately.
                val loadHolder = holder as LightingDistributionAdapter.LoadHolder
                loadHolder.lightItemView.setSwitchClickable(false)
                menuItems[position].apply { this@apply.isSelected = !this@apply.isSelected }
                loadHolder.lightItemView.isChecked = !loadHolder.lightItemView.isChecked
            }
        }
        // Redraws every row so header and load changes show together.
        notifyDataSetChanged()
    }

    /**
     * 0 for headers and 1 for loads, matching the branches in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int = menuItems[position].type

    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        super.onToolbarItemClicked(view, buttonType)
        // The centre toolbar item just navigates back without sending anything.
        if (buttonType == SavantToolbar.ButtonType.CENTER) {
            executeOnView { fragment ->
                fragment.activity?.onBackPressed()
            }
        }
    }

    override fun onPositiveButtonClick() {
        super.onPositiveButtonClick()
        // Sends the colour copied in onCreate to every selected load, then leaves the screen.
        sendColorUpdate(red, green, blue, white, kelvin)
        executeOnView { fragment ->
            fragment.activity?.onBackPressed()
        }
    }

    /**
     * Headers carry a null model, so only selected load rows are sent. DMX loads go to the group
     * model in one batch with the source load; the other loads are sent one by one.
     */
    private fun sendColorUpdate(red: Int, green: Int, blue: Int, white: Int, kelvin: Int) {
        val dmxDistribution = arrayListOf<LightingLoad>()
        val loadDistribution = arrayListOf<LightingLoad>()
        menuItems.forEach { menuItem ->
            if (menuItem.isSelected) {
                menuItem.model?.apply {
                    if (isDMX) {
                        dmxDistribution.add(this)
                    } else {
                        loadDistribution.add(this)
                    }
                }
            }
        }
        // Hue and saturation are zero here. Brightness comes from the source load, not from the
        // brightness field.
        val color = ColorUpdate(0f, 0f, load.brightness, r = red, g = green, b = blue, w = white, kelvin = kelvin)

        if (dmxDistribution.size > 0) {
            lightingGroupModel.distributeColorForDMX(load, dmxDistribution, color, currentColorTab)
        }
        loadDistribution.forEach { light ->
            light.curve = currentColorTab
            // Only "Tunable White" sends a temperature. Kelvin outside 2200..6000 (such as the
            // default -1) is replaced by an RGBW estimate. Every other tab sends the same RGBW
            // colour.
            when (currentColorTab) {
                "Tunable White" -> light.sendKelvinTemp(
                        if (2200 > kelvin || 6000 < kelvin) {
                            WhiteTemperature.convertRGBWToEstimatedKelvin(red, green, blue, white)
                        } else kelvin, red, green, blue, white, load.brightness
                )
                "Infinite Color" -> light.sendColor(red, green, blue, white, load.brightness)
                else -> light.sendColor(red, green, blue, white, load.brightness)
            }
        }
    }
}
