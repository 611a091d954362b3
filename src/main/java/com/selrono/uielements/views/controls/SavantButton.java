package com.selrono.uielements.views.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selrono.style.text.SavantFontButton;

/**
 * The SavantButton is a button that extends upon the default (SavantFontButton) by
 * sending distinct press, hold, and release events. It uses a SavantEventListener to
 * communicate these events to the developer.
 */
public class SavantButton extends SavantFontButton {

    /**
     * Stays null in edit mode, when a layout preview builds the view; the detach handler checks
     * isInEditMode before using it for that reason.
     */
    private SavantEventManager mEventManager;

    public SavantButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavantButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            mEventManager = new SavantEventManager();
        }
    }
    /**
     * Handles all touch events so we can send the right callbacks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning true keeps this view as the target for the rest of the gesture, so the manager
        // sees the matching UP or CANCEL. The superclass touch handler is never called.
        mEventManager.handleMotionEvent(motionEvent, this);
        return true;
    }

    /**
     * Sets the current event listener.
     * @param eventListener The event listener.
     */
    public void setEventListener(SavantEventListener eventListener) {
        mEventManager.setEventListener(eventListener);
    }

    /**
     * Gets the time before a press event is sent.
     * @return The press time in milliseconds.
     */
    public long getPressTime() {
        return mEventManager.getPressTime();
    }

    /**
     * Sets the time before a press event is sent.
     * @param time The press time in milliseconds.
     */
    public void setPressTime(long time) {
        // A time of 0 or less sends the press on ACTION_DOWN itself. Otherwise a release that
        // comes sooner sends it at once.
        mEventManager.setPressTime(time);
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

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            // Removes queued press and hold callbacks so none fires after the view leaves the
            // window. The pressed and held flags are not reset.
            mEventManager.clearEvents();
        }
    }
}
