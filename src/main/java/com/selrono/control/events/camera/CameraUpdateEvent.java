/*
 * Event pairing a camera UID string with a bitmap image; both public fields start null and the
 * constructor sets them.
 */
package com.selrono.control.events.camera;

import android.graphics.Bitmap;

public class CameraUpdateEvent {
    public String camera = null;
    public Bitmap image = null;

    public CameraUpdateEvent(String cameraUID, Bitmap bitmap) {
        camera = cameraUID;
        image = bitmap;
    }
}
