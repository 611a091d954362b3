/*
 * Turns a list view type into a holder. The type is read as an ordinal of the element group layout
 * type, and each supported layout inflates its own row layout and gets the matching holder. Any
 * other layout type is rejected.
 */
package com.selrono.controlapp.services.customscreen.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrono.controlapp.R;
import com.selrono.core.data.customscreens.CustomScreen;

public final class CustomScreenViewHolderFactory {

    private CustomScreenViewHolderFactory() { }

    public static CustomScreenViewHolder create(ViewGroup parent, int viewType) {
        // viewType must be a valid ordinal; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException before the switch is reached.
        CustomScreen.ElementGroup.LayoutType layoutType = CustomScreen.ElementGroup.LayoutType.values()[viewType];

        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (layoutType) {

            case SINGLE_BUTTON:
                // The parent supplies layout parameters, but the view is not attached to it, which
                // leaves attachment to the caller.
                view = inflater.inflate(R.layout.listview_item_button, parent, false);
                return new ButtonViewHolder(view);

            case SINGLE_LABEL:
                view = inflater.inflate(R.layout.listview_item_label, parent, false);
                return new LabelViewHolder(view);

            case LABEL_AND_BUTTON:
                view = inflater.inflate(R.layout.listview_item_label_and_button, parent, false);
                return new LabelAndButtonViewHolder(view);

            case LABEL_AND_TWO_BUTTONS:
                view = inflater.inflate(R.layout.listview_item_label_and_two_buttons, parent, false);
                return new LabelAndTwoButtonsViewHolder(view);

            default:
                throw new IllegalArgumentException("Unsupported view type");
        }
    }

}
