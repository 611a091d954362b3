package com.selrono.uielements.views.controls;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * The SavantImageButton is an image button that extends upon the default ImageButton by
 * sending distinct press, hold, and release events. It uses a SavantEventListener to
 * communicate these events to the developer.
 */
public class SavantImageButton extends AppCompatImageButton {

    /**
     * Created in every constructor with no edit-mode check, so it is never null here.
     */
    private SavantEventManager mEventManager;

    public SavantImageButton(Context context) {
        // Passes null attrs, for views built in code.
        this(context, null);
    }

    public SavantImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavantImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The press time is never set through this class, so it stays 0 and onPress fires on
        // ACTION_DOWN.
        mEventManager = new SavantEventManager();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning true keeps the remaining events of the gesture coming here. The superclass
        // touch handling never runs.
        mEventManager.handleMotionEvent(motionEvent, this);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends any gesture in progress so that no queued hold callback keeps firing.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        mEventManager.handleMotionEvent(cancel, this);
        cancel.recycle();
        super.onDetachedFromWindow();
    }

    /**
     * Sets the current event listener.
     * @param eventListener The event listener.
     */
    public void setEventListener(SavantEventListener eventListener) {
        mEventManager.setEventListener(eventListener);
    }

    /**
     * Gets the hold time.
     * @return The hold time in milliseconds.
     */
    public long getHoldTime() {
        return mEventManager.getHoldTime();
    }

    /**
     * Sets the hold time. This is the time before a press is classified as a hold event.
     * @param holdTime The hold time in milliseconds.
     */
    public void setHoldTime(long holdTime) {
        // A hold time of 0 or less makes the first hold wait for the repeat interval instead.
        mEventManager.setHoldTime(holdTime);
    }

    /**
     * Gets the repeat interval. This is time between sending hold events.
     * @return The repeat interval in milliseconds.
     */
    public long getRepeatInterval() {
        return mEventManager.getRepeatInterval();
    }

    /**
     * Sets the repeat interval. This is the time between sending hold events.
     * @param repeat The repeat interval in milliseconds.
     */
    public void setRepeatInterval(long repeat) {
        mEventManager.setRepeatInterval(repeat);
    }

    /**
     * Determines if a release event should be sent after a hold event.
     * @return True to send the release event after the hold event, false otherwise.
     */
    public boolean getSendReleaseAfterHold() {
        return mEventManager.getSendReleaseAfterHold();
    }

    /**
     * Sets whether to send a release event after a hold event.
     * @param bool True to send the release event after the hold event, false otherwise.
     */
    public void setSendReleaseAfterHold(boolean bool) {
        mEventManager.setSendReleaseAfterHold(bool);
    }
}
