/*
 * Looks up the four views the scene picker fragment needs in the given source, checks each one's
 * type through the Finder, and assigns it to the matching fragment field; the returned unbinder
 * later nulls those same fields. Every lookup is required, so a layout missing one of these ids
 * fails at bind time instead of leaving a field null.
 */
package com.selrono.controlapp.notifications.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.google.android.material.tabs.TabLayout;
import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

public class SceneGlobalPickerFragment$$ViewBinder<T extends SceneGlobalPickerFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first through an overridable method, so a subclass can return its
    // own unbinder type.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each view is found, type-checked with castView, and then cast; the description string names
    // the field in any failure message.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mPager'");
    finder.castView(view, R.id.viewpager, "field 'mPager'");
    target.mPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mTabLayout'");
    finder.castView(view, R.id.sliding_tabs, "field 'mTabLayout'");
    target.mTabLayout = (TabLayout) view;
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.positive_button, "field 'positiveButton'");
    finder.castView(view, com.selrono.controlapp.pro.R.id.positive_button, "field 'positiveButton'");
    target.positiveButton = (SavantFontButton) view;
    view = finder.findRequiredView(source, R.id.instructions, "field 'instructions'");
    finder.castView(view, R.id.instructions, "field 'instructions'");
    target.instructions = (SavantFontTextView) view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.selrono.controlapp.notifications.fragments.SceneGlobalPickerFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind on the same instance throws instead of doing nothing, because target is
      // cleared after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Overrides that clear extra fields must mirror every assignment made in bind.
     */
    protected void unbind(T target) {
      target.mPager = null;
      target.mTabLayout = null;
      target.positiveButton = null;
      target.instructions = null;
    }
  }
}
