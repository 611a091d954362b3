/*
 * Describes one image event through five public fields: an integer event code, a
 * SavantImageManager.ImageType, an image key, an image name and a File. Each is stored exactly as
 * passed, with no checks or copies.
 */
package com.selrono.control.events.settings;

import com.selrono.core.images.SavantImageManager;

import java.io.File;

public class SavantImageEvent {

    public int eventType;
    public SavantImageManager.ImageType imageType;
    public String imageKey;
    public String imageName;
    public File file;

    public SavantImageEvent(int eventType, SavantImageManager.ImageType imageType, String imageKey, String imageName, File file) {
        this.eventType = eventType;
        this.imageType = imageType;
        this.imageKey = imageKey;
        this.imageName = imageName;
        this.file = file;
    }
}
