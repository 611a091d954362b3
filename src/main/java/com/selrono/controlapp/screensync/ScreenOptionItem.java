/*
 * Option row model for the screen sync pickers. It adds one flag to ButtonItem, and the presenters
 * read that flag to label the positive button Next or Done.
 */
package com.selrono.controlapp.screensync;

import com.selrono.controlapp.common.radiobuttons.ButtonItem;

public class ScreenOptionItem<Model> extends ButtonItem<Model> {

    public boolean hasSubmenu;

    public ScreenOptionItem(String title, String description, boolean hasSubmenu, Model model) {
        super(title, description, model);
        this.hasSubmenu = hasSubmenu;
    }

    public ScreenOptionItem(String id, int type, String description, boolean checked, boolean hasSubmenu, Model model) {
        super(id, type, description, checked, model);
        this.hasSubmenu = hasSubmenu;
    }
}
