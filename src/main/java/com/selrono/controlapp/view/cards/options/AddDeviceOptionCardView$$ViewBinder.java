/*
 * Binds AddDeviceOptionCardView's successCheck field to the view with id small_check and returns
 * an Unbinder that clears it. findRequiredView fails if the id is absent from the source. The
 * unbinder works once; a second unbind throws IllegalStateException.
 */
package com.selrono.controlapp.view.cards.options;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;

public class AddDeviceOptionCardView$$ViewBinder<T extends AddDeviceOptionCardView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.small_check, "field 'successCheck'");
    target.successCheck = finder.castView(view, R.id.small_check, "field 'successCheck'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends AddDeviceOptionCardView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing target makes any later unbind call hit the exception above.
      this.target = null;
    }

    protected void unbind(T target) {
      target.successCheck = null;
    }
  }
}
