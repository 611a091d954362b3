/*
 * Runs the info screen that leads into a TrueImage capture. onCreate must run first: it reads the
 * light entity from the arguments, resolves its lighting group and first load, and fills the
 * view's title, background image target and info texts. startTrueImageCapture then sends that load
 * a command, passes the load's entity to TrueImageCaptureActivity and finishes the current
 * activity.
 */
package com.selrono.controlapp.services.lighting.trueimagecapture

import android.content.Intent
import android.os.Bundle

import com.selrono.controlapp.home.HomeImageHelper
import com.selrono.core.data.SavantEntities
import com.selrono.elements.presenters.BaseActivityPresenter

import savant.savantmvp.model.environmental.lighting.LightingGroupModel
import savant.savantmvp.model.environmental.lighting.LightingLoad
import savant.savantmvp.model.environmental.lighting.LightingModel

class TrueImageInfoPresenter : BaseActivityPresenter<TrueImageInfoActivity>() {

    private var lightingGroup: LightingGroupModel? = null
    private var lightingLoad: LightingLoad? = null
    private lateinit var entity: SavantEntities.LightEntity
    private lateinit var imageHelper: HomeImageHelper

    private val lightingModel: LightingModel
        get() = models.lightingModel

    override fun onCreate(savedState: Bundle?, inState: Boolean) {
        super.onCreate(savedState, inState)
        // A missing "light_entity" argument fails at once with IllegalArgumentException, so every
        // later use of entity can rely on it being set.
        entity = arguments.getParcelable("light_entity") ?: throw IllegalArgumentException()
        lightingGroup = lightingModel.lightingGroupFromEntities(entity)
        // A null group leaves lightingLoad null, and the later let blocks then skip their work;
        // first() throws if the group's load list is empty.
        lightingLoad = lightingGroup?.lightingLoads?.first()
        imageHelper = HomeImageHelper()
        executeOnView { view ->
            view.setToolbarContent(entity.label)
            imageHelper.setImageTarget(view.getInfoViewBackground())
            lightingLoad?.let{ view.setInfoTexts(it.isThirdPartyLight)}
        }
    }

    fun startTrueImageCapture() {
        executeOnView {
            lightingLoad?.let {
                // Switch loads only get an on command, while every other load gets a colour
                // command instead.
                if (it.isSwitch) it.sendLightOn(true)
                else it.sendColor(0f, 0f, 1f, 1f)
            }
            val bundle = Bundle()
            val lightEntity = lightingLoad?.entity
            bundle.putParcelable("light_entity", lightEntity)
            val intent = Intent(it, TrueImageCaptureActivity::class.java)
            // The extra carries the load's own entity, not the one read in onCreate, and finish()
            // removes this screen from the back stack.
            intent.putExtra("light_entity", lightEntity)
            it.startActivity(intent)
            it.finish()
        }
    }
}
