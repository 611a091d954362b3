// Stand-in for ExoPlayer 2.10 (DefaultDataSourceFactory), written from the app's calls: opens a
// clip's URI (app asset, local file, content or http(s) with the given user agent) on the platform
// media player that plays it.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public final class DefaultDataSourceFactory {
    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context == null ? null : context.getApplicationContext();
        this.userAgent = userAgent;
    }

    /** Points {@code player} at {@code uri}. */
    public void open(MediaPlayer player, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        String path = uri.getPath();
        if ((scheme == null || "file".equals(scheme)) && path != null && path.startsWith(ASSET_PREFIX)) {
            openAsset(player, path.substring(ASSET_PREFIX.length()));
        } else if (context == null) {
            player.setDataSource(uri.toString());
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            player.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
        } else {
            player.setDataSource(context, uri);
        }
    }

    private void openAsset(MediaPlayer player, String assetPath) throws IOException {
        if (context == null) throw new IOException("No context to read asset " + assetPath);
        try (AssetFileDescriptor fd = context.getAssets().openFd(assetPath)) {
            player.setDataSource(fd);
        } catch (IOException compressed) {
            // Compressed assets have no file descriptor: play a copy from the cache instead.
            File copy = new File(context.getCacheDir(), "player-" + assetPath.replace('/', '_'));
            if (!copy.exists()) {
                try (InputStream in = context.getAssets().open(assetPath);
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[16384];
                    int n;
                    while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                }
            }
            player.setDataSource(copy.getAbsolutePath());
        }
    }
}
