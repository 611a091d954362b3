/*
 * Turns the garage entities passed in the fragment arguments into garage loads and answers the
 * micro-interaction callbacks for the load the text switcher currently selects. Row counts and
 * click handling both branch on that load's entity type, and they match the rows the fragment
 * draws: type 1 has close then open, and type 0 has a single toggle.
 */
package com.selrono.controlapp.services.security.locks

import android.os.Bundle
import com.selrono.controlapp.common.MicroInteractionPresenter
import com.selrono.core.data.SavantEntities.GarageEntity
import savant.savantmvp.model.environmental.garage.GarageLoad

class GarageDoorMicroInteractionPresenter : MicroInteractionPresenter<GarageDoorMicroInteractionFragment>() {

    /**
     * Stays unset if the arguments or the list are missing, and lateinit then throws on the first
     * read in getScopeCount or currentLoad.
     */
    private lateinit var mCurrentGarageLoads : List<GarageLoad>

    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)
        arguments?.let {
            it.getParcelableArrayList<GarageEntity>(MODEL)?.let {
                mCurrentGarageLoads = models.garageModel.garageGroupModelFromEntities(*it.toTypedArray()).garageLoads
            }
        }
    }


    override fun getScopeText(textSwitcherIndex: Int): String {
        return currentEntity.label
    }

    override fun getScopeCount(): Int {
        return mCurrentGarageLoads.size
    }

    override fun getTopRowCount(textSwitcherIndex: Int): Int {
        return when (currentEntityType) {
            1 -> 2
            0 -> 1
            else -> 0
        }
    }

    override fun handleOnTopRowClicked(rowIndex: Int) {
        when (currentEntityType) {
            // door type: close and open rows
            1 -> {
                when (rowIndex) {
                    0 -> currentLoad.sendClose()
                    1 -> currentLoad.sendOpen()
                }
            }
            // opener type: single toggle row
            0 -> {
                if (rowIndex == 0) {
                    currentLoad.sendToggle()
                }
            }
        }
    }

    /**
     * Indexed by textSwitcherIndex, so that index must stay below getScopeCount or the list lookup
     * throws.
     */
    private val currentLoad: GarageLoad
        get() = mCurrentGarageLoads[textSwitcherIndex]

    private val currentEntity: GarageEntity
        get() = currentLoad.entity as GarageEntity

    val currentEntityType: Int
        get() = currentEntity.type

    companion object {
        const val MODEL = "model"
    }

}
