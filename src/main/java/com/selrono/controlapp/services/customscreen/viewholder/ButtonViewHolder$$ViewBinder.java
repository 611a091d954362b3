/*
 * Binds and clears the single button field of a ButtonViewHolder: bind looks up the view by id in
 * the source, casts it into target.button and returns an unbinder that keeps the target until
 * unbind.
 */
package com.selrono.controlapp.services.customscreen.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.pro.R;

public final class ButtonViewHolder$$ViewBinder<T extends ButtonViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ButtonViewHolder$$ViewBinder.InnerUnbinder unbinder = new ButtonViewHolder$$ViewBinder.InnerUnbinder<T>(target);
    View view;
    // findRequiredView fails when the source has no view with this id, and castView fails when the
    // view has the wrong type, each naming the field in its message.
    view = finder.findRequiredView(source, R.id.button, "field 'button'");
    target.button = finder.castView(view, R.id.button, "field 'button'");
    return unbinder;
  }

  protected static final class InnerUnbinder<T extends ButtonViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws, because the first one drops the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.button = null;
      target = null;
    }
  }
}
