/*
 * A menu entry carrying a tag, an integer type and a mutable checked flag beside the title and
 * model.
 */
package com.selrono.controlapp.common.radiobuttons;

import com.selrono.elements.presenters.recycler.MenuItem;

public class ButtonItem<Model> extends MenuItem<Model> {

    public final String tag;
    public final int type;

    public boolean isChecked;

    public ButtonItem(String tag, String title, Model model) {
        // Defaults the type to 0 and starts unchecked.
        this(tag, 0, title, false, model);
    }

    public ButtonItem(String tag, int type, String title, boolean isChecked, Model model) {
        super(title, model);

        this.type = type;
        this.tag = tag;
        this.isChecked = isChecked;
    }
}
