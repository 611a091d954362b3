package com.selrono.uielements.views.controls;

import android.view.View;

/**
 * onHold can arrive before onPress when the hold delay is shorter than the press time, since each
 * runs on its own timer.
 */
public interface SavantEventListener {
    /**
     * Called when a press is registered, after the press time or on release if sooner.
     * @param view The view that was pressed.
     */
    void onPress(View view);

    /**
     * Called when a press is sent while being held.
     * @param view The press that was held.
     */
    void onHold(View view);

    /**
     * Called when a press is released, unless it was held and releases after holds are off.
     * @param view The press that was released.
     */
    void onRelease(View view);
}
