/*
 * Holds the color, brightness, light entity and curve being edited for a scene, and shows
 * ScenesTrueImageColorFragment with the same launch arguments. Each value is restored from saved
 * state first and falls back to the launch arguments; onSave writes all four back under the same
 * keys. The update methods change the values, and the activity reads them through the getters when
 * it builds its result.
 */
package com.selrono.controlapp.scenes

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.selrono.controlapp.scenes.SceneLightingColorActivity.Companion.CURRENT_BRIGHTNESS
import com.selrono.controlapp.scenes.SceneLightingColorActivity.Companion.CURRENT_COLOR
import com.selrono.controlapp.scenes.SceneLightingColorActivity.Companion.CURRENT_CURVE
import com.selrono.controlapp.services.lighting.scenes.ScenesTrueImageColorFragment
import com.selrono.core.data.SavantEntities
import com.selrono.elements.presenters.BaseFragmentActivityPresenter

import savant.savantmvp.model.environmental.lighting.ColorUpdate

class SceneLightingColorPresenter : BaseFragmentActivityPresenter<SceneLightingColorActivity>() {

    private lateinit var currentColor: ColorUpdate
    private var currentBrightness: Float = 1.0f
    private lateinit var lightEntity: SavantEntities.LightEntity

    val currentSceneColor: ColorUpdate
        get() = currentColor

    val currentSceneBrightness: Float
        get() = currentBrightness

    val currentLightEntity: SavantEntities.LightEntity
        get() = lightEntity

    var currentCurve: String = ""
        private set

    override fun onCreate(savedState: Bundle?, fromActivity: Boolean) {
        super.onCreate(savedState, fromActivity)

        // Color and light entity are required: if neither saved state nor arguments holds one,
        // creation fails with IllegalArgumentException.
        currentColor = savedState?.getParcelable<ColorUpdate>(CURRENT_COLOR) ?: arguments.getParcelable<ColorUpdate>(CURRENT_COLOR) ?: throw IllegalArgumentException()
        // A missing key reads as 0f, not the 1.0f default, and when saved state exists the
        // arguments are not consulted even if its key is absent.
        currentBrightness = savedState?.getFloat(CURRENT_BRIGHTNESS) ?: arguments.getFloat(CURRENT_BRIGHTNESS)
        lightEntity = savedState?.getParcelable<SavantEntities.LightEntity>("light_entity") ?: arguments.getParcelable<SavantEntities.LightEntity>("light_entity") ?: throw IllegalArgumentException()
        // The curve comes only from saved state, so on first launch it starts empty.
        currentCurve = savedState?.getString(CURRENT_CURVE) ?: ""

        val fragment: Fragment = ScenesTrueImageColorFragment()
        // The fragment gets the activity's launch arguments, so it sees the same starting values.
        fragment.arguments = arguments
        pushFragment(fragment)
    }

    override fun onSave(outState: Bundle?) {
        super.onSave(outState)
        outState?.putParcelable(CURRENT_COLOR, currentColor)
        outState?.putFloat(CURRENT_BRIGHTNESS, currentBrightness)
        outState?.putParcelable("light_entity", lightEntity)
        outState?.putString(CURRENT_CURVE, currentCurve)
    }

    fun updateCurrentColor(colorUpdate: ColorUpdate) {
        currentColor = colorUpdate
    }

    fun updateCurrentBrightness(brightness: Float) {
        currentBrightness = brightness
    }

    fun updateCurrentCurve(curve: String) {
        currentCurve = curve
    }
}
