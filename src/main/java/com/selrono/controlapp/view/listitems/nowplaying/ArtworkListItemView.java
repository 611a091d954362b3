/*
 * Shows an artwork image with a title and a smaller subtitle as one list row. init inflates the
 * layout and caches the image and the two text views, giving them the base class's regular and
 * small text appearances. Callers then fill the row through setItemTitle and setSubTitle, or reach
 * the views directly through the getters. setTextEnabled hides or shows both text lines together.
 */
package com.selrono.controlapp.view.listitems.nowplaying;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.ListViewItem;
import com.selrono.style.text.SavantFontTextView;

public class ArtworkListItemView extends ListViewItem {

    private ImageView mArtwork;
    private SavantFontTextView mTitle;
    private LinearLayout mTextContainer;
    private SavantFontTextView mSubTitle;

    public ArtworkListItemView(Context context) {
        super(context);
    }

    public ArtworkListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ArtworkListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The fields below stay null until this inflation has run, so every other method here
        // depends on init having completed first.
        RelativeLayout.inflate(context, R.layout.listview_item_artwork, this);
        mArtwork = findViewById(R.id.artwork);
        mTextContainer = findViewById(R.id.textContainer);
        mTitle = findViewById(R.id.tvTitle);
        mTitle.setTextAppearance(context, getTextAppearance());

        mSubTitle = findViewById(R.id.tvSubTitle);
        mSubTitle.setTextAppearance(context, getTextAppearanceSmall());
    }

    public ImageView getArtwork() {
        return mArtwork;
    }

    public SavantFontTextView getTitle() {
        return mTitle;
    }

    /**
     * GONE rather than INVISIBLE, so hiding the text removes both lines from the layout and leaves
     * the artwork on its own.
     */
    public void setTextEnabled(boolean textEnabled) {
        mTextContainer.setVisibility(textEnabled ? VISIBLE : GONE);
    }

    @Override
    public void setItemTitle(CharSequence title) {
        // Calling super keeps the title stored in the base class equal to the text shown, so
        // anything reading it back gets the same value.
        super.setItemTitle(title);
        mTitle.setText(title);
    }

    public SavantFontTextView getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
    }

}
