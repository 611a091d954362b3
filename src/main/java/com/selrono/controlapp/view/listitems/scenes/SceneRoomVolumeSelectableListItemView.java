/*
 * A scene room volume row that reuses the slider selectable base unchanged except for its layout,
 * chosen in layoutResId; the shorter constructors chain to the three-argument one with null attrs
 * and a zero default style.
 */
package com.selrono.controlapp.view.listitems.scenes;

import android.content.Context;
import android.util.AttributeSet;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.SliderSelectableListItemView;

public class SceneRoomVolumeSelectableListItemView extends SliderSelectableListItemView {

    public SceneRoomVolumeSelectableListItemView(Context context) {
        this(context, null);
    }

    public SceneRoomVolumeSelectableListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SceneRoomVolumeSelectableListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int layoutResId() {
        return R.layout.listview_item_slider_selectable_volume_scenes;
    }
}
