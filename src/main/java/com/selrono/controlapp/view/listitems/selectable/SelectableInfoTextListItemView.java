/*
 * Reuses all of SelectableTextListItemView's binding and behaviour with a different layout by
 * overriding getLayoutId. That layout has to contain the same view ids, because the inherited init
 * looks them up and calls methods on them.
 */
package com.selrono.controlapp.view.listitems.selectable;

import android.content.Context;
import android.util.AttributeSet;

import com.selrono.controlapp.R;

public class SelectableInfoTextListItemView extends SelectableTextListItemView {

    public SelectableInfoTextListItemView(Context context) {
        super(context);
    }

    public SelectableInfoTextListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableInfoTextListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listview_item_info_text_selectable;
    }
}
