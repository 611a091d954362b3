package com.selrono.uielements.views.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows the video of a player on a texture that fills the view.
 */
public class PlayerView extends FrameLayout {

    private final TextureView mTextureView;
    private Player mPlayer;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextureView = new TextureView(context);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Player getPlayer() {
        return mPlayer;
    }

    /**
     * Moves the video output to this view; the previous player loses its output here.
     */
    public void setPlayer(Player player) {
        if (mPlayer == player) {
            return;
        }
        if (mPlayer instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) mPlayer).setVideoSurface(null);
        }
        mPlayer = player;
        if (player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) player).setVideoTextureView(mTextureView);
        }
    }
}
