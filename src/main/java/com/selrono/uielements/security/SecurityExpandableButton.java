/*
 * Combines an icon with a row made of a left button, a text label and a right button, all inside a
 * horizontally expanding container. The icon is set as the shrinked content and the row as the
 * expanded content, with start position LEFT. Clicks on the icon and the label go to one optional
 * ButtonEventListener, while the left and right buttons report through SavantEventListener with
 * their own hold and repeat settings. Most public setters forward one value to a child view, and
 * the event and timing setters change both side buttons at once. The getters expose the children
 * for anything the setters do not cover.
 */
package com.selrono.uielements.security;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrono.savantelements.R;
import com.selrono.uielements.common.HorizontalExpandableView;
import com.selrono.uielements.views.controls.SavantEventListener;
import com.selrono.uielements.views.controls.SavantImageButton;

public class SecurityExpandableButton extends HorizontalExpandableView implements View.OnClickListener {

    private ImageView mIcon;

    private LinearLayout mExpandedButtonsContainer;
    private SavantImageButton mLeftButton;
    private TextView mLabelView;
    private SavantImageButton mRightButton;

    /**
     * Stays null until setButtonEventListener is called, and onClick drops any clicks that arrive
     * before then.
     */
    private ButtonEventListener mListener;

    public interface ButtonEventListener {
        void onIconButtonClicked(ImageView icon);
        void onLabelClicked(TextView label);
    }

    public SecurityExpandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        mIcon = new ImageView(context);
        mExpandedButtonsContainer = new LinearLayout(context);
        mLeftButton = new SavantImageButton(context);
        mLabelView = new TextView(context);
        mRightButton = new SavantImageButton(context);

        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mLeftButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The label starts with this fixed text until setLabel replaces it.
        mLabelView.setText("Brightness");
        mLabelView.setGravity(Gravity.CENTER);
        mLabelView.setSingleLine();
        mRightButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Width comes from the radioAM_FM_buttonWidth dimension in pixels and height fills the
        // parent. The same params object is handed to the icon and to both side buttons.
        ViewGroup.LayoutParams buttonLayoutParams =
                new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.radioAM_FM_buttonWidth),
                        ViewGroup.LayoutParams.MATCH_PARENT);
        mIcon.setLayoutParams(buttonLayoutParams);
        mLeftButton.setLayoutParams(buttonLayoutParams);
        mRightButton.setLayoutParams(buttonLayoutParams);
        // Wrap content gives the label only the width of its text between the two buttons.
        mLabelView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mExpandedButtonsContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);

        // The order of the addView calls sets the left-to-right order of the row: left button,
        // then label, then right button.
        mExpandedButtonsContainer.addView(mLeftButton);
        mExpandedButtonsContainer.addView(mLabelView);
        mExpandedButtonsContainer.addView(mRightButton);

        setShrinkedContentView(mIcon);
        setExpandedContent(mExpandedButtonsContainer);
        setStartPosition(StartPosition.LEFT);

        setupOnClickListeners();
    }

    private void setupOnClickListeners() {
        // Only the icon and the label get this view as their click listener. The side buttons send
        // their events through setSavantEventListener instead.
        mIcon.setOnClickListener(this);
        mLabelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Views are matched by identity, so any other view routed here does nothing.
            if (v == mIcon) {
                mListener.onIconButtonClicked(mIcon);
            } else if (v == mLabelView) {
                mListener.onLabelClicked(mLabelView);
            }
        }
    }


    public ImageView getIconView() {
        return mIcon;
    }

    public SavantImageButton getLeftButton() {
        return mLeftButton;
    }

    public SavantImageButton getRightButton() {
        return mRightButton;
    }

    public TextView getLabelView() {
        return mLabelView;
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        mListener = listener;
    }

    /**
     * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
     */
    public void setMainButtonIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    /**
     * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
     */
    public void setLeftButtonIcon(Drawable drawable) {
        mLeftButton.setImageDrawable(drawable);
    }

    /**
     * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
     */
    public void setRightButtonIcon(Drawable drawable) {
        mRightButton.setImageDrawable(drawable);
    }

    /**
     * Gives the icon and both side buttons the same width and height, so a size of 48 makes each a
     * 48 by 48 pixel box. The label is left unchanged.
     */
    public void setButtonSize(int size) {
        setViewDimen(mIcon, size, size);
        setViewDimen(mLeftButton, size, size);
        setViewDimen(mRightButton, size, size);
    }

    /**
     * @see android.view.View#setPadding(int, int, int, int)
     */
    public void setButtonPadding(int padding) {
        mIcon.setPadding(padding, padding, padding, padding);
        mLeftButton.setPadding(padding, padding, padding, padding);
        mRightButton.setPadding(padding, padding, padding, padding);
    }

    /**
     * @see android.widget.TextView#setText(CharSequence)
     */
    public void setLabel(String label) {
        mLabelView.setText(label);
    }

    /**
     * @see android.view.View#setPadding(int, int, int, int)
     */
    public void setLabelPadding(int padding) {
        mLabelView.setPadding(padding, padding, padding, padding);
    }

    /**
     * @see android.widget.TextView#setTextColor(int)
     */
    public void setLabelColor(int color) {
        mLabelView.setTextColor(color);
    }

    /**
     * @see android.widget.TextView#setTextSize(int, float)
     */
    public void setLabelSize(int unit, float size) {
        mLabelView.setTextSize(unit, size);
    }

    /**
     * @see android.widget.TextView#setTypeface(android.graphics.Typeface)
     */
    public void setLabelFont(Typeface font) {
        mLabelView.setTypeface(font);
    }

    public void setSavantEventListener(SavantEventListener listener) {
        mLeftButton.setEventListener(listener);
        mRightButton.setEventListener(listener);
    }

    /**
     * Timing values go to both side buttons alike, so once these setters are used the buttons
     * share hold time, repeat interval and release behaviour.
     */
    public void setHoldTime(long time) {
        mLeftButton.setHoldTime(time);
        mRightButton.setHoldTime(time);
    }

    public void setRepeatInterval(long time) {
        mLeftButton.setRepeatInterval(time);
        mRightButton.setRepeatInterval(time);
    }

    public void setSendReleaseAfterHold(boolean sendRelease) {
        mLeftButton.setSendReleaseAfterHold(sendRelease);
        mRightButton.setSendReleaseAfterHold(sendRelease);
    }

    private void setViewDimen(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A view with no layout params yet gets new RelativeLayout params. Otherwise the existing
        // params are changed in place, which keeps their type and their other fields, such as
        // margins.
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        // Setting the params again, even when it is the same object, is what makes the view
        // request a new layout at the new size.
        view.setLayoutParams(layoutParams);
    }

}
