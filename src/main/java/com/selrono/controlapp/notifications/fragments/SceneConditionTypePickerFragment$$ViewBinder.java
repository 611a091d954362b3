/*
 * Binds the four views SceneConditionTypePickerFragment uses by their ids and returns an unbinder
 * that clears them again. Binding fails if any of the views is missing from the layout.
 */
package com.selrono.controlapp.notifications.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;

public class SceneConditionTypePickerFragment$$ViewBinder<T extends SceneConditionTypePickerFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is absent, and the description string names the field in
    // that error.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.viewpager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.sliding_tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.positive_button, "field 'positiveButton'");
    target.positiveButton = finder.castView(view, com.selrono.controlapp.pro.R.id.positive_button, "field 'positiveButton'");
    view = finder.findRequiredView(source, R.id.instructions, "field 'instructions'");
    target.instructions = finder.castView(view, R.id.instructions, "field 'instructions'");
    return unbinder;
  }

  /**
   * Overridable hook that creates the unbinder holding the target.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SceneConditionTypePickerFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first call, so a second unbind throws instead of silently
      // repeating.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls each bound field so the fragment stops holding views after unbinding.
     */
    protected void unbind(T target) {
      target.mPager = null;
      target.mTabLayout = null;
      target.positiveButton = null;
      target.instructions = null;
    }
  }
}
