/*
 * Shows a recycler list of menu rows bound by MenuPresenter. The fragment creates a MenuAdapter
 * and a vertical linear layout manager, the adapter inflates each row from R.layout.menu_row, and
 * the presenter writes each row's title into its holder.
 */
package com.selrono.controlapp.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.elements.adapters.ClickHolder;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(MenuPresenter.class)
public abstract class MenuFragment extends RecyclerFragment<MenuPresenter, MenuFragment.MenuAdapter> {

    @Override
    public MenuAdapter getAdapter() {
        // Each call returns a new adapter, and it has no presenter until setRecyclerPresenter is
        // called on it.
        return new MenuAdapter();
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    public static class MenuAdapter extends RecyclerAdapter<MenuAdapter.MenuHolder> {

        @Override
        public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_row, parent, false);
            return new MenuHolder(view);
        }

        public static class MenuHolder extends ClickHolder {
            private MultiTextListItemView titleView;

            public MenuHolder(View view) {
                super(view);
                // The cast requires menu_row's root view to be a MultiTextListItemView; any other
                // root type throws ClassCastException here.
                titleView = (MultiTextListItemView) view;
            }

            public void setTitle(String title) {
                titleView.setTitle(title);
            }
        }
    }

}
