/*
 * Connects SystemInformationActivity's four view fields to views in its layout. bind looks up each
 * view by id as a required view, casts it to the field's type and stores it on the target. It
 * returns an unbinder that later sets those same fields back to null.
 */
package com.selrono.controlapp.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;

public class SystemInformationActivity$$ViewBinder<T extends SystemInformationActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The text argument names the field in the error raised when the view is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.update_now, "field 'mUpdateNow'");
    target.mUpdateNow = finder.castView(view, R.id.update_now, "field 'mUpdateNow'");
    view = finder.findRequiredView(source, R.id.diagnostic_upload, "field 'mUploadButton'");
    target.mUploadButton = finder.castView(view, R.id.diagnostic_upload, "field 'mUploadButton'");
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.backgroundImage, "field 'mBackgroundImage'");
    target.mBackgroundImage = finder.castView(view, com.selrono.controlapp.pro.R.id.backgroundImage, "field 'mBackgroundImage'");
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.selrono.controlapp.pro.R.id.recycler_view, "field 'mRecyclerView'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SystemInformationActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call fails because target is cleared after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Sets every bound field back to null so the activity no longer holds references to its views.
     */
    protected void unbind(T target) {
      target.mUpdateNow = null;
      target.mUploadButton = null;
      target.mBackgroundImage = null;
      target.mRecyclerView = null;
    }
  }
}
