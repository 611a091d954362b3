/*
 * Binds one relay item to a selectable text row, showing its title, a check mark for its on state
 * and a matching title colour. The row's own compound button is made unclickable, so a tap is
 * handled by the row and passed on to the adapter.
 */
package com.selrono.controlapp.services.custom;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.elements.adapters.ClickHolder;

public class RelayHolder extends ClickHolder {

    SelectableTextListItemView mSelectableTextListItemView;

    public RelayHolder(final SelectableTextListItemView itemView) {
        super(itemView);
        mSelectableTextListItemView = itemView;
        mSelectableTextListItemView.getCompoundButton().setClickable(false);
    }

    public void applyItem(final RelayItem item, boolean showDivider) {
        mSelectableTextListItemView.setTitle(item.mTitle);
        boolean on = false;
        // A latcher that has no value yet shows the row as off.
        if(item.getRelayLatcher().getValue() != null){
            on = item.getRelayLatcher().getValue();
        }
        mSelectableTextListItemView.setChecked(on);
        // The adapter applies the same two colours when a row is tapped, so both places must
        // change together.
        if (on) {
            mSelectableTextListItemView.getTitleTextView().setTextColor(itemView.getResources().getColor(R.color.color01shade01));
        } else {
            mSelectableTextListItemView.getTitleTextView().setTextColor(itemView.getResources().getColor(R.color.color01shade03));
        }
        mSelectableTextListItemView.setDividerEnabled(showDivider);
    }
}
