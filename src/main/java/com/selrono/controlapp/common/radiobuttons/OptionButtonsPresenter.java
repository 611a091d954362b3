/*
 * Keeps single-choice state over a list of ButtonItems: binding copies each item's title and
 * checked flag into its row, a click checks only the clicked item and rebinds every row, and
 * getCheckedItem reads the result back.
 */
package com.selrono.controlapp.common.radiobuttons;

import com.selrono.controlapp.common.radiobuttons.OptionButtonsFragment.ButtonHolder;
import com.selrono.elements.presenters.recycler.RecyclerPresenter;

import io.reactivex.Observable;

public abstract class OptionButtonsPresenter<Item extends ButtonItem<?>> extends
        RecyclerPresenter<Item, ButtonHolder, OptionButtonsFragment> {

    @Override
    public void onBindViewHolder(ButtonHolder holder, int position) {
        // A stale position such as -1 would otherwise make get throw.
        if (position < 0 || position >= getMenuList().size()) {
            return;
        }

        final ButtonItem button = getMenuList().get(position);
        holder.listItemView.setTitle(button.getTitle());
        holder.listItemView.setChecked(button.isChecked);
    }

    @Override
    public void onItemClicked(Item clickedButton, ButtonHolder holder, int position) {
        super.onItemClicked(clickedButton, holder, position);

        if (position < 0 || position >= getMenuList().size()) {
            return;
        }

        for (final Item button: getMenuList()) {
            // Compared by reference, so only the clicked instance ends up checked.
            button.isChecked = (button == clickedButton);
        }

        notifyItemRangeChanged(0, getMenuList().size());
    }

    public Item getCheckedItem() {
        // Returns the first checked item, or null when none is checked.
        return Observable.fromIterable(getMenuList())
                .filter(item -> item.isChecked)
                .blockingFirst(null);
    }
}
