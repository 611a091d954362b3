/*
 * List row that holds a single logo image. init inflates its layout and caches the ImageView, and
 * callers load an image into it through getLogo, which returns null until init has run.
 */
package com.selrono.controlapp.view.listitems.nowplaying;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.ListViewItem;

public class MediaGridLogoListItemView extends ListViewItem {

    private ImageView logo;

    public MediaGridLogoListItemView(Context context) {
        super(context);
    }

    public MediaGridLogoListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaGridLogoListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        RelativeLayout.inflate(context, R.layout.listview_item_media_grid_logo, this);
        logo = findViewById(R.id.logo);
    }

    public ImageView getLogo() {
        return logo;
    }
}
