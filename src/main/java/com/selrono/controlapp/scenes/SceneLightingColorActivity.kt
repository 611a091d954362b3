/*
 * Hosts the scene color editor and, on back press, hands the presenter's current color,
 * brightness, light entity and curve back to the caller as an OK result.
 */
package com.selrono.controlapp.scenes

import android.app.Activity
import android.content.Intent

import com.selrono.controlapp.common.MVPFragmentActivity

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(SceneLightingColorPresenter::class)
class SceneLightingColorActivity : MVPFragmentActivity<SceneLightingColorPresenter>() {
    companion object {
        const val RESULT_COLOR = 123
        const val RESULT_WHITES = 321
        const val RESULT_WARM_GLOW = 456
        const val CURRENT_COLOR = "CURRENT_COLOR"
        const val SELECTED_COLOR = "SELECTED_COLOR"
        const val CURRENT_BRIGHTNESS = "CURRENT_BRIGHTNESS"
        const val CURRENT_CURVE = "CURRENT_CURVE"
    }

    /**
     * The result is set before super.onBackPressed finishes the activity, so the caller receives
     * these extras.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(SELECTED_COLOR, presenter.currentSceneColor)
        intent.putExtra(CURRENT_BRIGHTNESS, presenter.currentSceneBrightness)
        // This literal key must match the one the presenter reads and saves.
        intent.putExtra("light_entity", presenter.currentLightEntity)
        intent.putExtra(CURRENT_CURVE, presenter.currentCurve)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

}
