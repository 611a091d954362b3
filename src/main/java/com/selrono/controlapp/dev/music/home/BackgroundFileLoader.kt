/*
 * Loads an optional image file with Picasso into the fragment's background image view, shrunk,
 * blurred and gradient-shaded. It then posts the fragment's fade-in after a real file has loaded.
 */
package com.selrono.controlapp.dev.music.home

import android.widget.ImageView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.selrono.images.load
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.io.File

/**
 * Loads the given image file, blurred and with a gradient, into the background image view.
 */
internal class BackgroundFileLoader(private val fragment: MusicHomeFragment) : (File?) -> Unit {
    override fun invoke(file: File?) {
        // Apply the background art
        Picasso.get().load(file, R.color.transparent).apply {
            // Decoding at 128x128 keeps the blur cheap, and Picasso's centerCrop needs a resize
            // target set first.
            resize(128, 128)
            centerCrop()
            noFade()
            transform(MusicViewUtils.getBackgroundBlurTransformation(fragment.requireContext()))
            transform(MusicViewUtils.getBackgroundGradientTransformation(fragment.requireContext()))
            // Must run while the fragment has a view, because view!! throws otherwise.
            into(fragment.view!!.findViewById<ImageView>(R.id.backgroundImageView), object : Callback {
                override fun onSuccess() {
                    // No fade-in is posted for a null file.
                    if (file != null) {
                        // Uses view?. because the callback may arrive after the view is destroyed.
                        fragment.view?.findViewById<ImageView>(R.id.backgroundImageView)
                            ?.post(fragment.backgroundFadeIn)
                    }
                }

                override fun onError(e: Exception) {
                    // Keep using the placeholder
                }
            })
        }
    }
}
