/*
 * Binds the eleven views of a PagingRecyclerFragment layout to the fragment's package-private
 * fields and returns an Unbinder that clears them again. bind looks up each view by id in the
 * source, has the Finder check and cast it, and stores it in the matching field: the list, the
 * swipe-to-refresh container, the pinned footer with its container and three buttons, the
 * empty-state text and the bottom message parts. The unbinder keeps the target until unbind clears
 * those same fields and then drops the target, so a second unbind throws.
 */
package com.selrono.controlapp.common.paging;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.pro.R;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

public class PagingRecyclerFragment$$ViewBinder<T extends PagingRecyclerFragment> implements ViewBinder<T> {
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        // The unbinder is created before any lookup so that a subclass overriding createUnbinder
        // can supply one that also clears its own fields.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails if the id is not in the layout; the quoted field name is passed
        // so the error says which field could not be bound.
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) view;
        // Most ids here are read from com.selrono.controlapp.R, while the list and the three
        // buttons use the imported R class.
        view = finder.findRequiredView(source, com.selrono.controlapp.R.id.swipe_to_refresh_container, "field 'refreshLayout'");
        finder.castView(view, com.selrono.controlapp.R.id.swipe_to_refresh_container, "field 'refreshLayout'");
        target.refreshLayout = (SwipeRefreshLayout) view;
        view = finder.findRequiredView(source, com.selrono.controlapp.R.id.pinned_buttons, "field 'buttons'");
        finder.castView(view, com.selrono.controlapp.R.id.pinned_buttons, "field 'buttons'");
        target.buttons = (RelativeLayout) view;
        view = finder.findRequiredView(source, com.selrono.controlapp.R.id.linearContainer, "field 'buttonsContainer'");
        finder.castView(view, com.selrono.controlapp.R.id.linearContainer, "field 'buttonsContainer'");
        // The container is stored as a plain ViewGroup, so any ViewGroup subclass in the layout is
        // accepted.
        target.buttonsContainer = (ViewGroup) view;
        view = finder.findRequiredView(source, R.id.left_button, "field 'leftButton'");
        finder.castView(view, R.id.left_button, "field 'leftButton'");
        target.leftButton = (SavantFontButton) view;
        view = finder.findRequiredView(source, R.id.center_button, "field 'centerButton'");
        finder.castView(view, R.id.center_button, "field 'centerButton'");
        target.centerButton = (SavantFontButton) view;
        view = finder.findRequiredView(source, R.id.right_button, "field 'rightButton'");
        finder.castView(view, R.id.right_button, "field 'rightButton'");
        target.rightButton = (SavantFontButton) view;
        view = finder.findRequiredView(source, com.selrono.controlapp.R.id.emptyView, "field 'emptyView'");
        finder.castView(view, com.selrono.controlapp.R.id.emptyView, "field 'emptyView'");
        target.emptyView = (SavantFontTextView) view;
        view = finder.findRequiredView(source, com.selrono.controlapp.R.id.bottomMessage, "field 'bottomMessage'");
        finder.castView(view, com.selrono.controlapp.R.id.bottomMessage, "field 'bottomMessage'");
        target.bottomMessage = (SavantFontTextView) view;
        view = finder.findRequiredView(source, com.selrono.controlapp.R.id.bottomMessageIcon, "field 'bottomMessageIcon'");
        finder.castView(view, com.selrono.controlapp.R.id.bottomMessageIcon, "field 'bottomMessageIcon'");
        // The icon is stored as an ImageView, so any ImageView subclass in the layout is accepted.
        target.bottomMessageIcon = (ImageView) view;
        view = finder.findRequiredView(source, com.selrono.controlapp.R.id.bottomMessageContainer, "field 'bottomMessageContainer'");
        finder.castView(view, com.selrono.controlapp.R.id.bottomMessageContainer, "field 'bottomMessageContainer'");
        target.bottomMessageContainer = (ViewGroup) view;
        return unbinder;
    }

    /**
     * Extension point; the default unbinder clears only the eleven fields bound here.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends PagingRecyclerFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override public final void unbind() {
            // The target is nulled after clearing, so this guard makes a repeated unbind fail
            // instead of touching the fragment twice.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Clears every field that bind set, so the fragment holds no views after unbinding; an
         * overriding subclass that binds more fields would clear those as well.
         */
        protected void unbind(T target) {
            target.recyclerView = null;
            target.refreshLayout = null;
            target.buttons = null;
            target.buttonsContainer = null;
            target.leftButton = null;
            target.centerButton = null;
            target.rightButton = null;
            target.emptyView = null;
            target.bottomMessage = null;
            target.bottomMessageIcon = null;
            target.bottomMessageContainer = null;
        }
    }
}
