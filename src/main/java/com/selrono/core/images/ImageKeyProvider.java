/*
 * Supplies the key, type and global flag that identify an image.
 */
package com.selrono.core.images;

public interface ImageKeyProvider {
    String getImageKey();
    SavantImageManager.ImageType getImageType();
    boolean isGlobalImage();
}
