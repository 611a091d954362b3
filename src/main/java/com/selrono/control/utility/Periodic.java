package com.selrono.control.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;

/**
 * Calls the listener every interval milliseconds while started and while the screen is on or
 * setAwake(true) is set. Screen on/off broadcasts pause and resume it. The Handler binds to the
 * constructing thread's Looper, so construct this on a Looper thread; ticks run there.
 */
public class Periodic extends BroadcastReceiver {

    private Context mContext;
    private Listener mListener;

    private Handler mHandler;
    private PowerManager mPowerManager;
    private IntentFilter mFilter;

    private long mInterval;

    private boolean mIsActive;
    private boolean mAwake;

    private boolean mScreenOn;

    private long mStartTime;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onTick(Periodic.this);
            }

            // Zero makes startTimer measure the next tick from now, a full interval.
            mStartTime = 0;
            startTimer();
        }
    };

    public Periodic(Context context, Listener listener, int interval) {
        mContext = context;
        mListener = listener;

        mHandler = new Handler();
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        mInterval = interval;

        mFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    /**
     * Starts the timer if the screen is on.
     */
    public void start() {
        if (!mIsActive) {
            mIsActive = true;
            mContext.registerReceiver(this, mFilter);
            mScreenOn = getScreenOn();
            if (mScreenOn) {
                mStartTime = 0;
                startTimer();
            } else {
                // With the screen off, elapsed time is counted from here. If the screen turns on
                // 300 ms later with a 1000 ms interval, the first tick comes after 700 ms; if more
                // than the interval has passed, it runs at once.
                mStartTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Used to have timer continue to run while the screen is turned off.
     *
     * @param enable True to enable timer when screen is off, false to disable.
     */
    public void setAwake(boolean enable) {
        if (mAwake != enable) {
            mAwake = enable;
            checkTimer();
        }
    }

    /**
     * Handle changes in the screen state.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean screenOn = getScreenOn();
        if (screenOn != mScreenOn) {
            mScreenOn = screenOn;
            checkTimer();
        }
    }

    /**
     * Verify timer is valid and start the timer if it is.
     */
    protected void checkTimer() {
        if (timerIsValid()) {
            startTimer();
        } else {
            cancelTimer();
        }
    }

    /**
     * The timer is valid when it is enabled and the screen is on or it is configured
     * to run when the screen is off.
     *
     * @return True if timer is valid, false if not.
     */
    private boolean timerIsValid() {
        // Before start() this is false, so setAwake only records the flag.
        return (mScreenOn || mAwake) && mIsActive;
    }

    private void startTimer() {
        long interval = mInterval;

        if (mStartTime > 0) {
            interval -= SystemClock.elapsedRealtime() - mStartTime;
        } else {
            mStartTime = SystemClock.elapsedRealtime();
        }

        // Keeps at most one tick queued.
        mHandler.removeCallbacks(mRunnable);

        if (interval > 0) {
            mHandler.postDelayed(mRunnable, interval);
        } else {
            mHandler.post(mRunnable);
        }
    }

    private void cancelTimer() {
        mHandler.removeCallbacks(mRunnable);
    }

    @SuppressWarnings("deprecation")
    private boolean getScreenOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return mPowerManager.isInteractive();
        } else {
            return mPowerManager.isScreenOn();
        }
    }

    public interface Listener {
        void onTick(Periodic periodic);
    }
}
