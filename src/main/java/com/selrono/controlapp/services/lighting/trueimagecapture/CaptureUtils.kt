/*
 * Holds the names for the captured on and off images and writes a bitmap to a file as a JPEG at
 * quality 100.
 */
package com.selrono.controlapp.services.lighting.trueimagecapture

import android.graphics.Bitmap

import java.io.File
import java.io.FileOutputStream

const val CAPTURE_ON_IMAGE_NAME = "true_image_on_image"

const val CAPTURE_OFF_IMAGE_NAME = "true_image_off_image"

fun saveBitmapToFile(bitmap: Bitmap, file: File) {
    val stream = FileOutputStream(file)
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
    stream.flush()
    stream.close()
}
