/*
 * Draws vertical bars that rise and fall at random. The constructor reads the settings and builds
 * a PillarsSet of the configured size. onSizeChanged lays out the pillar positions and stroke
 * width, then starts the pillars once, paused if so configured. draw delegates to the pillars and
 * keeps invalidating while not paused, so each frame reads their current animated heights.
 */
package com.selrono.animations.sonos;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selrono.savantelements.R;
import com.selrono.utils.FpsCounter;

public class AudioBarAnimationView extends View {
    private static final String TAG = AudioBarAnimationView.class.getSimpleName();

    private ParametersSet mParameters;
    private PillarsSet mPillars;

    private float mPillarWidth;

    private Paint mPillarPaint;

    private boolean mPaused;

    private FpsCounter mFps = new FpsCounter();
    private int mDrawCounter = 0;

    public AudioBarAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPillarPaint = new Paint();
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AudioBarAnimationView, defStyle, R.style.AudioBarAnimationViewDefaultStyle);

        mParameters = new ParametersSet();

        mParameters.fillWith(ta);

        ta.recycle();

        initialize();
    }

    public AudioBarAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.SavantSonosAnimationViewStyle);
    }

    public void resume() {
        // Guarded so repeated calls do nothing. invalidate restarts the redraw loop, which draw
        // stops while paused.
        if(mPaused) {
            mPaused = false;
            mPillars.resume();
            invalidate();
        }
    }

    public void pause() {
        if(!mPaused) {
            mPaused = true;
            mPillars.pause();
        }
    }

    public boolean isRunning(){
        return !mPaused;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        setupGeometry(w);
        setupPaint();
        // Only the first size change starts the pillars; later ones only redo the layout and
        // paint.
        mPillars.startIfNeed(mPaused);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        mPillars.draw(canvas, mPillarPaint);

        if (isRunning()) {
            invalidate();
        }

        if (mParameters.isDebugMode()) {
            int fps = mFps.count();
            // Logs the frame rate once every 62 draws, because the counter must pass 60 before it
            // resets to 0.
            if (mDrawCounter++ > 60) {
                mDrawCounter = 0;
                Log.d(TAG, "FPS: " + fps);
            }
        }
    }

    private void initialize() {
        setWillNotDraw(false);

        mPaused = mParameters.isPaused();

        mPillars = new PillarsSet(mParameters.getPillarsCount());
    }

    private void setupGeometry(int w) {
        float p = mParameters.getPillarsCount();
        float k = 1.8f;
        float l = 0.8f;
        // The pillar width is w/(1.8p) and the gap is 0.8 of it, so each pillar plus gap fills
        // w/p. For example, w=900 and p=5 give width 100, gap 80, step 180 and offset 90, which
        // places the pillars at x 90, 270, 450, 630 and 810.
        float width = w / (k * p);
        mPillarWidth = width;
        float spaceWidth = width * l;
        int startOffset = (int) (mPillarWidth + spaceWidth) / 2;
        int step = (int) (mPillarWidth + spaceWidth);

        mPillars.setupGeometry(startOffset, step);
    }

    private void setupPaint() {
        mPillarPaint.setColor(mParameters.getPillarColor());
        mPillarPaint.setAntiAlias(true);
        mPillarPaint.setStyle(Paint.Style.STROKE);
        // The stroke width equals the pillar width, so each drawn line forms a full bar.
        mPillarPaint.setStrokeWidth(mPillarWidth);
    }
}
