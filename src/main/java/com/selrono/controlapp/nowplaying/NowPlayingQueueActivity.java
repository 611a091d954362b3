/*
 * Full-screen activity that shows the now-playing queue of the current device in a
 * MediaLibraryFragment. It sits under a toolbar titled with that device's name and over a
 * background image set through HomeImageHelper, and any toolbar button closes it.
 */
package com.selrono.controlapp.nowplaying;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selrono.Savant;
import com.selrono.control.media.MediaItem;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.services.av.media.MediaLibraryFragment;
import com.selrono.controlapp.utilities.ToolBarUtils;
import com.selrono.core.data.service.Service;
import com.selrono.elements.media.MediaLibraryPath;
import com.selrono.uielements.SavantToolbar;

/**
 * An activity that hosts a full screen of the Now Playing Queue
 */

public class NowPlayingQueueActivity extends ControlActivity implements SavantToolbar.OnToolbarItemClickedListener {

    private ImageView backgroundImage;
    private HomeImageHelper homeImageHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_now_playing_queue);

        SavantToolbar toolbar = findViewById(R.id.header);
        backgroundImage = findViewById(com.selrono.controlapp.pro.R.id.background_image);
        toolbar.withSurTitle(ToolBarUtils.getNameForDevice(this, Savant.context.getSavantDevice()));
        toolbar.setListener(this);

        // Added only on first creation; after recreation the fragment manager restores the
        // fragment under its tag, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            final MediaItem item = new MediaItem();
            item.setQuery("nowPlaying");

            // The queue is requested for the first service of the current context device, using a
            // MediaItem whose query is "nowPlaying".
            Service nowPlayingDevice = Savant.context.getSavantDevice().getFirstService();
            getSupportFragmentManager().beginTransaction().replace(R.id.media_anchor, MediaLibraryFragment.newInstance(new MediaLibraryPath(item), nowPlayingDevice), "content_fragment_tag").commit();
        }

        // setImageTarget needs backgroundImage, which can only be found after setContentView has
        // run.
        homeImageHelper = new HomeImageHelper(1, true);
        homeImageHelper.setImageTarget(backgroundImage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the helper reference once the activity is destroyed.
        homeImageHelper = null;
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        // Every toolbar button closes the activity, whatever its type.
        finish();
    }
}
