/*
 * Builds a section header row whose single label is created in code instead of inflated from a
 * layout. The label takes its text from getItemTitle and its style from getTextAppearance at init.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

public class HeaderListItemView extends ListViewItem {

    private TextView mLabel;

    public HeaderListItemView(Context context) {
        super(context);
    }

    public HeaderListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mLabel = new SavantFontTextView(context, Integer.valueOf(6));
        mLabel.setText(getItemTitle());
        mLabel.setTextAppearance(context, getTextAppearance());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Top and bottom margins come from two dimension resources, so the spacing follows the
        // resource values rather than fixed pixels.
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.row03);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.row01);
        mLabel.setLayoutParams(params);
        addView(mLabel);
    }

    /**
     * Stores the title through the base class and also updates the label, so the two stay in step.
     */
    @Override
    public void setItemTitle(CharSequence title) {
        super.setItemTitle(title);
        mLabel.setText(title);
    }

    /**
     * Changes only the visible label, without going through setItemTitle.
     */
    public void setLabel(String text) {
        mLabel.setText(text);
    }

    public void setLabelGravity(int gravity) {
        mLabel.setGravity(gravity);
    }
}
