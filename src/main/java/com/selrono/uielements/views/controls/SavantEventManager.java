/*
 * Turns a view's touch stream into press, hold and release callbacks on a listener, using a
 * Handler to delay the press and to repeat holds. ACTION_DOWN sends or schedules the press and
 * schedules the first hold. The queued runnables run sendPressEvent and sendHoldEvent, which set
 * the mWasPressed and mWasHeld flags. ACTION_UP or ACTION_CANCEL drops anything still queued and
 * uses those flags to decide whether onRelease is due. The touch path and the queued runnables
 * share all state through these fields.
 */
package com.selrono.uielements.views.controls;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The SavantEventManager class handles the state based presses.
 */
class SavantEventManager {

    /**
     * May be null; every callback site checks it. While it is null, ACTION_DOWN schedules no
     * press, so mWasPressed stays false and that gesture ends without a release.
     */
    private SavantEventListener mEventListener;

    // The time in milliseconds before a press is considered valid.
    private long mPressTime;
    // The time in milliseconds before a press is considered a hold.
    private long mHoldTime;
    // The time between repeated hold events.
    private long mRepeatInterval;
    // A handle to the current press event send.
    private Runnable mPressRun;
    // A handle to the current hold event send.
    private Runnable mHoldRun;
    // Determines if a release event should be sent at the end of a held set of repeat presses.
    private boolean mSendReleaseAfterHold;

    // These booleans indicate if for the current state of touching a button if a press was
    // sent and if a hold was sent.
    private boolean mWasPressed;
    /**
     * Both flags are reset only when a gesture ends with mWasPressed true.
     */
    private boolean mWasHeld;

    private Handler mHandler;

    public SavantEventManager() {
        // The no-argument Handler binds to the Looper of the constructing thread, so every
        // scheduled runnable runs on that thread, in turn with touch handling when built on the UI
        // thread.
        mHandler = new Handler();
    }

    public void handleMotionEvent(final MotionEvent motionEvent, final View view) {
        if (view == null) {
            return;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mEventListener != null) {
                    // The weak reference lets a queued runnable skip the callback if the view has
                    // since been collected.
                    final WeakReference<View> mView = new WeakReference<>(view);
                    long pressTime = getPressTime();
                    // A press time of zero or less delivers onPress at once instead of scheduling
                    // it.
                    if (pressTime > 0) {
                        mPressRun = new Runnable() {
                            @Override
                            public void run() {
                                sendPressEvent(mView);
                            }
                        };
                        mHandler.postDelayed(mPressRun, pressTime);
                    }
                    else {
                        sendPressEvent(mView);
                    }
                }
                if (mHoldRun != null) {
                    // Drop any hold event that is still queued.
                    mHandler.removeCallbacks(mHoldRun);
                    mHoldRun = null;
                }
                long holdTime = getHoldTime();
                // A hold time of zero or less falls back to the repeat interval. For example, hold
                // time 0 and interval 200 give a first hold at 200 ms and then one every 200 ms;
                // if both are zero, no hold is scheduled.
                if (holdTime <= 0) {
                    holdTime = getRepeatInterval();
                }
                if (holdTime > 0) {
                    final WeakReference<View> mView = new WeakReference<>(view);
                    mHoldRun = new Runnable() {
                        @Override
                        public void run() {
                            sendHoldEvent(mView);
                        }
                    };
                    mHandler.postDelayed(mHoldRun, holdTime);
                }
                view.setPressed(true);
                break;

            // Cancel drops queued callbacks before falling through. The up path below then sends
            // no late onPress, but it still sends onRelease if the press was already delivered.
            case MotionEvent.ACTION_CANCEL:
                if (mPressRun != null) {
                    mHandler.removeCallbacks(mPressRun);
                    mPressRun = null;
                }
                if (mHoldRun != null) {
                    mHandler.removeCallbacks(mHoldRun);
                    mHoldRun = null;
                }
                // Falls through to finish the release.

            case MotionEvent.ACTION_UP:
                // Lifting before the press time has passed delivers the press now, so a quick tap
                // still yields onPress followed by onRelease.
                if (mPressRun != null) {
                    mWasPressed = true;
                    mHandler.removeCallbacks(mPressRun);
                    mPressRun = null;
                    if (mEventListener != null) {
                        mEventListener.onPress(view);
                    }
                }
                if (mWasPressed) {
                    // Example: press time 0, hold time 500, interval 100, held for 750 ms. This
                    // gives onPress, holds at 500, 600 and 700 ms, and then onRelease only if
                    // release after hold is enabled.
                    if (!mWasHeld || getSendReleaseAfterHold()) {
                        if (mEventListener != null) {
                            mEventListener.onRelease(view);
                        }
                    }
                    mWasPressed = false;
                    mWasHeld = false;
                }
                if (mHoldRun != null) {
                    mHandler.removeCallbacks(mHoldRun);
                    mHoldRun = null;
                }
                view.setPressed(false);
                break;
        }
    }

    /**
     * Only removes queued runnables. The pressed and held flags and the view's pressed state are
     * left unchanged.
     */
    public void clearEvents() {
        if (mHoldRun != null) {
            mHandler.removeCallbacks(mHoldRun);
            mHoldRun = null;
        }
        if (mPressRun != null) {
            mHandler.removeCallbacks(mPressRun);
            mPressRun = null;
        }
    }

    public void setEventListener(SavantEventListener eventListener) {
        mEventListener = eventListener;
    }

    public long getPressTime() {
        return mPressTime;
    }

    public void setPressTime(long time) {
        mPressTime = time;
    }

    public long getHoldTime() {
        return mHoldTime;
    }

    public void setHoldTime(long holdTime) {
        mHoldTime =  holdTime;
    }

    public long getRepeatInterval() {
        return mRepeatInterval;
    }

    public void setRepeatInterval(long repeat) {
        mRepeatInterval =  repeat;
    }

    public boolean getSendReleaseAfterHold() {
        return mSendReleaseAfterHold;
    }

    public void setSendReleaseAfterHold(boolean bool) {
        mSendReleaseAfterHold = bool;
    }

    private void sendPressEvent(final WeakReference<View> view) {
        // The flag is set even when the view is gone or no listener is set, so the later up or
        // cancel still owes a release.
        mWasPressed = true;
        if (view != null) {
            View v = view.get();
            if (v != null && mEventListener != null) {
                mEventListener.onPress(v);
            }
        }
        mPressRun = null;
    }

    /**
     * Clearing mHoldRun first means that when no repeat is queued, the up path has nothing stale
     * to remove. mWasHeld is set even without a listener. Repeats continue only while the view is
     * still reachable and the interval is positive.
     */
    private void sendHoldEvent(final WeakReference<View> view) {
        mHoldRun = null;
        mWasHeld = true;
        if (view != null) {
            View v = view.get();
            if (v != null) {
                if (mEventListener != null) {
                    mEventListener.onHold(v);
                }
                long interval = getRepeatInterval();
                if (interval > 0) {
                    mHoldRun = new Runnable() {
                        @Override
                        public void run() {
                            sendHoldEvent(view);
                        }
                    };
                    mHandler.postDelayed(mHoldRun, interval);
                }
            }
        }
    }
}
