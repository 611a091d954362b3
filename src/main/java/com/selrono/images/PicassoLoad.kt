/*
 * Lets Picasso load a nullable file, loading the given drawable resource instead when the file is
 * null.
 */
@file:JvmName("SavantImageObserverKt")

package com.selrono.images

import androidx.annotation.DrawableRes
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import java.io.File

fun Picasso.load(file: File?, @DrawableRes placeholder: Int): RequestCreator {
    return if (file == null) {
        load(placeholder)
    } else {
        load(file)
    }
}
