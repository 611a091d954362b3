/*
 * Builds a list row that is a single full-width OptionsButton created in code instead of inflated
 * from a layout. The button itself holds the checked state: setChecked, toggle and isChecked all
 * act on it. Its checked-change listener reports each change to the callback inherited from
 * SelectableListItemView.
 */
package com.selrono.controlapp.view.listitems.selectable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.selection.OptionsButton;

public class SelectableButtonListItemView extends SelectableListItemView implements CompoundButton.OnCheckedChangeListener {

    private OptionsButton button;

    public SelectableButtonListItemView(Context context) {
        super(context);
    }

    public SelectableButtonListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableButtonListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        // The row fills the parent's width and wraps the height of its content.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The button takes its look from the style resource alone. Because the attributes are
        // null, XML attributes set on this row never reach the button.
        button = new OptionsButton(getContext(), null, R.style.RoundedButton_Light_Choice_Small);
        button.setOnCheckedChangeListener(this);

        // The button is centred horizontally, with top and bottom margins from row02 and side
        // margins from column04, converted to pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.row02);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.row02);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.column04);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.column04);

        button.fullWidth();
        button.setLayoutParams(params);
        addView(button);
    }

    @Override
    public void setTitle(CharSequence title) {
        button.setText(title);
    }

    @Override
    public void setSubTitle(CharSequence subtitle) {
        // not implemented
    }

    @Override
    public void setChecked(boolean isChecked) {
        button.setChecked(isChecked);
    }

    /**
     * Swaps only the background selector, using the highlight drawable while secondary-checked and
     * the normal choice drawable otherwise. The checked state is not touched.
     */
    @Override
    public void setSecondaryCheck(boolean isChecked) {
        if (isChecked) {
            button.setBackgroundResource(R.drawable.selector_rounded_button_oobe_secondary_highlight);
        } else {
            button.setBackgroundResource(R.drawable.selector_rounded_button_choice_light);
        }
    }

    @Override
    public boolean isChecked() {
        return button.isChecked();
    }

    @Override
    public void toggle() {
        button.setChecked(!button.isChecked());
    }

    /**
     * This fires for programmatic changes as well as taps, so setChecked and toggle also notify
     * the callback with the new state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(callback != null){
            callback.onButtonStateChanged(buttonView, isChecked);
        }
    }

    @Override
    public CompoundButton getCompoundButton() {
        return null;
    }
}
