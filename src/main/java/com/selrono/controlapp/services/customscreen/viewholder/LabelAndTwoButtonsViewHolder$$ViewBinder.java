/*
 * Binds a LabelAndTwoButtonsViewHolder's three view fields by id, in the order label, button1,
 * button2. The returned unbinder keeps the target until unbind nulls all three fields, after which
 * it can no longer be used.
 */
package com.selrono.controlapp.services.customscreen.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.pro.R;

public final class LabelAndTwoButtonsViewHolder$$ViewBinder<T extends LabelAndTwoButtonsViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    LabelAndTwoButtonsViewHolder$$ViewBinder.InnerUnbinder unbinder = new LabelAndTwoButtonsViewHolder$$ViewBinder.InnerUnbinder<T>(target);
    View view;
    // Each lookup fails if its id is absent from the source, and each cast fails if the view has
    // the wrong type, with the message naming the field.
    view = finder.findRequiredView(source, R.id.label, "field 'label'");
    target.label = finder.castView(view, R.id.label, "field 'label'");
    view = finder.findRequiredView(source, com.selrono.controlapp.R.id.button1, "field 'button1'");
    target.button1 = finder.castView(view, com.selrono.controlapp.R.id.button1, "field 'button1'");
    view = finder.findRequiredView(source, com.selrono.controlapp.R.id.button2, "field 'button2'");
    target.button2 = finder.castView(view, com.selrono.controlapp.R.id.button2, "field 'button2'");
    return unbinder;
  }

  protected static final class InnerUnbinder<T extends LabelAndTwoButtonsViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws, because the first one drops the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.label = null;
      target.button1 = null;
      target.button2 = null;
      target = null;
    }
  }
}
