/*
 * Small view helpers: layout inflation with the group's context, colour-resource tinting for image
 * buttons, image views and edit-text backgrounds, and loading a layout animation onto a
 * RecyclerView.
 */
package com.evrino.mvi.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import androidx.annotation.AnimRes
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

fun ViewGroup.inflate(@LayoutRes id: Int, attachToRoot: Boolean = false): View {
    // With the default false, the group only supplies layout params and the caller must add the
    // returned view.
    return LayoutInflater.from(context).inflate(id, this, attachToRoot)
}

fun ImageButton.setDrawableTint(@ColorRes colorRes: Int) {
    // mutate keeps the filter from spreading to other users of the same drawable; MULTIPLY keeps
    // the original alpha.
    val drawable = drawable.mutate()
    drawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.MULTIPLY)
}

/**
 * Tints the background through ViewCompat, using the given context to resolve the colour rather
 * than the view's own.
 */
fun AppCompatEditText.setDrawableTint(context: Context, @ColorRes colorRes: Int) {
    val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, colorRes))
    ViewCompat.setBackgroundTintList(this, colorStateList)
}

/** Sets a tint to the image drawable keeping the original alpha */
fun ImageView.setDrawableTint(@ColorRes colorRes: Int) {
    drawable?.mutate()?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(this.context, colorRes),
            PorterDuff.Mode.MULTIPLY)
}

fun RecyclerView.withLayoutAnimation(@AnimRes animationResId: Int) {
    // Replaces any earlier layout animation.
    layoutAnimation = AnimationUtils.loadLayoutAnimation(this.context, animationResId)
}
