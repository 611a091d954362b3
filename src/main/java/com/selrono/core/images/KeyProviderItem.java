/*
 * Value holder for ImageKeyProvider whose equality is defined by the key and the image type.
 */
package com.selrono.core.images;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class KeyProviderItem implements ImageKeyProvider {

    private String key;
    private SavantImageManager.ImageType type;
    private boolean isGlobalImage;

    /**
     * Fields are set once here and have no setters.
     */
    public KeyProviderItem(String key, SavantImageManager.ImageType type, boolean isGlobalImage) {
        this.key = key;
        this.type = type;
        this.isGlobalImage = isGlobalImage;
    }

    @Override
    public String getImageKey() {
        return key;
    }

    @Override
    public SavantImageManager.ImageType getImageType() {
        return type;
    }

    @Override
    public boolean isGlobalImage() {
        return isGlobalImage;
    }

    @Override
    public boolean equals(Object o) {
        // The comparison covers key and type but not isGlobalImage, so two items that differ only
        // in that flag are equal and hash alike.
        if (o != null && o instanceof KeyProviderItem) {
            final KeyProviderItem that = (KeyProviderItem) o;

            return new EqualsBuilder()
                    .append(this.key, that.key)
                    .append(this.type, that.type)
                    .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal items always share a hash code.
        return new HashCodeBuilder()
                .append(this.key)
                .append(this.type)
                .toHashCode();
    }
}
