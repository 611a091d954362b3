/*
 * Binds the item view of a SceneGlobalFragment and releases it again. bind finds the required view
 * by id, checks its type and assigns it to the fragment's item field. It then returns an unbinder
 * that later sets that field back to null.
 */
package com.selrono.controlapp.scenes.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;

public class SceneGlobalFragment$$ViewBinder<T extends SceneGlobalFragment>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T source, Object views) {
        InnerUnbinder<T> unbinder = createUnbinder(source);
        View view;
        // ButterKnife's findRequiredView throws if the layout lacks this id, so a missing item
        // fails here rather than later.
        view = finder.findRequiredView(views, R.id.item, "field 'item'");
        finder.castView(view, R.id.item, "field 'item'");
        source.item = (SelectableTextListItemView) view;
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends SceneGlobalFragment>
            implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Calling unbind a second time throws, because the target was cleared on the first
            // call.
            if(this.target == null) throw new IllegalStateException("Bindings already cleared.");
            this.unbind(this.target);
            this.target = null;
        }

        /**
         * Subclasses can override this to clear more fields; unbind calls it once before dropping
         * the target.
         */
        protected void unbind(T target) {
            target.item = null;
        }
    }
}
