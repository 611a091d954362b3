/*
 * A metadata list row built from its own layout whose now-playing icon is an animated audio bar;
 * updateNowPlayingPauseState pauses that animation when paused is true and resumes it otherwise.
 */
package com.selrono.controlapp.view.listitems.nowplaying;

import android.content.Context;
import android.util.AttributeSet;

import com.selrono.animations.sonos.AudioBarAnimationView;
import com.selrono.controlapp.R;

public class SonosGroupListItemView extends BaseMetadataListItemView {

    private AudioBarAnimationView audioBarAnimationView;

    public SonosGroupListItemView(Context context) {
        super(context);
    }

    public SonosGroupListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SonosGroupListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        super.init(context, attrs, defStyleAttr);

        // The lookup runs after super.init, so updateNowPlayingPauseState depends on init having
        // run and on the layout containing this id.
        audioBarAnimationView = findViewById(R.id.ivNowPlayingIcon);
    }

    public void updateNowPlayingPauseState(boolean paused) {
        if (paused) {
            audioBarAnimationView.pause();
        } else {
            audioBarAnimationView.resume();
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.listview_item_sonos_group;
    }
}
