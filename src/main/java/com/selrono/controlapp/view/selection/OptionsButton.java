/*
 * A FrameLayout that holds one centered RadioButton and forwards the id, tag, checked state, text
 * and listener to it, so the frame acts as a Checkable while the inner button holds the state.
 */
package com.selrono.controlapp.view.selection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.appcompat.view.ContextThemeWrapper;

import com.selrono.style.text.SavantFont;

public class OptionsButton extends FrameLayout implements Checkable {
    private CompoundButton mButton;

    public OptionsButton(final Context context) {
        this(context, null);
    }

    public OptionsButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionsButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is passed as the theme resource of the wrapper context used for the inner
        // button.
        mButton = new RadioButton(new ContextThemeWrapper(context, defStyleAttr), null, 0);
        SavantFont.setTypeFaceFromType(mButton, 6);
        mButton.setButtonDrawable(getResources().getColor(android.R.color.transparent));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mButton.setLayoutParams(lp);
        addView(mButton);
    }

    @Override
    public void setId(final int id) { mButton.setId(id); }

    @Override
    public int getId() {
        // mButton is still null while the FrameLayout constructor runs, so id lookups during that
        // time return 0.
        return mButton != null ? mButton.getId() : 0;
    }

    @Override
    public void setTag(final Object tag) {
        mButton.setTag(tag);
    }

    @Override
    public void setChecked(final boolean checked) {
        mButton.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mButton.isChecked();
    }

    @Override
    public void toggle() {
        mButton.toggle();
    }

    public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
        mButton.setOnCheckedChangeListener(listener);
    }

    public void setText(final CharSequence text) {
        mButton.setText(text);
    }

    public void fullWidth() {
        // Changes the layout params object the inner button already holds, stretching it to the
        // frame's width.
        mButton.getLayoutParams().width = LayoutParams.MATCH_PARENT;
    }
}
