/*
 * Binds each menu row by looking up the item at the bound position in getMenuList() and passing
 * that item's title to the holder.
 */
package com.selrono.controlapp.common;

import com.selrono.elements.presenters.recycler.MenuItem;
import com.selrono.elements.presenters.recycler.RecyclerPresenter;

public abstract class MenuPresenter extends RecyclerPresenter<MenuItem<?>, MenuFragment.MenuAdapter.MenuHolder, MenuFragment> {

    @Override
    public void onBindViewHolder(MenuFragment.MenuAdapter.MenuHolder holder, int position) {
        holder.setTitle(getMenuList().get(position).getTitle());
    }

}
