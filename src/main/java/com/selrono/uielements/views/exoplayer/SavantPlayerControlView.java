/*
 * Builds a row of play/pause button, position text, seek bar and duration text in code and keeps
 * it in step with one Player that it listens to. updateAll refreshes the button and enablement,
 * then calls updateProgress, which reposts itself every half second while playback is active and
 * the view is attached. Two posted runnables drive timing, one for progress and one for hiding.
 * Every interaction and every show restarts the hide timer, and dragging the seek bar holds off
 * both hiding and position updates until release, when the player seeks.
 */
package com.selrono.uielements.views.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import java.util.Locale;

/**
 * Play/pause button, position, seek bar and duration for a player. The controls hide after
 * showTimeoutMs without interaction; 0 keeps them shown.
 */
public class SavantPlayerControlView extends LinearLayout implements Player.EventListener {

    private static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;
    private static final int PROGRESS_UPDATE_MS = 500;
    /**
     * Seek bar range; progress is position over duration scaled to 0..1000.
     */
    private static final int SEEK_BAR_MAX = 1000;

    private final ImageButton mPlayPauseButton;
    private final TextView mPositionView;
    private final SeekBar mSeekBar;
    private final TextView mDurationView;

    private Player mPlayer;
    private int mShowTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
    /**
     * True while the user drags the seek bar, so updateProgress leaves the position text and the
     * thumb alone.
     */
    private boolean mSeeking;

    private final Runnable mUpdateProgress = this::updateProgress;
    /**
     * Hides through setVisibility, whose override restarts the timer only for VISIBLE, so hiding
     * does not repost itself.
     */
    private final Runnable mHide = () -> setVisibility(GONE);

    public SavantPlayerControlView(Context context) {
        this(context, null);
    }

    public SavantPlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavantPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mPlayPauseButton = new ImageButton(context);
        mPlayPauseButton.setBackground(null);
        mPlayPauseButton.setOnClickListener(v -> {
            if (mPlayer != null) {
                // Toggles playWhenReady, so a buffering player that is set to play is paused.
                mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
            }
            restartHideTimer();
        });
        addView(mPlayPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mPositionView = new TextView(context);
        addView(mPositionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(SEEK_BAR_MAX);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Shows the time under the thumb while dragging; the player seeks only on
                    // release.
                    mPositionView.setText(formatTime(positionFor(progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSeeking = true;
                // No hide while the finger is on the bar.
                removeCallbacks(mHide);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeeking = false;
                if (mPlayer != null) {
                    mPlayer.seekTo(positionFor(seekBar.getProgress()));
                }
                restartHideTimer();
            }
        });
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mDurationView = new TextView(context);
        addView(mDurationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // With no player yet this disables the button and bar and shows 0:00 for both times.
        updateAll();
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public void setPlayer(Player player) {
        if (mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            // The old player's listener is removed so its events stop updating this view.
            mPlayer.removeListener(this);
        }
        mPlayer = player;
        if (player != null) {
            player.addListener(this);
        }
        updateAll();
    }

    public int getShowTimeoutMs() {
        return mShowTimeoutMs;
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        mShowTimeoutMs = showTimeoutMs;
        // Takes effect at once; 0 or less cancels any pending hide.
        restartHideTimer();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            restartHideTimer();
            updateAll();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        restartHideTimer();
        // Restarts the timer for any touch on the children but leaves event routing to
        // LinearLayout.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateAll();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // A seek or jump updates the shown position without waiting for the next tick.
        updateProgress();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartHideTimer();
        updateAll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mUpdateProgress);
        // Both runnables are cancelled so nothing runs on a detached view; onAttachedToWindow
        // starts them again.
        removeCallbacks(mHide);
    }

    private void restartHideTimer() {
        // Removing first keeps at most one hide pending.
        removeCallbacks(mHide);
        if (mShowTimeoutMs > 0 && getVisibility() == VISIBLE) {
            postDelayed(mHide, mShowTimeoutMs);
        }
    }

    private void updateAll() {
        boolean playing = mPlayer != null && mPlayer.getPlayWhenReady()
                && mPlayer.getPlaybackState() != Player.STATE_ENDED && mPlayer.getPlaybackState() != Player.STATE_IDLE;
        mPlayPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mPlayPauseButton.setEnabled(mPlayer != null);
        mSeekBar.setEnabled(mPlayer != null);
        updateProgress();
    }

    private void updateProgress() {
        // Removing first keeps at most one refresh pending, whichever path called this.
        removeCallbacks(mUpdateProgress);
        long duration = mPlayer != null ? mPlayer.getDuration() : C.TIME_UNSET;
        long position = mPlayer != null ? mPlayer.getCurrentPosition() : 0;
        boolean known = duration != C.TIME_UNSET && duration > 0;

        mDurationView.setText(formatTime(known ? duration : 0));
        if (!mSeeking) {
            mPositionView.setText(formatTime(position));
            // Example: 50 000 ms of 200 000 ms gives 50 000 * 1000 / 200 000 = 250, computed in
            // long before the cast.
            mSeekBar.setProgress(known ? (int) (position * SEEK_BAR_MAX / duration) : 0);
        }

        // Ticks stop when idle, ended or detached; a state change calls updateAll, which starts
        // them again.
        if (mPlayer != null && isAttachedToWindow() && mPlayer.getPlaybackState() != Player.STATE_IDLE
                && mPlayer.getPlaybackState() != Player.STATE_ENDED) {
            postDelayed(mUpdateProgress, PROGRESS_UPDATE_MS);
        }
    }

    private long positionFor(int progress) {
        long duration = mPlayer != null ? mPlayer.getDuration() : C.TIME_UNSET;
        if (duration == C.TIME_UNSET || duration <= 0) {
            return 0;
        }
        // Inverse of the progress mapping: progress 250 of a 200 000 ms item gives 50 000 ms.
        return duration * progress / SEEK_BAR_MAX;
    }

    private static String formatTime(long ms) {
        // Negative times show as 0:00; 125 000 ms gives 125 s and 2:05, and minutes are not split
        // into hours.
        long totalSeconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
