/*
 * Turns one list row into a labelled slider, with a title above the seek bar and small captions at
 * its left and right. init inflates the layout, looks up the child views and styles them. The
 * setters then forward values and listeners to those children. The row's own title is mirrored
 * into the top caption. Every setter dereferences a view found in init, so none of them may run
 * before init has run.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.progressbars.SavantSeekBar;

public class SliderListItemView extends ListViewItem {
    protected ViewGroup rowLayout;
    protected SavantSeekBar mSeekBar;
    protected SavantFontTextView mTopText;
    protected SavantFontTextView mLeftText;
    protected SavantFontTextView mRightText;

    public SliderListItemView(Context context) {
        super(context);
    }

    public SliderListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        // The layout must provide row_layout, seek_bar, textTop, textLeft and textRight, because
        // each lookup below is used without a null check.
        inflate(context, R.layout.listview_item_slider, this);

        rowLayout = findViewById(R.id.row_layout);
        mSeekBar = findViewById(R.id.seek_bar);
        mTopText = findViewById(R.id.textTop);
        // The title uses the regular text appearance, while both side captions use the small one.
        mTopText.setTextAppearance(context, getTextAppearance());
        mRightText = findViewById(R.id.textRight);
        mRightText.setTextAppearance(context, getTextAppearanceSmall());
        mLeftText = findViewById(R.id.textLeft);
        mLeftText.setTextAppearance(context, getTextAppearanceSmall());
    }

    /**
     * A SeekBar holds a single change listener, so each call replaces the one set before.
     */
    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setRowLayoutClickListener(View.OnClickListener listener) {
        rowLayout.setOnClickListener(listener);
    }

    @Override
    public void setItemTitle(CharSequence title) {
        // The superclass keeps its own copy of the title, and this row also shows it in the top
        // caption.
        super.setItemTitle(title);
        mTopText.setText(title);
    }

    /**
     * Takes a string resource id, not literal text; the right caption works the same way.
     */
    public void setLeftText(int resId) {
        mLeftText.setText(resId);
    }

    public void setRightText(int resId){
        mRightText.setText(resId);
    }

    public void setProgress(int progress){
        // SeekBar clamps the value into its own range, so out-of-range progress is not passed
        // through unchanged.
        mSeekBar.setProgress(progress);
    }

    public int getProgress(){
        return mSeekBar.getProgress();
    }
}
