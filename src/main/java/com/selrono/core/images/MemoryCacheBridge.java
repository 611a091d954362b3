/*
 * Lets image code clear an in-memory cache by key, by file, or entirely.
 */
package com.selrono.core.images;

import java.io.File;

public abstract class MemoryCacheBridge {

    public void invalidateAll(){}
    public abstract void invalidateKey(String key);
    public abstract void invalidateFile(File file);

}
