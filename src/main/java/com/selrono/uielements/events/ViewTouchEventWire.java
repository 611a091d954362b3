/*
 * Installs a touch listener that turns raw MotionEvents into listener callbacks with an action
 * code: 0 on press, 1 for each repeat while held, and 2 or 3 on release. enableViewTouchEvent
 * picks the repeating wiring when the listener implements ViewTouchRepeatEvent, and the plain
 * wiring otherwise. Optional press and release runnables are posted to a new Handler, so they run
 * after the callback. A view keeps one OnTouchListener, so each call replaces any earlier wiring.
 */
package com.selrono.uielements.events;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class ViewTouchEventWire {
    
    /**
     * Wires the view with no press or release runnables.
     */
    public static void enableViewTouchEvent(View view, ViewTouchEvent listener, int event) {
        enableViewTouchEvent(view, listener, event, null, null);
    }
    
    /**
     * The casts need the listener to implement the matching Listener subinterface, not just the
     * outer type, or a ClassCastException is thrown; no hold runnable is passed on.
     */
    public static void enableViewTouchEvent(View view, ViewTouchEvent listener, int event, Runnable pressEventRunnable, Runnable releaseEventRunnable) {
        
        if (listener instanceof ViewTouchRepeatEvent) {
            wireViewTouchEventRepeat(view, (ViewTouchRepeatEvent.Listener) listener, event, pressEventRunnable, null, releaseEventRunnable);
        }
        else {
            wireViewTouchEvent(view, (ViewTouchEvent.Listener) listener, event, pressEventRunnable, releaseEventRunnable);
        }
    }
    
    private static void wireViewTouchEvent(final View view, final ViewTouchEvent.Listener listener, final int event, final Runnable pressEventRunnable, final Runnable releaseEventRunnable) {
        view.setOnTouchListener(new View.OnTouchListener() {
            
            // Bounds in the parent's coordinates, captured on ACTION_DOWN; the UP, CANCEL and MOVE
            // cases dereference it, so a DOWN must arrive first.
            private Rect rectButton;
            
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setPressed(true);
                        view.setSelected(!view.isSelected());
                        // Call the custom onClick handler
                        listener.onViewTouchEvent(view, event, 0);
                        if (pressEventRunnable != null)
                            new Handler().post(pressEventRunnable);
                        rectButton = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        break;
                        
                    // Touch coordinates are view-relative, so adding left and top moves them into
                    // the rectangle's coordinates. Example: bounds 100,50 to 200,150 and a release
                    // at 120,30 gives 220,80, which is outside, so 3; a release at 40,30 gives
                    // 140,80, which is inside, so 2.
                    case MotionEvent.ACTION_UP:
                        // Whatever the toggle does, the view ends neither pressed nor selected.
                        view.setSelected(!view.isSelected());
                        view.setPressed(false);
                        view.setSelected(false);
                        // Report whether the release happened inside or outside the Rect
                        if (!rectButton.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                            listener.onViewTouchEvent(view, event, 3);
                        }
                        else {
                            listener.onViewTouchEvent(view, event, 2);
                        }
                        if (releaseEventRunnable != null)
                            new Handler().post(releaseEventRunnable);
                        break;
                        
                    // A cancel uses the same inside/outside test as a release and also posts the
                    // release runnable.
                    case MotionEvent.ACTION_CANCEL:
                        view.setPressed(false);
                        view.setSelected(false);
                        // Report whether the release happened inside or outside the Rect
                        if (!rectButton.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                            listener.onViewTouchEvent(view, event, 3);
                        }
                        else {
                            listener.onViewTouchEvent(view, event, 2);
                        }
                        if (releaseEventRunnable != null)
                            new Handler().post(releaseEventRunnable);
                        break;
                    
                    // Leaving the bounds clears pressed and selected but sends no callback; the
                    // later UP then reports 3.
                    case MotionEvent.ACTION_MOVE:
                        if (!rectButton.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                            view.setSelected(!view.isSelected());
                            view.setPressed(false);
                            view.setSelected(false);
                        }
                        break;
                        
                    default:
                        break;
                }
                // Returning true consumes every event, so the view's own onTouchEvent is skipped.
                return true;
            }
        });
    }
    
    private static void wireViewTouchEventRepeat(final View view, final ViewTouchRepeatEvent.Listener listener, final int event, final Runnable pressEventRunnable, final Runnable holdEventRunnable, final Runnable releaseEventRunnable) {
        view.setOnTouchListener(new View.OnTouchListener() {
            
            // Cleared under syncLock on UP or CANCEL; a repeat already queued reads it and stops
            // rescheduling.
            private boolean doRepeat = false;
            private Object syncLock = new Object();
            // Created with the listener, so it posts to the looper of the thread that wired the
            // view.
            private Handler repeatHandler = new Handler();
            // Each run sends code 1, posts the hold runnable, then requeues itself after
            // getRepeatInterval milliseconds. Example: delay 500 and interval 100 give 0 at press,
            // then 1 at 500, 600, 700 ms until release.
            private Runnable repeatRunnable = new Runnable() {
                
                @Override
                public void run() {
                    // Ensure that the user is still pressing the button
                    synchronized (syncLock) {
                        if (doRepeat) {
                            listener.onViewTouchEvent(view, event, 1);
                            if (holdEventRunnable != null)
                                new Handler().post(holdEventRunnable);
                            repeatHandler.postDelayed(repeatRunnable, listener.getRepeatInterval());
                        }
                    }
                }
            };
            
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setSelected(!view.isSelected());
                        view.setPressed(true);
                        // Call the action once, and start the countdown
                        listener.onViewTouchEvent(view, event, 0);
                        if (pressEventRunnable != null)
                            new Handler().post(pressEventRunnable);
                        
                        synchronized (syncLock) {
                            doRepeat = true;
                        }
                        // Drops any run left from an earlier press so only one repeat chain is
                        // queued.
                        repeatHandler.removeCallbacks(repeatRunnable);
                        repeatHandler.postDelayed(repeatRunnable, listener.getDelay());
                        
                        Rect r = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        break;
                        
                    // UP falls through into CANCEL, so both stop repeating and report 3; only UP
                    // toggles selection first. Pending runs are not removed but stop once they see
                    // doRepeat false.
                    case MotionEvent.ACTION_UP:
                        view.setSelected(!view.isSelected());
                    case MotionEvent.ACTION_CANCEL:
                        synchronized (syncLock) {
                            doRepeat = false;
                        }
                        view.setPressed(false);
                        view.setSelected(false);
                        // Report the release
                        listener.onViewTouchEvent(view, event, 3);
                        if (releaseEventRunnable != null)
                            new Handler().post(releaseEventRunnable);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        
    }
}
