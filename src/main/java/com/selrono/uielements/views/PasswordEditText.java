/*
 * A RelativeLayout that builds, in code, a single-line password field filling it and a 32dp-wide
 * toggle button pinned to its right edge and centred vertically. A text watcher shows the button
 * once there is text and reserves right padding for it. Clicking the button switches between
 * masked and plain text. Styling comes from the PasswordEditText attributes, and only when an
 * attribute set is given. The remaining public methods forward to the inner EditText. The
 * exceptions are setError, which also hides the toggle, and setOnClickListener, which makes the
 * field non-focusable.
 */
package com.selrono.uielements.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatEditText;

import com.selrono.savantelements.R;

public class PasswordEditText extends RelativeLayout {

    private EditText mEditText;
    private ImageButton mShowPasswordButton;
    /**
     * True while the text is shown unmasked. The button click flips it and setShowingPassword sets
     * it, each alongside the matching transformation method.
     */
    private boolean mIsShowingPassword;
    /**
     * Pixel paddings from the pet_paddingSides and pet_paddingBottom attributes, zero without
     * them. They are reused every time the field's padding is rebuilt.
     */
    private int mPaddingSides;
    private int mPaddingBottom;

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.PasswordEditTextStyle);
    }

    public PasswordEditText(Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout preview gets an empty layout: no children are created, so the fields holding
        // them stay null there.
        if (isInEditMode()) {
            return;
        }

        // Create edit text
        mEditText = new AppCompatEditText(getContext());
        RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mEditText.setLayoutParams(editTextParams);
        // The password input type only picks the keyboard and initial masking; the transformation
        // method set later decides what is displayed.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEditText.setSingleLine();
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This reads mShowPasswordButton, which is assigned below. That works because text
                // only changes after the constructor has created the button.
                if (s.length() > 0) {
                    mShowPasswordButton.setVisibility(VISIBLE);
                    // Make space for show password button
                    mEditText.setPadding(
                            mPaddingSides,
                            0,
                            (int) ((double) mPaddingSides * 2.0 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics())),
                            mPaddingBottom
                    );
                } else {
                    // Only the button hides; the wide right padding stays until setError narrows
                    // it.
                    mShowPasswordButton.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Create show password button to the right side
        mShowPasswordButton = new ImageButton(getContext());
        RelativeLayout.LayoutParams paymentButtonParams = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()),
                LayoutParams.WRAP_CONTENT
        );
        // rightMargin is filled in later, on this same params object, so it still takes effect at
        // layout.
        paymentButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paymentButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mShowPasswordButton.setLayoutParams(paymentButtonParams);
        mShowPasswordButton.setVisibility(GONE);
        mShowPasswordButton.setBackground(null);
        mShowPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsShowingPassword  = !mIsShowingPassword;
                if (mIsShowingPassword) {
                    mEditText.setTransformationMethod(null);
                } else {
                    mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Leaves the cursor at the end of the text after the display swaps between masked
                // and plain characters.
                mEditText.setSelection(mEditText.getText().length());
            }
        });

        // Without attributes, paddings stay zero, the button has no image, and the field keeps its
        // default colours and text size.
        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);
            mPaddingSides = styledAttrs.getDimensionPixelSize(R.styleable.PasswordEditText_pet_paddingSides, 0);
            mPaddingBottom = styledAttrs.getDimensionPixelSize(R.styleable.PasswordEditText_pet_paddingBottom, 0);
            mShowPasswordButton.setPadding(0, 0, 0, mPaddingBottom);
            mShowPasswordButton.setImageDrawable(styledAttrs.getDrawable(R.styleable.PasswordEditText_pet_right_image));
            // Each missing attribute falls back to the literal colour given. The text size below
            // falls back to the field's current size in pixels, so leaving it out changes nothing.
            mShowPasswordButton.setColorFilter(styledAttrs.getColor(R.styleable.PasswordEditText_pet_button_color, 0xFF000000));
            mEditText.setTextColor(styledAttrs.getColor(R.styleable.PasswordEditText_pet_textColor, 0xFFFFFFFF));
            mEditText.setHintTextColor(styledAttrs.getColor(R.styleable.PasswordEditText_pet_textColorHint, 0xFF888888));
            // The button's space is reserved up front, so the text doesn't shift when the first
            // typed character makes the button appear.
            mEditText.setPadding(
                    mPaddingSides,
                    0,
                    (int) ((double) mPaddingSides * 2.0 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics())),
                    mPaddingBottom
            );
            mEditText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    styledAttrs.getDimensionPixelSize(R.styleable.PasswordEditText_pet_textSize, (int) mEditText.getTextSize())
            );
            paymentButtonParams.rightMargin = mPaddingSides;
            styledAttrs.recycle();
        }

        // Add edit text and button to this layout
        this.addView(mEditText);
        this.addView(mShowPasswordButton);

        // Starts masked, matching the false state of mIsShowingPassword.
        setShowingPassword(false);
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence cs) {
        mEditText.setText(cs);
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setShowPasswordButtonImage(@DrawableRes int image) {
        mShowPasswordButton.setImageResource(image);
    }

    /**
     * Unlike the button click, this does not move the cursor.
     */
    public void setShowingPassword(boolean showingPassword) {
        mIsShowingPassword  = showingPassword;
        if (showingPassword) {
            mEditText.setTransformationMethod(null);
        } else {
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void setTypeface(Typeface tf) {
        mEditText.setTypeface(tf);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mEditText.setOnEditorActionListener(listener);
    }

    public void selectAll() {
        mEditText.selectAll();
    }

    public void setError(String error) {
        mShowPasswordButton.setVisibility(GONE);
        // Drops the right padding to the side padding. The next text change shows the button and
        // widens the padding again.
        mEditText.setPadding(mPaddingSides, 0, mPaddingSides, mPaddingBottom);
        mEditText.setError(error);
    }

    @Override
    public boolean requestFocus(int direction,  Rect previouslyFocusedRect) {
        // Focus is handed to the inner field first; the layout's own request still runs and
        // decides the return value.
        mEditText.requestFocus();
        return super.requestFocus(direction,  previouslyFocusedRect);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The field stops taking focus, so a tap delivers the click instead of starting to edit.
        // The listener goes on the field, not on this layout.
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        mEditText.setOnClickListener(listener);
    }
}
