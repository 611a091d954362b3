// Stand-in for ExoPlayer 2.10 (ExtractorMediaSource), written from the app's calls: one clip at a
// URI, read through the data source factory it was built with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.List;

public final class ExtractorMediaSource implements MediaSource {

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public DefaultDataSourceFactory getDataSourceFactory() {
        return dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public void collectItems(List<ExtractorMediaSource> out) {
        out.add(this);
    }
}
