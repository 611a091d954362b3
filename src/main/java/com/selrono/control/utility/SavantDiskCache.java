package com.selrono.control.utility;

import android.os.Build;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class SavantDiskCache {
    private static final String TAG = "SavantDiskCache";
    /**
     * 50 MiB, i.e. 52,428,800 bytes.
     */
    private static final long DISK_CACHE_DEFAULT_SIZE = 50L * 1024 * 1024;

    public static abstract class CacheEntry {
        /**
         * @return an string that represents the canonical name (or key) for this object.
         * it should be unique.
         */
        public abstract String getEntryUID();

        /**
         * generate the key used by the cache from the entry UID.
         *
         * @return the hash of the entry UID, or "empty_file_key" if it is null or empty.
         */
        public final String toCacheHashKey() {
            // The key is the decimal hashCode, e.g. "-1234", which fits DiskLruCache's key format.
            // Different UIDs with equal hashes share one entry, which is why callers must avoid
            // collisions.
            String fileEntryId = this.getEntryUID();
            String cacheKey = "empty_file_key";
            if (fileEntryId != null && !fileEntryId.isEmpty()) {
                cacheKey = String.valueOf(fileEntryId.hashCode());
            }
            return cacheKey;
        }
    }

    private DiskLruCache mDiskCache;
    private File mCacheDirectory;

    public SavantDiskCache(File cacheDirectory) {
        mCacheDirectory = cacheDirectory;
        this.initializedDiskCache(mCacheDirectory);
    }


    private boolean initializedDiskCache(File cacheDirectory) {
        if (cacheDirectory != null) {
            try {
                // SDK_INT is the cache version, so DiskLruCache drops existing entries after an OS
                // update. There is one value per entry, hence index 0 for writing and the ".0"
                // file name.
                mDiskCache = DiskLruCache.open(cacheDirectory, Build.VERSION.SDK_INT, 1, SavantDiskCache.DISK_CACHE_DEFAULT_SIZE);
                return true;
            } catch (Exception e) {
                Log.w(SavantDiskCache.TAG, "Error initializing disk cache. Reason : " + e.toString() + "," + e.getMessage());
                return false;
            }
        } else {
            Log.w(SavantDiskCache.TAG, "Disk Cache directory is null");
            return false;
        }
    }

    private boolean isDiskCacheInitialized() {
        if (mDiskCache != null && mDiskCache.isClosed() == false) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reopens a cache that was closed, e.g. by clear(), whose delete() closes it and removes the
     * directory.
     */
    private boolean ensureDiskCacheInitialized() {
        if (this.isDiskCacheInitialized() == false) {
            if (!this.initializedDiskCache(mCacheDirectory)) {
                Log.w(String.format(Locale.getDefault(), "%s.ensureDiskCacheInitialized()", SavantDiskCache.TAG), "Cannot reinitialize SavantDiskCache.");
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the file to the cache directory. The caller is responsible to ensure the lookup value
     * won't collide here, so it's passed in.
     */
    public boolean move(File fileBuffer, CacheEntry fileEntry) {
        return this.put(fileBuffer, fileEntry, true);
    }

    /**
     * Adds the file to the cache directory. The caller is responsible to ensure the lookup value
     * won't collide here, so it's passed in.
     */
    public boolean put(File fileBuffer, CacheEntry fileEntry, boolean moveOrCopy) {
        boolean ret = false;
        if (this.ensureDiskCacheInitialized()) {
            try {
                String fileEntryKey = fileEntry.toCacheHashKey();
                DiskLruCache.Editor editor = mDiskCache.edit(fileEntryKey);
                // edit() returns null while the same key is being edited. put then returns false
                // and leaves the source file alone.
                if (editor != null) {
                    // copy the file content in the cache storage.
                    FileInputStream fileStream = null;
                    OutputStream cacheOutputStream = null;
                    boolean copied = false;
                    try {
                        fileStream = new FileInputStream(fileBuffer);
                        cacheOutputStream = editor.newOutputStream(0);
                        IOUtils.copy(fileStream, cacheOutputStream);
                        fileStream.close();
                        cacheOutputStream.close();
                        copied = true;
                    } finally {
                        IOUtils.closeQuietly(fileStream);
                        IOUtils.closeQuietly(cacheOutputStream);
                        if (!copied) {
                            try {
                                editor.abort();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    editor.commit();

                    // The source is deleted only after commit succeeds, so a failed copy keeps it.
                    if (moveOrCopy == true) {
                        fileBuffer.delete();
                    }
                    ret = true;
                }
            } catch (Exception e) {
                Log.e(String.format(Locale.getDefault(), "%s : put()", SavantDiskCache.TAG), "cannot put file : " + fileBuffer.toString() + ", fileEntry : " + fileEntry.getEntryUID() + "| Reason : " + e.toString());
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }


    /**
     * returns a null file if the file doesn't exist in the cache.
     */
    public File getFile(CacheEntry fileEntry) {
        File ret = null;
        if (this.ensureDiskCacheInitialized()) {
            String fileEntryKey = fileEntry.toCacheHashKey();
            // Reads the committed value file directly rather than through get(), so the access is
            // not recorded in the cache journal.
            File ftmp = new File(mDiskCache.getDirectory(), fileEntryKey + "." + 0);
            if (ftmp.exists()) {
                ret = ftmp;
            }
        } else {
            ret = null;
        }
        return ret;
    }

    public void clear() {
        if (this.isDiskCacheInitialized()) {
            try {
                mDiskCache.delete();
            } catch (IOException e) {
                Log.e(String.format(Locale.getDefault(), "%s : clear()", SavantDiskCache.TAG), e.toString());
            }
        }
    }

    /**
     * Flushes the cache journal before this object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        if (this.isDiskCacheInitialized()) {
            try {
                mDiskCache.flush();
            } catch (IOException e) {
            }
        }
        super.finalize();
    }
}
