/*
 * Edits a scene's color through the RGB input without driving any load. When the view is attached,
 * it seeds the latch from the scene presenter's stored color and brightness. Each color change is
 * then pushed back to that scene presenter and the latch. Because the value sender is a no-op,
 * every change stays within the scene.
 */
package com.selrono.controlapp.services.lighting.scenes

import com.selrono.controlapp.scenes.SceneLightingColorPresenter
import com.selrono.controlapp.services.lighting.trueimage.TrueImageRGBInputFragment
import com.selrono.controlapp.services.lighting.trueimage.TrueImageRGBInputPresenter
import savant.savantmvp.model.environmental.lighting.ColorUpdate
import savant.savantmvp.model.environmental.lighting.LightingLoad
import savant.savantmvp.model.environmental.lighting.convertRGBToHSV

class ScenesTrueImageRGBInputFragmentPresenter: TrueImageRGBInputPresenter() {
    override fun onTakeView(view: TrueImageRGBInputFragment?) {
        super.onTakeView(view)

        (activityPresenter as? SceneLightingColorPresenter)?.let {
            val sceneColor = it.currentSceneColor

            // Precondition: currentSceneColor is non-null when the view is attached, or !! throws.
            val rgbwValue = RGBWUpdate(sceneColor!!.r, sceneColor.g, sceneColor.b, sceneColor.w, it.currentSceneBrightness)
            latch?.setStateValue(rgbwValue)
        }
    }


    // Nothing is sent to the load; color changes only update the scene presenter
    override fun getValueSender(load: LightingLoad): (TrueImageRGBInputPresenter.RGBWUpdate) -> Unit = {

    }

    override fun onColorChanged(r: Int, g: Int, b: Int, w: Int) {
        // Brightness is the largest channel divided by 255: r=200, g=100, b=50, w=0 gives 200 /
        // 255 ≈ 0.78.
        val brightness = (r.coerceAtLeast(g).coerceAtLeast(b).coerceAtLeast(w)/255f)
        val hsv = convertRGBToHSV(r, g, b)
        // Hue and saturation come from r, g and b only. White is carried along but does not affect
        // them, and the fourth field is always 0.
        val colorUpdate = ColorUpdate(hsv[0], hsv[1], brightness, 0f, r, g, b, w)
        val rgbwValue = RGBWUpdate(r, g, b, w, brightness)

        // The swatch is updated even when no scene presenter is attached.
        updateSwatchColor(r, g, b)

        (activityPresenter as? SceneLightingColorPresenter)?.apply {
            updateCurrentColor(colorUpdate)
            updateCurrentBrightness(brightness)

            // The latch's state and UI values change only when a scene presenter is attached.
            latch?.setStateValue(rgbwValue)
            latch?.setUIValue(rgbwValue)
        }
    }
}
