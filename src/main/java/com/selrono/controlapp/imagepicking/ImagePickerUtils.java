/*
 * Image-picking helpers that centre on one temp image, TEMP_FILE, in the app's external pictures
 * directory. The camera intent points there, the gallery and stock paths copy into it, and
 * moveTempImageToFile moves it out. The class also defines the request codes ImagePicker uses to
 * tell activity results apart and the bounds for decoding a selected image.
 */
package com.selrono.controlapp.imagepicking;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.selrono.Savant;
import com.selrono.control.utility.ImageDecodeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ImagePickerUtils {

    public static final String TEMP_FILE = "temp-image.jpg";

    /**
     * Request codes for startActivityForResult; they must stay distinct because onActivityResult
     * switches on them.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int CHOOSE_PHOTO = 2;
    public static final int CHOOSE_FROM_STOCK = 3;
    public static final int EXTERNAL_STORAGE_CAMERA_RATIONALIZATION = 4;
    /**
     * Largest decoded size for a gallery selection, passed to ImageDecodeUtils.
     */
    public static final int RESULT_IMAGE_MAX_WIDTH = 1080;
    public static final int RESULT_IMAGE_MAX_HEIGHT = 810;

    private static final String TAG = "ImagePickerUtils";

    public static Intent getImageCaptureIntent(Context context) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), TEMP_FILE);

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The authority is the package name plus ".fileprovider" and must match the app's declared
        // FileProvider, or getUriForFile throws IllegalArgumentException.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));

        return captureIntent;
    }

    public static Intent getChooseImageIntent() {
        Intent chooseIntent = new Intent();
        chooseIntent.setType("image/*");
        chooseIntent.setAction(Intent.ACTION_GET_CONTENT);

        return chooseIntent;
    }

    public static boolean deleteTempImageFile(Context context) {
        File fileToDelete = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), TEMP_FILE);
        // Returns true when the temp file is absent afterwards, either because it never existed or
        // because delete succeeded.
        return !fileToDelete.exists() || fileToDelete.delete();
    }

    /**
     * Moves and replaces any existing image at the destination path.
     */
    public static boolean moveImageFile(File originalFile, File destination) {
        if (originalFile == null || !originalFile.exists()) {
            Log.w(TAG, "Original file doesn't exist : " + originalFile);
            return false;
        }

        if (destination == null) {
            Log.w(TAG, "Destination of the file is not specified : " + destination);
            return false;
        }

        // An existing destination is deleted first; if that fails, the move stops before copying.
        if (destination.exists()) {
            if (!destination.delete()) {
                Log.w(TAG, "Unable to delete image file at path: " + destination);
                return false;
            }
        }

        File parent = destination.getParentFile();
        // mkdirs returns false when the directory already exists, so isDirectory is checked before
        // treating that as a failure.
        if (parent == null || (!parent.mkdirs() && !parent.isDirectory())) {
            Log.w(TAG, "Unable to make parent directories for path: " + destination);
            return false;
        }

        // Copies the file, then deletes the original.
        try {
            copyFileBetweenMounts(originalFile, destination);
        } catch (IOException e) {
            // A failed copy removes the partial destination and leaves the original in place.
            FileUtils.deleteQuietly(destination);
            Log.w(TAG, "Unable to move image file to path: " + destination);
            return false;
        }
        // The original is deleted only after a complete copy, and the result of that delete does
        // not affect the return value.
        originalFile.delete();

        return true;
    }

    /**
     * Copies the whole file in one channel transfer, which works across storage volumes where
     * File.renameTo can fail. IOException propagates to the caller, and both channels are closed
     * in finally.
     */
    public static void copyFileBetweenMounts(File source, File destination) throws IOException {
        FileChannel inChannel = new FileInputStream(source).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(destination).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Plain 1 KB buffered copy used for stock images. Any failure deletes the destination and is
     * only logged, so the caller cannot tell success from failure.
     */
    private static void copyFile(File src, File dst) {
        try {
            if (!dst.exists()) {
                dst.createNewFile();
            }
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                in.close();

                out.flush();
                out.close();
            }

        } catch (Exception e) {
            FileUtils.deleteQuietly(dst);
            Log.e(TAG, e.getMessage());
        }
    }

    public static void moveTempImageToFile(Context context, File destination) {
        File source = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), TEMP_FILE);
        moveImageFile(source, destination);
    }

    /**
     * Resolves the key to a file through Savant.images and copies it over the destination, which
     * is the temp file in ImagePicker.
     */
    public static void copyStockImageToFile(String key, File destination) {
        File source = Savant.images.getImagePath(key);
        copyFile(source, destination);
    }

    public static File getTempImagePath(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), TEMP_FILE);
    }

    /**
     * Copies the content behind the URI into the temp file and decodes it within 1080 by 810.
     * Returns null when the URI or context is null, the stream cannot be opened, or the copy
     * fails.
     */
    public static Bitmap getBitmapFromImageSelection(Uri selectedImage, Context context) {
        Bitmap bitmap = null;

        if (selectedImage == null) {
            Log.w(TAG, "Invalid URI returned for image selection.");
        } else if (context == null) {
            Log.w(TAG, "Invalid context, unable to resolve selected image.");
        } else {
                ContentResolver contentResolver = context.getContentResolver();
                File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File tempFile = new File(picturesDir, TEMP_FILE);

                // The old temp image is removed first, so a failed copy cannot leave an earlier
                // picture to be decoded.
                if (tempFile.exists() && !tempFile.delete()) {
                    Log.w(TAG, "Unable to delete image temp file at path: " + tempFile);
                }

                InputStream stream = null;
                try {
                    stream = contentResolver.openInputStream(selectedImage);
                } catch (Exception e) {
                    Log.w(TAG, "Failed to open image steam for URI " + selectedImage);
                }

                if (stream != null) {
                    OutputStream output = null;
                    try {
                        output = new FileOutputStream(tempFile);

                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = stream.read(buffer)) > 0) {
                            output.write(buffer, 0, read);
                        }
                        output.close();

                    } catch (Exception e) {
                        // On a write failure the partial temp file is deleted, so the exists check
                        // below fails and null is returned.
                        IOUtils.closeQuietly(output);
                        FileUtils.deleteQuietly(tempFile);
                        Log.w(TAG, "Failed to load image stream for URI " + selectedImage);
                    } finally {
                        IOUtils.closeQuietly(stream);
                    }

                    if (tempFile.exists()){
                        bitmap = ImageDecodeUtils.decodeFile(tempFile, RESULT_IMAGE_MAX_WIDTH, RESULT_IMAGE_MAX_HEIGHT);
                    } else {
                        Log.w(TAG, "Camera failed to output a file.");
                    }

                }
            }

        return bitmap;
    }
}
