/*
 * Binds the loading overlay's message text view and cancel link view from a view source into the
 * target fragment's fields, and hands back an unbinder that clears them again. bind looks up each
 * id as a required view, checks it against the field, then assigns it with a plain cast. The
 * unbinder holds the target until unbind runs once; after that the reference is dropped, and a
 * second call throws.
 */
package com.selrono.controlapp.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

public class LoadingOverlay$$ViewBinder<T extends com.selrono.controlapp.dialogs.LoadingOverlay> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field description is only used to name the field in the error raised when the
    // view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.custom_loading_message, "field 'mTextView'");
    finder.castView(view, R.id.custom_loading_message, "field 'mTextView'");
    target.mTextView = (com.selrono.style.text.SavantFontTextView) view;
    view = finder.findRequiredView(source, R.id.dialog_cancel, "field 'mLinkButton'");
    finder.castView(view, R.id.dialog_cancel, "field 'mLinkButton'");
    target.mLinkButton = (com.selrono.style.text.SavantFontTextView) view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.selrono.controlapp.dialogs.LoadingOverlay> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran, so unbinding is single-use.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTextView = null;
      target.mLinkButton = null;
    }
  }
}
