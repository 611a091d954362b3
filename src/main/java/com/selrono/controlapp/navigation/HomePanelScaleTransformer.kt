/*
 * Animates ViewPager pages during a swipe from their position, where 0 is centred and -1 or 1 is
 * one full page away. Pages that lack a room_image view fade, shrink towards 85% and shift. Pages
 * that have one stay opaque, and only the image slides for a parallax effect. Pages further than
 * one page away are hidden.
 */
package com.selrono.controlapp.navigation

import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.selrono.controlapp.R

import kotlin.math.abs

class HomePanelScaleTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val roomImage = page.findViewById<ImageView?>(R.id.room_image)
        when {
            position < -1 || position > 1 -> {
                // This page is off-screen.
                page.alpha = 0f
                // Reset the shift so a page returning to view doesn't start offset.
                page.translationX = 0f
            }
            roomImage == null -> {
                // Page without a room image: fade, slide and scale it
                page.alpha = 1 - abs(position)
                // Both branches give -position * width / 5. With width 1000 and position 0.5 the
                // page moves -100 px, and at -0.5 it moves +100 px, so it lags behind the swipe.
                page.translationX = (if (position <= 0)
                    -position * (page.width / TRANSLATION_FACTOR)
                else
                    -(page.width / TRANSLATION_FACTOR) * position)
                // Scale runs linearly from 1 at the centre down to MIN_SCALE at ±1. For example,
                // position 0.5 gives 0.85 + 0.5 * 0.15 = 0.925.
                page.scaleX = MIN_SCALE + (1 - abs(position)) * (1 - MIN_SCALE)
                page.scaleY = MIN_SCALE + (1 - abs(position)) * (1 - MIN_SCALE)
            }
            else -> {
                // This is a room
                roomImage.translationX = -position * (page.width / PARALLAX_FACTOR)
                page.alpha = 1f
                // Only the image moves, so the page's own offset stays at 0.
                page.translationX = 0f
            }
        }
    }

    companion object {
        private const val TRANSLATION_FACTOR = 5
        private const val PARALLAX_FACTOR = 2
        private const val MIN_SCALE = .85f
    }
}
