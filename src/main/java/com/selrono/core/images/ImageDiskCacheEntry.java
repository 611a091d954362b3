/*
 * Disk cache entry whose identity is an image key joined with a size name, both set through
 * chained builder methods.
 */
package com.selrono.core.images;

import com.selrono.control.utility.SavantDiskCache;

public class ImageDiskCacheEntry extends SavantDiskCache.CacheEntry {

    protected String key;
    protected String size;

    public static ImageDiskCacheEntry build(){
        return new ImageDiskCacheEntry();
    }

    public ImageDiskCacheEntry key(String key){
        this.key = key;
        return this;
    }

    public ImageDiskCacheEntry size(SavantImageManager.ImageSize size){
        this.size = size.requestName;
        return this;
    }

    public ImageDiskCacheEntry size(String size){
        this.size = size;
        return this;
    }

    @Override
    public String getEntryUID() {
        // For key "abc" and size "large" this yields "abc-large"; a part that was never set
        // appears as null.
        return key + "-" + size;
    }
}
