/*
 * A compound row of door and camera controls, inflated from a layout: a room title, door status
 * text, an error message, lock and unlock buttons inside one container, and a garage toggle
 * button. init looks up the child views once during construction. Every setter forwards text,
 * visibility, selection or a click listener to one child and returns this, so that calls can be
 * chained.
 */
package com.selrono.controlapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

public class CameraFeedControlsView extends LinearLayout {

    private SavantFontTextView roomTitle;
    private SavantFontTextView errorMessage;
    private SavantFontTextView doorStatus;

    private SavantFontButton lockButton;
    private SavantFontButton unlockButton;
    private ImageButton garageToggleButton;
    private View lockUnlockContainer;

    /**
     * Every constructor funnels into the three-argument one, so init runs exactly once per
     * instance.
     */
    public CameraFeedControlsView(Context context) {
        this(context, null);
    }

    public CameraFeedControlsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraFeedControlsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * The setters assume every id below exists in the inflated layout; a missing id would leave a
     * null field.
     */
    private void init(Context context) {
        inflate(context, R.layout.camera_feed_controls_view, this);

        roomTitle = findViewById(R.id.door_room_title);
        doorStatus = findViewById(R.id.lock_status_text);
        errorMessage = findViewById(R.id.error_message);
        lockButton = findViewById(R.id.lock_button);
        unlockButton = findViewById(R.id.unlock_button);
        garageToggleButton = findViewById(R.id.garage_toggle_button);
        lockUnlockContainer = findViewById(R.id.lock_unlock_btn_container);
    }

    public CameraFeedControlsView setTitle(String title){
        roomTitle.setText(title);
        return this;
    }

    /**
     * Takes a string resource id rather than literal text, as does setUnlockLabel.
     */
    public CameraFeedControlsView setLockLabel(int stringRes){
        lockButton.setText(stringRes);
        return this;
    }

    public CameraFeedControlsView setUnlockLabel(int stringRes){
        unlockButton.setText(stringRes);
        return this;
    }

    public CameraFeedControlsView setLockClickListener(OnClickListener lockClickListener){
        lockButton.setOnClickListener(lockClickListener);
        return this;
    }

    /**
     * Despite the parameter name, this listener is attached to the unlock button.
     */
    public CameraFeedControlsView setUnlockClickListener(OnClickListener lockClickListener){
        unlockButton.setOnClickListener(lockClickListener);
        return this;
    }

    public CameraFeedControlsView setTitleVisibility(int visibility){
        roomTitle.setVisibility(visibility);
        return this;
    }

    /**
     * Hides or shows the lock and unlock buttons together through their shared container.
     */
    public CameraFeedControlsView setLockContainerVisibility(int visibility){
        lockUnlockContainer.setVisibility(visibility);
        return this;
    }

    public CameraFeedControlsView setGarageToggleVisibility(int visibility){
        garageToggleButton.setVisibility(visibility);
        return this;
    }

    public CameraFeedControlsView setGarageToggleClickListener(OnClickListener clickListener){
        garageToggleButton.setOnClickListener(clickListener);
        return this;
    }

    public CameraFeedControlsView setErrorMessageVisibility(int visibility){
        errorMessage.setVisibility(visibility);
        return this;
    }

    public CameraFeedControlsView setErrorMessage(String message){
        errorMessage.setText(message);
        return this;
    }

    public CameraFeedControlsView setDoorStatus(String message){
        doorStatus.setText(message);
        return this;
    }

    public CameraFeedControlsView setDoorStatusVisibility(int visibility){
        doorStatus.setVisibility(visibility);
        return this;
    }

    /**
     * Lock and unlock selection are independent; selecting one does not clear the other.
     */
    public CameraFeedControlsView setLockButtonSelected(boolean selected){
        lockButton.setSelected(selected);
        return this;
    }

    public CameraFeedControlsView setUnlockButtonSelected(boolean selected){
        unlockButton.setSelected(selected);
        return this;
    }
}
