/*
 * Contract for activities that expose a SimpleSlideDownLayout, set a drag view and turn dragging
 * on or off.
 */
package com.selrono.elements.activities;

import android.view.View;

import com.selrono.uielements.slidelayouts.SimpleSlideDownLayout;

public interface SlideDownActivity {
    void setDragView(View dragView);
    void setDragEnabled(boolean isEnabled);
    SimpleSlideDownLayout getSlideLayout();
}
