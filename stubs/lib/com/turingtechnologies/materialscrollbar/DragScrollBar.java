// Stand-in for Material ScrollBar (com.turingtechnologies.materialscrollbar), written from the
// app's calls: the scroll bar whose handle is dragged to scroll the list.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class DragScrollBar extends MaterialScrollBar<DragScrollBar> {
    public DragScrollBar(Context context, RecyclerView recyclerView, boolean lightOnTouch) {
        super(context, recyclerView, lightOnTouch);
    }

    public DragScrollBar(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
}
