/*
 * Adapts a ScreenIndex into a bottom-sheet entry. The label is the screen's name, and getIndex
 * returns the wrapped index.
 */
package com.selrono.controlapp.services.customscreen;

import com.selrono.core.data.customscreens.ScreenIndex;
import com.selrono.uielements.BottomSheetSimple;

public class ScreenIndexSheetItem implements BottomSheetSimple.SheetItem {

    private final ScreenIndex index;

    public ScreenIndexSheetItem(ScreenIndex index) {
        this.index = index;
    }

    public ScreenIndex getIndex() {
        return index;
    }

    @Override
    public String label() {
        return index.screenName;
    }

    @Override
    public BottomSheetSimple.SheetStatus status() {
        // The status is INACTIVE whatever the index is.
        return BottomSheetSimple.SheetStatus.INACTIVE;
    }
}
