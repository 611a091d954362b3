/*
 * Hands each camera update's bitmap to the fragment, then calls displayCameraFeed with false, so
 * the image is always set before that call.
 */
package com.selrono.controlapp.services.entry

import android.graphics.Bitmap
import com.selrono.control.events.camera.CameraUpdateEvent
import io.reactivex.functions.BiConsumer

object CameraFeedDisplay : BiConsumer<EntryCallFragment, CameraUpdateEvent> {
    override fun accept(fragment: EntryCallFragment, event: CameraUpdateEvent) {
        val image: Bitmap = event.image
        fragment.setCameraBitmap(image)
        fragment.displayCameraFeed(false)
    }
}
