/*
 * Minimal list row with an icon and a title. init inflates the media action layout and caches both
 * views. The title follows setItemTitle, while the icon is set by callers through
 * getIconImageView.
 */
package com.selrono.controlapp.view.listitems.nowplaying;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.ListViewItem;
import com.selrono.style.text.SavantFontTextView;

public class MediaActionListItemView extends ListViewItem {

    private ImageView iconImageView;
    private SavantFontTextView titleTextView;

    public MediaActionListItemView(Context context) {
        super(context);
    }

    public MediaActionListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaActionListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        RelativeLayout.inflate(context, R.layout.listview_item_media_action, this);
        iconImageView = findViewById(R.id.icon);
        titleTextView = findViewById(R.id.title);
    }

    @Override
    public void setItemTitle(CharSequence title) {
        // The super call keeps the base class's stored title equal to the visible text.
        super.setItemTitle(title);
        titleTextView.setText(title);
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public SavantFontTextView getTitle() {
        return titleTextView;
    }
}
