/*
 * A recycler fragment that shows a custom screen as a grid. The annotation attaches
 * CustomScreenPresenter, which supplies the column count and the span of each item. newInstance
 * stores the screen index and location as arguments, and the presenter parses them. Item spacing
 * comes from MarginItemDecoration, with equal horizontal and vertical margins and spacing on the
 * outer edges.
 */
package com.selrono.controlapp.services.customscreen;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.common.RecyclerFragment;
import com.selrono.core.data.customscreens.ScreenIndex;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(CustomScreenPresenter.class)
public final class CustomScreenFragment extends RecyclerFragment<CustomScreenPresenter, CustomScreenAdapter> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recycler = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        // The same dimension is used for both directions, and includeEdge is true, so outer items
        // get a margin as well.
        recycler.addItemDecoration(new MarginItemDecoration(getContext(),
                R.dimen.custom_screen_margin, R.dimen.custom_screen_margin, true));

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public CustomScreenAdapter getAdapter() {
        return new CustomScreenAdapter();
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // The span count is read once, when the manager is built, and it falls back to 1 while the
        // presenter has no control model.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),
                getPresenter().getSpanCount());
        gridLayoutManager.setSpanSizeLookup(getPresenter().getSpanSizeLookup());
        return gridLayoutManager;
    }

    /**
     * Arguments are stored under the activity's extra keys, which
     * CustomScreenPresenter.parseArguments reads.
     */
    public static CustomScreenFragment newInstance(ScreenIndex screenIndex, String location) {
        CustomScreenFragment fragment = new CustomScreenFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(CustomScreenActivity.EXTRA_INDEX, screenIndex);
        arguments.putString(CustomScreenActivity.EXTRA_LOCATION, location);
        fragment.setArguments(arguments);
        return fragment;
    }
}
