/*
 * A frame holding two alternative players, a StreamingImageView for image streams and a
 * MediaPlayerView, together with a loading spinner and a refresh overlay. The isMediaPlayer flag
 * decides which player the resume and pause calls reach; start and stop act only on the image
 * stream. The image stream's minimum height follows each incoming bitmap's aspect ratio. The
 * refresh overlay fades in and out, and tapping its refresh icon spins the icon and notifies the
 * RefreshStreamListener until the overlay is hidden again.
 */
package com.selrono.controlapp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selrono.controlapp.R;
import com.selrono.controlapp.entry.EntryCallAudioHelper;
import com.selrono.controlapp.view.mediaplayer.MediaPlayerView;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.views.imagestream.StreamingImageView;

import java.net.URI;
import java.net.URL;

import veg.mediaplayer.sdk.MediaPlayer;

public class CameraFeedView extends FrameLayout {

    ImageView dismissRefreshLabelImageView;
    ImageView refreshStreamImageView;
    MediaPlayerView mediaPlayerView;
    /**
     * Defaults to false, so lifecycle calls reach the image stream until setIsMediaPlayer(true) is
     * called. setCameraFeedVisible and resetSize take their own flag and neither read nor change
     * this field.
     */
    boolean isMediaPlayer = false;
    StreamingImageView streamingFeed;
    ProgressBar loadingSpinner;
    SavantFontTextView refreshTextView;
    /**
     * Called when the refresh icon is tapped, so it must be set before the overlay can be used.
     */
    RefreshStreamListener dismissRefreshListener;

    /**
     * Built once in setupRefreshViews and reused for every spin of the refresh icon.
     */
    Animation refreshAnimation;

    public CameraFeedView(Context context) {
        this(context, null);
    }

