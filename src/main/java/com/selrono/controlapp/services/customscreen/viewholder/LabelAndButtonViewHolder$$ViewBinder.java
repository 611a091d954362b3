/*
 * Binds a LabelAndButtonViewHolder's label and button fields. Each id is looked up in the source
 * and cast into its field, label first, and the returned unbinder keeps the target until unbind
 * nulls both fields.
 */
package com.selrono.controlapp.services.customscreen.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.pro.R;

public final class LabelAndButtonViewHolder$$ViewBinder<T extends LabelAndButtonViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    LabelAndButtonViewHolder$$ViewBinder.InnerUnbinder unbinder = new LabelAndButtonViewHolder$$ViewBinder.InnerUnbinder<T>(target);
    View view;
    // findRequiredView fails when the id is missing and castView fails when the view has the wrong
    // type, each naming the field in its message.
    view = finder.findRequiredView(source, R.id.label, "field 'label'");
    target.label = finder.castView(view, R.id.label, "field 'label'");
    view = finder.findRequiredView(source, R.id.button, "field 'button'");
    target.button = finder.castView(view, R.id.button, "field 'button'");
    return unbinder;
  }

  protected static final class InnerUnbinder<T extends LabelAndButtonViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding twice throws, because the first unbind drops the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.label = null;
      target.button = null;
      target = null;
    }
  }
}
