/*
 * RGB input fragment for scenes; it differs only in being bound to
 * ScenesTrueImageRGBInputFragmentPresenter.
 */
package com.selrono.controlapp.services.lighting.scenes

import com.selrono.controlapp.services.lighting.trueimage.TrueImageRGBInputFragment
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(ScenesTrueImageRGBInputFragmentPresenter::class)
class ScenesTrueImageRGBInputFragment : TrueImageRGBInputFragment()
