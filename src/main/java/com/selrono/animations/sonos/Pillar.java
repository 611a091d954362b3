/*
 * Animates one bar's height as a fraction of the canvas height, between 0.3 and 1, moving
 * alternately up and down to random targets at random speeds. A ValueAnimator runs each leg. When
 * the leg's duration elapses, a Handler callback only sets a flag, and the next draw picks a new
 * target and starts the next leg, so legs advance only while draws keep coming. pause freezes the
 * current height, and resume continues toward the same target.
 */
package com.selrono.animations.sonos;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

import java.util.Random;

class Pillar {
    private float mCurrentPositionY = .3f;
    private float mNextPositionY;
    private ValueAnimator mAnimator;
    private boolean isGoingUp = true;
    private int mPositionX;
    private Random mRandom = new Random();
    /**
     * The no-argument Handler binds to the creating thread's Looper, so pillars must be built on a
     * thread that has one, such as the UI thread.
     */
    private Handler mAnimationHandler = new Handler();
    private boolean isPaused;
    private boolean isWaitingForOnDraw;
    private Runnable mUpdateAnimationCallback = new Runnable() {
        @Override
        public void run() {
            isWaitingForOnDraw = true;
        }
    };

    public Pillar() {
        // The direction starts upward, so the first height lies above 0.3; a random value of 0.5
        // gives 0.3+0.5*0.7=0.65.
        mCurrentPositionY = getNextPosition();
        setupAnimation();
    }

    void draw(Canvas canvas, Paint paint) {
        float posY;
        if (isPaused) {
            posY = canvas.getHeight() - mCurrentPositionY * canvas.getHeight();
        } else {
            if (isWaitingForOnDraw) {
                isWaitingForOnDraw = false;
                // The previous target becomes the new start, and the next target is drawn in the
                // opposite direction.
                updateAnimation(true);
            }
            posY = canvas.getHeight() -
                    ((Float) mAnimator.getAnimatedValue()) * canvas.getHeight();
        }

        canvas.drawLine(mPositionX, canvas.getHeight(),
                mPositionX, posY, paint);
    }

    void setPositionX(int positionX) {
        mPositionX = positionX;
    }

    void start() {
        mAnimator.start();
        // The constructor already started a leg; this restarts it and schedules the flag for when
        // it ends.
        mAnimationHandler.postDelayed(mUpdateAnimationCallback, mAnimator.getDuration());
    }

    void resume() {
        if (isPaused) {
            // No direction swap: the bar animates from its frozen height to the old target, with
            // the duration scaled to the remaining distance.
            updateAnimation(false);
            isPaused = false;
        }
    }

    void pause() {
        if (!isPaused) {
            mCurrentPositionY = ((Float) mAnimator.getAnimatedValue()).floatValue();
            // The callback is removed so no flag is raised while paused.
            mAnimationHandler.removeCallbacks(mUpdateAnimationCallback);
            mAnimator.cancel();
            isWaitingForOnDraw = false;
            isPaused = true;
        }
    }

    private void updateAnimation(boolean swapDirection) {
        mAnimationHandler.removeCallbacks(mUpdateAnimationCallback);
        if (swapDirection) {
            isGoingUp = !isGoingUp;
            // The current height must be updated before getNextPosition, which measures from it
            // using the already flipped direction.
            mCurrentPositionY = mNextPositionY;
            mNextPositionY = getNextPosition();
        }
        mAnimator.setFloatValues(mCurrentPositionY, mNextPositionY);
        long duration = getNextDuration(Math.abs(mCurrentPositionY - mNextPositionY));
        mAnimator.setDuration(duration);
        mAnimator.start();
        mAnimationHandler.postDelayed(mUpdateAnimationCallback, duration);
    }

    private void setupAnimation() {
        mNextPositionY = getNextPosition();

        mAnimator = ValueAnimator.ofFloat(mCurrentPositionY, mNextPositionY);
        mAnimator.setDuration(getNextDuration(Math.abs(mCurrentPositionY - mNextPositionY)));
        mAnimator.start();
    }

    private float getNextPosition() {
        if (isGoingUp) {
            return mCurrentPositionY + mRandom.nextFloat() * (1.f - mCurrentPositionY);
        } else {
            // Going down picks a random point between the current height and the 0.3 floor; for
            // example, 0.9 with a random value of 0.5 gives 0.6.
            return mCurrentPositionY - mRandom.nextFloat() * (mCurrentPositionY - .3f);
        }
    }

    private long getNextDuration(float distance) {
        // The divisor is a random speed of 0.7 to 1.3 canvas heights per second; a distance of
        // 0.35 at speed 0.7 takes 500 ms.
        return (long) (1000 * distance / (mRandom.nextFloat() * .6f + 1.f - .3f));
    }
}
