/*
 * Decodes an image file into a Bitmap scaled down by a power of two to fit a requested size, then
 * turns it upright from its EXIF orientation. decodeFile reads the file twice: first for bounds
 * only, which calculateInSampleSize uses to pick the sample size, then for pixels, after which
 * rotateBitmap applies the orientation. Errors are logged and swallowed, so the result may be null
 * or unrotated.
 */
package com.selrono.control.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageDecodeUtils {

    /**
     * Returns null when the pixel decode fails; if reading EXIF or rotating fails, the unrotated
     * bitmap is returned.
     */
    public static Bitmap decodeFile(File imageFile, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and returns
        // no bitmap, so the file is opened a second time for the real decode.
        options.inJustDecodeBounds = true;
        FileInputStream inputStreamBounds = null;
        FileInputStream inputStreamDecode = null;
        Bitmap bitmap = null;
        try {
            inputStreamBounds = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(inputStreamBounds, null, options);
        } catch (Exception e) {
            Log.d("ImageDecodeUtils", e.toString());
        } finally {
            try {
                if (null != inputStreamBounds) inputStreamBounds.close();
            } catch (IOException e) {
                Log.d("ImageDecodeUtils", e.toString());
            }
        }

        // inScaled false keeps BitmapFactory from applying density scaling on top of the sample
        // size.
        options.inScaled = false;
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        try {
            inputStreamDecode = new FileInputStream(imageFile);
            bitmap = BitmapFactory.decodeStream(inputStreamDecode, null, options);
        } catch (Exception e) {
            Log.d("ImageDecodeUtils", e.toString());
        } finally {
            try {
                if (null != inputStreamDecode) inputStreamDecode.close();
            } catch (IOException e) {
                Log.d("ImageDecodeUtils", e.toString());
            }
        }
        try {
            // Check image rotation
            ExifInterface ei = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // If the decode gave null and a rotation is needed, the resulting NullPointerException
            // is caught below and null is returned.
            Bitmap rotated = rotateBitmap(bitmap, orientation);
            // A null from rotateBitmap means the copy ran out of memory, so the unrotated original
            // is kept.
            if (rotated != null) bitmap = rotated;
        } catch (Exception e) {
            Log.d("ImageDecodeUtils", e.toString());
        }
        return bitmap;
    }

    /**
     * Example: a 4000x3000 image with a 1000x800 request gives limits of 1000 wide and 800 high;
     * at size 2 it is 2000x1500, still over both, and at 4 it is 1000x750, so 4 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // A zero reqHeight gives an infinite ratio, and zero for both gives NaN, which fails every
        // comparison below and so skips the swap.
        float viewAspectRatio = (float)reqWidth/(float)reqHeight;
        int screenHeight = 0;
        int screenWidth = 0;
        float fudgeFactor = 1.0f;
        screenHeight = (int) (reqHeight * fudgeFactor);
        screenWidth = (int) (reqWidth * fudgeFactor);

        // Fall back to 2048 when no positive size is requested
        if (screenHeight <= 0)
            screenHeight = 2048;
        if (screenWidth <= 0)
            screenWidth = 2048;

        // If one of the aspect ratios is less than 1.0 and the other is greater than one,
        // the requested width is used as the height limit as well
        float bitmapAspectRatio = (float)width/(float)height;

        // Example: a 1000x800 request for a 3000x4000 portrait image raises the height limit from
        // 800 to 1000.
        if ((viewAspectRatio > 1.0 && bitmapAspectRatio < 1.0) || (viewAspectRatio < 1.0 && bitmapAspectRatio > 1.0)) {
            screenHeight = screenWidth;
        }
        boolean outsideSaneResolutionRange = false;

        // Both sides must exceed the target to force downsampling, while either side above 2048
        // forces it on its own.
        if (height > screenHeight && width > screenWidth) {
            outsideSaneResolutionRange = true;
        }

        if (height > 2048 || width > 2048) {
            outsideSaneResolutionRange = true;
        }

        // Integer division rounds each halved side down before it is compared again with the same
        // limits.
        while(outsideSaneResolutionRange) {
            inSampleSize *= 2;
            outsideSaneResolutionRange = false;

            if (height / inSampleSize > screenHeight && width / inSampleSize > screenWidth) {
                outsideSaneResolutionRange = true;
            }

            if (height / inSampleSize > 2048 || width / inSampleSize > 2048) {
                outsideSaneResolutionRange = true;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns the input for normal or unknown orientations, otherwise a new transformed bitmap
     * with the input recycled, or null when the copy runs out of memory; recycle comes after
     * createBitmap, so in that case the input is still usable.
     */
    public static Bitmap rotateBitmap(Bitmap image, int orientation) {
        Matrix matrix = new Matrix();
        switch(orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return image;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: // going to rotate 180 degrees an then flp horizontal
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE: // going to rotate +90 degrees and then flip horizontal
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE: // going to rotate -90 and then flip horizontal
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return image;
        }
        try {
            // The filter flag smooths pixels while the matrix is applied.
            Bitmap bmRotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            image.recycle();
            return bmRotated;
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
