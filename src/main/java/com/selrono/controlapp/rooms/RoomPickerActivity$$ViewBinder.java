/*
 * Binds the three views that RoomPickerActivity reads (done button, main layout and background
 * image) by looking each one up in the source and casting it into the activity's field. It then
 * returns an unbinder that later nulls those same three fields. A lookup of an id that is not in
 * the layout fails inside findRequiredView, which is given the quoted field description. The
 * unbinder may run only once.
 */
package com.selrono.controlapp.rooms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.pro.R;
import com.selrono.style.text.SavantFontButton;

public class RoomPickerActivity$$ViewBinder<T extends RoomPickerActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.positive_button, "field 'doneButton'");
    finder.castView(view, R.id.positive_button, "field 'doneButton'");
    target.doneButton = (SavantFontButton) view;
    view = finder.findRequiredView(source, com.selrono.controlapp.R.id.main_linear_layout, "field 'mainLayout'");
    finder.castView(view, com.selrono.controlapp.R.id.main_linear_layout, "field 'mainLayout'");
    target.mainLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.backgroundImage, "field 'backgroundImage'");
    finder.castView(view, R.id.backgroundImage, "field 'backgroundImage'");
    target.backgroundImage = (ImageView) view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends RoomPickerActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after the first unbind, so this check turns a repeated call into an
      // IllegalStateException instead of a silent no-op.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.doneButton = null;
      target.mainLayout = null;
      target.backgroundImage = null;
    }
  }
}
