/*
 * Shrinks an image file in place on a background thread so that its longer side is at most a given
 * length, then reports the file to a callback on the main thread. The work reads the EXIF
 * orientation and measures the bitmap bounds without decoding pixels. It then computes a target
 * size that keeps the aspect ratio, decodes a subsampled bitmap, scales and rotates it, and
 * overwrites the original file. The callback receives the same File object whether or not the file
 * was rewritten, or null when no file was given.
 */
package com.selrono.core.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.selrono.control.utility.ImageDecodeUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class ImageCompressUtils {

    private static final String TAG = "ImageCompressUtils";

    public interface CompressCallback {
        void onCompressFinished(File imageFile);
    }

    public static void CompressImageFile(final File inputFile,
                                         final int compressToWidth,
                                         final Bitmap.CompressFormat format,
                                         final CompressCallback callback) {
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                if (inputFile != null) {
                    // A failure to read EXIF is only logged, and the image is still compressed.
                    int orientation = ExifInterface.ORIENTATION_UNDEFINED;
                    try {
                        ExifInterface exifInterface =
                                new ExifInterface(inputFile.getAbsolutePath());
                        orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(inputFile.getPath(), options);
                    boolean needScale = false;
                    int width = options.outWidth;
                    int height = options.outHeight;
                    // Scales the longer side down to compressToWidth. For example, 4000x3000 with
                    // 1024 gives height 3000*1024/4000 = 768 and width 1024. A square image falls
                    // to the else branch.
                    if (width > height) {
                        if (width > compressToWidth) {
                            needScale = true;
                            height = (height * compressToWidth) / width;
                            width = compressToWidth;
                        }
                    } else {
                        if (height > compressToWidth) {
                            needScale = true;
                            width = (width * compressToWidth) / height;
                            height = compressToWidth;
                        }
                    }
                    // Files that are already small enough, or whose bounds could not be read, are
                    // returned unchanged and without EXIF rotation.
                    if (!needScale) {
                        return inputFile;
                    }

                    // Subsamples during decode to reduce the memory the decoded bitmap needs;
                    // createScaledBitmap then produces the exact target size.
                    options.inSampleSize =
                            ImageDecodeUtils.calculateInSampleSize(options, width, height);
                    options.inJustDecodeBounds = false;

                    Bitmap decodedSource = BitmapFactory.decodeFile(inputFile.getPath(), options);
                    if (decodedSource == null) {
                        Log.w(TAG,
                                "Can't decode bitmap from file = " + inputFile.getPath());
                        return inputFile;
                    }
                    Bitmap srcBitmap =
                            Bitmap.createScaledBitmap(decodedSource, width, height, true);

                    Bitmap rotatedBitmap =
                            ImageDecodeUtils.rotateBitmap(srcBitmap, orientation);
                    if (rotatedBitmap != null) {
                        srcBitmap = rotatedBitmap;
                    }

                    BufferedOutputStream outStream = null;
                    try {
                        // The file is opened for writing only after decoding, because
                        // FileOutputStream truncates it. Quality 85 applies to lossy formats.
                        outStream =
                                new BufferedOutputStream(
                                        new FileOutputStream(inputFile));
                        srcBitmap.compress(
                                format, 85, outStream);
                        srcBitmap.recycle();
                        decodedSource.recycle();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(outStream);
                    }
                }
                return inputFile;
            }

            @Override
            protected void onPostExecute(final File file) {
                super.onPostExecute(file);
                // onPostExecute runs on the main thread, so the callback can touch the UI; with a
                // null callback the result is dropped.
                if (callback != null) {
                    callback.onCompressFinished(file);
                }
            }
        }.execute();
    }

}
