/*
 * True Image color screen for scenes, which supplies scene-specific kelvin and RGB input child
 * fragments. Each child receives this fragment's arguments. Each child's presenter is also given
 * the same activityPresenter as this screen's presenter, so edits in either child reach the scene
 * presenter.
 */
package com.selrono.controlapp.services.lighting.scenes

import com.selrono.controlapp.R
import com.selrono.controlapp.services.lighting.KelvinTemperaturesFragment
import com.selrono.controlapp.services.lighting.KelvinTemperaturesPresenter
import com.selrono.controlapp.services.lighting.TrueImageLoadFragment
import com.selrono.controlapp.services.lighting.TrueImageLoadPresenter
import com.selrono.controlapp.services.lighting.trueimage.TrueImageRGBInputFragment
import com.selrono.controlapp.services.lighting.trueimage.TrueImageRGBInputPresenter
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(ScenesTrueImageColorPresenter::class)
class ScenesTrueImageColorFragment : TrueImageLoadFragment() {

    override fun getFragmentContainerId() = R.id.fragment_container

    override fun getKelvinFragment(): KelvinTemperaturesFragment {
        val fragment  = ScenesKelvinPickerFragment()
        fragment.arguments = arguments
        (fragment.presenter as KelvinTemperaturesPresenter).activityPresenter = (presenter as TrueImageLoadPresenter).activityPresenter
        return fragment
    }

    override fun getRGBInputFragment(): TrueImageRGBInputFragment {
        val fragment = ScenesTrueImageRGBInputFragment()
        fragment.arguments = arguments
        (fragment.presenter as TrueImageRGBInputPresenter).activityPresenter = (presenter as TrueImageLoadPresenter).activityPresenter
        return fragment
    }
}
