/*
 * Binds a LabelViewHolder's label field by looking up its id in the source and casting it. It
 * returns an unbinder that holds the target until unbind nulls the field.
 */
package com.selrono.controlapp.services.customscreen.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.pro.R;

public final class LabelViewHolder$$ViewBinder<T extends LabelViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    LabelViewHolder$$ViewBinder.InnerUnbinder unbinder = new LabelViewHolder$$ViewBinder.InnerUnbinder<T>(target);
    View view;
    // Fails here if the source has no view with this id or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.label, "field 'label'");
    target.label = finder.castView(view, R.id.label, "field 'label'");
    return unbinder;
  }

  protected static final class InnerUnbinder<T extends LabelViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding twice throws, because the first unbind drops the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.label = null;
      target = null;
    }
  }
}
