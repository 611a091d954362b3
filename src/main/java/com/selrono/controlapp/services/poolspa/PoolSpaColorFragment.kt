/*
 * Hosts the colour list in a vertical linear layout and manages the background image view. When
 * the view is created it gets a plain colour. When the presenter calls loadBackgroundImage,
 * Picasso later sets a gradient-tinted bitmap on the same view.
 */
package com.selrono.controlapp.services.poolspa

import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R
import com.selrono.controlapp.common.RecyclerFragment
import com.selrono.effects.LinearGradientTransformation
import com.squareup.picasso.Picasso

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(PoolSpaColorPresenter::class)
class PoolSpaColorFragment : RecyclerFragment<PoolSpaColorPresenter, PoolSpaColorAdapter>() {

    override fun getAdapter() = PoolSpaColorAdapter()

    override fun getLayoutManager(): RecyclerView.LayoutManager? = LinearLayoutManager(context)

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pool_spa_color, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The solid colour is set as the view's background, so it stays beneath the bitmap that
        // loadBackgroundImage later sets as the image.
        requireView().findViewById<ImageView>(R.id.background_image).setBackgroundResource(R.color.color05shade01)
    }

    /**
     * Picasso applies the 800x800 resize and centre crop before custom transformations, so the
     * gradient is drawn over a fixed-size bitmap. requireView throws if this runs when the
     * fragment has no view.
     */
    fun loadBackgroundImage(gradient: Shader) {
        val creator = Picasso.get().load(R.drawable.pool_spa_background)
        creator.resize(800, 800)
        creator.centerCrop()
        val transformation = LinearGradientTransformation(gradient)
        creator.transform(transformation)
        creator.into(requireView().findViewById<ImageView>(R.id.background_image))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