    public CameraFeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.camera_feed_view, this);
        mediaPlayerView = findViewById(R.id.multicastViewOne);
        streamingFeed = findViewById(R.id.security_cam_feed);
        loadingSpinner = findViewById(R.id.feed_loading_spinner);
        refreshTextView = findViewById(R.id.refreshTextView);
        dismissRefreshLabelImageView = findViewById(R.id.dismissRefreshLabelImageView);
        refreshStreamImageView = findViewById(R.id.refreshStreamImageView);
        // Must run after the lookups above, because it attaches click listeners to those views.
        setupRefreshViews();
    }

    public StreamingImageView getStreamingFeed(){
        return streamingFeed;
    }

    public void setIsMediaPlayer(boolean isMediaPlayer) {
        this.isMediaPlayer = isMediaPlayer;
    }

    public ProgressBar getLoadingSpinner() {
        return loadingSpinner;
    }

    public void setOnStreamingImageFeedPreparedListener(StreamingImageView.OnFeedPreparedListener listener) {
        // Wraps the caller's listener so the height is matched to the first bitmap before the
        // caller hears the feed is ready. The listener must be non-null, and it replaces any
        // earlier one.
        streamingFeed.setOnFeedPreparedListener(() -> {
            adjustHeightByBitmap(streamingFeed.getCameraBitmap());
            listener.onFeedPrepared();
        });
    }

    public void setRefreshStreamListener(RefreshStreamListener refreshStreamListener) {
        this.dismissRefreshListener = refreshStreamListener;
    }

    public void setStreamingImageStreamId(String streamId) {
        streamingFeed.setStreamID(streamId);
    }

    public void setStreamingImageURLs(URL httpUrl, URL httpsUrl) {
        streamingFeed.setURLs(httpUrl, httpsUrl);
    }

    public void setUsername(String username) {
        streamingFeed.setUsername(username);
    }

    public void setClearTextPassword(String password) {
        streamingFeed.setClearTextPassword(password);
    }

    public void setStreamingImageFormat(int format) {
        streamingFeed.setFormat(format);
    }

    public void setStreamingImageFrameRate(float frameRate) {
        streamingFeed.setFramerate(frameRate);
    }

    public void setStreamingImageBitmap(Bitmap bitmap) {
        // Height is adjusted before the bitmap is shown, so the view never displays at a stale
        // aspect ratio.
        adjustHeightByBitmap(bitmap);
        streamingFeed.setImageBitmap(bitmap);
    }

    private void adjustHeightByBitmap(Bitmap bitmap){
        // For example, a 640x480 bitmap gives a ratio of 0.75, and a view 1080 pixels wide gets a
        // minimum height of 810. Before layout getWidth is 0, which yields 0.
        float heightByWidth = bitmap.getHeight() / (float) bitmap.getWidth();
        int newHeight = (int) (getWidth() * heightByWidth);
        // Setting only on change avoids re-applying the same minimum height on every frame.
        if(streamingFeed.getMinimumHeight() != newHeight) {
            streamingFeed.setMinimumHeight(newHeight);
        }
    }

    public void setAutoPauseOnDetached(boolean autoPauseOnDetached) {
        streamingFeed.setAutoPauseOnDetached(autoPauseOnDetached);
    }

    public void setMediaPlayerStreamId(String streamId) {
        mediaPlayerView.setStreamID(streamId);
    }

    public void setMediaPlayerURI(URI uri) {
        mediaPlayerView.setUri(uri);
    }

    public void setMediaPlayerFormat(int format) {
        mediaPlayerView.setFormat(format);
    }

    public void startStreaming() {
        // In media-player mode this does nothing; only resume and pause reach the MediaPlayerView.
        if (!isMediaPlayer) {
            streamingFeed.start();
        }
    }

    public void resumeStreaming() {
        if (isMediaPlayer) {
            mediaPlayerView.resume();
        } else {
            streamingFeed.resume();
        }
    }

    public void pauseStreaming() {
        if (isMediaPlayer) {
            mediaPlayerView.pause();
        } else {
            streamingFeed.pause();
        }
    }

    public void stopStreaming() {
        if (!isMediaPlayer) {
            streamingFeed.stop();
        }
    }

    public void setFeedForLandscapeMode() {
        // Uses the measured width, so this must run after measurement; before that the feed gets
        // 0x0.
        int parentWidth = getMeasuredWidth();

        // Landscape
        int heightRequired = ((parentWidth * 3)/4);
        FrameLayout.LayoutParams feedLayout = new FrameLayout.LayoutParams(
                parentWidth,
                heightRequired);
        streamingFeed.setLayoutParams(feedLayout);
    }

    /**
     * Clears only the chosen player's minimum height. The no-argument form always targets the
     * image stream.
     */
    public void resetSize(boolean isMediaPlayer) {
        if (isMediaPlayer) {
            mediaPlayerView.setMinimumHeight(0);
        } else {
            streamingFeed.setMinimumHeight(0);
        }
    }
    public void resetSize(){
        streamingFeed.setMinimumHeight(0);
    }

    private void setStreamingViewVisibility(int visibility) {
        streamingFeed.setVisibility(visibility);
    }

    public void setMediaPlayerUIDisconnected() {
        mediaPlayerView.setUIDisconnected();
    }

    public void setMediaPlayerCallback(MediaPlayer.MediaPlayerCallback callback) {
        mediaPlayerView.setMediaPlayerCallBack(callback);
    }

    public void setMediaPlayerMuteStatus(EntryCallAudioHelper.MuteState muteState) {
        mediaPlayerView.setMuteState(muteState);
    }

    public void closeMediaPlayer() {
        mediaPlayerView.closeMediaPlayer();
    }

    public MediaPlayerView getMediaPlayerView(){
        return mediaPlayerView;
    }
    public void setSpinnerVisibility(int visibility) {
        loadingSpinner.setVisibility(visibility);
    }

    /**
     * Shows exactly one player and hides the other. Hiding the refresh overlay here also stops the
     * icon spin.
     */
    public void setCameraFeedVisible(boolean isMediaPlayer) {
        if (isMediaPlayer) {
            setStreamingViewVisibility(View.GONE);
            mediaPlayerView.setVisibility(View.VISIBLE);
        } else {
            mediaPlayerView.setVisibility(View.GONE);
            setStreamingViewVisibility(View.VISIBLE);
        }

        setRefreshTextOverlaysVisibilty(View.GONE);
    }

    public void setRefreshTextString(String refreshText) {
        refreshTextView.setText(refreshText);
    }

    /**
     * Always includes the refresh button, and stops any spin even when showing the overlay.
     */
    public void setRefreshTextOverlaysVisibilty(int visibility) {
        animateRefreshLayoutChanges(visibility, true);
        stopRotatingRefreshButton();
    }

    @FunctionalInterface
    public interface RefreshStreamListener {
        void onRefreshStream();
    }

    private void setupRefreshViews(){
        // Rotates about the icon's centre, one turn every 2 seconds, repeating until
        // clearAnimation is called.
        refreshAnimation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setDuration(2000);

        // The dismiss icon fades out the label and itself but leaves the refresh button in place.
        dismissRefreshLabelImageView.setOnClickListener(view -> animateRefreshLayoutChanges(View.GONE, false));
        refreshStreamImageView.setOnClickListener(view -> {
            // The spin starts before the listener runs, so the user sees feedback while the
            // refresh is requested.
            rotateRefreshButton();
            dismissRefreshListener.onRefreshStream();
        });
    }

    private void animateRefreshLayoutChanges(int visibility, boolean showButton){
        // Any visibility other than VISIBLE, whether GONE or INVISIBLE, fades to zero alpha.
        float alpha = (visibility == View.VISIBLE) ? 1 : 0;
        // Views are made visible before fading in, because a fade on a hidden view would not be
        // seen.
        if (visibility == View.VISIBLE) {
            dismissRefreshLabelImageView.setVisibility(View.VISIBLE);
            refreshTextView.setVisibility(View.VISIBLE);
            if (showButton) {
                refreshStreamImageView.setVisibility(View.VISIBLE);
            }
        }
        dismissRefreshLabelImageView.animate().alpha(alpha).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // On hide, the target visibility is applied only after the 300 ms fade ends, so
                // the fade stays visible.
                dismissRefreshLabelImageView.setVisibility(visibility);
            }
        });

        refreshTextView.animate().alpha(alpha).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                refreshTextView.setVisibility(visibility);
            }
        });

        if(showButton){
            refreshStreamImageView.animate().alpha(alpha).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    refreshStreamImageView.setVisibility(visibility);
                }
            });
        }
    }

    private void rotateRefreshButton(){
        refreshStreamImageView.startAnimation(refreshAnimation);
    }

    private void stopRotatingRefreshButton(){
        refreshStreamImageView.clearAnimation();
    }
}
