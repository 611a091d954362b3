/*
 * Binds the message dialog's sub-message text view from a view source into the target's field, and
 * returns an unbinder that clears it. bind finds the required view by id, checks it against the
 * field, and assigns it with a cast. The unbinder keeps the target until its first unbind; after
 * that it drops the reference, and a later call throws.
 */
package com.selrono.controlapp.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;

public class MessageDialogFragment$$ViewBinder<T extends com.selrono.controlapp.dialogs.MessageDialogFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field description names the field in the error raised when the view is missing or
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.dialog_sub_message, "field 'mSubMessageTextView'");
    finder.castView(view, R.id.dialog_sub_message, "field 'mSubMessageTextView'");
    target.mSubMessageTextView = (TextView) view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.selrono.controlapp.dialogs.MessageDialogFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Guarding on a null target makes unbind single-use.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mSubMessageTextView = null;
    }
  }
}
