package com.selrono.control.paths;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * SavantPaths tracks standard base paths and directories.
 */
public class SavantPaths {

    private static final String TAG = "SavantPaths";

    File mBaseDir;
    boolean mIsRoot;

    /**
     * SavantPaths object must always be instantiated or no allocated directories can be returned
     * for use.
     *
     * @param c           context to pull storage dirs from
     * @param useExternal if true, external storage directories will be attempted to be used, if false
     *                    they will not.
     */
    public SavantPaths(Context c, boolean useExternal) {
        // Storage order: the external files dir when requested and mounted, then the internal
        // files dir, then "/" as a last resort.
        if (c != null) {

            if (useExternal) {
                String status = Environment.getExternalStorageState();

                Log.d(TAG, "External storage requested by application");
                Log.d(TAG, "Current state of external storage: " + status);

                if (Environment.MEDIA_MOUNTED.equals(status)) {
                    // Can return null even when mounted. The internal fallback below covers that
                    // case.
                    mBaseDir = c.getExternalFilesDir(null);

                    if (mBaseDir != null)
                        Log.d(TAG, "Using external storage: " + mBaseDir);
                }
            }

            if (mBaseDir == null) {
                mBaseDir = c.getFilesDir();
                if (mBaseDir != null)
                    Log.i(TAG, "Using internal storage: " + mBaseDir);
            }
        }

        // Reached for a null context, or when both directories are null. Only this case sets
        // mIsRoot.
        if (mBaseDir == null) {
            mBaseDir = new File("/");
            mIsRoot = true;
            Log.i(TAG, "Base storage null, creating root directory!");
        }
    }

    /**
     * Returns the specified directory path, if available.
     *
     * @param name name of system directory.
     * @return File object describing location in file system.
     */
    public File getSystemDir(String name) {
        // A null name returns the base directory itself. The returned directory is never created
        // here.
        return name != null ? new File(mBaseDir, name) : mBaseDir;
    }

    /**
     * Returns the base directory of the found file system
     */
    public File getBaseDir() {
        return mBaseDir;
    }

    public boolean isRoot() {
        return mIsRoot;
    }
}
