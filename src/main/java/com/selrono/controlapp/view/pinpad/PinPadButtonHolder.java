/*
 * A frame that wraps a PinPadButton and an ImageView. onInflate finds both children by tag, and it
 * must run before any setter, because every setter dereferences them. A click on the inner button
 * is forwarded to the stored listener with the holder itself as the view, so the listener can call
 * getButtonModel to learn which key was pressed. setButtonModel shows either the image or the text
 * and applies the model's style.
 */
package com.selrono.controlapp.view.pinpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

class PinPadButtonHolder extends FrameLayout implements View.OnClickListener {

    private View.OnClickListener mOnClickListener;

    private PinPadButton mButton;
    private ImageView mImageView;
    private ButtonModel mButtonModel;

    public PinPadButtonHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            // Passes the holder rather than v, so callers can read the ButtonModel from it.
            mOnClickListener.onClick(this);
        }
    }

    void onInflate() {
        mButton = (PinPadButton) findViewWithTag("pin_pad_button");
        mImageView = (ImageView) findViewWithTag("pin_pad_button_image");

        mButton.setOnClickListener(this);
    }

    ButtonModel getButtonModel() {
        return mButtonModel;
    }

    // --------------------------------------------------------------------------------------------
    // Package - margin method
    // --------------------------------------------------------------------------------------------

    void setMargin(int margin) {
        // The cast assumes the parent is a LinearLayout and that layout params already exist.
        // Otherwise it fails with a ClassCastException or a NullPointerException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin);

        setLayoutParams(layoutParams);
    }

    // --------------------------------------------------------------------------------------------
    // Package - button model
    // --------------------------------------------------------------------------------------------

    void setButtonModel(ButtonModel buttonModel) {
        // A null model is ignored, and the previous model and appearance stay.
        if (buttonModel == null) {
            return;
        }

        mButtonModel = buttonModel;
        // An image id of 0 means a text button. A non-zero id shows the image and blanks the text.
        // Otherwise the image becomes INVISIBLE, so it still takes up space in the frame.
        if (buttonModel.getImageId() != 0) {
            mImageView.setVisibility(VISIBLE);
            mImageView.setImageResource(mButtonModel.getImageId());
            mButton.setText("");
        } else {
            mImageView.setVisibility(INVISIBLE);
            mButton.setText(mButtonModel.getText());
        }
        // Applied after the text, so the appearance's text colour can override an earlier
        // setTextColor call.
        mButton.setTextAppearance(getContext(), mButtonModel.getTextAppearance());
        // The colour goes on the holder frame, not on the inner button.
        setBackgroundColor(mButtonModel.getBackgroundColor());
        // Border values are only stored by the button, and they are drawn after its next
        // onSizeChanged.
        mButton.setBordersWidth(mButtonModel.getBorderWidth());
        mButton.setBordersColor(mButtonModel.getBorderColor());
    }

    void setTextColor(int color) {
        mButton.setTextColor(color);
    }

    void setTextSize(float size) {
        mButton.setTextSize(size);
    }

    void setBorderWidth(int borderWidth) {
        mButton.setBordersWidth(borderWidth);
    }

    void setBorderColor(int borderColor) {
        mButton.setBordersColor(borderColor);
    }

    void setImageViewSize(int size) {
        // Mutates the existing layout params in place, so requestLayout is needed for the new size
        // to take effect.
        mImageView.getLayoutParams().width = size;
        mImageView.getLayoutParams().height = size;

        mImageView.requestLayout();
    }
}
