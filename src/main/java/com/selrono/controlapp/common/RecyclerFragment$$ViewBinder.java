/*
 * Binds five views of a RecyclerFragment layout to the fragment's package-private fields and
 * returns an Unbinder that clears them again. bind looks up each view by id in the source, has the
 * Finder check and cast it, and stores it in the matching field. The unbinder keeps the target
 * until unbind clears those same five fields and then drops the target, so a second unbind throws.
 */
package com.selrono.controlapp.common;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.pro.R;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

public class RecyclerFragment$$ViewBinder<T extends RecyclerFragment> implements ViewBinder<T> {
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
        view = finder.findRequiredView(source, R.id.confirm_buttons, "field 'buttons'");
        finder.castView(view, R.id.confirm_buttons, "field 'buttons'");
        target.buttons = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.positive_button, "field 'positiveButton'");
        finder.castView(view, R.id.positive_button, "field 'positiveButton'");
        target.positiveButton = (SavantFontButton) view;
        view = finder.findRequiredView(source, R.id.negative_button, "field 'negativeButton'");
        finder.castView(view, R.id.negative_button, "field 'negativeButton'");
        target.negativeButton = (SavantFontButton) view;
        // Unlike the other four lookups, the empty-view id is read from com.selrono.controlapp.R
        // rather than the imported R class.
        view = finder.findRequiredView(source, com.selrono.controlapp.R.id.emptyView, "field 'emptyView'");
        finder.castView(view, com.selrono.controlapp.R.id.emptyView, "field 'emptyView'");
        target.emptyView = (SavantFontTextView) view;
        return unbinder;
    }

    /**
     * Extension point; the default unbinder clears only the five fields bound here.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends RecyclerFragment> implements Unbinder {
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
         * Clears the same fields bind set, so the fragment holds no views after unbinding; an
         * overriding subclass that binds more fields would clear those as well.
         */
        protected void unbind(T target) {
            target.recyclerView = null;
            target.buttons = null;
            target.positiveButton = null;
            target.negativeButton = null;
            target.emptyView = null;
        }
    }
}
