/*
 * Reuses the expandable radio-group row unchanged and only swaps the layout that its init
 * inflates, so the same buttons, listeners and collapse behaviour run on the orange variant.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.util.AttributeSet;

import com.selrono.controlapp.R;

public class ClimateExpandableRadioGroupListItem extends ExpandableRadioGroupListItem {

    public ClimateExpandableRadioGroupListItem(Context context) {
        super(context);
    }

    public ClimateExpandableRadioGroupListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClimateExpandableRadioGroupListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The superclass init inflates whatever this returns and then looks up selectable_top,
     * button_group and btn1 to btn4, so this layout must contain every one of those ids.
     */
    @Override
    public int layoutResID() {
        return R.layout.listview_item_expandable_radiogroup_orange;
    }
}
