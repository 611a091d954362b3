package com.selrono.controlapp.settings.tutorials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AspectRatioVideoView extends VideoView {

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public AspectRatioVideoView(Context context) {
        this(context, null);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until setVideoSize supplies a positive width and height, normal VideoView measuring
        // applies.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Each ratio is video size over the size the parent offers on one axis (the video's
            // own size when the parent sets no limit). Dividing both sides by the larger ratio
            // fits the video inside that space while keeping its shape. For example, a 1920x1080
            // video in a 960x960 space gives 1.125 and 2, so the result is 960x540.
            float aspect = (float) mVideoHeight / getDefaultSize(mVideoHeight, heightMeasureSpec);
            float fWidth = (float) mVideoWidth / getDefaultSize(mVideoWidth, widthMeasureSpec);

            int finalWidth = 0;
            int finalHeight = 0;

            if (aspect > fWidth) {
                finalHeight = (int) Math.ceil(mVideoHeight / aspect);
                finalWidth = (int) Math.ceil(mVideoWidth / aspect);
            } else {
                finalHeight = (int) Math.ceil(mVideoHeight / fWidth);
                finalWidth = (int) Math.ceil(mVideoWidth / fWidth);
            }

            setMeasuredDimension(finalWidth, finalHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }
}
