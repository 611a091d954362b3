/*
 * A base fragment that shows a RecyclerView with an empty-state text and an optional footer
 * holding a positive and a negative button, and that carries out the view calls a presenter makes.
 * Subclasses supply the layout manager and the adapter. onCreate builds the adapter once and gives
 * it the presenter, and onViewCreated binds the views, attaches that adapter and sends button
 * clicks to the presenter. The notify methods pass change signals straight to the stored adapter,
 * while methods that touch views only work between onViewCreated and onDestroyView.
 */
package com.selrono.controlapp.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.controlapp.R;
import com.selrono.elements.presenters.recycler.RecyclerFragmentView;
import com.selrono.elements.presenters.recycler.RecyclerPresenter;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

import nucleus5.factory.RequiresPresenter;

/**
 * Use this fragment when you want a RecyclerView that doesn't necessarily need to paginate.
 * You can chose if you want to offer two buttons that will stay on the footer of the screen.
 *
 * Extend this abstract class and implement what type of RecyclerView to use and its Adapter.
 * NOTE: The adapter must extend {@link RecyclerAdapter}
 */

@RequiresPresenter(RecyclerPresenter.class)
public abstract class RecyclerFragment<P extends RecyclerPresenter<?, ?, ?>,
                                       A extends RecyclerAdapter>
    extends ToolbarFragment<P> implements RecyclerFragmentView {

    /**
     * Set by ButterKnife.bind in onViewCreated, so this and the other bound fields are null before
     * the view exists.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.confirm_buttons)
    RelativeLayout buttons;

    @BindView(R.id.positive_button)
    SavantFontButton positiveButton;

    @BindView(R.id.negative_button)
    SavantFontButton negativeButton;

    @BindView(R.id.emptyView)
    SavantFontTextView emptyView;

    /**
     * Created once per fragment instance in onCreate and reattached each time the view is
     * recreated.
     */
    private A adapter;

    /**
     * Called on every onViewCreated, so it should return a new instance each time; a LayoutManager
     * can be attached to only one RecyclerView at a time.
     */
    public abstract RecyclerView.LayoutManager getLayoutManager();
    /**
     * Called once, in onCreate; later code uses the stored adapter rather than calling this again.
     */
    public abstract A getAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = getAdapter();
        // The adapter gets the presenter before any view exists, so item clicks can be routed as
        // soon as items are shown.
        adapter.setRecyclerPresenter(getPresenter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before any bound field is used below.
        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);

        // Runs after the layout manager and adapter are set, so a subclass can add decorations or
        // change these settings here.
        onConfigureRecyclerView(recyclerView);

        // The presenter is looked up when the click happens, not when the listener is created.
        positiveButton.setOnClickListener(v -> getPresenter().onPositiveButtonClick());
        negativeButton.setOnClickListener(v -> getPresenter().onNegativeButtonClick());
    }

    protected void onConfigureRecyclerView(RecyclerView recyclerView) {
        // Just a place holder for subclasses to fill out.
    }

    public void changeLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        // Items are rebound after the swap so they are laid out by the new manager.
        notifyDataSetChanged();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated content view is returned rather than added to the
        // container.
        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    @Override
    public void onDestroyView() {
        // The view goes away while the fragment and its adapter may live on in the back stack.
        if (recyclerView != null) {
            // Clearing the adapter makes the RecyclerView stop observing the adapter, which
            // survives in the stored field.
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter again in case a view is still bound when the fragment itself is
        // destroyed.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Returns the stored adapter, which is non-null from onCreate on.
     */
    public RecyclerAdapter getRecyclerViewAdapter() {
        return adapter;
    }

    protected SavantFontButton getPositiveButton() {
        return positiveButton;
    }

    protected SavantFontButton getNegativeButton() {
        return negativeButton;
    }

    /**
     * The button is hidden first and shown only for non-null text, so passing null hides it; for
     * example, setPositiveButtonText("OK") shows a button labeled OK.
     */
    public void setPositiveButtonText(final String text) {
        positiveButton.setVisibility(View.GONE);
        if(text != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(text);
        }
    }

    public void setNegativeButtonText(final String text) {
        negativeButton.setVisibility(View.GONE);
        if(text != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(text);
        }
    }

    public void showButtons(boolean animated) {
        if (animated) {
            // The footer is made visible as the fade to full opacity starts, so the fade can be
            // seen from the footer's current alpha.
            buttons.animate().alpha(1f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    buttons.setVisibility(View.VISIBLE);
                }
            }).start();
        } else {
            // Cancelling first means any callback a cancelled fade fires runs before the alpha and
            // visibility below are set and cannot override them.
            buttons.animate().cancel();
            buttons.setAlpha(1f);
            buttons.setVisibility(View.VISIBLE);
        }
    }

    public void hideButtons(boolean animated) {
        if (animated) {
            // The footer stays visible while it fades out and is removed from layout only once the
            // fade has ended.
            buttons.animate().alpha(0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    buttons.setVisibility(View.GONE);
                }
            }).start();
        } else {
            buttons.animate().cancel();
            // Alpha is also set to 0 so a later animated show fades in from fully transparent.
            buttons.setAlpha(0);
            buttons.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEmptyViewVisibility(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEmptyViewMessage(String message) {
        emptyView.setText(message);
    }

    @Override
    public void setEmptyViewMessage(int message) {
        emptyView.setText(message);
    }

    public void addVerticalSpaceBetweenItems(int spaceResId) {
        // getDimension turns the resource into pixels; each call adds another decoration, so
        // repeated calls stack spacing.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimension(spaceResId)));
    }

    public void addEqualSpaceBetweenItems(int spaceResId) {
        // The cast drops any fraction, so a dimension of 12.6 pixels gives an offset of 12.
        recyclerView.addItemDecoration(new ItemOffsetDecoration((int) getResources().getDimension(spaceResId)));
    }

    @Override
    public void disableItemUpdateAnimations() {
        final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Only a SimpleItemAnimator can turn off change animations; any other animator, or none,
        // is left alone.
        if(itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The adapter exists from onCreate on, so these forwarding calls work even while no view
        // is bound.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void notifyItemRangeChanged(int start, int count) {
        // For example, start 3 and count 2 mark positions 3 and 4 as changed.
        adapter.notifyItemRangeChanged(start, count);
    }

    @Override
    public void notifyItemInserted(int position) {
        adapter.notifyItemInserted(position);
    }

    @Override
    public void notifyItemMoved(int from, int to) {
        adapter.notifyItemMoved(from, to);
    }

    @Override
    public void notifyItemRemoved(int position) {
        adapter.notifyItemRemoved(position);
    }
}
