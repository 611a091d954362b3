/*
 * Downloads each favorite channel's image from its URL into a local image file on a background
 * thread, then notifies an optional callback. For every channel, the remote bytes are streamed
 * into a file, and the channel's imageRef is rewritten from the URL to that local filename. The
 * callback runs once, after all channels are processed, even if some downloads failed.
 */
package com.selrono.controlapp.utilities;

import android.os.AsyncTask;

import com.selrono.Savant;
import com.selrono.core.data.SavantFavoriteChannel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.UUID;

public class DownloadURLImageTask extends AsyncTask<SavantFavoriteChannel.Channel, Void, Void> {

    private Callback mCallback;

    public DownloadURLImageTask(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(SavantFavoriteChannel.Channel... params) {
        for (SavantFavoriteChannel.Channel channel : params) {
            try {
                URL url = new URL(channel.imageRef);
                // A random UUID gives every download its own file name, so downloading several
                // channels never overwrites a file.
                String filename = "favorites." + UUID.randomUUID().toString();
                InputStream inputStream = url.openStream();
                try {
                    OutputStream outputStream = new FileOutputStream(Savant.images.getImagePath(filename));
                    try {
                        int bytesRead = 0;
                        byte[] buffer = new byte[2048];

                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                }

                // This is reached only when the copy and both closes succeed; on an IOException
                // the channel keeps its original URL.
                channel.imageRef = filename;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The callback is optional; a null callback just skips the notification.
        if (mCallback != null) {
            mCallback.onImageDownloaded();
        }
    }

    public interface Callback {
        void onImageDownloaded();
    }
}
