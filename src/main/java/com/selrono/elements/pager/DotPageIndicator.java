/*
 * Connects pager state to the dots of the inherited DotView. A page count sets the number of dots.
 * A page index clears every dot, activates the dot at that index and requests a redraw.
 */
package com.selrono.elements.pager;

import android.content.Context;
import android.util.AttributeSet;

import com.selrono.uielements.views.DotView;

public class DotPageIndicator extends DotView {

    public DotPageIndicator(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotPageIndicator(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrentPage(int currentPage) {
        deactivateAllDots();
        activateDot(currentPage);
        invalidate();
    }

    public void setPageCount(int pageCount) {
        setDotCount(pageCount);
        // With zero or a negative count there is no dot to activate, so selecting the first page
        // is skipped.
        if (pageCount > 0)
            setCurrentPage(0);
    }
}
