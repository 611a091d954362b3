/*
 * Drives the pool or spa light colour screen. It reads the entity, pool flag, auxiliary type and
 * auxiliary number from its arguments, picks a colour list by auxiliary type, binds each row's
 * title and icon, and sends a colour request when a row is tapped. On creation it shows a back
 * icon and asks the view to set the toolbar title and load a blue background for pool or orange
 * for spa. Each argument is read lazily on first use.
 */
package com.selrono.controlapp.services.poolspa

import android.os.Bundle
import android.view.View

import com.selrono.controlapp.R
import com.selrono.controlapp.services.poolspa.data.PoolSpaColorItem
import com.selrono.controlapp.utilities.ToolBarUtils
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantEntities
import com.selrono.elements.presenters.recycler.MenuItem
import com.selrono.elements.presenters.recycler.RecyclerPresenter
import com.selrono.uielements.SavantToolbar

import savant.savantmvp.model.sdk.HomeModel

class PoolSpaColorPresenter : RecyclerPresenter<MenuItem<PoolSpaColorItem>,
        PoolSpaColorAdapter.PoolSpaColorHolder, PoolSpaColorFragment>() {

    companion object {
        private const val AUXILIARY_COLOR = "AuxiliaryColor"
        private const val AUXILIARY_NUMBER = "AuxiliaryNumber"
        private const val COLOR_REQUEST = "SetAuxiliaryLightColor"
    }

    val homeModel: HomeModel by lazy {
        models.homeModel
    }

    val entity: SavantEntities.PoolSpaEntity by lazy {
        // A missing entity throws on first access, not when the presenter is created.
        arguments.getParcelable<SavantEntities.PoolSpaEntity>("entity_key") ?: throw IllegalArgumentException()
    }
    /**
     * Bundle.getBoolean returns false for an absent key, so a missing flag gives the spa title and
     * orange background.
     */
    private val isPool: Boolean by lazy {
        arguments.getBoolean("is_pool_key")
    }

    private val auxiliaryType: Int by lazy {
        // An absent key reads as 0, which the when in createMenuList sends to the Hayward list
        // like any other unmatched type.
        arguments.getInt("auxiliary_type_key")
    }
    private val auxiliaryNumber: Int by lazy {
        arguments.getInt("auxiliary_number_key")
    }

    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)
        showLeftIcon(R.drawable.ic_left_48, true)
        executeOnView { fragment ->
            val toolbarTitle = if (isPool) {
                context.getString(R.string.pool_control)
            } else {
                context.getString(R.string.spa_control)
            }
            ToolBarUtils.bindPoolSpaService(fragment.toolbar,
                    entity.service.alias, toolbarTitle, false)
            fragment.loadBackgroundImage(if (isPool) PoolSpaUtils.blueGradient else PoolSpaUtils.orangeGradient)
        }
    }

    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        if (buttonType == SavantToolbar.ButtonType.LEFT) {
            // Only the left button is handled, and it acts as back. Other buttons do nothing.
            executeOnView { fragment -> fragment.activity?.onBackPressed() }
        }
    }

    override fun createMenuList(): ArrayList<MenuItem<PoolSpaColorItem>> {
        // Any other auxiliary type falls back to the Hayward list
        return when (auxiliaryType) {
            4 -> PoolSpaColorItem.generateJandyColors(context)
            5 -> PoolSpaColorItem.generateJandyLED(context)
            6 -> PoolSpaColorItem.generatePentairSAm(context)
            7 -> PoolSpaColorItem.generatePentairIntelliBrite(context)
            else -> PoolSpaColorItem.generateHaywardCL(context)
        }
    }

    override fun onItemClicked(item: MenuItem<PoolSpaColorItem>, holder: PoolSpaColorAdapter.PoolSpaColorHolder, position: Int) {
        // Publish Message
        val request = SavantMessages.ServiceRequest()
        request.inherit(entity.service)
        request.request = COLOR_REQUEST
        request.requestArguments = HashMap()
        // The colour sent is the row position, not a value from the item. For example, tapping the
        // third row sends 2 along with this screen's auxiliary number.
        request.requestArguments[AUXILIARY_COLOR] = position
        request.requestArguments[AUXILIARY_NUMBER] = auxiliaryNumber
        homeModel.sendMessage(request)
    }

    override fun onBindViewHolder(holder: PoolSpaColorAdapter.PoolSpaColorHolder, position: Int) {
        holder.setName(menuList[position].title)
        // A null model falls back to 0, which the holder treats as no icon.
        holder.setIconResource(menuList[position].model?.icon ?: 0)
    }
}
