/*
 * A base fragment for paged lists: a RecyclerView inside a swipe-to-refresh container, a pinned
 * footer with left, center and right buttons, an empty-state text and a dismissible bottom
 * message. Subclasses supply the layout manager and a PagingRecyclerAdapter. onCreate builds the
 * adapter once and gives it the presenter, and onViewCreated binds the views, attaches the adapter
 * and routes refresh and button events to the presenter. A refresh keeps spinning until the
 * presenter invokes the stopRefreshing callback it was given. Methods that touch views only work
 * between onViewCreated and onDestroyView.
 */
package com.selrono.controlapp.common.paging;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.controlapp.R;
import com.selrono.controlapp.common.ItemOffsetDecoration;
import com.selrono.controlapp.common.ToolbarFragment;
import com.selrono.controlapp.common.VerticalSpaceItemDecoration;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

import nucleus5.factory.RequiresPresenter;

/**
 * Extend this fragment when you have a RecyclerView that will paginate its data
 * See {@link PagingRecyclerPresenter} for more detail
 * See {@link PagingRecyclerAdapter} for more detail
 */

@RequiresPresenter(PagingRecyclerPresenter.class)
public abstract class PagingRecyclerFragment<P extends PagingRecyclerPresenter<?, ?>,
                                             A extends PagingRecyclerAdapter>
    extends ToolbarFragment<P> implements PagingRecyclerFragmentView {

    /**
     * Set by ButterKnife.bind in onViewCreated, so this and the other bound fields are null before
     * the view exists.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_to_refresh_container)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.pinned_buttons)
    RelativeLayout buttons;

    @BindView(R.id.linearContainer)
    ViewGroup buttonsContainer;

    @BindView(R.id.left_button)
    SavantFontButton leftButton;

    @BindView(R.id.center_button)
    SavantFontButton centerButton;

    @BindView(R.id.right_button)
    SavantFontButton rightButton;

    @BindView(R.id.emptyView)
    SavantFontTextView emptyView;

    @BindView(R.id.bottomMessage)
    SavantFontTextView bottomMessage;

    @BindView(R.id.bottomMessageIcon)
    ImageView bottomMessageIcon;

    @BindView(R.id.bottomMessageContainer)
    ViewGroup bottomMessageContainer;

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
    public abstract A getAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = getAdapter();
        // The adapter gets the presenter before any view exists, so holder clicks reach it as soon
        // as items are shown.
        adapter.setRecyclerPresenter(getPresenter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before any bound field is used below.
        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);

        onConfigureRecyclerView(recyclerView);
        // Runs after the list is set up; the default turns refreshing off.
        onConfigureSwipeToRefreshView(refreshLayout);

        // The presenter receives stopRefreshing as a callback, and the spinner keeps running until
        // it calls that callback.
        refreshLayout.setOnRefreshListener(() -> getPresenter().onRecycleViewRefreshed(this::stopRefreshing));

        leftButton.setOnClickListener(v -> getPresenter().onLeftButtonClick());
        // The presenter is looked up when the click happens, not when the listener is created.
        centerButton.setOnClickListener(v -> getPresenter().onCenterButtonClick());
        rightButton.setOnClickListener(v -> getPresenter().onRightButtonClick());

        // The footer color is applied on every view creation; the fragment has a context while its
        // view is being created.
        buttonsContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color05shade01));
    }

    protected void onConfigureRecyclerView(RecyclerView recyclerView) {
        // Just a place holder for subclasses to fill out.
    }

    protected void onConfigureSwipeToRefreshView(SwipeRefreshLayout refreshLayout) {
        // Swipe to refresh is disabled unless a subclass overrides this
        refreshLayout.setEnabled(false);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated content view is returned rather than added to the
        // container.
        return inflater.inflate(R.layout.fragment_recycler_view_paging, container, false);
    }

    @Override
    public void onDestroyView() {
        // The view may never have been bound. Detaching the adapter keeps the long-lived adapter
        // from observing a destroyed view.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        // The adapter is detached before super runs, while the view is still in place.
        super.onDestroyView();
    }

    /**
     * Returns the stored adapter, which is non-null from onCreate on.
     */
    public PagingRecyclerAdapter getRecyclerViewAdapter() {
        return adapter;
    }

    /**
     * Null until the view is bound, so callers must wait for onViewCreated.
     */
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    protected SavantFontButton getLeftButton() {
        return leftButton;
    }

    protected SavantFontButton getCenterButton() {
        return centerButton;
    }

    protected SavantFontButton getRightButton() {
        return rightButton;
    }

    /**
     * The button is hidden first and shown only for non-null text, so passing null hides it.
     */
    public void setLeftButtonText(final String text) {
        leftButton.setVisibility(View.GONE);
        if(text != null) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(text);
        }
    }

    public void setLeftButtonText(final int textId) {
        // A resource id of 0 means no text and leaves the button hidden; any other id shows the
        // button with that string.
        leftButton.setVisibility(View.GONE);
        if (textId != 0) {
            leftButton.setVisibility(View.VISIBLE);
            // getText returns the resource as a CharSequence, so any styling in the string
            // resource is kept.
            leftButton.setText(getContext().getText(textId));
        }
    }

    public void setCenterButtonText(final String text) {
        centerButton.setVisibility(View.GONE);
        if(text != null) {
            centerButton.setVisibility(View.VISIBLE);
            centerButton.setText(text);
        }
    }

    public void setCenterButtonText(final int textId) {
        centerButton.setVisibility(View.GONE);
        if (textId != 0) {
            centerButton.setVisibility(View.VISIBLE);
            centerButton.setText(getContext().getText(textId));
        }
    }

    public void setRightButtonText(final String text) {
        rightButton.setVisibility(View.GONE);
        if(text != null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(text);
        }
    }

    public void setRightButtonText(final int textId) {
        rightButton.setVisibility(View.GONE);
        if (textId != 0) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(getContext().getText(textId));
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
        // Only the String variant sets this color; the resource-id variant below leaves whatever
        // color the text already has.
        emptyView.setTextColor(getResources().getColor(R.color.color01shade01));
    }

    @Override
    public void setEmptyViewMessage(int message) {
        emptyView.setText(message);
    }

    public void showBottomMessage(int icon, int container, CharSequence message) {
        // An icon or container value of 0 keeps the current icon or background, so
        // showBottomMessage(0, 0, text) changes only the text.
        if (icon != 0) {
            bottomMessageIcon.setImageResource(icon);
        }
        // The color is looked up only when the fragment has a context, since the lookup needs one.
        if (container != 0 && getContext() != null) {
            bottomMessageContainer.setBackgroundColor(ContextCompat.getColor(getContext(), container));
        }

        bottomMessage.setText(message);
        bottomMessageContainer.setVisibility(View.VISIBLE);
    }

    public void dismissBottomMessage() {
        // Hides the message but keeps its text, icon and background for the next show.
        bottomMessageContainer.setVisibility(View.GONE);
    }

    @Override
    public void addVerticalSpaceBetweenItems(int spaceResId) {
        // getDimension turns the resource into pixels; each call adds another decoration, so
        // repeated calls stack spacing.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimension(spaceResId)));
    }

    public void addEqualSpaceBetweenItems(int spaceResId) {
        // The cast drops any fraction, so a dimension of 12.6 pixels gives an offset of 12.
        recyclerView.addItemDecoration(new ItemOffsetDecoration((int) getResources().getDimension(spaceResId)));
    }

    public void stopRefreshing() {
        // Passed to the presenter as the refresh callback; it also works when called directly.
        refreshLayout.setRefreshing(false);
    }
}
