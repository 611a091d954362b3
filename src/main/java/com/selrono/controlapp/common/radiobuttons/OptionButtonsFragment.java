/*
 * Shows a vertical list of single-choice rows whose binding and click handling live in
 * OptionButtonsPresenter, which the annotation attaches to this fragment. The fragment supplies
 * the adapter, a LinearLayoutManager and the holder, and each holder exposes its row as a
 * SelectableTextListItemView so the presenter can set its title and checked state.
 */
package com.selrono.controlapp.common.radiobuttons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.controlapp.R;
import com.selrono.controlapp.common.RecyclerAdapter;
import com.selrono.controlapp.common.RecyclerFragment;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.elements.adapters.ClickHolder;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(OptionButtonsPresenter.class)
public class OptionButtonsFragment extends RecyclerFragment<OptionButtonsPresenter<?>, OptionButtonsFragment.ButtonAdapter> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setSlideDownEnabled(false);
    }

    @Override
    public ButtonAdapter getAdapter() {
        return new ButtonAdapter();
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void onConfigureRecyclerView(RecyclerView recyclerView) {
        // The presenter refreshes every row on each click, so change animations are turned off to
        // stop all rows cross-fading at once.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    public static class ButtonAdapter extends RecyclerAdapter<ButtonHolder> {
        @Override
        public ButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of this layout must be a SelectableTextListItemView, because ButtonHolder
            // casts the item view to it.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_choice_item, parent, false);
            return new ButtonHolder(view);
        }
    }

    public static class ButtonHolder extends ClickHolder {

        public SelectableTextListItemView listItemView;

        public ButtonHolder(View itemView) {
            super(itemView);

            listItemView = (SelectableTextListItemView) itemView;
            // Taps cannot toggle the inner button directly, so its checked state changes only when
            // the presenter rebinds the row.
            listItemView.getCompoundButton().setClickable(false);
        }
    }
}
